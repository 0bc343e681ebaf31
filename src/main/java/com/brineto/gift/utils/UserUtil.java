/*
 * Keeps the signed-in user's phone, profile, session cookie and login flag in the user_pref
 * preference store, and sends handler messages to the App when the login state changes. saveCookie
 * takes the Set-Cookie value from response headers, and setCookie copies it back as a Cookie
 * header on a request map, so they apply to response and request maps respectively. login and
 * logout change the stored flag and notify handlers 0 and 1 by message code; logout also restarts
 * MainActivity.
 */
package com.brineto.gift.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.application.App;
import com.brineto.gift.helper.ImageHelper;
import com.brineto.gift.ui.MainActivity;

import java.util.Map;

public class UserUtil {
    private static final String USER_PREF = "user_pref";
    private static final String PHONE_NUM = "phone_num";
    private static final String COOKIE = "Cookie";
    private static final String SET_COOKIE = "Set-Cookie";
    private static final String ISLOGIN = "isLogin";
    
    public static void saveUserPhone(String userPhone) {
        Pref.get(USER_PREF).put(PHONE_NUM, userPhone);
    }

    public static String getUserPhone() {
        return Pref.get(USER_PREF).getString(PHONE_NUM, null);
    }

    public static void saveCookie(Map<String, String> map) {
        if (map != null) {
            // An empty or missing Set-Cookie leaves the cookie stored earlier in place.
            String cookie = map.get(SET_COOKIE);
            if (!TextUtils.isEmpty(cookie)) {
                Pref.get(USER_PREF).put(SET_COOKIE, cookie);
            }
        }
    }

    public static void setCookie(Map<String, String> map) {
        if (map != null) {
            // Nothing is added when no cookie was saved, so the map keeps any Cookie entry it
            // already had.
            String cookie = Pref.get(USER_PREF).getString(SET_COOKIE, null);
            if (!TextUtils.isEmpty(cookie)) {
                map.put(COOKIE, cookie);
            }
        }
    }
    
    public static void login (String phone, boolean isRefresh) {
    	UserUtil.saveUserPhone(phone);
    	UserUtil.setLoginStatus(true);
    	
    	// Handler 1 is notified only when isRefresh is true; handler 0 is notified on every login.
    	if (isRefresh && App.get() != null 
        		&& App.get().getHandler(1) != null) {
        	App.get().getHandler(1).sendEmptyMessage(1910);
        }
    	
    	if (App.get() != null && App.get().getHandler(0) != null) {
    		App.get().getHandler(0).sendEmptyMessage(1912);
    	}
    }
    
    public static void logout (Context context, boolean isClearData) {
    	// Calling logout while already logged out does nothing, including no activity restart.
    	if (getLoginStatus()) {
    		if (isClearData) {
    			// clearData also removes the login flag; either way, the flag is written as false
    			// again below.
    			UserUtil.clearData();
    		}
    		
    		if (context == null) {
    			// Falls back to the application context; FLAG_ACTIVITY_NEW_TASK below lets
    			// startActivity work from a context that is not an activity.
    			context = App.get();
    		}
    		
    		if (App.get() != null && App.get().getHandler(0) != null) {
            	App.get().getHandler(0).sendEmptyMessage(1901);
            }
    		
    		if (App.get() != null && App.get().getHandler(1) != null) {
            	App.get().getHandler(1).sendEmptyMessage(1910);
            }
    		
    		Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Extra code 1901 matches the message sent to handler 0 above.
            intent.putExtra("code", 1901);
            context.startActivity(intent);
    		
    		// The flag is written as false only after the handlers are messaged and the activity
    		// start is requested.
    		UserUtil.setLoginStatus(false);
    	}
    }
    
    public static String getUserNickName() {
		// Without a saved name, the no_login string is returned as the nickname.
		return Pref.get(USER_PREF).getString(
				"name", ResUtil.getString(R.string.no_login));
	}
    
	public static void saveProfile(String name, String avatar) {
		Pref pref = Pref.get(USER_PREF);
		pref.put("name", name);
		pref.put("avatar", avatar);
	}
	
	public static void setUserProfile(ImageView avatarView, TextView nameView) {
		String name = Pref.get(UserUtil.USER_PREF)
				.getString("name", "");
		String avatar = Pref.get(UserUtil.USER_PREF)
				.getString("avatar", "");

		// The name and avatar must both be saved and the login flag set; if any one is missing,
		// the default avatar and the no_login text are shown.
		if (UserUtil.getLoginStatus() && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(avatar)) {// 在没有登录的情况，给默认图片和默认文字（登录）
			ImageHelper.requestImage(avatarView, avatar, R.drawable.def_avatar);
			nameView.setText(name);
		} else {
			avatarView.setImageResource(R.drawable.def_avatar);
			nameView.setText(R.string.no_login);
		}
	}
    
    public static void clearData () {
        Pref.get(USER_PREF).clear();
    }
    
    public static void setLoginStatus (boolean isLogin) {
    	Pref.get(USER_PREF).put(ISLOGIN, isLogin);
    }
    
    public static boolean getLoginStatus () {
    	return Pref.get(USER_PREF).getBoolean(ISLOGIN, false);
    }
    
    
}

package com.brineto.gift.helper;

import android.text.TextUtils;

import com.brineto.gift.R;
import com.brineto.gift.utils.ResUtil;

public class PasswordHelper {

    private static final int MIN_LENGTH = 6;

    private static final int MAX_LENGTH = 16;

    /**
     * A password is 6 to 16 letters or digits. Returns null when it is valid, else the message
     * to show.
     */
    public static String checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return ResUtil.getString(R.string.invalid_password);
        }
        if (password.length() < MIN_LENGTH || password.length() > MAX_LENGTH) {
            return "密码长度应为" + MIN_LENGTH + "-" + MAX_LENGTH + "位";
        }
        if (!password.matches("[A-Za-z0-9]+")) {
            return "密码只能由字母和数字组成";
        }
        return null;
    }
}

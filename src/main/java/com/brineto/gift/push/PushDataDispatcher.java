/*
 * Turns push payloads into system notifications that reopen MainActivity with the payload
 * attached. When MainActivity receives such an intent, it routes the user according to the payload
 * type. handleDispatch returns false for intents without the dispatch code, so the caller can
 * process them normally. Each notification shown is reported to PushApi.count with 0, and each
 * click with 1.
 */
package com.brineto.gift.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.brineto.gift.R;
import com.brineto.gift.application.App;
import com.brineto.gift.helper.NotificationHelper;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.PushApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.push.PushDataParser.PushData;
import com.brineto.gift.ui.ArticleDetail;
import com.brineto.gift.ui.MainActivity;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.LogCat;
import com.brineto.gift.utils.NavHelper;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.SystemUtil;

public class PushDataDispatcher {
  /**
   * The extra key under which the serialized PushData travels.
   */
  static final String push_dispath_data = "push_dispath_data";
  /**
   * Marks dispatch intents. handleDispatch reads "code" with a different default, so intents
   * without the extra never match.
   */
  private static final int push_dispath = 20150611;

  public enum AppPushType {
    MAIN, COLLECTION_DETAIL, SUBJECT_DETAIL, GIFT_DETAIL, WAP;

    /**
     * Maps by declaration order, so new types must only be appended. A number outside 0..4 maps to
     * MAIN; for example, 4 maps to WAP.
     */
    public static AppPushType valueOf(int ordinal) {
      return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : MAIN;
    }
  }

  public static void notifyForDispatchReceiver(PushData data) {
    Context context = App.get();
    Intent resultIntent = new Intent(context, MainActivity.class);
    // CLEAR_TOP together with SINGLE_TOP delivers the intent to an existing MainActivity through
    // onNewIntent instead of creating a new one.
    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);// 如果存在界面,则不再新建
    resultIntent.putExtra("code", push_dispath);
    resultIntent.putExtra(push_dispath_data, data);
    notify(data, resultIntent);
  }

  public static boolean handleDispatch(MainActivity main, Intent intent) {
    if (intent != null) {
      int code = intent.getIntExtra("code", 20150610);
      if (code == push_dispath) {
        PushData data = (PushData) intent.getSerializableExtra(push_dispath_data);
        LogCat.L.i("handle dispach data with type ", data.type);
        Analytics.onEvent(main, "click_push");
        // Counts the click. A listener with no fragment shows no error toast, though non-ok codes
        // still toast through handleErrorCode.
        new PushApi().count(1, new BaseBrinetoListener());
        switch (AppPushType.valueOf(data.type)) {
          case MAIN:
            main.selectItem(0);
            break;
          case COLLECTION_DETAIL:
            Intent args = new Intent(main, ArticleDetail.class);
            args.putExtra("id", data.data.id);
            main.startActivity(args);
            break;
          // These two types consume the intent without navigating anywhere.
          case GIFT_DETAIL:
            break;
          case SUBJECT_DETAIL:
            break;
          case WAP:
            // When at is empty, the sys_activity string is passed in its place.
            if (TextUtils.isEmpty(data.data.at)) {
              NavHelper.openWeb(main, ResUtil.getString(R.string.sys_activity), data.data.lp);
            } else {
              NavHelper.openWeb(main, data.data.at, data.data.lp);
            }
            break;
          default:
            StrPair pair = new StrPair("type", "default");
            Analytics.onEvent(main, "click_push", pair);
            main.selectItem(0);
            break;
        }
        return true;
      }
    }
    return false;
  }

  public static void notify(PushData data, Intent resultIntent) {
    Context context = App.get();
    // MAIN pushes are dropped while the app is in the foreground. All other types still post a
    // notification.
    if (AppPushType.valueOf(data.type) == AppPushType.MAIN && SystemUtil.isAppForeground(context)) {
      return;
    }
    Bitmap btm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(context).setSmallIcon(R.drawable.small_notify)
            .setContentTitle(data.title);
    mBuilder.setContentText(data.msg);
    mBuilder.setTicker(data.msg);
    mBuilder.setLargeIcon(btm);
    mBuilder.setAutoCancel(true);
    mBuilder.setDefaults(Notification.DEFAULT_ALL);
    // The request code is data.type, and FLAG_UPDATE_CURRENT is set. Pushes of the same type
    // therefore share one PendingIntent whose extras are replaced by the newest payload; for
    // example, after two type-1 pushes, a tap opens the second payload.
    PendingIntent resultPendingIntent =
        PendingIntent.getActivity(context, data.type, resultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    mBuilder.setContentIntent(resultPendingIntent);
    NotificationManager mNotificationManager = NotificationHelper.getNotificationManager();
    // The notification id is also data.type, so at most one notification per type is shown.
    // Cancelling first replaces the previous one with a fresh post.
    mNotificationManager.cancel(data.type);
    mNotificationManager.notify(data.type, mBuilder.build());
    // Counts the display, with the same listener behavior as the click count.
    new PushApi().count(0, new BaseBrinetoListener());
  }
}

/*
 * Gets the system NotificationManager through the application, so callers need no Context of their
 * own.
 */
package com.brineto.gift.helper;

import android.app.NotificationManager;
import android.content.Context;

import com.brineto.gift.application.App;

public class NotificationHelper {

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

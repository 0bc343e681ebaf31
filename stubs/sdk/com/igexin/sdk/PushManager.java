// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): registers this install with a
// client id that is made once and kept in SharedPreferences, and announces it with a
// GET_CLIENTID broadcast (see PushConsts). No network connection is made.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final String PREF = "igexin_push";
    private static final String KEY_CLIENT_ID = "clientid";

    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Registers the install: the first call makes the client id and keeps it; every call sends
     * the GET_CLIENTID broadcast to the app's own package.
     */
    public void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences sp = app.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String clientId = sp.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
        Intent intent = new Intent(PushConsts.ACTION);
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
        intent.putExtra(PushConsts.CLIENT_ID, clientId);
        app.sendBroadcast(intent);
    }

    /** The client id, or null until initialize has registered this install. */
    public String getClientid(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, null);
    }
}

package com.brineto.gift.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brineto.gift.utils.LogCat;
import com.igexin.sdk.PushConsts;

import java.io.UnsupportedEncodingException;

/**
 * Takes the messages that the push service broadcasts, parses each payload and posts its
 * notification. The manifest registers it for PushConsts.ACTION.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || bundle.getInt(PushConsts.CMD_ACTION) != PushConsts.GET_MSG_DATA) {
            return;
        }
        byte[] payload = bundle.getByteArray(PushConsts.PAYLOAD);
        if (payload == null) {
            return;
        }
        try {
            String msg = new String(payload, "UTF-8");
            LogCat.L.i("push payload : ", msg);
            PushDataParser.PushData data = PushDataParser.parse(msg);
            if (data != null) {
                PushDataDispatcher.notifyForDispatchReceiver(data);
            }
        } catch (UnsupportedEncodingException e) {
            LogCat.L.e(e);
        } catch (RuntimeException e) {
            // A payload that is not a push message of this app is dropped.
            LogCat.L.e(e);
        }
    }
}

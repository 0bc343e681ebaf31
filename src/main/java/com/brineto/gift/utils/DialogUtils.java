/*
 * Builds the app's common dialogs and returns each one already shown, so the caller can dismiss it
 * later. The confirm dialog reads its two button labels from a ConfirmCallback and forwards each
 * button's click to it. BaseConfirmCallback is the default and can be subclassed to override one
 * side.
 */
package com.brineto.gift.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brineto.gift.R;

public class DialogUtils {

    /** A progress dialog that the user cannot cancel; title and message may be null. */
    public static ProgressDialog showProgressDialog(Context context, String title, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        // Back presses and outside taps leave it up, so the caller must dismiss the returned
        // dialog itself.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static AlertDialog showConfirm(Context context, CharSequence title, CharSequence msg,
            final ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With a null title no title is set at all.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        // callback must not be null, because its labels are read here while the dialog is built,
        // not at click time.
        builder.setPositiveButton(callback.getPositiveHint(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onPositive(dialog);
            }
        });
        builder.setNegativeButton(callback.getNegativeHint(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onNegative(dialog);
            }
        });
        return builder.show();
    }

    public static AlertDialog showItemsDialog(Context context, String title, String[] items,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        // The listener receives the tapped item's index as its which argument.
        builder.setItems(items, listener);
        return builder.show();
    }

    /**
     * Supplies the labels and click handlers of showConfirm's two buttons; each handler gets the
     * dialog it came from.
     */
    public interface ConfirmCallback {
        void onPositive(DialogInterface dialog);

        void onNegative(DialogInterface dialog);

        String getPositiveHint();

        String getNegativeHint();
    }

    /** Closes the dialog on either button; the buttons read "ok" and "cancel". */
    public static class BaseConfirmCallback implements ConfirmCallback {

        @Override
        public void onPositive(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        public void onNegative(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        public String getPositiveHint() {
            // The labels are looked up in the application resources every time a dialog is built.
            return ResUtil.getString(R.string.ok);
        }

        @Override
        public String getNegativeHint() {
            return ResUtil.getString(R.string.cancel);
        }
    }
}

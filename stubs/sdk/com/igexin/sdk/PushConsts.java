// Stand-in for the Getui push SDK (com.igexin.sdk): the broadcast that carries a push to the app.
// The push service (here: a test or a tool) sends an Intent with action ACTION to the app's
// package; its extras hold CMD_ACTION (the command) and, for GET_MSG_DATA, the PAYLOAD bytes.
package com.igexin.sdk;

public class PushConsts {

    /** Intent action of every broadcast the push service sends; the manifest registers the receiver with it. */
    public static final String ACTION = "com.igexin.sdk.action.brineto";

    /** Extra (int) naming the command of the broadcast. */
    public static final String CMD_ACTION = "action";

    /** Command: a pass-through message; its payload is in the PAYLOAD extra. */
    public static final int GET_MSG_DATA = 10001;

    /** Extra (byte[]) holding the message payload as sent by the server (UTF-8 text). */
    public static final String PAYLOAD = "payload";
}

// Stand-in for the Umeng social SDK (com.umeng.socialize): share and third-party sign-in without
// network. Sign-in completes for this device's own account on each platform, a direct share reports 200.
package com.umeng.socialize.exception;

/** A failed authorisation or share. */
public class SocializeException extends RuntimeException {
}

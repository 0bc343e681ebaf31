/*
 * Handler that forwards each message to an IHandler held only weakly, so a pending message does
 * not keep the owner reachable. Once the owner is collected, its messages are dropped silently.
 */
package com.brineto.gift.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

	private WeakReference<IHandler> mOwner = null;

	public WeakHandler(IHandler owner) {
		mOwner = new WeakReference<IHandler>(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		if (mOwner != null) {
			IHandler owner = mOwner.get();
			if (owner != null) {
				owner.handleMessage(msg);
			}
		}
	}
	
	public interface IHandler {
		public void handleMessage(Message msg);
	}
}

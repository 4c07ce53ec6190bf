/*
 * Callback that EventDispatcher invokes for events matching a listener's registered code.
 */
package com.quamevex.utils;

import android.app.Activity;

public interface EventListener {
	void onReceiveEvent(Activity activity, int code, int num, Object object);
}

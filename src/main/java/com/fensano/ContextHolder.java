package com.fensano;

import android.content.Context;

/**
 * Holds the context the validation helpers read assets and show toasts with; whoever uses them sets it.
 */
public class ContextHolder {
	private static Context context;

	public static void setContext(Context context) {
		ContextHolder.context = context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}

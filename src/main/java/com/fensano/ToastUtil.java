package com.fensano;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the validation helpers.
 */
public class ToastUtil {
	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Interface of five method names. Each name is overloaded to take a tag and a message, with or
 * without a Throwable, and every overload returns an int.
 */
package com.daldavan.pekinghandline.utils.widget.picutils.log;

public interface Logger {

	int d(String tag, String msg);

	int d(String tag, String msg, Throwable tr);

	int e(String tag, String msg);

	int e(String tag, String msg, Throwable tr);

	int i(String tag, String msg);

	int i(String tag, String msg, Throwable tr);

	int v(String tag, String msg);

	int v(String tag, String msg, Throwable tr);

	int w(String tag, String msg);

	int w(String tag, String msg, Throwable tr);

}

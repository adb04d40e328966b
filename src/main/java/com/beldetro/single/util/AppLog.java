/*
 * Offers static logging calls at five levels that take a message and an optional Throwable and
 * discard both; callers still evaluate the arguments, such as string concatenations, before each
 * call.
 */
package com.beldetro.single.util;

/**
 * Logging facade; all log methods are no-ops.
 */
public class AppLog
{
	protected static final String TAG = "Meridian";

	private AppLog()
	{
		// empty
	}

	public static void v(String msg)
	{
	}

	public static void v(String msg, Throwable thr)
	{
	}

	public static void d(String msg)
	{
	}

	public static void d(String msg, Throwable thr)
	{
	}

	public static void i(String msg)
	{
	}

	public static void i(String msg, Throwable thr)
	{
	}

	public static void e(String msg)
	{
	}

	public static void w(String msg)
	{
	}

	public static void w(String msg, Throwable thr)
	{
	}

	public static void w(Throwable thr)
	{
	}

	public static void e(String msg, Throwable thr)
	{
	}

	protected static String buildMessage(String msg)
	{
		// Frame 0 is this method, 1 the method calling it, and 2 that method's caller; for a
		// caller onCreate in MainActivity.java the text becomes MainActivity.onCreate()---> msg.
		StackTraceElement caller = new Throwable().fillInStackTrace()
				.getStackTrace()[2];
		return new StringBuilder().append(caller.getFileName().subSequence(0,
				caller.getFileName().indexOf(".")))
				.append(".").append(caller.getMethodName()).append("()---> ")
				.append(msg).toString();
	}
}

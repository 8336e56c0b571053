// Host API stand-in, written from this plug-in's calls.
package com.belteza.api.ui.helpers;

import java.util.Arrays;

public class LogHelper {
	public static void logError(Class<?> source, StackTraceElement[] trace) {
		System.err.println(source.getName() + " " + Arrays.toString(trace));
	}
}

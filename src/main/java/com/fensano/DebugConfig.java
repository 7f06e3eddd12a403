package com.fensano;

/**
 * Debug switch of the validation helpers: when on, ValidateUtils toasts which weak-password rule matched.
 */
public class DebugConfig {
	public static boolean DEBUG = false;
}

/*
 * Static access point for two loggers, a debug logger and a general one. Each is created lazily as
 * a DefaultLogger unless one has been set, and an EmptyLogger is returned instead while logging is
 * turned off.
 */
package com.dradator.common.log;

public class LogRoot {
	// Debug Log
	private static ILogger debugLogger ;
	private static ILogger emptyLogger = new EmptyLogger() ;
	public static boolean enableDebug = true ;
	private static boolean disableLog ;
	
	/**
	 * No method in this class clears this flag, and it also turns debug off, so both getters
	 * return the empty logger from then on.
	 */
	public static void disableLog(){
		disableLog = true ;
		enableDebug = false ;
	}
	
	public static ILogger getDebugLogger() {
		if(!enableDebug){ return emptyLogger; }
		if (debugLogger == null) {
			debugLogger = new DefaultLogger();
		}
		return debugLogger;
	}

	public static void setDebugLogger(ILogger dlogger) {
		debugLogger = dlogger;
	}

	// 信息 Log
	private static ILogger logger;

	public static ILogger getLogger() {
		if (logger == null) {
			logger = new DefaultLogger();
		}
		return disableLog ? emptyLogger : logger ;
	}

	public static void setLogger(ILogger nlogger) {
		logger = nlogger;
	}
}

/*
 * Null-object ILogger: callers can hold one instead of checking for a missing logger.
 */
package com.dradator.common.log;

// Logger that drops every message
public class EmptyLogger implements ILogger {

	@Override
	public void info(String msg) {
	}

	@Override
	public void warn(String msg) {
	}

	@Override
	public void error(String msg) {
	}

	@Override
	public void error(Exception ex) {
	}
}

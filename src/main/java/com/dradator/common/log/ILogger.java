/*
 * Logging contract with info, warn and two error forms, one for a message and one for an
 * exception.
 */
package com.dradator.common.log;

public interface ILogger {
	void info(String msg);

	void warn(String msg);

	void error(String msg);

	void error(Exception ex);
}

/*
 * The library's named loggers, handing on to SLF4J; messages use its '{}' placeholder.
 */
package com.ixredor.abl.util

import org.slf4j.Logger
import org.slf4j.LoggerFactory

public class LogicLogger {
	public enum LoggerName { RULES_ENGINE }

	private final Logger _logger

	private LogicLogger(Logger aLogger) {
		_logger = aLogger
	}

	public static LogicLogger getLogger(LoggerName aLoggerName) {
		return new LogicLogger(LoggerFactory.getLogger(aLoggerName.name()))
	}

	public boolean isDebugEnabled() {
		return _logger.isDebugEnabled()
	}

	public void debug(String aMessage, Object anArgument) {
		_logger.debug(aMessage, anArgument)
	}
}

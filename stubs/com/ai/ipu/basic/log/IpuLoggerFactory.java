// Stand-in for the outside com.ai.ipu.basic helper library, written from this project's calls.
package com.ai.ipu.basic.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands every ILogger call on to slf4j.
 */
public class IpuLoggerFactory {

	private IpuLoggerFactory() {
	}

	public static ILogger createLogger(Class<?> clazz) {
		final Logger logger = LoggerFactory.getLogger(clazz);
		return new ILogger() {
			@Override
			public void debug(String message) {
				logger.debug(message);
			}

			@Override
			public void error(String message) {
				logger.error(message);
			}

			@Override
			public void error(String message, Throwable t) {
				logger.error(message, t);
			}
		};
	}
}

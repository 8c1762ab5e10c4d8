// Stand-in for the outside com.ai.ipu.basic helper library, written from this project's calls.
package com.ai.ipu.basic.log;

public interface ILogger {

	void debug(String message);

	void error(String message);

	void error(String message, Throwable t);
}

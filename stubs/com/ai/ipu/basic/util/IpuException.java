// Stand-in for the outside com.ai.ipu.basic helper library, written from this project's calls.
package com.ai.ipu.basic.util;

public class IpuException extends Exception {

	private static final long serialVersionUID = 1L;

	public IpuException(String message) {
		super(message);
	}
}

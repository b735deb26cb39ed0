/*
 * Checked exception for build failures, carrying a message and optionally its cause.
 */
package sps.xd.docdesign.build;

public class XDBuildException extends Exception {

	public XDBuildException(String message) {
		super(message);
	}

	public XDBuildException(String message, Throwable cause) {
		super(message, cause);
	}

	
}

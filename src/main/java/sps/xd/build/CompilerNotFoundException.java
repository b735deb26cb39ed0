package sps.xd.build;

/**
 * No Java compiler can be had, e.g. the designer runs on a JRE.
 */
public class CompilerNotFoundException extends Exception {

	public CompilerNotFoundException(String message) {
		super(message);
	}
}

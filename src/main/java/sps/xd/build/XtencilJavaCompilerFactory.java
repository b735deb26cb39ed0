/*
 * A single shared factory wraps the running JVM's system compiler in an XtencilJavaCompiler. It
 * throws CompilerNotFoundException when ToolProvider finds no compiler.
 */
package sps.xd.build;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Gives the compiler of the running JDK.
 */
public class XtencilJavaCompilerFactory {

	private static final XtencilJavaCompilerFactory instance = new XtencilJavaCompilerFactory();

	public static XtencilJavaCompilerFactory getInstance() {
		return instance;
	}

	public XtencilJavaCompiler createCompiler() throws CompilerNotFoundException {
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler == null) {
			throw new CompilerNotFoundException("No Java compiler in " + System.getProperty("java.home")
					+ "; run the designer on a JDK");
		}
		// Each call makes a new wrapper, so version and classpath settings don't carry between
		// callers.
		return new XtencilJavaCompiler(compiler);
	}
}

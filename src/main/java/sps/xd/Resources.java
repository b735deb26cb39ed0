package sps.xd;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sps.xd.docdesign.XDApp;

/**
 * Resolves logical resource paths to URLs or files.
 */
public class Resources {

	private static Logger logger = LoggerFactory.getLogger(Resources.class);

	/**
	 * Lookup order is class loader, then the repository directory, then the path as given
	 * (relative to the working directory or absolute). This method never returns null. A path
	 * found nowhere throws IllegalArgumentException.
	 */
	public static URL get(String path) {
		URL result = null;

		//Try the class loader:
		result = Resources.class.getClassLoader().getResource(path);

		//Try the repository:
		if (result == null) {
			File file = new File(XDApp.getRepoPath(), path);
			if (file.exists()) {
				try {
					result = file.toURI().toURL();
				} catch (MalformedURLException e) {
					// The error is printed and the search continues with the next source.
					e.printStackTrace();
				}
			}
		}

		//Try as a file:
		if (result == null) {
			File file = new File(path);
			if (file.exists()) {
				try {
					result = file.toURI().toURL();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}

		//Or die:
		if (result == null) {
			throw new IllegalArgumentException("unable to find resource " + path);
		}

		return result;
	}


	/** Resolves a resource and returns it as a file; only resources whose URL is a file URL are supported.
	 * @param path the logical path/name of a resource
	 * @return a file for the specified resource name
	 */
	public static File getAsVersionTemporaryFile(String path) {
		URL url = get(path);

		try {
			URI uri = url.toURI();
			// new File(URI) throws IllegalArgumentException for a URI that is not a file URI, for
			// example a resource inside a jar.
			return new File(uri);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			// Rethrown as a different type so callers catching IllegalArgumentException for "not
			// found" don't treat this as a missing resource.
			throw new UnsupportedOperationException("Currently don't support getting " + path + " resource as a file", e);
		}
	}
	/** For now, this just delegates to getAsVersionTemporaryFile.
	 * @param path the logical path/name of a resource
	 * @return a file for the specified resource name
	 */
	public static File getAsSessionTemporaryFile(String path) {
		return getAsVersionTemporaryFile(path);
	}

	/** Resolves each element of a path list;
	 *  uses {@link #getAsSessionTemporaryFile(String)} for each element
	 * @param paths - a list of logical paths as might be found in a classpath string
	 * 
	 * @param strict - if true, a path that can't be resolved throws; otherwise it is passed through unchanged
	 * @return A string joining the resolved paths of all elements with the path separator
	 */
	public static String getAsSessionTemporaryFiles(String paths, boolean strict) {
		String SEP = System.getProperty("path.separator");
		List<String> resources = new ArrayList<String>();
		// Splits on ';' and the platform separator, trimming and dropping empties. For
		// example, "a.jar; b.jar" gives two parts, and empty input yields "".
		for (String part : Splitter.on(CharMatcher.anyOf(";"+SEP)).trimResults().omitEmptyStrings().split(paths)) {
			try {
				resources.add(getAsSessionTemporaryFile(part).getAbsolutePath());
			} catch (IllegalArgumentException e) {
				if (strict) {
					throw new IllegalArgumentException("unable to find resource " + part, e);
				} else {
					logger.warn("Unable to resolve path component " + part, e);
					resources.add(part); //we're lenient, pass the string through unchanged
				}
			}
		}
		return Joiner.on(SEP).join(resources);
	}
}

package sps.xd.docdesign.criteria.reflect;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import com.google.common.io.Closeables;

import sps.util.Coll;
import sps.xd.docdesign.criteria.DesignRule;

/**
 * <p>Takes a given fully-qualified package name and constructs a List of
 * implementations of DesignRule that live in that package, either from the
 * file system or from a jar file</p>
 */
public class DesignRuleFinder {

	/**
	 * Each entry is keyed by package name and filled on first request. Nothing is stored when the
	 * class resource cannot be found, so later calls retry.
	 */
	protected static HashMap <String, List<DesignRule>> designRules = new HashMap <String, List <DesignRule>>();
	private static final String PACKAGE_SEPARATOR = ".";

	public static List<DesignRule> construct () {
		// Package.toString() starts with "package ". For example, "package
		// sps.xd.docdesign.criteria" yields "sps.xd.docdesign.criteria".
		String pkgref = DesignRule.class.getPackage().toString();
		return DesignRuleFinder.construct(pkgref.substring(pkgref.indexOf(" ")+1));
	}

	/**
	 * Searches for classes implementing DesignRule in this package; results are cached per package.
	 *
	 */
	public static List<DesignRule> construct(String pkg) {
		if (!designRules.containsKey(pkg)) {
			URL here = DesignRuleFinder.class.getResource("DesignRuleFinder.class");
			if (here != null) {
				List<DesignRule> rules = null;
				if (isFromJar(here)) {
					rules = constructFromJar(pkg,here);
				} else {
					List <String> pkgPartArray = Coll.ToList(pkg, PACKAGE_SEPARATOR);
					// Two parents up from .../criteria/reflect/DesignRuleFinder.class gives
					// .../criteria. The last two package segments are appended to it. For
					// "sps.xd.docdesign.criteria.rules.configurable" this gives
					// .../criteria/rules/configurable, so pkg needs at least two segments.
					File pathFile = new File((new File(here.getFile()).getParentFile()).getParentFile()
											, pkgPartArray.get(pkgPartArray.size()-2));
					rules = DesignRuleFinder.construct(pkg,new File(pathFile,
						pkgPartArray.get(pkgPartArray.size()-1)));
				}
				designRules.put(pkg,rules);
			}
		}
		return designRules.get(pkg);
	}

	public static List<DesignRule> construct(String pkg,File dir) {
		ArrayList<DesignRule> designRules = new ArrayList<DesignRule>();
		if (dir.exists()) {
			String []fileArray = dir.list();
			if (fileArray != null) {
				for (String file : fileArray) {
					// Subdirectories recurse through addIfMatch with the package name extended.
					File thisFile = new File(dir.getAbsolutePath()+"/"+file);
					addIfMatch(thisFile,pkg,designRules);
				}
			}
		}
		return designRules;
	}

	/**
	 * Searches the package for classes implementing DesignRule (and this is executed when they are
	 * in a jar)
	 */
	public static LinkedList <DesignRule> constructFromJar (String pkg, URL jar) {
		LinkedList <DesignRule> des = new LinkedList <DesignRule>();
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(DesignRuleFinder.jarUrlToFileName(jar));
			Enumeration<?> e = jarFile.entries();
			String pncl = DesignRuleFinder.pkgToFolder(pkg);
			while (e.hasMoreElements()) {
				ZipEntry j = (ZipEntry) e.nextElement();
				// The prefix also matches entries in subpackages.
				if (j.getName().startsWith(pncl)) {
					URL file = DesignRule.class.getResource("/"+j.getName());
					int slash = j.getName().lastIndexOf('/');
					String entryPkg = slash > 0 ? j.getName().substring(0, slash).replace('/', '.') : pkg;

					addIfMatch(new File(String.valueOf(file)),entryPkg,des);
				}
			}
		} catch (IOException exc1) {
			exc1.printStackTrace();
		} finally {
			Closeables.closeQuietly(jarFile);
		}
		return des;
	}

	protected static void addIfMatch(File f, String pkg,List <DesignRule> collector) {
		String fName = f.getName();

		if (fName.endsWith(".class")) {
			try {
				// This strips the 6 characters of ".class". The class needs a public no-argument
				// constructor. Classes that fail to load or are not DesignRules are silently left
				// out.
				Object o = Class.forName(pkg+"."+fName.substring(0,fName.length()-6)).newInstance();
				if (o instanceof DesignRule) {
					collector.add((DesignRule)o);
				}
			} catch (Exception e) {
				// not loadable or not instantiable; skip it
			}
		} else {
			// Anything not ending in ".class" is treated as a subpackage directory.
			collector.addAll(DesignRuleFinder.construct(pkg+"."+fName,f));
		}
	}

	public static String jarUrlToFileName (URL jar) {
		String polished = jar.toString();
		// This drops the 9 characters of "jar:file:" and everything from "!". For example,
		// "jar:file:/path/to/some.jar!/a/B.class" gives "/path/to/some.jar".
		return polished.substring(9,jar.toString().indexOf("!"));
	}
	public static boolean isFromJar (URL url) {
		// a class resource inside a jar has a URL of the form
		// jar:file:/path/to/some.jar!/package/path/SomeClass.class
		return (url.toExternalForm().startsWith("jar"));
	}
	public static String pkgToFolder (String pkg) {
		return pkg.replace('.','/').trim();
	}

	public static void main(String [] args) {

		List <DesignRule> des = construct();
		for (DesignRule rule: des) {
		}
	}
}

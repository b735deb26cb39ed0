package sps.xd.build;

import com.google.common.base.Joiner;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

import sps.editdoc.jdoc.JEntity;
import sps.xd.docutils.CodeType;
import sps.xd.docutils.CodeTypeProcedure;

/**
 * A compiler diagnostic on the Java generated from an Xtencil, traced back to the entity, code
 * type and procedure it came from. Validation code sits in class "&lt;javaName&gt;Handler",
 * prevalidation code in "&lt;javaName&gt;PreHandler", environment code in the entity's own class;
 * procedures are marked "//begin name" ... "//end name".
 */
public class JavacEventResult implements EventResult {

	private static final Pattern CLASS_NAME = Pattern.compile("\\bclass\\s+(\\w+)");

	private final boolean error;
	private final String cause;
	private final String label;
	private final String remedy;
	private final String entityName;
	private final CodeTypeProcedure codeTypeProcedure;

	/**
	 * @param d a diagnostic of the compiler
	 * @param javaSource the generated source d refers to, null if unknown
	 */
	public JavacEventResult(Diagnostic<? extends JavaFileObject> d, String javaSource) {
		error = d.getKind() == Diagnostic.Kind.ERROR;
		StringBuilder message = new StringBuilder();
		for (String part : d.getMessage(null).split("\n")) {
			if (!part.trim().isEmpty()) {
				message.append(message.length() > 0 ? "; " : "").append(part.trim().replaceAll("\\s+", " "));
			}
		}
		String file = d.getSource() == null ? null : new File(d.getSource().toUri()).getName();
		long pos = d.getPosition();
		String name = null;
		CodeTypeProcedure ctp = null;
		String where = file;
		long line = d.getLineNumber();
		if (javaSource != null && pos >= 0 && pos <= javaSource.length()) {
			Scan scan = new Scan(javaSource, (int) pos);
			CodeType type;
			List<String> classes = scan.classes;
			if (classes.isEmpty()) {
				// before the document class: the imports
				type = CodeType.IMPORTS;
				Matcher m = CLASS_NAME.matcher(javaSource);
				name = m.find() ? m.group(1) : null;
			} else {
				String last = classes.get(classes.size() - 1);
				String owner = null;
				if (last.endsWith("PreHandler")) {
					type = CodeType.PREVALIDATION;
					owner = last.substring(0, last.length() - "PreHandler".length());
				} else if (last.endsWith("Handler")) {
					type = CodeType.VALIDATION;
					owner = last.substring(0, last.length() - "Handler".length());
				} else {
					type = CodeType.ENVIRONMENT;
				}
				List<String> path = new ArrayList<String>(classes);
				if (owner != null) {
					// a group's or the document's own handler sits in its class, a field's in the owner's
					path.remove(path.size() - 1);
					if (!owner.equals(path.isEmpty() ? null : path.get(path.size() - 1))) {
						path.add(owner);
					}
				}
				name = Joiner.on('.').join(path);
			}
			ctp = new CodeTypeProcedure(type, scan.procedure);
			if (scan.procedure != null && line > 0) {
				line -= scan.procedureLine;
				where = scan.procedure;
			}
		}
		entityName = name;
		codeTypeProcedure = ctp;
		label = (line > 0 && where != null ? "line " + line + " of " + where + ": " : "") + message;
		cause = (error ? "Compile error" : "Compile warning") + (name != null ? " in " + name : "");
		remedy = (ctp != null ? "Correct the " + ctp.codeType + " code of " + name + "; " : "")
				+ (file != null ? "generated source " + file + ":" + d.getLineNumber() : "check the compile settings");
	}

	/** @return the code type and procedure holding the diagnostic, null when unknown */
	public CodeTypeProcedure getCodeTypeProcedure() {
		return codeTypeProcedure;
	}

	public String getLabel() {
		return label;
	}

	public String getCause() {
		return cause;
	}

	public String getRemedy() {
		return remedy;
	}

	/** The compile runs on a copy of the Xtencil, so only the entity name is known. */
	public JEntity getEntity() {
		return null;
	}

	public String getEntityName() {
		return entityName;
	}

	public boolean isError() {
		return error;
	}

	public Throwable getError() {
		return null;
	}

	public String toString() {
		return cause + ": " + label;
	}

	/**
	 * Reads the source up to an offset: the classes open there (outermost first) and the procedure
	 * marker open there with the line it is on. Comments and literals are skipped.
	 */
	private static final class Scan {
		final LinkedList<String> classes = new LinkedList<String>();
		String procedure;
		int procedureLine;

		Scan(String src, int end) {
			LinkedList<Integer> classDepths = new LinkedList<Integer>();
			int depth = 0;
			int line = 1;
			String pendingClass = null;
			int i = 0;
			while (i < end) {
				char c = src.charAt(i);
				char next = i + 1 < src.length() ? src.charAt(i + 1) : 0;
				if (c == '/' && next == '/') {
					int e = src.indexOf('\n', i);
					e = e < 0 ? src.length() : e;
					String comment = src.substring(i, e).trim();
					if (comment.startsWith("//begin ")) {
						procedure = comment.substring(8).trim();
						procedureLine = line;
					} else if (procedure != null && comment.equals("//end " + procedure)) {
						procedure = null;
					}
					i = e;
				} else if (c == '/' && next == '*') {
					int e = src.indexOf("*/", i + 2);
					e = e < 0 ? src.length() : e + 2;
					for (int j = i; j < e; j++) {
						line += src.charAt(j) == '\n' ? 1 : 0;
					}
					i = e;
				} else if (c == '"' || c == '\'') {
					int j = i + 1;
					while (j < src.length() && src.charAt(j) != c && src.charAt(j) != '\n') {
						j += src.charAt(j) == '\\' ? 2 : 1;
					}
					i = j + 1;
				} else if (Character.isJavaIdentifierStart(c)) {
					int j = i;
					while (j < src.length() && Character.isJavaIdentifierPart(src.charAt(j))) {
						j++;
					}
					if (src.startsWith("class", i) && j - i == 5 && !afterDot(src, i)) {
						Matcher m = CLASS_NAME.matcher(src);
						pendingClass = m.find(i) && m.start() == i ? m.group(1) : null;
					}
					i = j;
				} else {
					if (c == '\n') {
						line++;
					} else if (c == '{') {
						depth++;
						if (pendingClass != null) {
							classes.add(pendingClass);
							classDepths.push(depth);
							pendingClass = null;
						}
					} else if (c == '}') {
						if (!classDepths.isEmpty() && classDepths.peek() == depth) {
							classDepths.pop();
							classes.removeLast();
						}
						depth--;
					}
					i++;
				}
			}
		}

		private static boolean afterDot(String src, int i) {
			int j = i - 1;
			while (j >= 0 && Character.isWhitespace(src.charAt(j))) {
				j--;
			}
			return j >= 0 && src.charAt(j) == '.';
		}
	}
}

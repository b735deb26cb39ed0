/*
 * Works out the static type of the expression on the caret's line in an RSyntaxTextArea, so that
 * member completions can be offered for it. getLastTokenType splits the line's text at its last
 * dot, and getTokenType resolves the left part. A plain name is resolved by searching earlier
 * lines for its declaration; a dotted or call expression is resolved by walking the parts of a
 * JavaParser expression through getType. Each simple type name is qualified through the source's
 * import statements, or through java.lang and wildcard imports checked against JavaDoc files.
 * getCompletions builds completions from JavaDoc entries or from locally parsed members and
 * follows extended classes; the shared stop flag ends these searches early and is never cleared
 * here.
 */
package sps.xd.docdesign.java.parser;

import com.google.common.base.Objects;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.logging.Logger;

import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.VariableCompletion;
import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Token;

public class TokenTypeHelper {

	/**
	 * The provider is handed to every completion this helper builds.
	 */
	public TokenTypeHelper(CompletionProvider cp) {
		this.cp = cp;
	}

	/**
	 * Replaces the default "docs" directory list; the list is passed unchanged to
	 * JavaDoc.getJavaDoc on every lookup.
	 */
	public void setJavaDocDirs(List<String> javaDocDirs) {
		this.javaDocDirs = javaDocDirs;
	}

	/**
	 * Once set, the declaration search ends its line loop and import resolution returns null, for
	 * every later call on this instance.
	 */
	public void stop() {
		stop = true;
	}

	/**
	 * Result pair: the resolved type of the text before the last dot, and the fragment after it
	 * (null when the line holds nothing).
	 */
	public class LastToken {
		public LastToken(String lastTokenType, String partialIdentifier) {
			this.lastTokenType = lastTokenType;
			this.partialIdentifier = partialIdentifier;
		}

		public String toString() {
			return Objects.toStringHelper(this).add("lastTokenType", lastTokenType).add("partialIdentifier",
					partialIdentifier).toString();
		}

		public String lastTokenType;

		public String partialIdentifier;
	}

	/** 
	 * Determines the type of the expression in front of the caret and the partially typed identifier after its last dot
	 * */ 
	public LastToken getLastTokenType(RSyntaxTextArea textArea) {
		String identifier = null;
		RSyntaxDocument doc = (RSyntaxDocument) textArea.getDocument();
		int curLine = textArea.getCaretLineNumber();
		// Collects the lexemes of the whole caret line; a whitespace token empties the buffer, so
		// only the last whitespace-free run survives.
		StringBuffer lastTokens = new StringBuffer();
		Token current = doc.getTokenListForLine(curLine);
		while ((current != null) && (current.text != null) && (current.getLexeme() != null) && !current.getLexeme()
				.startsWith("\r")) {
			if ((current.text != null) && !current.isWhitespace()) {
				// A token whose next token is null is not appended, so the line's final token
				// never enters the buffer.
				if ((current.getNextToken() != null) && !current.getLexeme().startsWith("\r")) {
					lastTokens.append(current.getLexeme());
				}
			} else {
				lastTokens = new StringBuffer();
			}
			current = current.getNextToken();
		}
		// A blank run means there is no qualifier, so the type of "this" at the caret is used.
		if ((lastTokens == null) || (lastTokens.toString().trim().length() == 0)) {
			String type = getTokenType(textArea, "this");
			return new LastToken(type, null);
		}
		logger.fine("determinging type for variable " + lastTokens);
		Object declaredType = null;
		// For "list.get(0).si", variable becomes "list.get(0)" and identifier "si"; without a dot
		// the whole run is the identifier and the variable is empty.
		int idx = lastTokens.toString().lastIndexOf(".");
		String variable = null;
		if (idx != -1) {
			identifier = lastTokens.substring((idx + 1));
			variable = lastTokens.substring(0, idx);
		} else {
			identifier = lastTokens.toString();
			variable = "";
		}
		declaredType = parseSubClassPath(textArea, getTokenType(textArea, variable));
		return new LastToken(((String) declaredType), identifier);
	}

	private boolean isSubClassExpr(String v) {
		return (v != null) && (v.indexOf("$") >= 0);
	}

	private String toSubClassExpr(String v) {
		return v.replace(".", "$");
	}

	private String parseSubClassPath(RSyntaxTextArea textArea, String clazz) {
		// Only a dotted name that starts with the source's declared class is rewritten, for
		// example "Outer.Inner" to "Outer$Inner" when that class is "Outer".
		if (clazz != null && clazz.indexOf(".") > 0 && clazz.startsWith(JavaParser.getDeclClass(textArea
				.getText()))) {
			clazz = toSubClassExpr(clazz);
		}
		return clazz;
	}

	private String getTokenType(RSyntaxTextArea textArea, String lastTokens) {
		String declaredType = null;
		if (lastTokens != null) {
			lastTokens = lastTokens.trim();
			// A trailing dot is dropped so "foo." resolves the same as "foo".
			if (lastTokens.endsWith(".")) {
				lastTokens = lastTokens.substring(0, (lastTokens.length() - 1));
			}
			// Calls and dotted paths need expression parsing; a bare name only needs its
			// declaration.
			if ((lastTokens.indexOf("(") >= 0) || (lastTokens.indexOf(".") >= 0)) {
				declaredType = getImpliedType(textArea, lastTokens);
			} else {
				declaredType = getDeclaredType(textArea, lastTokens);
				logger.fine("finding imports for type " + declaredType);
				declaredType = getFullyQualifiedType(textArea, declaredType);
			}
		}
		return declaredType;
	}

	private String getDeclaredType(RSyntaxTextArea textArea, String refName) {
		int curLine = textArea.getCaretLineNumber();
		// The search starts one line above the caret line.
		return getDeclaredType(textArea, refName, (curLine - 1));
	}

	/** 
	 * Recursion-less backwards search for declaration of refName
	 * */ 
	private String getDeclaredType(RSyntaxTextArea textArea, String refName, int curLine) {
		String declaredType = null;
		// "this" maps to the type enclosing the caret, not to a declaration.
		if (refName.equals("this")) {
			declaredType = JavaParser.getContainingType(textArea.getText(), textArea.getCaretPosition());
		} else {
			RSyntaxDocument doc = (RSyntaxDocument) textArea.getDocument();
			for (; (declaredType == null) && (curLine >= 0) && !stop; --curLine) {
				Token previous = doc.getTokenListForLine(curLine);
				Stack<Token> remember = new Stack<Token>();
				while ((previous != null) && (declaredType == null)) {
					if ((previous.text != null) && !previous.isWhitespace() && previous.getLexeme().equals(refName)) {
						// A match counts only when the token before it is whitespace, as in "Foo
						// bar"; then earlier tokens are popped in reverse order.
						if (!remember.isEmpty() && remember.get((remember.size() - 1)).isWhitespace()) {
							while (!remember.isEmpty()) {
								Token t = remember.pop();
								// Popping ends at a parenthesis, or at the first non-identifier
								// after an identifier was taken. For "a.b.Foo x" the whitespace is
								// skipped, "Foo" is taken and the "." stops it, giving "Foo".
								if ("(".equals(t.getLexeme()) || ")".equals(t.getLexeme())) {
									break;
								} else if ((t.type == Token.IDENTIFIER) || (t.type == Token.FUNCTION)) {
									declaredType = (t.getLexeme() + ((declaredType != null) ? declaredType : ""));
								} else if (declaredType != null) {
									break;
								}
							}
						}
					}
					remember.add(previous);
					previous = previous.getNextToken();
				}
			}
		}
		// When no declaration is found, the name itself is treated as the type.
		if (declaredType == null) {
			declaredType = refName;
		}
		return parseSubClassPath(textArea, declaredType);
	}

	private String getImpliedType(RSyntaxTextArea textArea, String lastTokens) {
		String declaredType;
		// JavaParser.parseExpr splits the expression; parseType resolves its parts left to right,
		// starting with no current type.
		declaredType = parseType(textArea, null, JavaParser.parseExpr(lastTokens));
		return getFullyQualifiedType(textArea, declaredType);
	}

	private String parseType(RSyntaxTextArea textArea, String currentType, Object expr) {
		String declaredType = null;
		// Each part is resolved against the type of the part before it; a part that cannot be
		// resolved ends the walk with null.
		if (expr instanceof Collection) {
			Iterator it = ((Collection) expr).iterator();
			while (it.hasNext()) {
				Object nextExpr = it.next();
				declaredType = parseType(textArea, declaredType, nextExpr);
				if (declaredType == null) {
					break;
				}
			}
		} else {
			declaredType = getType(textArea, currentType, expr.toString());
		}
		return declaredType;
	}

	private String getType(RSyntaxTextArea textArea, String currentType, String expr) {
		String declaredType = null;
		// A call is resolved by looking up the method's return type on the current type, or on the
		// caret's containing type for a leading call.
		if (expr.indexOf("(") != -1) {
			if (currentType == null) {
				currentType = JavaParser.getContainingType(textArea.getText(), textArea.getCaretPosition());
			}
			String memberName = expr.substring(0, expr.indexOf("("));
			String type = null;
			if (currentType != null) {
				type = getFullyQualifiedType(textArea, currentType);
			}
			List<VariableCompletion> completions = getCompletions(type, textArea);
			for (VariableCompletion var : completions) {
				String definitionString = var.getDefinitionString();
				if (definitionString.indexOf("(") > 0) {
					// For a definition string like "public int size(...)", the text before "(" is
					// cut after its last space, leaving "size" to compare with the called name.
					String memberDef = definitionString.substring(0, definitionString.indexOf("("));
					memberDef = memberDef.substring((memberDef.lastIndexOf(" ") + 1), memberDef.length());
					if (memberName.equals(memberDef)) {
						declaredType = var.getType();
						break;
					}
				}
			}
		} else if (currentType == null) {
			declaredType = getTokenType(textArea, expr);
		} else {
			String content = textArea.getText();
			List<VariableCompletion> completions = new LinkedList<VariableCompletion>();
			// A field on a known type is looked up among the type's locally parsed members and the
			// completions of its extended class, taking the first name match.
			completions.addAll(getLocalFieldsAndFunctions(currentType, textArea));
			completions.addAll(getCompletions(getFullyQualifiedType(textArea, JavaParser.getExtendedClass(currentType,
					content)), textArea));
			List<VariableCompletion> byName = getByName(expr, completions);
			if (byName.size() > 0) {
				declaredType = byName.iterator().next().getType();
			}
		}
		return declaredType;
	}

	/** 
	 * Prefixes the type with the package of a matching import, or of a wildcard import whose JavaDoc knows the type
	 * */ 
	private String getFullyQualifiedType(RSyntaxTextArea textArea, String declaredType) {
		// Inner-class names already carry "$" and are returned unqualified.
		if (isSubClassExpr(declaredType)) {
			return declaredType;
		}
		String fullyClassified = null;
		if (declaredType != null) {
			List<String> wildcards = new LinkedList<String>();
			wildcards.addAll(dfltWildcards);
			String content = textArea.getText();
			// Every occurrence of the word "import" is visited, each ending at the next semicolon.
			int curIndex = content.indexOf("import");
			while (curIndex >= 0) {
				if (stop) {
					return null;
				}
				int endIndex = content.indexOf(";", curIndex);
				if (endIndex < 0) {
					break;
				}
				String importStatement = content.substring(curIndex, endIndex);
				if (importStatement.contains("import")) {
					String importedType = importStatement.substring((importStatement.indexOf("import") + "import"
							.length()), importStatement.length()).trim();
					if (importedType.endsWith(";")) {
						importedType = importedType.substring(0, (importedType.length() - 1));
					}
					importedType = importedType.trim();
					// With "import java.util.List;" and type "List", the package "java.util" is
					// taken and the result becomes "java.util.List".
					if (importedType.endsWith(("." + declaredType))) {
						fullyClassified = importedType.substring(0, importedType.indexOf(("." + declaredType)));
						break;
					} else if (importedType.endsWith(".*")) {
						wildcards.add(importedType);
					}
				}
				curIndex = content.indexOf("import", (curIndex + 1));
			}
			if (fullyClassified == null) {
				for (String wildcard : wildcards) {
					if (stop) {
						return null;
					}
					int wIdx = wildcard.indexOf("*");
					// For "java.lang.*" the star sits at index 10, so the prefix is "java.lang";
					// it is used if JavaDoc exists for "java.lang.<type>".
					String potential = wildcard.substring(0, (wIdx - 1));
					JavaDoc javaDoc = getJavaDocs(potential + "." + declaredType);
					if (javaDoc != null) {
						logger.info("using import " + potential);
						fullyClassified = potential;
						break;
					}
				}
			}
			// An unmatched or empty package leaves the simple name unchanged.
			declaredType = ((fullyClassified = ((fullyClassified != null) && (fullyClassified.length() > 0)) ? fullyClassified + "." + declaredType
					: declaredType));
		}
		return declaredType;
	}

	/** 
	 * Returns a Collection of VariableCompletions, including the from the default libraries and the definition in scope
	 * */ 
	public List<VariableCompletion> getCompletions(String type, RSyntaxTextArea textArea) {
		List<VariableCompletion> vars = new LinkedList<VariableCompletion>();
		vars.addAll(getJavaDocFunctions(getJavaDocs(type)));
		vars.addAll(getJavaDocFields(getJavaDocs(type)));
		// The source's own members are used only when JavaDoc yields no functions and no fields
		// for the type.
		if (vars.size() == 0) {
			vars.addAll(getLocalFieldsAndFunctions(type, textArea));
		}
		String extendsClass = JavaParser.getExtendedClass(type, textArea.getText());
		// Members of the extended class are appended by recursion on its qualified name.
		if (extendsClass != null) {
			vars.addAll(getCompletions(getFullyQualifiedType(textArea, extendsClass), textArea));
		}
		return vars;
	}

	/** 
	 * Returns a Collection of FunctionCompletion objects declared in this JavaDoc object
	 * */ 
	private List<FunctionCompletion> getJavaDocFunctions(JavaDoc javaDoc) {
		List<FunctionCompletion> vars = new LinkedList<FunctionCompletion>();
		if (javaDoc != null) {
			logger.info("Parsing " + javaDoc.getFileName());
			for (String function : javaDoc.getFunctions()) {
				String returnType = javaDoc.getReturnType(function);
				if ((returnType != null) && (returnType.length() > 0)) {
					FunctionCompletion f = new FunctionCompletion(cp, function, returnType);
					f.setShortDescription(javaDoc.getFunctionDocs(function));
					vars.add(f);
				}
			}
		}
		return vars;
	}

	/** 
	 * Returns a Collection of VariableCompletion objects declared in this JavaDoc object
	 * */ 
	private List<VariableCompletion> getJavaDocFields(JavaDoc javaDoc) {
		List<VariableCompletion> vars = new LinkedList<VariableCompletion>();
		if (javaDoc != null) {
			logger.info("Parsing " + javaDoc.getFileName());
			for (String field : javaDoc.getFields()) {
				String fieldType = javaDoc.getFieldType(field);
				if ((fieldType != null) && (fieldType.length() > 0)) {
					VariableCompletion v = new VariableCompletion(cp, field, fieldType);
					v.setShortDescription(javaDoc.getFieldDocs(field));
					vars.add(v);
				}
			}
		}
		return vars;
	}

	/**
	 * FunctionCompletion extends VariableCompletion, so these can be merged into the variable
	 * lists; descriptors with blank names are skipped.
	 */
	private List<FunctionCompletion> getLocalFieldsAndFunctions(String type, RSyntaxTextArea textArea) {
		List<FunctionCompletion> vars = new LinkedList<FunctionCompletion>();
		for (FieldOrFunctionDesc field : JavaParser.getLocalFieldsAndFunctions(type, textArea.getText())) {
			FunctionCompletion f = toFunctionCompletion(field, cp);
			if (f != null) {
				vars.add(f);
			}
		}
		return vars;
	}

	/** 
	 * Searches through FunctionDesc and Variable Declarations for a method/variable with matching name
	 * */ 
	private List<VariableCompletion> getByName(String name, List<VariableCompletion> vars) {
		List<VariableCompletion> returned = new LinkedList<VariableCompletion>();
		for (VariableCompletion var : vars) {
			if (var.getName().equals(name)) {
				returned.add(var);
			}
		}
		return returned;
	}

	private static FunctionCompletion toFunctionCompletion(FieldOrFunctionDesc desc, CompletionProvider provider) {
		FunctionCompletion f = null;
		if ((desc != null) && (desc.getName() != null) && desc.getName().trim().length() > 0) {
			f = new FunctionCompletion(provider, desc.getName(), desc.getType());
		}
		return f;
	}

	/**
	 * Serialises JavaDoc lookups on this instance.
	 */
	private synchronized JavaDoc getJavaDocs(String declaredType) {
		return JavaDoc.getJavaDoc(declaredType, javaDocDirs);
	}

	private CompletionProvider cp = null;

	private boolean stop = false;

	private static final List<String> dfltJavaDocDirs = Arrays.asList("docs");

	private List<String> javaDocDirs = dfltJavaDocDirs;

	/**
	 * java.lang is always tried as an implicit wildcard import.
	 */
	private static List<String> dfltWildcards = Arrays.asList("java.lang.*");

	private static final String IMPORT = "import";

	private static Logger logger = Logger.getLogger(TokenTypeHelper.class.getName());
}

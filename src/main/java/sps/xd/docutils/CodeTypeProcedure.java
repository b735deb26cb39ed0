package sps.xd.docutils;

import com.google.common.base.Objects;

/**
 * A code block and a procedure inside it; a null procedure means the whole block.
 */
public class CodeTypeProcedure {
	public final CodeType codeType;
	public final String procedure;

	public CodeTypeProcedure(CodeType codeType, String procedure) {
		this.codeType = codeType;
		this.procedure = procedure;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CodeTypeProcedure))
			return false;
		CodeTypeProcedure other = (CodeTypeProcedure) o;
		return codeType == other.codeType && Objects.equal(procedure, other.procedure);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(codeType, procedure);
	}

	@Override
	public String toString() {
		return codeType + (procedure != null ? " " + procedure : "");
	}
}

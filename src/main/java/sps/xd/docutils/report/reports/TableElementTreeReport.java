/*
 * Writes a flat HTML table with one row per entity from rows and one cell per Column, under a
 * header row made of the columns' display names. A single Decorations instance is shared by all
 * rows and cells. Before each row and before each cell it is reset, filled with CSS classes by the
 * decorators, and written as the class attribute of the element just opened. Each Column then
 * writes the cell content itself.
 */
package sps.xd.docutils.report.reports;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;

import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import sps.doc.entity.Entity;
import sps.doc.entity.Group;
import sps.doc.util.Property;
import sps.editdoc.factory.DGEProperties;
import sps.xd.docutils.Entities;
import sps.xd.docutils.report.BaseReport;
import sps.xd.docutils.report.ReportException;
import sps.xd.docutils.report.ReportRunner;
import sps.xd.docutils.report.utils.IndentingHTMLStreamWriter;

/**
 * utility to print an flat table with rows of entites using columns
 * essentially, makes it easier to print information like index of entities or print useful info about a list of all groups or entities (such as counts)
 */
public class TableElementTreeReport extends BaseReport {
	/**
	 * Iterated once for each call to run.
	 */
	protected Iterable<Entity> rows; // list of entites to display
	protected ImmutableList<Column> columns;
	protected ImmutableList<Decorator> rowDecorators; // css class addition functions of entities
	protected ImmutableList<Decorator> cellDecorators; // css class addition functions of entities
	protected Decorations decorations = new Decorations();

	public TableElementTreeReport(Iterable<Entity> rows, ImmutableList<Column> columns, ImmutableList<Decorator> rowDecorators, ImmutableList<Decorator> cellDecorators) {
		this.rows = rows;
		this.columns = columns;
		this.rowDecorators = rowDecorators;
		this.cellDecorators = cellDecorators;
	}

	public TableElementTreeReport(Iterable<Entity> rows, ImmutableList<Column> columns) {
		// By default rows are marked as group or repeatableGroup, and cells get no classes.
		this(rows, columns, ImmutableList.of(GROUP_CSS_CLASS, REPGROUP_CSS_CLASS), ImmutableList.of());
	}

	public TableElementTreeReport(Iterable<Entity> rows, Column... columns) {
		this(rows, ImmutableList.copyOf(columns));
	}

	@Override
	public String getName() {
		return "Entity Details";
	}

	@Override
	public void run() throws Exception {
		out.writeStartElement("table");
		out.writeAttribute("class", "alternateRows");

			out.writeStartElement("tr");
				for (Column col : columns)
					out.writeElement("th", col.getDisplayName());
			out.writeEndElement();

		// The header row is written outside the try, and the finally closes the table even when a
		// row fails.
		try {

			for (Entity ent : rows)
				handleEntity(ent);

		} finally {
			out.writeEndElement(); // </table>
		}
	}

	protected void handleEntity(Entity row) throws XMLStreamException, ReportException {
		out.writeStartElement("tr");

		try {

			// The reset is needed because the same Decorations serves every row and cell; without
			// it, classes from the previous row or cell would carry over.
			decorations.reset();
			for (Decorator decor : rowDecorators)
				decor.handle(row, decorations);
			// This must run before anything is written inside the tr, because it adds an attribute
			// to the open element.
			decorations.apply(out);

			for (Column col : columns) {
				out.writeStartElement("td");
					try {

						decorations.reset();
						// Cell decorators receive the row entity, not the column, so every cell in
						// a row gets the same classes.
						for (Decorator decor : cellDecorators)
							decor.handle(row, decorations);
						decorations.apply(out);
						col.handle(row, decorations, state, out);

					} catch (Exception ex) {
						// The td is still closed by the finally, and the tr by the outer finally.
						// The exception then ends the remaining columns and rows.
						throw new ReportException("failed to write column", ex);
					} finally {
						out.writeEndElement(); // </td>
					}
			}

		} finally {
			out.writeEndElement(); // </tr>
		}
	}

	public static interface Decorator {
		void handle(Entity row, Decorations placeholder) throws ReportException;
	}

	public static final Decorator GROUP_CSS_CLASS = new Decorator() {
		@Override
		public void handle(Entity row, Decorations placeholder) throws ReportException {
			if (row instanceof Group)
				placeholder.addClass("group");
		}
	};

	public static final Decorator REPGROUP_CSS_CLASS = new Decorator() {
		@Override
		public void handle(Entity row, Decorations placeholder) throws ReportException {
			if (Entities.isRepeatableGroup(row))
				placeholder.addClass("repeatableGroup");
		}
	};

	/**
	 * Builds a column whose cell is a link to the entity, written by the runner.
	 */
	public static Column getEntityColumn(final String title) {
		return new Column() {
			@Override
			public void handle(Entity row, Decorations decorations, ReportRunner report, IndentingHTMLStreamWriter out) throws Exception {
				report.linkEntity(row);
			}
			@Override
			public String getDisplayName() {
				return title;
			}
		};
	}

	public static final Predicate<Entity> IS_GROUP = new Predicate<Entity> () {
		@Override
		public boolean apply(Entity input) {
			return input instanceof Group;
		}
	};

	public static final Predicate<Entity> IS_ENTITY = new Predicate<Entity> () {
		@Override
		public boolean apply(Entity input) {
			// Accepts every entity, groups included.
			return true;// means any entity, not a group only
		}
	};

	public static class PropertyColumn implements Column {
		protected final Property property;
		protected final Predicate<Entity> shouldDisplay;

		public PropertyColumn(Property property, Predicate<Entity> shouldDisplay) {
			this.property = property;
			this.shouldDisplay = shouldDisplay;
		}

		public PropertyColumn(Property property) {
			this(property, null);
		}

		@Override
		public final void handle(final Entity row, Decorations decorations, ReportRunner runner, IndentingHTMLStreamWriter out) throws Exception {
			// With no predicate every row is written; a row the predicate rejects gets an empty
			// cell.
			if (shouldDisplay == null || shouldDisplay.apply(row)) {
				write(getValue(row, decorations), decorations, runner, out);
			}
		}

		public void write(String value, Decorations decorations, ReportRunner report, IndentingHTMLStreamWriter out)
			throws XMLStreamException {
			// Line breaks become BR elements, e.g. "a\nb" writes a, BR, b. split drops trailing
			// empty strings, so "a\n" writes just a and "\n" gives an empty array, which the
			// length check below handles.
			String[] lines = value.split("\n");
			int i;
			for (i = 0; i < lines.length - 1; ++i) {
				out.writeCharacters(lines[i]);
				out.writeEmptyElement("BR");
			}
			if (lines.length > 0)
				out.writeCharacters(lines[i]);
		}

		public String getValue(Entity row, Decorations decorations) {
			// For non-group entities the repetition properties are answered from the length
			// properties instead.
			if (property == DGEProperties.maxRepetitions && !(row instanceof Group)) {// special treatment for non Groups
				return DGEProperties.maxLength.get(row, "");
			} else if (property == DGEProperties.minRepetitions && !(row instanceof Group)) {// special treatment for non Groups
				return DGEProperties.minLength.get(row, "");
			}
			return property.get(row, "");
		}

		@Override
		public String getDisplayName() {
			// The header text is the property's key.
			return property.key;
		}


	}

	public static interface Column {
		void handle(Entity row, Decorations decorations, ReportRunner report, IndentingHTMLStreamWriter out) throws Exception;

		String getDisplayName();
	}

	/**
	 * cssClasses stays null until the first addClass, so apply writes no class attribute when no
	 * decorator matched.
	 */
	public class Decorations {
		private List<String> cssClasses;

		public Decorations() {
			reset();
		}

		public void reset() {
			cssClasses = null;
		}

		public void addClass(String cssClass) {
			if (cssClasses == null)
				cssClasses = new LinkedList<String>();
			cssClasses.add(cssClass);
		}

		private void apply(IndentingHTMLStreamWriter out) throws XMLStreamException {
			if (cssClasses != null)
				out.writeAttributes("class", Joiner.on(" ").join(cssClasses));
		}
	}
}

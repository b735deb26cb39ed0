package sps.xd.docdesign.criteria.displayer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JVisitor;
import sps.xd.build.EventResult;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.build.displayer.CompilationResultsPanel;
import sps.xd.docdesign.build.displayer.XDEventResult;
import sps.xd.docdesign.criteria.rules.configurable.SourceConstraintsMatchTarget;

/**
 * Displays design issues found at compile time.
 * For rows raised by a SourceConstraintsMatchTarget rule, a context menu allows the field
 * constraints to be copied between the entity and the entities with the same source in the
 * linked frames. The properties copied are:
 * <ul>
 * <li>maxLength</li>
 * <li>minLength</li>
 * <li>mandatory</li>
 * <li>choices (only when set)</li>
 * <li>dataType</li>
 * </ul>
 */
public class CriteriaResultDisplayer extends CompilationResultsPanel {

	public static final String ONELINE_DESCRIPTION = "Design Issues";

	protected void initComponents() {
		super.initComponents();
		// Right-clicks on the table rows open the copy menu built in doPop.
		table.addMouseListener(new PopClickListener());
	}

	/**
	 * Holds the pop-up menu, with suitable mouse-listening functionality.
	 */
	class PopUpCopy extends JPopupMenu implements ActionListener {

		JMenuItem left = new JMenuItem("<- Copy from right to left");
		JMenuItem right = new JMenuItem ("-> Copy from left to right");

		/**
		 * Creates with left/ right menu items
		 */
		public PopUpCopy() {
			add(left);
			addSeparator();
			add(right);
			left.addActionListener(this);
			right.addActionListener(this);
		}
		@Override
		public void actionPerformed(ActionEvent event) {
			// Column 1 holds the EventResult. The menu is only shown while a row is selected.
			int selRow = table.getSelectedRow();
			EventResult er = (EventResult) table.getValueAt(selRow, 1);
			// A JMenuItem's action command defaults to its text, so these strings must stay
			// identical to the item labels above.
			if (event.getActionCommand().equals("<- Copy from right to left")) {
				copySrcToTgt(er, true);
			} else if (event.getActionCommand().equals("-> Copy from left to right")) {
				copySrcToTgt(er, false);
			}
		}
	}

	public class PopClickListener extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			// Some platforms raise the popup trigger on press and others on release, so both
			// handlers check it.
			if (e.isPopupTrigger())
				doPop(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger())
				doPop(e);
		}

		/**
		 * Only results raised by a SourceConstraintsMatchTarget rule get a menu. For any other row
		 * a right-click does nothing.
		 */
		private void doPop(MouseEvent e){
			int selRow = table.getSelectedRow();
			if (selRow != -1) {
				EventResult er = (EventResult) table.getValueAt(selRow, 1);
				if (er instanceof XDEventResult) {
					if (((XDEventResult) er).getDesignRule() != null) {
						if (((XDEventResult) er).getDesignRule() instanceof SourceConstraintsMatchTarget) {
							PopUpCopy menu = new PopUpCopy();
							menu.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}
			}
		}

	}

	@Override
	public String getLabel() {
		return ONELINE_DESCRIPTION;
	}

	@Override
	public String getFailImage() {
		return "TipOfTheDay16.gif";
	}

	/**
	 * Copies the field constraints between the entity of the given result and the entities
	 * with the same source in the linked frames.
	 * @param eventResult the selected result
	 * @param srcToTgt true to copy from the result's entity into the linked entities
	 */
	private void copySrcToTgt(EventResult eventResult, boolean srcToTgt) {

		// This cast relies on the menu being offered only for XDEventResult rows.
		XtencilFrame xf = ((XDEventResult) eventResult).getXtencilFrame();

		if (xf != null) {
			JEntity srcEntity = eventResult.getEntity();
			if (srcEntity != null) {
				Collection <XtencilFrame> linkedFrames = xf.getLinkedXtencilFrames();
				// An entity in a linked frame matches when its fully qualified Java name equals
				// this entity's source property.
				final String source = srcEntity.getPropertyString(DGEProperties.source.key);

				JVisitor visitor = new JVisitor(){
					@Override
					public boolean visit(JEntity entity) {
						if (source.equals(entity.getFullyQualifiedJavaName())) {
							// copyProperties writes into its first argument from its second. So
							// true copies from the selected result's entity into each matching
							// linked entity.
							if (srcToTgt) {
								copyProperties(entity, eventResult.getEntity());
							} else {
								copyProperties(eventResult.getEntity(), entity);
							}
						}
						return true;
					}
				};

				// With no linked frames nothing is copied and nothing is refreshed.
				for (XtencilFrame f : linkedFrames) {

					f.getJDocument().traverse(visitor);

					// repaint both frames:
					xf.refreshEntity();
					f.refreshEntity();					
				}
			}
		}
	}
	
	/**
	 * The first argument receives the values. Choices are only overwritten when the second entity
	 * has some, so existing choices are never cleared. The other four properties are copied even
	 * when null.
	 */
	private void copyProperties(JEntity source, JEntity target) {
		source.setProperty(DGEProperties.maxLength.key, target.getProperty(DGEProperties.maxLength.key));
		source.setProperty(DGEProperties.minLength.key, target.getProperty(DGEProperties.minLength.key));
		source.setProperty(DGEProperties.mandatory.key, target.getProperty(DGEProperties.mandatory.key));
		if (target.getProperty(DGEProperties.choices.key) != null) {
			source.setProperty(DGEProperties.choices.key,target.getProperty(DGEProperties.choices.key));			
		}
		source.setProperty(DGEProperties.dataType.key, target.getProperty(DGEProperties.dataType.key));			
	}

}

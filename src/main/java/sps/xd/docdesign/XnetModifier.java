package sps.xd.docdesign;

import java.awt.Cursor;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import sps.xd.docdesign.entitytree.JLinkTree;

/**
 * Static helpers that confirm with the user, run an action on the XtencilFrame, and set the save
 * flag or wait cursor.
 */
public class XnetModifier {
	private static final String ALL_ITEMS = "All items";
	private static final String SELECTED_ITEMS = "Selected items";

  /**
   * Creates a link between any selected entities.
   * @param model the link model containing the selected entities
   * @throws IOException
   */
	public static void createLink(LinkModel model) throws IOException{
    XtencilFrame srcXnet = model.getTargetXtencil();

		// The frame is marked as needing a save only after linking returns; an IOException leaves
		// the flag untouched.
		model.linkSelectedEntities();
		srcXnet.setSaveFlag(true);
	}
  
	
	
	/**
	 * Deletes all selected links.
	 * @param tree
	 * @param menus
	 */
  public static void deleteLink(JLinkTree tree, DDMFMenus menus){
  	
    // Marks the frame as needing a save and disables the Delete Link menu item once the selected
    // links are deleted.
    tree.deleteSelectedLinks();	
  	XtencilFrame xnet = tree.getLinkModel().getTargetXtencil();
  	xnet.setSaveFlag(true);
    menus.setEnabledDeleteLink(false);
  }

  /**
   * Deletes all links in the selected section of the map.
   * @param parent - the parent dialog
   * @param targetXtencil - the target Xtencil
   */
  public static void deleteAllLinks(JFrame parent, XtencilFrame targetXtencil) {

    int confirm = JOptionPane.showConfirmDialog(parent, "Are you sure you want to delete all links\nin the selected section of the map?", "Alert", JOptionPane.YES_NO_OPTION);
    if (confirm != JOptionPane.YES_OPTION) {
      return;
    }

    // Always passes false here; no chooser is shown.
    boolean delSelected = false;
    targetXtencil.deleteAllLinks(delSelected);
  }


  /**
   * Deletes Defaults
   */
  public static void deleteAllDefaults(JFrame parent, XtencilFrame targetXtencil) {
    // True when "All items" is chosen, and passed on unchanged to deleteAllDefaults.
    String choice = showItemsChooser(parent, "Delete Defaults");
    if (choice == null) {
      return;
    }
    boolean delSelected = choice.equals(ALL_ITEMS);
		if (delSelected)
			targetXtencil.deleteAllDefaults(true);
		else
			targetXtencil.deleteAllDefaults(false);
  }
  
  /**
   * Deletes all lookups from the Xtencil after confirmation.
   * 
   * @param parent
   * @param targetXtencil
   */
  public static void deleteAllLookups(JFrame parent, XtencilFrame targetXtencil) {
    int confirm = JOptionPane.showConfirmDialog(parent, "Are you sure you want to delete all lookups from this Xtencil?", "Alert", JOptionPane.YES_NO_OPTION);
    if (confirm != JOptionPane.YES_OPTION){
      return;
    }
    
    targetXtencil.deleteAllLookups();
  }
  
  /**
   * Removes ALL java code from the xtl
   * @param parent
   * @param targetXtencil
   */
  public static void removeAllJavaCode(JFrame parent, XtencilFrame targetXtencil) {
    removeAllJavaCode(parent, targetXtencil, true);
  }
  
  /**
   * Removes java code from the xtl
   * @param parent
   * @param targetXtencil
   */
  public static void removeAllJavaCode(JFrame parent, XtencilFrame targetXtencil, boolean showItemsChooser) {
    // Without the chooser this acts as if "All items" was chosen.
    boolean delSelected = true;
    if (showItemsChooser) {
      String choice = showItemsChooser(parent, "Remove Java Code");
      if (choice == null) {
        return;
      }
      delSelected = choice.equals(ALL_ITEMS);
    }
    // The finally restores the cursor even if removal throws.
    parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      targetXtencil.removeJavaCode(delSelected);
    } finally {
      parent.setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * Changes ALL java code in the xtl
   * @param parent
   * @param targetXtencil
   * @param oldCode
   * @param newCode
   */
  public static void changeAllJavaCode(JFrame parent, XtencilFrame targetXtencil, String oldCode, String newCode) {
   	parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  	targetXtencil.changeJavaCode(oldCode, newCode);
		parent.setCursor(Cursor.getDefaultCursor());
	}


  /**
   * Relaxes the mandatory constraint on selected node and all nodes below it.
   * @param frame - The frame to use as a dialog parent
   * @param targetXtencil - the target Xtencil
   */
  public static void relaxMandatoryConstraints(JFrame frame, XtencilFrame targetXtencil) {
    int yes= JOptionPane.YES_OPTION;

    int answer= JOptionPane.showConfirmDialog(frame,"Are you sure you want to remove mandatory\nconstraints from the selected node and all\nnodes below it?",
                                             "Alert", JOptionPane.YES_NO_OPTION);
    // Anything but Yes, including closing the dialog, leaves the constraints unchanged.
    if (answer != yes) return;

    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    targetXtencil.relaxMandatoryConstraints();    
    frame.setCursor(Cursor.getDefaultCursor());


  }

	/**
   * Displays a dialog for specifying whether to work only on selected items or
   * on all items.
   *
   * @param parent the parent frame
   * @param title the dialog title
   */
  private static String showItemsChooser(JFrame parent, String title) {
    // "All items" is preselected. Returns the chosen string, or null if the dialog is cancelled.
    Object[] items = { ALL_ITEMS, SELECTED_ITEMS };

    return (String)JOptionPane.showInputDialog(parent,
       "Choose what items will be affected:",
       title,
       JOptionPane.PLAIN_MESSAGE,
       null,
       items,
       ALL_ITEMS);
  }

}

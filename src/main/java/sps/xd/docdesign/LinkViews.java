/*
 * A panel that shows a ResourceGraph filling its centre and that the user can resize vertically by
 * dragging its top edge. Mouse motion in the top band of rows 1 to 4 switches to the resize
 * cursor, a press in that band arms the resize, and each drag then grows or shrinks the preferred
 * height before the surrounding layout is redone. A release clears the drag state. The LinkModel
 * passed to setLinkModel goes straight to the graph.
 */
package sps.xd.docdesign;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class LinkViews extends JPanel {

    /**
     * Set by a press inside the top band; only while it is true do drags resize the panel.
     */
    boolean bIn = false;
    /**
     * True once a resize drag has started, so exiting the panel mid-drag keeps the resize cursor
     * and a release knows to restore the default one.
     */
    boolean bDrag = false;
    Cursor resCursor = new Cursor(Cursor.N_RESIZE_CURSOR);
    Cursor defCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    JRootPane rootPane = null;
    ResourceGraph resourceGraph1 = new ResourceGraph();
    private DDMFMenus menuBar;
    public static final int PREF_WIDTH = 720;
    public static final int PREF_HEIGHT = 140;


    public LinkViews() {
	super();
	try {
	    jbInit();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
    private void jbInit() throws Exception {
	this.setLayout(new BorderLayout());

	this.setPreferredSize(new Dimension(PREF_WIDTH, PREF_HEIGHT));
	// The current size is set along with the preferred size so the panel has its 720 by 140 extent
	// even before a layout manager sizes it.
	this.setSize(PREF_WIDTH, PREF_HEIGHT);
	this.add(resourceGraph1, BorderLayout.CENTER);  //the main panel

	//Listens for a resizing drag.
	this.addMouseMotionListener(new SymMouseMotion());
	this.addMouseListener(new SymMouse());

	// put spacing above the resourceGraph
	this.setBorder( new CompoundBorder( new EtchedBorder(EtchedBorder.RAISED), new EmptyBorder(5,0,0,0) ) );
    }

    public void setLinkModel(LinkModel linkModel) {
	this.resourceGraph1.setLinkModel(linkModel);
    }

    /**
     * @return Returns the menuBar.
     */
    public DDMFMenus getMenuBar() {
	return menuBar;
    }
    /**
     * @param menuBar The menuBar to set.
     */
    public void setMenuBar(DDMFMenus menuBar) {
	this.menuBar = menuBar;
    }



    ///////////// Event Handling //////////////////////////////
    /**
     * Listen for the mouse motion of the cursor and perform
     * a resizing operation if possible.
     */
    class SymMouseMotion extends java.awt.event.MouseMotionAdapter {
	public void mouseMoved(java.awt.event.MouseEvent event) {
	    Object object = event.getSource();
	    if (object == LinkViews.this)
		panel_mouseMoved(event);
	}

	public void mouseDragged(java.awt.event.MouseEvent event) {
	    Object object = event.getSource();
	    if (object == LinkViews.this)
		panel_mouseDragged(event);
	}
    }


    void panel_mouseDragged(java.awt.event.MouseEvent event) {
	if (bIn) {
	    bDrag = true;

	    int y = event.getY();
	    Dimension newSize = getPreferredSize();

	    // The drag y is relative to the panel top, so moving above the top (negative y) grows the
	    // panel: with height 140, y = -30 gives 170, y = 20 gives 120, and y = 200 gives max(10,
	    // -60) = 10, the floor that keeps the edge grabbable.
	    int height = Math.max(10, newSize.height - y);

	    this.setPreferredSize(new Dimension(newSize.width, height));
	    // Both the root content pane and the direct parent are laid out again so the new preferred
	    // height is applied at once instead of on the next layout pass.
	    getRootPane().getContentPane().doLayout();
	    this.getParent().doLayout();
	    validate();
	}

    }

    class SymMouse extends java.awt.event.MouseAdapter {
	public void mouseExited(java.awt.event.MouseEvent event) {
	    Object object = event.getSource();
	    if (object == LinkViews.this)
		panel_mouseExited(event);
	}

	public void mousePressed(java.awt.event.MouseEvent event) {
	    Object object = event.getSource();
	    if (object == LinkViews.this)
		panel_mousePressed(event);
	}

	public void mouseReleased(java.awt.event.MouseEvent event) {
	    Object object = event.getSource();
	    if (object == LinkViews.this)
		JResizedPanel_mouseReleased(event);
	}
    }

    /**
     * Clearing both flags means a later drag does nothing until a new press lands in the top band.
     */
    void JResizedPanel_mouseReleased(java.awt.event.MouseEvent event) {
	// The cursor is reset only after a real drag; after a plain click it stays whatever the last
	// mouse move chose.
	if (bDrag) { // set default cursor (arrow)
	    setCursor(defCursor);
	}

	bDrag = false;
	bIn = false;
    }


    void panel_mouseMoved(java.awt.event.MouseEvent event) {
	int y = event.getY();
	if ((y > 0) && (y < 5))
	    setCursor(resCursor);
	else
	    setCursor(defCursor);
    }

    void panel_mousePressed(java.awt.event.MouseEvent event) {
	// Only a press inside the top band, where the resize cursor shows, arms dragging.
	int y = event.getY();
	bIn = (y > 0) && (y < 5);
    }

    void panel_mouseExited(java.awt.event.MouseEvent event) {
	// During a drag the resize cursor stays, even when the pointer leaves the panel.
	if (!bDrag)
	    setCursor(defCursor);
    }
}

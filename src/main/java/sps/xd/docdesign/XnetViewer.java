package sps.xd.docdesign;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class XnetViewer extends JPanel {

	JScrollPane jScrollPane1 = new JScrollPane();

	JPanel basePanel = new JPanel();
	JPanel sourcePanel = new JPanel();
	JPanel targetPanel = new JPanel();

	BorderLayout componentLayout = new BorderLayout();
	BorderLayout targetPanelBorderLayout = new BorderLayout();
	
	BoxLayout basePanelBoxLayout = new BoxLayout(basePanel, BoxLayout.Y_AXIS);
	BoxLayout sourcePanelBoxLayout = new BoxLayout(sourcePanel,BoxLayout.X_AXIS);
	
	public XnetViewer() {

		try {
			// Exceptions from jbInit are only printed, so the viewer is still constructed,
			// possibly only partly built.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// end of constructor

	// ##################################################
	// ------------------METHODS-----------------------//
	// ##################################################

	// **********************************************************************
	// jbInit - builds the layout of the viewer
	// **********************************************************************

	private void jbInit() throws Exception {

		// The preferred size is small; wider source rows scroll inside jScrollPane1, whose bars
		// are always shown.
		this.setPreferredSize(new Dimension(200, 100));
		
		// Set Layout for JPanel i.e. "this"
		this.setLayout(componentLayout);

		jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		/* Set the layout for the sourcePanel */
		sourcePanel.setLayout(sourcePanelBoxLayout);
		
		/* Set the layout for the targetPanel */
		targetPanel.setLayout(targetPanelBorderLayout);

		/* Set the layout for the basePanel */
		basePanel.setLayout(basePanelBoxLayout);

		this.add(jScrollPane1, BorderLayout.CENTER);
		
		// The target goes first in the vertical box, so it sits above the row of sources. Its
		// stick runs down to its bottom edge and meets the line the source pictures draw along
		// their top edge.
		basePanel.add(targetPanel, null);
	    basePanel.add(sourcePanel, null);
				
		// basePanel becomes the scrolled view, and its preferred size, set by setShapeLayout,
		// drives the scroll range.
		jScrollPane1.getViewport().add(basePanel, null);
		
	} // end of jbInit

	public void clearAllShapes() {

		// The JPanel children of basePanel are targetPanel and sourcePanel, so this empties both.
		Component[] comps = this.basePanel.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JPanel) {
				JPanel compPanel = (JPanel) comps[i];
				this.clearShapes(compPanel);			}

		}
		
		return;

	} // end of clearAllShapes

	public void updateViewerForDocChange(XtencilFrame changedXtencil) {

		// Refreshes the label of every picture bound to changedXtencil.
		JPanel[] allShapes = this.getAllShapePanels();
		
		for (int i = 0; i < allShapes.length; i++) {
			if (allShapes[i] instanceof TargetXnetPicture) {
				TargetXnetPicture targetPicture = (TargetXnetPicture) allShapes[i];
				XtencilFrame pictureFrame = targetPicture.getFrameHandle();
				// This is an identity comparison, so only pictures bound to this very frame object
				// match. Setting the same handle again is what re-reads the label, because
				// setFrameName copies it once rather than at paint time.
				if (changedXtencil == pictureFrame) {
					targetPicture.setFrameHandle(changedXtencil);
				}
				
			} else if (allShapes[i] instanceof LeftPicture) {
				LeftPicture sourcePicture = (LeftPicture) allShapes[i];
				XtencilFrame pictureFrame = sourcePicture.getFrameHandle();
				if (changedXtencil == pictureFrame) {
					sourcePicture.setFrameHandle(changedXtencil);
				}
			} else if (allShapes[i] instanceof CenterPicture) {
				CenterPicture sourcePicture = (CenterPicture) allShapes[i];
				XtencilFrame pictureFrame = sourcePicture.getFrameHandle();
				if (changedXtencil == pictureFrame) {
					sourcePicture.setFrameHandle(changedXtencil);
				}
			} else if (allShapes[i] instanceof RightPicture) {
				RightPicture sourcePicture = (RightPicture) allShapes[i];
				XtencilFrame pictureFrame = sourcePicture.getFrameHandle();
				if (changedXtencil == pictureFrame) {
					sourcePicture.setFrameHandle(changedXtencil);
				}
			} else {
				// A panel of any other type ends the whole scan, so pictures listed after it are
				// not refreshed. getAllShapePanels lists the sources before the target.
				return;
			}
		}
	}
	
	public JPanel[] getAllShapePanels() {

		/* Set up a vector to hold all of the panels that possess graphic components */
		Vector<JPanel> shapePanels = new Vector<JPanel>();
		
		/* Determine all sources frames and add them to a list */
		Component[] sources = this.sourcePanel.getComponents();
		for (int i =0; i < sources.length; i++) {
			// Sources come first, in left-to-right order, and the target last. Only JPanel
			// children are returned.
			if (sources[i] instanceof JPanel) {
				JPanel sourcePanel = (JPanel) sources[i];
				shapePanels.add(sourcePanel);
			}
		}
		
		/* Determine all target panels and add them to the list */
		Component[] targets = this.targetPanel.getComponents();
		for (int i =0; i < targets.length; i++) {
			if (targets[i] instanceof JPanel) {
				JPanel targetPanel = (JPanel) targets[i];
				shapePanels.add(targetPanel);
			}
		}

		JPanel[] theShapePanels = new JPanel[shapePanels.size()];
		shapePanels.copyInto(theShapePanels);
		
		return theShapePanels;
		
	} // end of getAllShapePanels
	
	
	public void clearShapes(JPanel thePanel) {

		Component[] comps = thePanel.getComponents();
		for (int i = 0; i < comps.length; i++) {
			thePanel.remove(comps[i]);
		}
		
		return;

	} // end of clearShapes

	public void setShapeLayout(int numberSources) {

		int viewerHeight = basePanel.getSize().height;
		// Width grows by 60 px per source, so 3 sources give 180 px; 0 sources give width 0. The
		// height is whatever basePanel currently has, which is 0 before it has been laid out.
		int viewerWidth = numberSources * 60;
		Dimension viewerDim = new Dimension(viewerWidth, viewerHeight);
		basePanel.setPreferredSize(viewerDim);
		
		return;
		
	} // end of setShapeLayout
	
	public void layoutShapes(ArrayList<XtencilFrame> sourceFrameArray, XtencilFrame targetFrame) {

		/* *************************************************************************
		 * Layout the shapes depending on the connections
		 * and their location relative to the target frame
		 */
		
		int numberSources = sourceFrameArray.size();
		// Rebuilds the whole picture: the target first, then the left, center and right sources in
		// list order.
		boolean onlyOneFlag = false;
		
		/* Start by clearing this panel of any previous rendering */
		clearShapes(targetPanel);
		// Both containers are emptied before anything is added, because addTarget and the add
		// source methods only append.
		clearShapes(sourcePanel);

		/* Set up the basePanel's layout */
		this.setShapeLayout(numberSources);
		
		/* Add target to this panel */
		addTarget(targetFrame);

		/* If there are no sources selected then just return */
		if (numberSources == 0) {
			// Zero sources still leave the target drawn, since addTarget has already run.
			return;
		} else if (numberSources == 1) {
			// A single source is drawn as the left picture only, and onlyOne shortens its line
			// because no right picture is added.
			onlyOneFlag = true;
		} else if (numberSources > 1) {
			onlyOneFlag = false;
		}
		
		/* Add the left most source (Xnet/Xtencil) 
		 * The first frame in the sourceFrameArray 
		 */
		XtencilFrame leftSourceFrame = sourceFrameArray.iterator().next();
		// Sources are added to sourcePanel in list order, which its X_AXIS layout shows left to
		// right.
		Boolean isXnet = leftSourceFrame.getXnetFlag();
		if (isXnet) {
			addLeftXnetSource(onlyOneFlag, leftSourceFrame);
		} else if (!isXnet) {
			addLeftXtencilSource(onlyOneFlag, leftSourceFrame);
		}
		
		/* Add the center sources */
		
		for (int i = 1; i <= (numberSources - 2); i++) {
			/* Start at 1, after the left source, and stop before the
			 * right source:
			 * center sources = numberSources - 2
			 */
			XtencilFrame centerSourceFrame = sourceFrameArray.get(i);
			Boolean isXnet2 = centerSourceFrame.getXnetFlag();
			if (isXnet2) {
				addCenterXnetSource(centerSourceFrame);
			} else if (!isXnet2) {
				addCenterXtencilSource(centerSourceFrame);
			}
		}
			
		/* Add the last one as a "right most source" only if there are more than 
		 * 1 sources connected, as if there were only 1, it was already added
		 * as a "left most source"
		 */
		if (numberSources > 1) {
			
			// Index size() - 1 is the right source. With 4 sources the loop above took indices 1
			// and 2; with 2 sources it took none.
			XtencilFrame rightSourceFrame = sourceFrameArray.get(sourceFrameArray.size() - 1);
			Boolean isXnet4 = rightSourceFrame.getXnetFlag();
			if (isXnet4) {
				addRightXnetSource(rightSourceFrame);
			} else if (!isXnet4) {
				addRightXtencilSource(rightSourceFrame);
			}
		}
		
		return;
		
	} // end of layoutShapes
	
	public void addTarget(XtencilFrame targetFrame) {

		/* Always an Xnet */
		TargetXnetPicture targetPicture = new TargetXnetPicture();
		targetPicture.setFrameHandle(targetFrame);
		// The target is always drawn as a TargetXnetPicture, whatever the frame's Xnet flag.
		// layoutShapes clears targetPanel first, so only one target is present.
		this.targetPanel.add(targetPicture, BorderLayout.CENTER);
		
		return;
		
	} // end of addTarget
	
	public void addRightXnetSource(XtencilFrame rightSourceFrame) {

		RightXnetSourcePicture rightXnetSourcePicture = new RightXnetSourcePicture();

		rightXnetSourcePicture.setFrameHandle(rightSourceFrame);

		
		this.sourcePanel.add(rightXnetSourcePicture);
		
		return;
		
	} // end of addRightXnetSource

	public void addLeftXnetSource(boolean onlyOneFlag, XtencilFrame leftSourceFrame) {

		LeftXnetSourcePicture leftXnetSourcePicture = new LeftXnetSourcePicture();

		leftXnetSourcePicture.setOnlyOneFlag(onlyOneFlag);
		leftXnetSourcePicture.setFrameHandle(leftSourceFrame);
		
		this.sourcePanel.add(leftXnetSourcePicture);
		
		return;
		
	} // end of addLeftXnetSource


	public void addCenterXnetSource(XtencilFrame centerSourceFrame) {

		CenterXnetSourcePicture centerXnetSourcePicture = new CenterXnetSourcePicture();

		centerXnetSourcePicture.setFrameHandle(centerSourceFrame);
		
		this.sourcePanel.add(centerXnetSourcePicture);
		
		return;
		
	} // end of addCenterXnetSource


	public void addRightXtencilSource(XtencilFrame rightSourceFrame) {

		RightXtencilSourcePicture rightXtencilSourcePicture = new RightXtencilSourcePicture();

		rightXtencilSourcePicture.setFrameHandle(rightSourceFrame);
		
		
		this.sourcePanel.add(rightXtencilSourcePicture);
		
		return;
		
	} // end of addRightXtencilSource

	public void addLeftXtencilSource(boolean onlyOneFlag, XtencilFrame leftSourceFrame) {

		LeftXtencilSourcePicture leftXtencilSourcePicture = new LeftXtencilSourcePicture();

		leftXtencilSourcePicture.setOnlyOneFlag(onlyOneFlag);
		leftXtencilSourcePicture.setFrameHandle(leftSourceFrame);
		
		this.sourcePanel.add(leftXtencilSourcePicture);
		
		return;
		
	} // end of addLeftXtencilSource


	public void addCenterXtencilSource(XtencilFrame centerSourceFrame) {

		CenterXtencilSourcePicture centerXtencilSourcePicture = new CenterXtencilSourcePicture();

		centerXtencilSourcePicture.setFrameHandle(centerSourceFrame);
		
		this.sourcePanel.add(centerXtencilSourcePicture);
		
		return;
		
	} // end of addCenterXtencilSource

	public void xtencilToFront(XtencilFrame theSourceXtencil) {

		theSourceXtencil.moveToFront();
		// A vetoed selection is ignored; the frame is still moved to the front, just not selected.
		try {
			theSourceXtencil.setSelected(true);
		} catch (PropertyVetoException pve) {

		}

		return;
		
	}
		

	/* ********************************************************************
	 * TOP LEVEL CENTER XTEMCIL PICTURE 
	 **********************************************************************/
	
	public class CenterPicture extends JPanel {

		/**
		 * This is the base picture for a source between the leftmost and the rightmost. It draws
		 * the line across its whole width, the stroke down to the shape and the label; subclasses
		 * add the shape. Releasing the mouse on it brings the bound frame to the front.
		 */
		protected XtencilFrame frameHandle;
		protected String frameName;

		protected MouseListener mouseListener = new MouseListener () {

			public void mousePressed(MouseEvent me) {
			}
			
			public void mouseReleased(MouseEvent me) {
				
				// Five getParent hops climb from the picture through sourcePanel or targetPanel,
				// basePanel, the scroll pane's viewport and the scroll pane to reach this viewer.
				// The cast holds only while jbInit keeps that nesting, and the null test only
				// covers the final hop.
				XnetViewer xv = (XnetViewer) CenterPicture.this.getParent().getParent().getParent().getParent().getParent();
				if (xv != null) {
					xv.xtencilToFront(frameHandle);
				}
			}
			
			public void mouseEntered(MouseEvent me) {
			}
			
			public void mouseExited(MouseEvent me) {
			}
			
			public void mouseClicked(MouseEvent me) {
			}

		};

		public CenterPicture() {
			super();
			
			this.addMouseListener(mouseListener);
			
		}

		public void paint(Graphics g) {

			/****************************************************************************
			 * Description of Picture for Center Source
			 * a line across the whole panel with a short vertical stroke
			 * down to the shape, and the label below
			 *****************************************************************************/
		
			/* Start by painting the superclass, then we will add to the graphics */
			super.paint(g);
		
			Graphics2D g2 = (Graphics2D) g;
		
			final int sizeText = 1;
			
			Dimension size = this.getSize();
			
			final double lineHeight = 0.5;
			final double lineStartX = 26.0;
			
			final double xLineEnd = size.width;
			final double yLineEnd = lineHeight;
			
			// The line at y 0.5 spans the full width, so the lines of neighbouring pictures join
			// into one.
			final Line2D basePanelLine = new Line2D.Double(0.0, lineHeight, xLineEnd, yLineEnd);
			g2.draw(basePanelLine);
			
			// The stroke at x 26 runs from the line at y 0 down to y 7, the top of the shape. The
			// subclasses centre their shapes on it: a 27 px circle from x 13 or a 50 px wide
			// rectangle from x 1.
			final Line2D arrowVertical = new Line2D.Double(lineStartX, 7.0, lineStartX, 0.0);
			g2.draw(arrowVertical);
			
			// The label baseline at y 50 sits below the shapes, which end at y 34 (circle) or y 32
			// (rectangle). frameName must be set through setFrameHandle before the first paint, as
			// drawString rejects null.
			g2.drawString(frameName, sizeText, 50);

		}

		public XtencilFrame getFrameHandle() {
			return frameHandle;
		}

		public void setFrameHandle(XtencilFrame frameHandle) {
			this.frameHandle = frameHandle;
			setFrameName();
		}

		public void setFrameName() {
			// Requires a non-null frameHandle. The label is copied now, so later label changes
			// show only after the handle is set again.
			this.frameName = frameHandle.jdoc.getLabel();
			return;
		}
		
	 }

	/* ********************************************************************
	 * TOP LEVEL LEFT XTEMCIL PICTURE 
	 **********************************************************************/
	
	public class LeftPicture extends JPanel {

		/**
		 * This is the base picture for the first source. onlyOne, set by layoutShapes, shortens
		 * its line when it is the only source.
		 */
		private boolean onlyOne = false;

		protected XtencilFrame frameHandle;
		protected String frameName;

		protected MouseListener mouseListener = new MouseListener () {

			public void mousePressed(MouseEvent me) {
			}
			
			public void mouseReleased(MouseEvent me) {
				
				// Same five-hop climb to the viewer as in CenterPicture; it depends on the nesting
				// built in XnetViewer.jbInit.
				XnetViewer xv = (XnetViewer) LeftPicture.this.getParent().getParent().getParent().getParent().getParent();
				if (xv != null) {
					xv.xtencilToFront(frameHandle);
				}
			}
			
			public void mouseEntered(MouseEvent me) {
			}
			
			public void mouseExited(MouseEvent me) {
			}
			
			public void mouseClicked(MouseEvent me) {
			}

		};

		public LeftPicture() {
			super();
			
			this.addMouseListener(mouseListener);
			
		}

		public void paint(Graphics g) {

			/****************************************************************************
			 * Description of Picture for Left Source
			 * a line from the vertical stroke to the right, a short vertical
			 * stroke down to the shape, and the label below
			 *****************************************************************************/
		
			/* Start by painting the superclass, then we will add to the graphics */
			super.paint(g);
		
			Graphics2D g2 = (Graphics2D) g;
		
			final int sizeText = 1;
			
			Dimension size = this.getSize();

			final double lineHeight = 0.5;
			// The line starts at the stroke rather than at x 0, since nothing lies to the left of
			// the first source.
			final double lineStartX = 26.0;
			
			final double xLineEnd = size.width;
			final double yLineEnd = lineHeight;
			
			/* If the left source is the only allocator connected, we need
			 * shorten the length of the line to an arbitrarily determined
			 * by dividing it by 4
			 * 
			 * Otherwise just go all the way to the end of the panel
			 */
			
			Line2D.Double firstCurve;
			// With onlyOne the line stops at width/4 + 25, using integer division: a 60 px panel
			// ends it at x 40 instead of 60.
			if (!onlyOne) {
				 firstCurve = new Line2D.Double(lineStartX, lineHeight, xLineEnd, yLineEnd);
			} else {
				firstCurve = new Line2D.Double(lineStartX, lineHeight, size.width/4 + lineStartX - 1 , yLineEnd);
			}
			g2.draw(firstCurve);
			
			final Line2D arrowVertical = new Line2D.Double(lineStartX, 7.0, lineStartX, 0.0);
			g2.draw(arrowVertical);

			
			g2.drawString(frameName, sizeText, 50);

		}
		
		public void setOnlyOneFlag(boolean onlyOne) {
			this.onlyOne = onlyOne;
		}

		public boolean getOnlyOneFlag() {
			return onlyOne;
		}

		public XtencilFrame getFrameHandle() {
			return frameHandle;
		}

		public void setFrameHandle(XtencilFrame frameHandle) {
			this.frameHandle = frameHandle;
			setFrameName();
		}

		public void setFrameName() {
			this.frameName = frameHandle.jdoc.getLabel();
			return;
		}
		
	}

	/* ********************************************************************
	 * TOP LEVEL RIGHT XTEMCIL PICTURE 
	 **********************************************************************/

	public class RightPicture extends JPanel {

		/**
		 * This is the base picture for the last source; its line runs from the left edge only as
		 * far as the stroke.
		 */
		protected XtencilFrame frameHandle;

		protected String frameName;

		/* Create an anonymous listener */
		protected MouseListener mouseListener = new MouseListener () {

			public void mousePressed(MouseEvent me) {
			}
			
			public void mouseReleased(MouseEvent me) {
				
				// Same five-hop climb to the viewer as in CenterPicture; it depends on the nesting
				// built in XnetViewer.jbInit.
				XnetViewer xv = (XnetViewer) RightPicture.this.getParent().getParent().getParent().getParent().getParent();
				if (xv != null) {
					xv.xtencilToFront(frameHandle);
				}
			}
			
			public void mouseEntered(MouseEvent me) {
			}
			
			public void mouseExited(MouseEvent me) {
			}
			
			public void mouseClicked(MouseEvent me) {
			}

		};

		public RightPicture() {
			super();
			
			this.addMouseListener(mouseListener);
			
		}

		public void paint(Graphics g) {

			/****************************************************************************
			 * Description of Picture for Right Source
			 * a line from the left edge to the vertical stroke, a short vertical
			 * stroke down to the shape, and the label below
			 *****************************************************************************/
		
			/* Start by painting the superclass, then we will add to the graphics */
			super.paint(g);
		
			Graphics2D g2 = (Graphics2D) g;
		
			final int sizeText = 1;
			
			Dimension size = this.getSize();
			final double lineHeight = 0.5;
			final double lineStartX = 26.0;
			
			
			final double xLineEnd = size.width;
			final double yLineEnd = lineHeight;
			
			// The line runs from x 0 to the stroke at x 26, joining the line of the picture to its
			// left and stopping there.
			final Line2D secondCurve = new Line2D.Double(0.0, lineHeight, lineStartX, yLineEnd);
			g2.draw(secondCurve);
			
			final Line2D arrowVertical = new Line2D.Double(lineStartX, 7.0, lineStartX, 0.0);
			g2.draw(arrowVertical);

			g2.drawString(frameName, sizeText, 50);

		}

		public XtencilFrame getFrameHandle() {
			return frameHandle;
		}

		public void setFrameHandle(XtencilFrame frameHandle) {
			this.frameHandle = frameHandle;
			setFrameName();
		}

		public void setFrameName() {
			this.frameName = frameHandle.jdoc.getLabel();
			return;
		}
		
	}

	/**
	 * Rightmost source of Xnet kind: the RightPicture line plus a circle.
	 */
	public class RightXnetSourcePicture extends RightPicture {

		final Color fg = Color.black;

		final BasicStroke stroke = new BasicStroke(2.0f);

		BorderLayout borderLayout1 = new BorderLayout();

		public RightXnetSourcePicture() {
			super();
			try {
				jbInit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void jbInit() throws Exception {

			this.setForeground(fg);
			
			this.setLayout(borderLayout1);

		}

		/* Custom paint method for this Xnet source picture */
		
		public void paint(Graphics g) {
			

			/* Start by painting the superclass, then we will add to the graphics */
			super.paint(g);
			
			Graphics2D g2 = (Graphics2D) g;
			
			Dimension size = this.getSize();
			
			/* (x,y) is the upper left corner of the circle, w and h its diameter */

			int x = 13;
			int y = 7;
			int w = size.width;
			int h = size.height;
			
			// This is a fixed 27 px circle from (13, 7), independent of panel size. Its centre at
			// x 26.5 lines up with the stroke at x 26.
			int diameterConstant = 27;
			w = diameterConstant;
			h = diameterConstant;

			
			// The stroke is set after super.paint, so only the shape is drawn 2 px wide; the lines
			// and label of the base class use the stroke in effect before.
			g2.setStroke(stroke);
			
			Ellipse2D theFP = 
				new Ellipse2D.Double(x, y, w, h);
			
			g2.draw(theFP);

		}
		

	 } // end of class RightXnetSourcePicture

	
	/**
	 * Rightmost source of Xtencil kind: the RightPicture line plus a rectangle.
	 */
	public class RightXtencilSourcePicture extends RightPicture {

		final Color fg = Color.black;

		final BasicStroke stroke = new BasicStroke(2.0f);

		BorderLayout borderLayout1 = new BorderLayout();

		public RightXtencilSourcePicture() {
			super();
			try {
				jbInit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void jbInit() throws Exception {

			this.setForeground(fg);
			
			this.setLayout(borderLayout1);

		}

		/* Custom paint method for this Xtencil source picture */
		
		public void paint(Graphics g) {
			

			/* Start by painting the superclass, then we will add to the graphics */
			super.paint(g);
			
			Graphics2D g2 = (Graphics2D) g;
			
			Dimension size = this.getSize();
			
			/* (x,y) is the upper left corner of the rectangle, w and h its width and height */

			int x = 1;
			int y = 7;
			int w = size.width;
			int h = size.height;
			
			// This is a fixed 50 x 25 rectangle from (1, 7), with width twice the height. Its
			// centre at x 26 meets the stroke.
			int diameterConstant = 25;
			h = diameterConstant;
			w = h * 2;

			
			g2.setStroke(stroke);
			
			Rectangle2D theFP = 
				new Rectangle2D.Double(x, y, w, h);
			
			g2.draw(theFP);

		}
		

	 } // end of class RightXtencilSourcePicture PICTURE


	
	/**
	 * Center source of Xnet kind: the CenterPicture line plus a circle.
	 */
	public class CenterXnetSourcePicture extends CenterPicture {

		final Color fg = Color.black;

		final BasicStroke stroke = new BasicStroke(2.0f);

		BorderLayout borderLayout1 = new BorderLayout();

		public CenterXnetSourcePicture() {
			
			super();
			
			try {
				jbInit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void jbInit() throws Exception {

			this.setForeground(fg);
			
			this.setLayout(borderLayout1);

		}

		/* Custom paint method for this Xnet source picture */
		
		public void paint(Graphics g) {
			

			/* Start by painting the superclass, then we will add to the graphics */
			super.paint(g);
			
			Graphics2D g2 = (Graphics2D) g;
			
			Dimension size = this.getSize();
			
			/* (x,y) is the upper left corner of the circle, w and h its diameter */

			int x = 13;
			int y = 7;
			int w = size.width;
			int h = size.height;
			
			int diameterConstant = 27;
			w = diameterConstant;
			h = diameterConstant;

			
			g2.setStroke(stroke);
			
			Ellipse2D theFP = 
				new Ellipse2D.Double(x, y, w, h);
			
			g2.draw(theFP);

		} // end of paint

	}

	/**
	 * Center source of Xtencil kind: the CenterPicture line plus a rectangle.
	 */
	public class CenterXtencilSourcePicture extends CenterPicture {

		final Color fg = Color.black;

		final BasicStroke stroke = new BasicStroke(2.0f);

		BorderLayout borderLayout1 = new BorderLayout();

		public CenterXtencilSourcePicture() {
			super();
			try {
				jbInit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void jbInit() throws Exception {

			this.setForeground(fg);
			
			this.setLayout(borderLayout1);

		}

		/* Custom paint method for this Xtencil source picture */
		
		public void paint(Graphics g) {
			

			/* Start by painting the superclass, then we will add to the graphics */
			super.paint(g);
			
			Graphics2D g2 = (Graphics2D) g;
			
			Dimension size = this.getSize();
			
			/* (x,y) is the upper left corner of the rectangle, w and h its width and height */

			int x = 1;
			int y = 7;
			int w = size.width;
			int h = size.height;
			
			int diameterConstant = 25;
			h = diameterConstant;
			w = h * 2;

			
			g2.setStroke(stroke);
			
			Rectangle2D theFP = 
				new Rectangle2D.Double(x, y, w, h);
			
			g2.draw(theFP);

		}
		

	 }


	
	/**
	 * Leftmost source of Xnet kind: the LeftPicture line plus a circle.
	 */
	public class LeftXnetSourcePicture extends LeftPicture {

		final Color fg = Color.black;

		final BasicStroke stroke = new BasicStroke(2.0f);

		BorderLayout borderLayout1 = new BorderLayout();

		public LeftXnetSourcePicture() {
			super();
			try {
				jbInit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void jbInit() throws Exception {

			this.setForeground(fg);
			
			this.setLayout(borderLayout1);

		}

		/* Custom paint method for this Xnet source picture */
		
		public void paint(Graphics g) {
			
			/* Start by painting the superclass, then we will add to the graphics */
			super.paint(g);
			
			Graphics2D g2 = (Graphics2D) g;
			
			Dimension size = this.getSize();
			
			/* (x,y) is the upper left corner of the circle, w and h its diameter */

			int x = 13;
			int y = 7;
			int w = size.width;
			int h = size.height;
			
			int diameterConstant = 27;
			w = diameterConstant;
			h = diameterConstant;

			
			g2.setStroke(stroke);
			
			Ellipse2D theFP = 
				new Ellipse2D.Double(x, y, w, h);
			
			g2.draw(theFP);

		}

	}

	/**
	 * Leftmost source of Xtencil kind: the LeftPicture line plus a rectangle.
	 */
	public class LeftXtencilSourcePicture extends LeftPicture {

		final Color fg = Color.black;

		final BasicStroke stroke = new BasicStroke(2.0f);

		BorderLayout borderLayout1 = new BorderLayout();

		public LeftXtencilSourcePicture() {
			super();
			try {
				jbInit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void jbInit() throws Exception {

			this.setForeground(fg);
			
			this.setLayout(borderLayout1);

		}

		/* Custom paint method for this Xtencil source picture */
		
		public void paint(Graphics g) {
			
			/* Start by painting the superclass, then we will add to the graphics */
			super.paint(g);
			
			Graphics2D g2 = (Graphics2D) g;
			
			Dimension size = this.getSize();
			
			/* (x,y) is the upper left corner of the rectangle, w and h its width and height */

			int x = 1;
			int y = 7;
			int w = size.width;
			int h = size.height;
			
			int diameterConstant = 25;
			h = diameterConstant;
			w = h * 2;

			
			g2.setStroke(stroke);
			
			Rectangle2D theFP = 
				new Rectangle2D.Double(x, y, w, h);
			
			g2.draw(theFP);

		}

	}

	
	/* ********************************************************************
	 * TOP LEVEL TARGET XNET PICTURE 
	 **********************************************************************/
	
	public class TargetXnetPicture extends JPanel  {

		/**
		 * This picture draws the target: a label, a 50 x 25 cap placed a quarter into the panel,
		 * and a stick from the cap down to the panel bottom. Field initialisers run before the
		 * constructor body, so mouseListener already exists when jbInit adds it.
		 */
		final Color fg = Color.black;

		final BasicStroke stroke = new BasicStroke(2.0f);

		BorderLayout borderLayout1 = new BorderLayout();

		protected XtencilFrame frameHandle;
		protected String frameName;

		protected MouseListener mouseListener = new MouseListener () {

			public void mousePressed(MouseEvent me) {
			}
			
			public void mouseReleased(MouseEvent me) {
				
				// Same five-hop climb to the viewer as in CenterPicture, here through targetPanel;
				// it depends on the nesting built in XnetViewer.jbInit.
				XnetViewer xv = (XnetViewer) TargetXnetPicture.this.getParent().getParent().getParent().getParent().getParent();
				if (xv != null) {
					xv.xtencilToFront(frameHandle);
				}
			}
			
			public void mouseEntered(MouseEvent me) {
			}
			
			public void mouseExited(MouseEvent me) {
			}
			
			public void mouseClicked(MouseEvent me) {
			}

		};

		public TargetXnetPicture() {
			try {
				jbInit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void jbInit() throws Exception {

			this.addMouseListener(mouseListener);
			
			this.setForeground(fg);
			
			this.setLayout(borderLayout1);

		}

		/* Custom paint method for this Xnet target picture */
	
		public void paint(Graphics g) {
			

			/* Start by painting the superclass, then we will add to the graphics */
			super.paint(g);
			
			Graphics2D g2 = (Graphics2D) g;
			
			Dimension size = this.getSize();
			
			/* The rectangle starts a quarter into the panel, w and h are its width and height */

			int x = 1;
			int y = 7;
			int w = size.width;
			int h = size.height;
			
			int diameterConstant = 25;
			h = diameterConstant;
			w = h * 2;
			
			// The label is drawn at (7, 10) with the stroke as it was handed in, and needs
			// frameName already set.
			g2.drawString(frameName,7,10);
			
			/* Draw the "stick" of the upside down l */
			double xVerticalLine = size.width/4 + h;
			// The stick is centred under the cap and runs from the cap's bottom edge to the panel
			// bottom. A 200 x 100 panel puts the cap at x 50..100, y 25..50 and the stick at x 75
			// from y 50 to 100.
			double yVerticalLine = size.height/4 + h;
			Line2D verticalLine = new Line2D.Double(xVerticalLine, yVerticalLine, xVerticalLine, size.height);
			g2.draw(verticalLine);
						
			/* Draw the "cap" of the upside down l */
			g2.setStroke(stroke);
			
			// Only the cap gets the 2 px stroke, because the stick was drawn before setStroke.
			Rectangle2D topRectangle = 
				new Rectangle2D.Double(size.width/4, size.height/4, w, h);
			
			g2.draw(topRectangle);
			
		}

		public XtencilFrame getFrameHandle() {
			return frameHandle;
		}

		public void setFrameHandle(XtencilFrame frameHandle) {
			this.frameHandle = frameHandle;
			setFrameName();
		}

		public void setFrameName() {
			this.frameName = frameHandle.jdoc.getLabel();
			return;
		}
		
	}



	
}

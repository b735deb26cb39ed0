/*
 * Paints the desktop background as a vertical gradient from dark to lighter grey, over the
 * standard painting. Any error during painting is printed instead of being thrown.
 */
package sps.xd.docdesign;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JDesktopPane;

public class XDDesktopPane extends JDesktopPane {
  public static final Color bkg1 = new Color(0x666666);
  public static final Color bkg2 = new Color(0x999999);
  
  private static boolean setAntiAliasing = false;
  
  protected static GradientPaint gp = null;
  
  protected void paintComponent(Graphics g0) {
    try {
      super.paintComponent(g0);
      Graphics2D g = (Graphics2D)g0;
      if (!setAntiAliasing) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      }
      if (gp == null) {
        // The gradient is static, so it is built once, from the height of the first pane painted,
        // and is reused by every instance after that.
        gp = new GradientPaint(0f, 0f, bkg1, 0f, getHeight(), bkg2, false);
      }
      g.setPaint(gp);
      // The fill covers the whole bounds of the pane, so the gradient replaces the background
      // painted by super.
      g.fillRect(0, 0, new Double(getBounds().getWidth()).intValue(), new Double(getBounds().getHeight()).intValue());
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }
}

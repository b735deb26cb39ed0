/*
 * Shows one map test run in a window: the left pane has Input and Log tabs, the right pane Output
 * and Log tabs, with a find and save bar above and a position bar below. The constructor reads the
 * input lines, sizes the frame, builds the displayers through FileDisplayerFactory and shows the
 * window. Every displayer reports caret moves to notifyPositionChanged and key releases to
 * keyReleased, so Enter or F3 searches and Escape closes from any of them. Find acts on the left
 * pane's selected tab, while Save copies the file getActiveFile picks from focus and tabs.
 */
package sps.xd.docdesign.fi;

import com.google.common.io.Files;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.List;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

import sps.gui.swing.file.DataFileDisplayer;
import sps.gui.swing.file.FileDisplayerFactory;
import sps.gui.swing.file.LogFileDisplayer;
import sps.gui.swing.file.PositionListener;
import sps.gui.util.PositionHelper;

/**
 * Displays the input and output of a Map test.
 */
public class MapResultsDisplayer implements PositionListener, KeyListener {

   JFrame f;
   JTabbedPane p1, p2;
   /**
    * Preferred frame size, reduced in the constructor to the usable desktop.
    */
   int w = 1240, h = 980;
   DataFileDisplayer inPnl, outPnl, logPnl;
   File input, output, log;
   PositionPanel posPnl1, posPnl2;
   ControlPanel cntrlPnl;
   /**
    * The input file's lines, read once; PositionPanel shows the one at the caret row.
    */
   ArrayList<String> inputLines = new ArrayList<String>();
   static Logger logger = Logger.getLogger(MapResultsDisplayer.class);

   public MapResultsDisplayer(final String inputFormat, final File input, final String outputFormat, final File output, final File log) throws IOException {
      this.input = input;
      this.output = output;
      this.log = log;
      setInputLines(this.input);
      f = new JFrame("Map Results");
      f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      // Get the size of the default screen
      final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      final Insets i = Toolkit.getDefaultToolkit().getScreenInsets(f.getGraphicsConfiguration());
      // Screen size minus insets. Example: a 1366x768 screen with a 40-pixel bottom inset gives
      // 1366x728, so w stays 1240 and h becomes 728.
      final Dimension actualDesktopSize = new Dimension(d.width - (i.left + i.right), d.height - (i.top + i.bottom));
      w = Math.min(w, actualDesktopSize.width);
      h = Math.min(h, actualDesktopSize.height);
      createPanels(inputFormat, input, outputFormat, output, log);
      // pack() lays out the components, and setSize then replaces the packed size with the
      // computed one.
      f.pack();
      f.setSize(w, h);
      f.setMaximumSize(new Dimension(w, h));
      PositionHelper.center(f);
      f.setVisible(true);
      f.toFront();
   }

   public void toFront() {
      f.toFront();
   }

   /**
    * Failures are printed, and the list keeps whatever lines were read before the failure.
    */
   private void setInputLines(final File input) {
      try {
         final BufferedReader br = new BufferedReader(new FileReader(input));
         try {
            String line;
            while ((line = br.readLine()) != null) {
               inputLines.add(line);
            }
         }
         finally {
            br.close();
         }
      }
      catch (final Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Both position panels are updated, but only posPnl1 is placed in the window.
    */
   public void notifyPositionChanged(final Point pos) {
      posPnl1.setPos(pos);
      posPnl2.setPos(pos);
   }

   /**
    * Blank search text is ignored.
    */
   protected void findNext() {
      final String fndStr = cntrlPnl.getFindField().getText();
      if (fndStr != null && fndStr.trim().length() > 0) {
         scrollToNext(fndStr);
      }
   }

   protected void scrollToNext(final String fndStr) {
      // The left pane's selected tab picks the displayer to search: 0 is input, 1 is log.
      if (p1.getSelectedIndex() == 0) {
         inPnl.scrollToNext(fndStr);
      }
      else

         if (p1.getSelectedIndex() == 1) {
            logPnl.scrollToNext(fndStr);
         }
         else

            if (p1.getSelectedIndex() == 2) {
               logPnl.scrollToNext(fndStr);
            }
   }

   private void createPanels(final String inputFormat, final File input, final String outputFormat, final File output, final File log) throws IOException {
      final JSplitPane sp = new JSplitPane();
      p1 = new JTabbedPane();
      p2 = new JTabbedPane();
      posPnl1 = new PositionPanel();
      posPnl2 = new PositionPanel();
      // A second log displayer is needed because a Swing component can sit in only one container,
      // and the log appears in both panes.
      DataFileDisplayer logPnl2 = null;

      try {
         inPnl = FileDisplayerFactory.getInstance().getFileDisplayer(inputFormat, input.getPath());
         inPnl.addPositionListener(this);
         inPnl.addKeyListener(this);
         outPnl = FileDisplayerFactory.getInstance().getFileDisplayer(outputFormat, output.getPath());
         outPnl.addPositionListener(this);
         outPnl.addKeyListener(this);
         logPnl = new LogFileDisplayer(log.getPath());
         logPnl.addPositionListener(this);
         logPnl.addKeyListener(this);
         logPnl2 = new LogFileDisplayer(log.getPath());
         logPnl2.addPositionListener(this);
         logPnl2.addKeyListener(this);
      }
      catch (final IOException e) {
         logger.error(e, e);
         throw e;
      }
      final JScrollPane s1 = new JScrollPane(inPnl);
      // A 16-pixel unit step makes wheel and arrow scrolling move faster than the default.
      s1.getVerticalScrollBar().setUnitIncrement(16);
      final JScrollPane s2 = new JScrollPane(outPnl);
      s2.getVerticalScrollBar().setUnitIncrement(16);
      final JScrollPane s3 = new JScrollPane(logPnl);
      s3.getVerticalScrollBar().setUnitIncrement(16);
      final JScrollPane s4 = new JScrollPane(logPnl2);
      s4.getVerticalScrollBar().setUnitIncrement(16);
      p1.addTab("Input", s1);
      p1.addTab("Log", s3);
      p2.addTab("Output", s2);
      p2.addTab("Log", s4);
      p1.setSelectedIndex(0);
      // The right pane opens on Output when it has data, otherwise on Log.
      p2.setSelectedIndex(pickActivePanel());

      cntrlPnl = new ControlPanel(this);
      f.add(cntrlPnl, BorderLayout.NORTH);
      sp.setLeftComponent(p1);
      sp.setRightComponent(p2);
      // The divider starts halfway across the frame width.
      sp.setDividerLocation(w / 2);
      f.add(sp, BorderLayout.CENTER);
      final JPanel pp = new JPanel();
      pp.add(posPnl1, BorderLayout.CENTER);
      f.add(pp, BorderLayout.SOUTH);
      p1.addKeyListener(this);
      f.addKeyListener(this);
   }

   class ControlPanel extends JPanel {

      JTextField fndFld = new JTextField(30);
      JButton fndBtn = new JButton("Find");
      JButton saveBtn = new JButton("Save");
      MapResultsDisplayer disp;

      public ControlPanel(final MapResultsDisplayer disp) {
         add(fndFld);
         this.disp = disp;
         add(fndBtn);
         fndFld.addKeyListener(disp);
         fndBtn.addKeyListener(disp);
         fndBtn.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ev) {
               disp.findNext();
            }

         });

         add(saveBtn);
         // The Save button takes no focus, so clicking it leaves focus in the pane that
         // getActiveFile inspects to choose the file.
         saveBtn.setFocusable(false);
         saveBtn.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ev) {
               saveFile();
            }
         });
      }

      public JTextField getFindField() {
         return fndFld;
      }

   }

   class PositionPanel extends JPanel {
      JLabel pos = new JLabel();
      List lines;

      public PositionPanel() {
         setPos(new Point(0, 0));
         add(pos);
      }

      public void setPos(final Point p) {
         // Rows count from 1, so row y shows inputLines[y-1], and row 0 shows index 0. Example:
         // row 3 shows the third input line; a row beyond the input shows nothing. The line always
         // comes from the input, even when the caret moved in the output or log.
         final int idx = p.y == 0 ? p.y : p.y - 1;
         pos.setText("Row:" + p.y + " Col:" + p.x + "    SelectedLine: " + (idx < inputLines.size() ? inputLines.get(idx) : ""));
      }
   }

   /**
    * Arguments in order: input format, input path, output format, output path, log path. Nimbus is
    * used when installed; otherwise the error is printed and the default look stays.
    */
   public static void main(final String args[]) throws IOException {
      try {
         for (final UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            if ("Nimbus".equals(info.getName())) {
               UIManager.setLookAndFeel(info.getClassName());
               break;
            }
         }
      }
      catch (final Throwable t) {
         t.printStackTrace();
      }
      new MapResultsDisplayer(args[0], new File(args[1]), args[2], new File(args[3]), new File(args[4]));
   }

   /**
    * Index 0 is the Output tab and 1 the right-hand Log tab.
    */
   private int pickActivePanel() {
      return outPnl.hasData() ? 0 : 1;
   }

   /**
    * The input is active when the left pane owns focus and shows Input. Otherwise the right tab
    * decides: 0 is output, anything else is log.
    */
   private File getActiveFile() {
      return (f.getFocusOwner() == p1 || p1.isAncestorOf(f.getFocusOwner())) && p1.getSelectedIndex() == 0 ? input : p2.getSelectedIndex() == 0 ? output : log;
   }

   /**
    * Suggests a file in the user's home directory named after the active file: input.txt,
    * output.txt or log.txt.
    */
   public File createOutputFile() {
      final String temp = System.getProperty("user.home") + File.separator;
      return getActiveFile() == input ? new File(temp + "input.txt") : getActiveFile() == output ? new File(temp + "output.txt") : new File(temp + "log.txt");
   }


   private void saveFile() {
      final File active = getActiveFile();
      final JFileChooser fc = new JFileChooser();
      fc.setSelectedFile(createOutputFile());
      final int ret = fc.showSaveDialog(f);

      if (ret == JFileChooser.APPROVE_OPTION) {
         try {
            // The active file is copied as it is on disk; a failure is printed and reported in a
            // dialog.
            Files.copy(active, fc.getSelectedFile());
         }
         catch (final IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(f, "Could not save file: " + e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   /*
    * (non-Javadoc)
    * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
    */
   public void keyTyped(final KeyEvent event) {
   }

   /*
    * (non-Javadoc)
    * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
    */
   public void keyPressed(final KeyEvent event) {
   }

   /*
    * (non-Javadoc)
    * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
    */
   public void keyReleased(final KeyEvent e) {
      // Escape hides and disposes the frame; Enter and F3 run findNext.
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
         f.setVisible(false);
         f.dispose();
      }
      else

         if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F3) {
            findNext();
         }
   }

}

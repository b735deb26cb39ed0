/*
 * Builds a panel with three tabs: a link tree, a console view, and a trace console view. The
 * constructor runs jbInit, which places each view in a scroll pane and gives the tree an empty
 * placeholder model. It also hides the tree and sends Trace output into the trace console. A
 * selection listener reaches up through the containers to the enclosing LinkViews and enables the
 * delete-link menu item when the selected node has a link.
 */
package sps.xd.docdesign;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import sps.editdoc.jdoc.Trace;
import sps.xd.docdesign.entitytree.JLinkTree;
import sps.xd.docdesign.entitytree.LinkTreeNode;

public class ResourceGraph extends JPanel 
{
   JTabbedPane jTabbedPane1 = new JTabbedPane();
   BorderLayout borderLayout1 = new BorderLayout();
   JPanel Links = new JPanel();
   JPanel consolePanel = new JPanel();
   JPanel tracePanel = new JPanel();
   JPanel Import = new JPanel();
   JScrollPane jScrollPane1 = new JScrollPane();
   private JLinkTree linkTree = new JLinkTree();
   JConsole jConsole = new JConsole();
   JConsole jTrace   = new JConsole();
   BorderLayout borderLayout2 = new BorderLayout();

   public ResourceGraph() {
      try {
         jbInit();
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }
   

   /**
    * Passes the new model to the existing tree, which jbInit already placed in the scroll pane
    * viewport and gave the selection listener.
    */
   public void setLinkModel(LinkModel model)
   {
      if( linkTree == null )
         linkTree = new JLinkTree(model);
      else
         linkTree.setLinkModel(model);   
   }
   
   public JLinkTree getLinkTree()
   {
      return linkTree;
   }
   
   public void clearConsole()
   {
      jConsole.clear();
   }
   
   public void focusOnConsole()
   {
      consolePanel.requestFocus();
   }
   

   TreeSelectionListener treeListener = new TreeSelectionListener()
   {
      public void valueChanged( TreeSelectionEvent e )
      {
         // Three parent hops assume Links sits in jTabbedPane1, which sits in this panel, which
         // sits directly in a LinkViews; any other nesting makes this cast throw
         // ClassCastException.
         LinkViews lv = (LinkViews) Links.getParent().getParent().getParent();
         DDMFMenus   mb = lv.getMenuBar();
         if( mb != null )
         {            
            LinkTreeNode node = (LinkTreeNode) linkTree.getLastSelectedPathComponent();
            // A cleared selection gives a null node, and the menu item then keeps its current
            // state.
            if( node != null ) 
               mb.setEnabledDeleteLink( node.hasLink() );
         }
      }
   };

   private void jbInit() throws Exception
   {
      this.setLayout(borderLayout1);
      jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      jScrollPane1.setMaximumSize(new Dimension(375, 90));
      jScrollPane1.setPreferredSize(new Dimension(375, 90));
      Links.setLayout(borderLayout2);
      this.add(jTabbedPane1, BorderLayout.CENTER);
      Links.add(jScrollPane1, BorderLayout.CENTER);
      jScrollPane1.getViewport().add(linkTree, null);
      linkTree.addTreeSelectionListener(treeListener);
      // A root with a null user object makes the tree blank until setLinkModel supplies a real
      // model.
      linkTree.setModel( new DefaultTreeModel(
                           new DefaultMutableTreeNode(null) ) );
      Links.setSize(500,100);
      linkTree.setVisible( false );
   
      JScrollPane consoleScrollPane = new JScrollPane();
      consoleScrollPane.setMaximumSize(new Dimension(450, 90));
      consoleScrollPane.setPreferredSize(new Dimension(450, 90));
      consolePanel.setLayout(new BorderLayout());
      consolePanel.add(consoleScrollPane, BorderLayout.CENTER);
      consoleScrollPane.getViewport().add(jConsole, null);
      consolePanel.setSize(500,100);
   
      JScrollPane traceScrollPane = new JScrollPane();
      traceScrollPane.setMaximumSize(new Dimension(450, 90));
      traceScrollPane.setPreferredSize(new Dimension(450, 90));
      tracePanel.setLayout(new BorderLayout());
      tracePanel.add(traceScrollPane, BorderLayout.CENTER);
      traceScrollPane.getViewport().add(jTrace, null);
      tracePanel.setSize(500,100);
      
      // Get printstream and initialize Trace
      Trace.setTraceStream(jTrace.getPrintStream());

      // Tabs are added in this order, so Links is index 0, Console is 1 and Trace is 2.
      jTabbedPane1.add(Links,  "Links");
      jTabbedPane1.add(consolePanel,"Console");
      jTabbedPane1.add(tracePanel,"Trace");
   }
}

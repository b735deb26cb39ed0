/*
 * A base panel for wizards that shows a column of command icons on the left and, once a command is
 * picked, that command's page on the right. Subclasses supply the icons, pages and key mappings.
 * init sets the size and draws the blank start view. Clicking an icon label or typing its key goes
 * through handleCmd into drawPanels, which rebuilds both halves. getInfo walks the whole component
 * tree and collects each field's value, keyed by the label before it, plus currentCmd under CMD;
 * getInput asks the current page for its typed input.
 */
package sps.xd.docdesign.wizard.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicFileChooserUI;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import sps.xd.docdesign.wizard.WizardInput;

public abstract class WizardUIBase extends JPanel {
        
        
        protected String title;
        
        
        /**
         * This is the key under which getAllInfoInForms stores currentCmd in the returned map.
         */
        public static final String CMD = "command";
        
        /**
         * Replaced with a fresh map on every getAllInfoInForms call.
         */
        protected Map<String, String> info = null;
        
        protected String currentCmd = null;
        
        protected HashMap<String, ImageIcon> actionIcons = null;
        protected HashMap<String, ImageIcon> fadedActionIcons = null;
        
        protected JPanel mainPanel = null;
        protected JPanel leftMainPanel = null;
        protected JPanel rightMainPanel = null;
        /**
         * The page for the selected command; it is left unchanged when drawPanels shows the blank
         * view, and getInput returns null while it is still null.
         */
        protected WizardPanelBase wizardPanel = null;
        

        /**
         * These are static and not final, so a change affects the preferred size that init sets on
         * every instance.
         */
        protected static int WIDTH = 850;
        protected static int HEIGHT = 550;

        
        public static final String IMG_DIR       = "images/";
        public static final String IMG_EXT       = ".gif";
        public static final String ICON_PRFX     = "icon-";
        public static final String ICON_FADED_PRFX     = "iconoff-";
        
        
        public WizardUIBase(String title) {
                this.title = title;
        }
        
        
        public abstract String getIntroText();
        
        protected abstract Map<String, ImageIcon> getActionIcons();
        protected abstract Map<String, ImageIcon> getFadedActionIcons();
        protected abstract WizardPanelBase createSelectionPanel(String cmd);
        protected abstract char getKeyCmd(String cmd);
        protected abstract String getCmdForKey(char keyCmdChar);
        
        public String getTitle(){
                return this.title;
                
        }
        
        
        /**
         * True only while getInfo runs and reset in finally even if the walk throws, so code
         * reached during the walk can tell it apart from user actions.
         */
        private boolean gettingInfo;

        public Map getInfo() {
            gettingInfo = true;
            try {
                return getAllInfoInForms();
            } finally {
                gettingInfo = false;
            }
        }
        
        public boolean isGettingInfo(){
            return gettingInfo;
        }
        
        public WizardInput getInput() throws WizardUserInputValidationException, IOException{
            if (wizardPanel != null)
                return wizardPanel.getInput();
            else
                return null;
        }
        
        /**
         * CMD is put first and the form values are added after it, so a label whose text is
         * "command" overwrites the command entry.
         */
        protected Map getAllInfoInForms() {
                
        	info = new HashMap<String, String>();

                info.put(CMD, currentCmd);
                info.putAll(getAllInfoIn(this));
    		
                return info;
        }
        

        /**
         * Walks the children depth-first in component order. Each JLabel sets the key for the
         * fields that follow it, and a field that comes before any label is stored under a null
         * key. Nested containers get their own label set, so keys are only made unique within one
         * level, and keys from a nested container overwrite equal outer keys.
         */
        protected Map<String, String> getAllInfoIn(Container container) {
    		
            Map<String, String> info = new HashMap<String, String>();
            String currentLabel = null;
            Set<String> labels = new HashSet<String>();

            Component[] components = container.getComponents();

            for (Component com : components) {
                if (com instanceof JLabel) {
                    // Repeated label texts get a numeric suffix so their values stay apart
                    String labelText = ((JLabel)com).getText().trim();
                    String newLabel = labelText;
                    // Example: three labels that all read "Name" give the keys Name, Name2 and
                    // Name3.
                    for(int i=2; labels.contains(newLabel); i++)
                            newLabel = labelText+(Integer.valueOf(i));

                    currentLabel = newLabel;
                    labels.add(currentLabel);
                }
                else if (com instanceof JTextField) {
                    info.put(currentLabel, ((JTextField)com).getText());
                }
                else if (com instanceof JComboBox) {
                    // With no selection, String.valueOf gives the text "null".
                    info.put(currentLabel, String.valueOf(((JComboBox)com).getSelectedItem()));
                }
                else if (com instanceof JCheckBox) {
                    JCheckBox checkBox = ((JCheckBox)com);
                    // A checkbox with non-empty text is keyed by that text, not by the preceding
                    // label.
                    String key = ((checkBox.getText() != null && checkBox.getText().length() > 0) ? checkBox.getText() : currentLabel);
                    info.put(key, String.valueOf(checkBox.isSelected()));
                } 
                else if (com instanceof JFileChooser) {
                    JFileChooser fchooser = (JFileChooser)com;
                    // Running the approve action commits text typed in the file-name box into the
                    // selection before it is read; it is defined on BasicFileChooserUI, so other
                    // UIs are read as they stand.
                    if (fchooser.getUI() instanceof BasicFileChooserUI){
                        ((BasicFileChooserUI)fchooser.getUI()).getApproveSelectionAction().actionPerformed(null);
                    }
                    if (fchooser.getSelectedFile() != null){
                            // The keys are fixed, so a second chooser in the tree overwrites the
                            // first one's entries.
                            info.put("Look In:", fchooser.getSelectedFile().getParent());  
                            info.put("File Name:", fchooser.getSelectedFile().getName());
                    }
                }
                else if (com instanceof Container) {
                    info.putAll(getAllInfoIn((Container)com));
                }
            }
            
            return info;
        }

        
        protected void handleCmd(String checkedCmd){
            drawPanels(checkedCmd);
        }
        
        
        /**
         * A command draws its highlighted icons and its page; null draws all icons at full
         * strength beside a blank panel. The BorderLayout is set only on the null path, which init
         * takes first, and mainPanel goes into its center.
         */
        protected void drawPanels(String checkedCmd) {
        	
            mainPanel = null;
            if (checkedCmd != null) {
                leftMainPanel = createIconPanel(checkedCmd);
                wizardPanel = createSelectionPanel(checkedCmd);
                rightMainPanel = wizardPanel;
            }
            else {
                setLayout(new BorderLayout());
                leftMainPanel = createIconPanel();
                rightMainPanel = createBlankPanel();
            }
            mainPanel = refreshMainPanel(leftMainPanel,rightMainPanel);

            removeAll();
            add(mainPanel);
            // The key listener only fires while the panel it is on has keyboard focus.
            rightMainPanel.addKeyListener(keyList);
            rightMainPanel.requestFocusInWindow();
            
            // The children were swapped, so the layout is invalidated and recomputed and the panel
            // is repainted.
            invalidate();
            repaint();
            validate();
            
        }
        
        
        protected JPanel refreshMainPanel(JPanel left, JPanel right) {
            return createMainPanel(left,right);
        }

        protected JPanel createMainPanel(JPanel left, JPanel right) {

            JPanel mPanel = new JPanel(new MigLayout());

            // The icon column stretches only vertically, and the page takes the remaining width
            // and height.
            mPanel.add(left, new CC().pushY().growY());
            mPanel.add(right, new CC().push().grow());

            return mPanel;
        }
        
        protected JPanel createIconPanel() {
            return createIconPanel(null);
        }
        
        
        protected JPanel createIconPanel(String checkedCmd) {

            JPanel iconPanel = new JPanel(new BorderLayout());
            
            JPanel icons = new JPanel();
            // The icon column is one shade brighter than the panel's default background, or white
            // when there is none.
            Color background = iconPanel.getBackground() != null ? iconPanel.getBackground().brighter() : Color.WHITE;
            icons.setBackground(background);
            
            icons.setLayout(new BoxLayout(icons, BoxLayout.PAGE_AXIS));
            icons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            /*
             * Full icons for the selected command (or all, if none is selected), faded icons for the rest
             */
            for (String iconText : getActionIcons().keySet()) {
                
                    
                ImageIcon icon = null;
                
                // contains is a substring test, so the command "Open File" also shows the icon
                // "Open" at full strength.
                if ((checkedCmd == null) || (checkedCmd.contains(iconText)))
                    icon = getActionIcons().get(iconText);
                else
                    icon = getFadedActionIcons().get(iconText);
                    
                JPanel iconPanel2 = new JPanel();
                iconPanel2.setBackground(background);
                iconPanel2.setLayout(new BoxLayout(iconPanel2, BoxLayout.PAGE_AXIS));
                
                iconPanel2.add(Box.createVerticalGlue());
            
                JLabel mgeLabel = new JLabel(iconText, icon, JLabel.CENTER);
                mgeLabel.setAlignmentX(0.5F);
                mgeLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
                mgeLabel.setHorizontalTextPosition(SwingConstants.CENTER);
                mgeLabel.addMouseListener(mouseList);
                   
                // Shows the subclass's key for the command under its icon, for example "(o)".
                JLabel mnemonicLabel = new JLabel("("+getKeyCmd(iconText)+")");
                mnemonicLabel.setHorizontalAlignment(SwingConstants.CENTER);
                mnemonicLabel.setVerticalAlignment(SwingConstants.TOP);
                                
                iconPanel2.add(mgeLabel);
                iconPanel2.add(mnemonicLabel);
                
                iconPanel2.add(Box.createVerticalGlue());
                    
                icons.add(iconPanel2);          
            }
            icons.add(Box.createVerticalGlue());
            
            iconPanel.add(icons, BorderLayout.CENTER);
            
            return iconPanel;
        }
        
        
        
        private JPanel createBlankPanel(){
            JPanel panel = new JPanel();
            panel.setBackground(new Color(255, 255, 255));
            // taken as the dialog's first focus, so the keys work before any page is chosen
            panel.setFocusable(true);
            
            return panel;               
        }
        
        
        /**
         * The constructor draws nothing; the panel stays empty until this runs.
         */
        protected void init() {

            setPreferredSize(new Dimension(WIDTH, HEIGHT));
            
            drawPanels(null);
        }
        
        
        protected MouseListener mouseList = new MouseAdapter(){
            
            @Override
            public void mouseClicked(MouseEvent evt){
                if (evt.getSource() instanceof JLabel){
                    // The label text is the icon's key from getActionIcons, so it is passed on
                    // unchanged as the command.
                    String checkedCmd = ((JLabel) evt.getSource()).getText();
                    handleCmd(checkedCmd);
                }
                    
            }

            
            @Override
            public void mouseReleased(MouseEvent evt){
                // A release that is still inside the label also counts, so a press, drag and
                // release that stays on the label still selects the command.
                if (evt.getComponent().contains(evt.getPoint())) {
                    mouseClicked(evt);
                }
            }
        };
            
            
        protected KeyListener keyList = new KeyListener(){

            public void keyTyped(KeyEvent evt) {
                    System.out.println(evt.getKeyChar());

                    // Each typed character is looked up with getCmdForKey and redraws the panels,
                    // and drawPanels attaches this listener again to each new right panel.
                    handleCmd(getCmdForKey(evt.getKeyChar()));
            }


            public void keyPressed(KeyEvent e) {
            }


            public void keyReleased(KeyEvent e) {
            }
        };
        
    
    }

package sps.xd.swing;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/** Utility methods for dealing with swing user interface elements. */
public class XDSwingUtil
{
  public XDSwingUtil()
    {
    }
  
  public static int getRadioButtonSize(JRadioButton rb)
    {
    return getRadioButtonSize(rb.getIconTextGap());
    }

  /**
   * Pixel width taken by a radio button's icon, text gap and horizontal margins. For example, a 13
   * px icon, a 4 px gap and 2+2 margins give 21. A null margin counts as zero.
   */
  public static int getRadioButtonSize(int gap)
    {
    int sz = UIManager.getIcon("RadioButton.icon").getIconWidth();
    sz += gap;
    Insets margin = UIManager.getInsets("RadioButton.margin");
    if (margin != null) {
      sz += margin.left + margin.right;
      }
    return sz;
    }

  /**
   * Adds the buttons to one group and selects the first, so the group starts with exactly one
   * selection. With no buttons, the group is empty and nothing is selected.
   */
  public static ButtonGroup buttonGroup(AbstractButton... buttons)
    {
    ButtonGroup g = new ButtonGroup();
    for (AbstractButton b : buttons) {
      g.add(b);
      }
    if (buttons.length > 0) {
      buttons[0].setSelected(true);
      }
    return g;
    }

  /** Establishes a logical link between the selected state and enabled states of the guiElements.
      The listener is attached to the button, but is not always valid, it only applies when the button is
      selected.
   */
  public static void linkEnabledTo(final AbstractButton button, final JComponent... guiElements)
    {
    // The elements follow both the button's selection and the button's own enabled property.
    ChangeListener changeListener = new ChangeListener(){
      public void stateChanged(ChangeEvent e) {
        setEnabledFrom(button, guiElements);
        }};
    PropertyChangeListener propertyListener = new PropertyChangeListener(){
      public void propertyChange(PropertyChangeEvent evt) {
        setEnabledFrom(button, guiElements);
        }};
    button.addChangeListener(changeListener);
    button.addPropertyChangeListener("enabled", propertyListener);
    // Applied once now so the elements match the button before any event arrives.
    setEnabledFrom(button, guiElements);
    }

  /** Make sure that the enabled state corresponds to the enabled state and selected state of button. */
  public static void setEnabledFrom(final AbstractButton button, JComponent... guiElements)
    {
    // Elements are enabled only while the button is both selected and enabled. Disabling a
    // selected button disables them all.
    final boolean selected = button.isSelected() && button.isEnabled();
    for (JComponent guiElement : guiElements) {
      guiElement.setEnabled(selected);
      }
    }

  /** Select the button if the user edits the text of the textComponent. */
  public static void selectOnEdit(final JTextComponent textComponent, final AbstractButton button)
    {
    // Any document change selects the button, including changes made through setText, not just
    // typing.
    textComponent.getDocument().addDocumentListener(new DocumentListener(){
      public void insertUpdate (DocumentEvent e)  { button.setSelected(true); }
      public void removeUpdate (DocumentEvent e)  { button.setSelected(true); }
      public void changedUpdate(DocumentEvent e)  { button.setSelected(true); }
      });
    }

  /**
   * A click anywhere on guiComponent, for example a label, focuses the text and selects all of it,
   * so typing replaces the old value.
   */
  public static void focusAndSelectAllOnClick(JComponent guiComponent, final JTextComponent textComponent)
    {
    guiComponent.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e) {
        textComponent.requestFocusInWindow();
        textComponent.selectAll();
        }
      });
    }

  /** Starting from component, select the tabs that contain the component, up to the containerToStopAt.
      If containerToStopAt is null, then this method proceeds up to the top of the GUI.
   */
  public static void selectTabsInPath(Component component, Container containerToStopAt)
    {
    // Walks up the parent chain and selects, in each JTabbedPane on the way, the tab holding the
    // path. If containerToStopAt is itself a JTabbedPane, its tab is still selected, but nothing
    // above it is.
    if (component == null) {
      return;
      }
    Container parent = component.getParent();
    if (parent instanceof JTabbedPane) {
      ((JTabbedPane)parent).setSelectedComponent(component);
      }
    if (parent != null && parent != containerToStopAt) {
      selectTabsInPath(parent, containerToStopAt);
      }
    }

  /** Tells whether the card is a card in a CardLayout.
      @param card the Component to test to see if it is a CardLayout card.
   */
  public static boolean isCardInCardLayout(Component card)
    {
    // The card must already have a parent container.
    return card.getParent().getLayout() instanceof CardLayout;
    }
  }

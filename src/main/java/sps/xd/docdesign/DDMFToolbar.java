/*
 * Builds a vertical Swing toolbar from a text spec of comma-separated items. "icon=command" adds a
 * button showing images/icon.gif that sends command to the menus' action listener, and "|" adds a
 * separator. Each button's tooltip is derived from its command name.
 */
package sps.xd.docdesign;

import com.google.common.base.Splitter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sps.xd.Resources;

public class DDMFToolbar extends javax.swing.JToolBar {

	private static final Logger logger = LoggerFactory.getLogger(DDMFToolbar.class);

	public static final String ICON_DIR = "images";
	public static final String ICON_EXT = ".gif";

	public DDMFToolbar(DDMFMenus menus, String spec) {
		jbInit(menus, spec);
		this.setOrientation(VERTICAL);
	}

	private void jbInit(DDMFMenus menus, String spec) {

		// One leading and one trailing double quote are stripped, so a quoted spec value is
		// accepted.
		if( spec.indexOf("\"") == 0 ) {
			spec = spec.substring(1,spec.length());
		}
		if( spec.endsWith("\"") ) {
			spec = spec.substring(0,spec.length()-1);
		}
		for (String item : Splitter.on(",").trimResults().omitEmptyStrings().split(spec)) {
			// Requires '=' after at least one character; items without one, other than "|", are
			// ignored.
			if( item.indexOf("=")> 0 ) {
				String iconFile = item.substring(0,item.indexOf("="));
				String actionCommand = item.substring(item.indexOf("=")+1,item.length());
				try {
					JButton button = new JButton(new ImageIcon(Resources.get(ICON_DIR+"/"+iconFile+ICON_EXT)));

					button.setActionCommand(actionCommand);
					button.addActionListener(menus.getActionListener());
					button.setToolTipText(toDesc(actionCommand));
					this.add(button);
				} catch (IllegalArgumentException e) {
					logger.warn("Unable to find toolbar button image " + iconFile, e);
				}
			} else if( "|".equals(item)) {
				this.addSeparator();
			}
		}
	}

	/**
	 * Drops everything up to the first '.' unless it is the first character, then puts a space
	 * before each character that changes when lowercased, and trims. For example,
	 * "edit.cutSelection" becomes "cut Selection" and "CutAll" becomes "Cut All".
	 */
	private static String toDesc(String actionCommand) {
		if( actionCommand.indexOf(".") >0 ) {
			actionCommand = actionCommand.substring(actionCommand.indexOf(".")+1, actionCommand.length());
		}
		StringBuilder buf = new StringBuilder();
		for (char c : actionCommand.toCharArray()) {
			if( ! String.valueOf(c).toLowerCase().equals(String.valueOf(c)) ) {
				buf.append(' ');
			}
			buf.append(c);
		}
		return buf.toString().trim();
	}
}

package sps.xd.docdesign;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import sps.awt.swing.util.SwingUtil;

public class RecentFilesManager {
	private ActionListener actionL;
	private JMenu file_recent;
	private LinkedList<RecentFileObject> recentFilesList = new LinkedList<RecentFileObject>();
	public static final int ALLOWED_FILE_NAME_LENGTH = 40;
	private static int[] keys = { KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4, KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9 }; // Keys for the menu item mnemonics: *ONLY 9 MAX OFF
																		// THE BAT*

	// Constructs a Recent Files Manager to Manage the Recent Files in the menu from
	// file_recent, access actionL from constructing class
	public RecentFilesManager(JMenu file_recent, ActionListener actionL) {
		this.actionL = actionL;
		this.file_recent = file_recent;
		initializeRecentFiles();
	}

	//
	// helper method to return the number of items allowed in the recent file list.
	//
	private int getNumberItemsAllowedInList() {
		// The value is read from the properties on every call. A missing entry gives 20. An
		// unparsable one prints the stack trace and also gives 20.
		int defaultValue = 20;
		try {
			if (XDProperties.getProperty("sps.xd.files.allowed") == null) {
				return defaultValue;
			} else {
				return Integer.parseInt(XDProperties.getProperty("sps.xd.files.allowed"));
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		return defaultValue;
	}

	private void initializeMenuItems() {
		int numberItemsAllowedInList = getNumberItemsAllowedInList();
		
		// Menu items are only ever added, never removed. They start as hidden "temp" placeholders
		// that helpAddRecentFile later fills in.
		if (file_recent.getItemCount() < numberItemsAllowedInList) {
			// Notice numberItemsAllowedInList which is the current size
			for (int i = file_recent.getItemCount(); i < numberItemsAllowedInList; i++) {
				int keyCode = 0;
				// Only the first nine items get the mnemonics "1" to "9"; later ones get key code
				// 0 and no mnemonic index.
				if (i < keys.length) {
					keyCode = keys[i];
				}
				JMenuItem jmi = SwingUtil.createEnabledJMI("temp", keyCode, "tempCmd");
				jmi.setVisible(false);

				if (keyCode > 0) {
					jmi.setDisplayedMnemonicIndex(0);
				}
				file_recent.add(jmi);
				jmi.addActionListener(actionL);
			}
		}
	}

	public boolean addRecentXnetFile(File recentFile) {
		boolean isAdded = false;
		if (recentFile != null) {
			isAdded = helpAddRecentFile(recentFile.getPath());
		}
		return isAdded;
	}

	//
	// Adds the file path to the top of the recent files list and stores the list
	// in the properties
	//
	private boolean helpAddRecentFile(String fileWithPath) {
		boolean isAdded = false;

		// A null or empty path is ignored and returns false. Otherwise the list is updated and
		// saved, and true is returned.
		if (fileWithPath != null && fileWithPath.length() > 0) {
			RecentFileObject xrfo = new RecentFileObject(fileWithPath);
			helpAddRecentFile(xrfo, true);
			// Finally the XDProperties object has to get recentFilesList updated.
			updateRecentFilesProperty();
			isAdded = true;
		}
		return isAdded;
	}

	// Reconstructs the Recent Files menu list depending on given xrfo object
	private boolean helpAddRecentFile(RecentFileObject xrfo, boolean doInitializeRecentFiles) {
		boolean isAdded = false;
		int indexOf = recentFilesList.indexOf(xrfo);
		// A file already at the front changes nothing, not even the menu.
		if (indexOf == 0) {
			return isAdded; // No changes
		}
		// With true, the list is first reloaded from the stored property so the move is applied to
		// the saved order.
		if (doInitializeRecentFiles) {
			initializeRecentFiles();
		}
		if (indexOf > 0) {
			recentFilesList.remove(indexOf);
			recentFilesList.addFirst(xrfo);
		} else {
			recentFilesList.addFirst(xrfo);
		}

		int numberItemsAllowedInList = getNumberItemsAllowedInList();

		// The list itself is not trimmed. Only its first numberItemsAllowedInList entries are
		// shown, and items past that limit or past the list end are hidden and reset.
		for (int i = 0; i < file_recent.getItemCount(); i++) {
			JMenuItem jmi = file_recent.getItem(i);
			if ((i < recentFilesList.size()) && (i < numberItemsAllowedInList)) {
				xrfo = recentFilesList.get(i);
				if (i < keys.length) {
					jmi.setText((i + 1) + " " + xrfo.getShortFileName());
				} else {
					jmi.setText(xrfo.getShortFileName());
				}
				jmi.setActionCommand(xrfo.getCommand());
				jmi.setToolTipText(xrfo.getToolTipText());
				jmi.setVisible(true);

				if (i > 0) {
					jmi.setSelected(false);
				}

			} else {
				jmi.setVisible(false);
				jmi.setText("temp");
				jmi.setActionCommand("tempCmd");
				jmi.setToolTipText("");
				jmi.setSelected(false);
			}
		}
		return isAdded;
	}

	public void updateRecentFilesProperty() {
		// Paths are joined with ";", so a path containing ";" is split into two entries when read
		// back. A failed save is only printed, and the in-memory property keeps the new value.
		XDProperties.setProperty("sps.xd.files", Joiner.on(";").join(recentFilesList));
		try {
			XDProperties.saveProperties();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	//
	// creates the list of recent files from the property
	//
	public void initializeRecentFiles() {
		recentFilesList.clear();
		initializeMenuItems();
		String xnetFiles = XDProperties.getProperty("sps.xd.files");

		if (xnetFiles != null && !xnetFiles.isEmpty()) {
			List<String> resultCollection = new ArrayList<String>();

			for (String xnetFile : Splitter.on(";").split(xnetFiles)) {
				// To deal with obsolete format file list from prefs.
				// File names starting with "Xtencil." or "Xnet." get that prefix removed first.
				if (xnetFile.startsWith("Xtencil.")) {
					resultCollection.add(xnetFile.substring("Xtencil.".length()));
				} 
				else if (xnetFile.startsWith("Xnet.")) {
					resultCollection.add(xnetFile.substring("Xnet.".length()));
				} 
				else {
					resultCollection.add(xnetFile);
				}
			}

			// Entries are added in reverse because each one goes to the front; this leaves the
			// first stored path at the top.
			for (int i = resultCollection.size() - 1; i >= 0; i--) {
				RecentFileObject xrfo = RecentFileObject.valueOf(resultCollection.get(i));
				helpAddRecentFile(xrfo, false);
			}
		}
	}

}

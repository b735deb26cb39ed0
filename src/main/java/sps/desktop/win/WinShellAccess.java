/*
 * Wraps native Windows shell calls from the WinShellAccess library: running a command or file,
 * looking up special folder paths by CSIDL number, and reading a file's icon pixels. The static
 * initializer tries to load the library when the class is first initialized and records the
 * outcome in libraryLoaded. If loading failed, every native method here throws
 * UnsatisfiedLinkError, so callers should check isLibraryLoaded first. The non-native overloads
 * only convert File and Color arguments or supply defaults before delegating to the native
 * methods.
 */
package sps.desktop.win;

import java.awt.Color;
import java.io.File;

public class WinShellAccess {

	/**
	 * Package-visible and written only by the static initializer, which runs before any static
	 * method of the class can be called.
	 */
	static boolean libraryLoaded = false;

	//Flags for getIconBitmap
	public static final int SHGFI_LINKOVERLAY = 0x00008000;
	public static final int SHGFI_SELECTED = 0x00010000;
	/**
	 * LARGEICON is zero, so a flags value without the SMALLICON bit asks for the large size; flags
	 * combine with bitwise OR, e.g. SHGFI_SMALLICON | SHGFI_OPENICON gives 0x3.
	 */
	public static final int SHGFI_LARGEICON = 0x00000000;
	public static final int SHGFI_SMALLICON = 0x00000001;
	public static final int SHGFI_OPENICON = 0x00000002;
	public static final int SHGFI_SHELLICONSIZE = 0x00000004;

	public static final int SMALLICON_HEIGHT = 16;
	public static final int SMALLICON_WIDTH = 16;
	public static final int LARGEICON_HEIGHT = 32;
	public static final int LARGEICON_WIDTH = 32;

	// CSIDL equates
	public static final int CSIDL_DESKTOP = 0;
	public static final int CSIDL_INTERNET = 0x0001;
	public static final int CSIDL_PROGRAMS = 0x0002;
	public static final int CSIDL_CONTROLS = 0x0003;
	public static final int CSIDL_PRINTERS = 0x0004;
	public static final int CSIDL_PERSONAL = 0x0005;
	public static final int CSIDL_FAVORITES = 0x0006;
	public static final int CSIDL_STARTUP = 0x0007;
	public static final int CSIDL_RECENT = 0x0008;
	public static final int CSIDL_SENDTO = 0x0009;
	public static final int CSIDL_BITBUCKET = 0x000a;
	public static final int CSIDL_STARTMENU = 0x000b;
	public static final int CSIDL_DESKTOPDIRECTORY = 0x0010;
	public static final int CSIDL_DRIVES = 0x0011;
	public static final int CSIDL_NETWORK = 0x0012;
	public static final int CSIDL_NETHOOD = 0x0013;
	public static final int CSIDL_FONTS = 0x0014;
	public static final int CSIDL_TEMPLATES = 0x0015;
	public static final int CSIDL_COMMON_STARTMENU = 0x0016;
	public static final int CSIDL_COMMON_PROGRAMS = 0x0017;
	public static final int CSIDL_COMMON_STARTUP = 0x0018;
	public static final int CSIDL_COMMON_DESKTOPDIRECTORY = 0x0019;
	public static final int CSIDL_APPDATA = 0x001a;
	public static final int CSIDL_PRINTHOOD = 0x001b;
	public static final int CSIDL_ALTSTARTUP = 0x001d;
	public static final int CSIDL_COMMON_ALTSTARTUP = 0x001e;
	public static final int CSIDL_COMMON_FAVORITES = 0x001f;
	public static final int CSIDL_INTERNET_CACHE = 0x0020;
	public static final int CSIDL_COOKIES = 0x0021;
	public static final int CSIDL_HISTORY = 0x0022;

	public static native int execute(String shellCommand);

	public static native String getSpecialFolderLocation(int csidl);

	/**
	 * Delegates to the native folder lookup with CSIDL_DESKTOP, whose value is 0.
	 */
	public static String getDesktopLocation() {
		return getSpecialFolderLocation(CSIDL_DESKTOP);
	}

	public static native void initialize();

	public static native void uninitialize();

	/**
	 * Returns an array containing 32-bit color values for the pixels of the
	 * specified file's associated icon.
	 */
	public static native int[] getIconBitmap(String filename, int flags, int fillColor, boolean linkOverlay);

	/**
	 * Calls native method with fillColor = 0xfffffe and linkOverlay = true.
	 */
	public static int[] getIconBitmap(String filename, int flags) {
		return getIconBitmap(filename, flags, 0x00fffffe, true);
	}

	/**
	 * Calls native method with the file's absolute path and the RGB value of
	 * the given fill color.
	 */
	public static int[] getIconBitmap(File file, int flags, Color fillColor, boolean linkOverlay) {
		// Color.getRGB packs alpha into the top byte, so an opaque color arrives with 0xFF there
		// (opaque black is 0xFF000000), while the two-argument overloads pass a value whose top
		// byte is 0.
		return getIconBitmap(file.getAbsolutePath(), flags, fillColor.getRGB(), linkOverlay);
	}

	/**
	 * Calls native method with fillColor = 0xfffffe and linkOverlay = true.
	 */
	public static int[] getIconBitmap(File file, int flags) {
		return getIconBitmap(file.getAbsolutePath(), flags);
	}

	public static File getDesktopLocationFile() {
		// The File constructor throws NullPointerException if the native lookup returns null.
		return new File(getDesktopLocation());
	}

	public static File getSpecialFolderLocationFile(int csidl) {
		return new File(getSpecialFolderLocation(csidl));
	}

	public static int execute(File file) {
		// Passing the absolute path means a relative File is first resolved against the JVM's
		// working directory.
		return execute(file.getAbsolutePath());
	}
	
	public static boolean isLibraryLoaded() {
		return libraryLoaded;
	}

	/**
	 * Prints the desktop folder path and passes it to the native execute; without the library, the
	 * first call throws UnsatisfiedLinkError after the initializer has printed its message.
	 */
	public static void main(String args[]) {
		String desktop = WinShellAccess.getDesktopLocation();
		System.out.println(desktop);
		WinShellAccess.execute(desktop);
	}

	static {
		try {
			// System.loadLibrary maps the name to the platform's file name, e.g.
			// WinShellAccess.dll on Windows, and searches java.library.path for it.
			System.loadLibrary("WinShellAccess");
			libraryLoaded = true;
		} catch (UnsatisfiedLinkError errorX) {
			// Only the link error is caught; it is printed and the class still initializes, so
			// isLibraryLoaded can report the failure instead of every caller crashing.
			System.out.println("WinShellAccess didn't load");
			System.out.println(errorX);
			libraryLoaded = false;
		}
	}

}

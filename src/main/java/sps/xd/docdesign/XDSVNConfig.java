package sps.xd.docdesign;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tigris.subversion.javahl.ClientException;

import sps.svn.SVNConfig;
import sps.xd.swing.XDSwingUtil;

/**
 * Encapsulates SVN stuff we need to configure that is Xdesigner specific.
 * Contains utils and dialogs for first run SSH setup.
 */
public class XDSVNConfig implements SVNConfig {
    private static final Logger logger = LoggerFactory.getLogger(XDSVNConfig.class);

    /**
     * Callback for a finished connection test. A null errMsg means success. On failure errMsg is
     * set, and exception may still be null, as when the echo check does not match. It is called on
     * the test thread, not on the thread that started the test.
     */
    protected interface TestSSHListener {
        void sshTestResult(String errMsg, Throwable exception);
    }

    /**
     * Checks one ssh setting in the background: first that the program starts, then, if
     * testSSHServer is set, that a remote echo comes back. The listener is told once, unless the
     * thread is interrupted while waiting, in which case it is never told. An interrupt also ends
     * the program; one that ends the echo test while its output is read tells a failure.
     */
    protected class TestSSH extends Thread {
        private TestSSHListener listener;
        private String sshPath, sshUsername, sshKey;
        /**
         * The program being run, so that an interrupt can end it; reading its output does not
         * stop for an interrupt.
         */
        private volatile Process proc = null;

        public TestSSH(String sshPath, String sshUsername, String sshKey, TestSSHListener listener) {
            this.sshPath = sshPath;
            this.sshUsername = sshUsername;
            this.sshKey = sshKey;
            this.listener = listener;
        }

        public String getSSHPath() {
            return sshPath;
        }

        public String getSshUsername() {
            return sshUsername;
        }

        public String getSSHKey() {
            return sshKey;
        }

        @Override
        public void interrupt() {
            super.interrupt();
            Process running = proc;
            if (running != null) {
                running.destroy();
            }
        }

        @Override
        public void run() {
            // Built the same way as the real command, so the test uses the same arguments.
            List<String> sshCommand = getSSHCommand(sshPath, sshUsername, sshKey);

            // try getting version
            // Copied because getSSHCommand returns an immutable list that cannot take extra
            // arguments.
            List<String> versionTestCommand = Lists.newArrayList(sshCommand);
            versionTestCommand.add("-V"); // tacking on any random arg so that plink just does "-V" which just prints the version then quits
            try {
                proc = new ProcessBuilder().command(versionTestCommand).start();
                // Output is drained to the console before waiting. Only an exception counts as
                // failure here; the exit status is not checked.
                ByteStreams.copy(proc.getInputStream(), System.out);
                ByteStreams.copy(proc.getErrorStream(), System.err);
                proc.waitFor();
            } catch (InterruptedException e) {
                proc.destroy();
                return; // given up now anyways
            } catch (Exception e) {
                listener.sshTestResult("Unable to find connection program (" + sshPath + "); " + e.getLocalizedMessage(), e);
                return; // we've done all we can
            }

            // ok, we have a propper ssh program, can we actually connect?
            if (testSSHServer != null) {
                // Marker that must appear in the remote output. Any output without it, such as a
                // login error, counts as a failed connection.
                String goodResponse = "XDConnTest123456789";
                List<String> sshPingTestCommand = Lists.newArrayList(sshCommand);
                sshPingTestCommand.add(testSSHServer);
                // Everything after the host is passed as the remote command, so the server runs
                // echo with the marker.
                sshPingTestCommand.add("echo " + goodResponse);
                try {
                    proc = new ProcessBuilder().command(sshPingTestCommand).start();
                    ByteStreams.copy(proc.getErrorStream(), System.err);
                    InputStreamReader in = new InputStreamReader(proc.getInputStream());
                    String response = CharStreams.toString(in);
                    Closeables.closeQuietly(in);
                    // Uses contains rather than equals, since the echoed line ends with a newline.
                    if (!response.contains(goodResponse)) {
                        listener.sshTestResult("Found connection program but was unable to establish connection (" + response + ")", null);
                        return;
                    }
                    proc.waitFor();
                } catch (InterruptedException e) {
                    proc.destroy();
                    return; // given up now anyways
                } catch (Exception e) {
                    listener.sshTestResult("Found connection program but was unable to connect to " + testSSHServer + "; "
                    + e.getLocalizedMessage(), e);
                    return;
                }
            }

            // Also reached when testSSHServer is null; success then only means the program could
            // be started.
            listener.sshTestResult(null, null); // entire connection succeeded
        }
    }

    // all of this is ssh stuff for working with svn and ssh (eg. tortoise)
    private String title, preferencesPrefix;
    /**
     * Host for the echo test; null skips that step.
     */
    private String testSSHServer;
    /**
     * Key suffixes appended to preferencesPrefix, so a prefix of "svn" stores the username under
     * "svn.username".
     */
    private static final String FIRST_RUN = ".firstRun";
    private static final String AUTO_DETECT = ".auto";
    private static final String SSH_PATH = ".ssh";
    private static final String USERNAME = ".username";
    private static final String PRIVATE_KEY_PATH = ".privateKey";
    /**
     * Read once, at class load.
     */
    private static final boolean IS_WINDOWS = isWindows();

    /**
     * @param prefPrefix Prefix we'll use for saving/loading our properties
     * @param sshTestServer Server to use to test our ssh connection
     */
    public XDSVNConfig(String title, String prefPrefix, String sshTestServer) {
        this.title = title;
        preferencesPrefix = prefPrefix;
        testSSHServer = sshTestServer;
    }

    /**
     * Matches any os.name containing "win" in any case. A missing property or a failed lookup
     * counts as not Windows.
     */
    private static boolean isWindows() {
        try {
            return Strings.nullToEmpty(System.getProperty("os.name")).toLowerCase().contains("win");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public List<String> getSSHCommand() {
        return getSSHCommand(getSSHPath(), getUsername(), isAutoDetectSSHCommand() ? null : getConfiguredSSHKey()); // when auto detecting, simply use ssh with default key
    }

    /**
     * Arguments come in this order: program, "-l" user, an optional "-i" key, then "-batch" on
     * Windows. Callers append host and remote command after them. For example, ("ssh", "dev",
     * null) off Windows gives [ssh, -l, dev].
     */
    protected static List<String> getSSHCommand(String sshPath, String username, String sshKey) {
        ImmutableList.Builder<String> args = ImmutableList.<String>builder()
                .add(sshPath)
                .add("-l").add(username);
        // A null or empty key leaves out -i, so the program falls back to its own default key.
        if (sshKey != null && !sshKey.isEmpty()) {
            args = args.add("-i").add(sshKey);
        }
        // The builder adds in place, so ignoring the returned builder here still keeps the
        // argument.
        if (IS_WINDOWS) {
            args.add("-batch"); // no interactive prompting
        }

        return args.build();
    }

    /**
     * The stored path is used only when auto-detect is off and the value is non-empty; otherwise
     * the platform default is returned.
     */
    public String getSSHPath() {
        String sshCommand = getConfiguredSSHCommand();
        if (isAutoDetectSSHCommand() || sshCommand == null || sshCommand.isEmpty()) {
            return getDefaultSSHPath();
        }

        return sshCommand;
    }

    protected String getConfiguredSSHCommand() {
        return XDProperties.getProperty(preferencesPrefix + SSH_PATH);
    }

    protected void setConfiguredSSHPath(String sshPath) {
        // Storing empty for the default means the default is resolved at read time instead of
        // being fixed in the preferences.
        if (sshPath == null || sshPath.isEmpty() || sshPath.equals(getDefaultSSHPath())) {
            XDProperties.setProperty(preferencesPrefix + SSH_PATH, ""); // always clear when null or default, makes server saving easier
        } else {
            XDProperties.setProperty(preferencesPrefix + SSH_PATH, sshPath);
        }
    }

    protected String getConfiguredSSHKey() {
        return XDProperties.getProperty(preferencesPrefix + PRIVATE_KEY_PATH);
    }

    protected void setConfiguredSSHKey(String keyPath) {
        if (keyPath == null || keyPath.isEmpty()) {
            XDProperties.setProperty(preferencesPrefix + PRIVATE_KEY_PATH, ""); // always clear when null, makes server saving easier
        } else {
            XDProperties.setProperty(preferencesPrefix + PRIVATE_KEY_PATH, keyPath);
        }
    }

    protected String getDefaultSSHPath() {
        return IS_WINDOWS ? "tortoiseplink" : "ssh";
    }

    /**
     * Returns false only when this is the first run and the dialog is cancelled. The first-run
     * flag is cleared only after a saved dialog, so a cancelled run asks again next time.
     */
    public boolean doFirstRunConfig(Window owner) {
        // need to provide the info to the svn ssh config dialog
        if (isFirstRun()) {
            boolean saved = new SVNConfigDialog(owner, title).showAndSave();
            if (!saved) {
                return false; // unable to continue without decent config
            } else {
                // first run config succeeded
                setFirstRun(false);
                // showAndSave already saved the dialog values; this second save persists the
                // cleared first-run flag.
                saveProperties();
            }
        }

        return true;
    }

    protected boolean isFirstRun() {
        // A missing property counts as first run. Any stored value other than "true", ignoring
        // case, counts as done.
        return Boolean.valueOf(XDProperties.getProperty(preferencesPrefix + FIRST_RUN, "true"));
    }

    protected void setFirstRun(boolean firstRun) {
        XDProperties.setProperty(preferencesPrefix + FIRST_RUN, firstRun);
    }

    protected void saveProperties() {
        try {
            XDProperties.saveProperties();
        } catch (IOException e) {
            // A failed save leaves the values only in memory for this session.
            e.printStackTrace(); // nothing really to do here
        }
    }

    protected String getUsername() {
        String configedUsername = getConfiguredUsername();
        if (configedUsername == null || configedUsername.isEmpty()) {
            return getDefaultUsername();
        }

        return configedUsername;
    }

    protected String getConfiguredUsername() {
        return XDProperties.getProperty(preferencesPrefix + USERNAME);
    }

    protected void setConfiguredUsername(String username) {
        if (username == null || username.isEmpty() || username.equals(getDefaultUsername())) {
            XDProperties.setProperty(preferencesPrefix + USERNAME, ""); // always clear when null or default, makes server saving easier
        } else {
            XDProperties.setProperty(preferencesPrefix + USERNAME, username);
        }
    }

    protected String getDefaultUsername() {
        return System.getProperty("user.name");
    }

    protected boolean isAutoDetectSSHCommand() {
        return Boolean.parseBoolean(XDProperties.getProperty(preferencesPrefix + AUTO_DETECT, "true")); // default to true
    }

    protected void setAutoDetectSSHCommand(boolean autoDetect) {
        XDProperties.setProperty(preferencesPrefix + AUTO_DETECT, autoDetect);
    }

    /**
     * Modal dialog for username, ssh program and key. It reruns a background test of the default
     * program whenever the username changes.
     */
    private class SVNConfigDialog {
        private String svnTitle;
        private boolean clickedOk = false;
        private JDialog dialog;
        private JTextField username;
        private JLabel autoDetectInfo;
        private Color autoDetectInfoDefaultColor;
        private JRadioButton useExisting, useCustom;
        private JTextField plinkPath, keyPath;
        private TestSSH testSSH = null;
        /**
         * Runs on the TestSSH thread. The system option is enabled only when the test reports no
         * error.
         */
        private TestSSHListener testSSHListener = new TestSSHListener() {

            @Override
            public void sshTestResult(String errMsg, Throwable exception) {
                if (exception != null) {
                    exception.printStackTrace(); // always make sure to print exceptions we catch but don't know what to do with
                }

                if (testSSH.getSSHPath() != null && errMsg == null) {
                    useExisting.setEnabled(true);
                    autoDetectInfo.setText("An existing system connection was found (RECOMMENDED choice)");
                    autoDetectInfo.setForeground(Color.GREEN.darker().darker()); // good color
                } else {
                    useExisting.setEnabled(false);
                    autoDetectInfo.setText("<html>No working system connection was found.<br/>Contact your Technology point of contact, or enter settings manually below.<br/>"
                            + "<br/>Ugly details: " + errMsg + "</html>");
                    autoDetectInfo.setForeground(Color.RED); // bad color
                }
            }
        };

        public SVNConfigDialog(Window window) {
            this(window, "SVN");
        }

        public SVNConfigDialog(Window window, String svnTitle) {
            // Modal, so setVisible in showAndSave blocks until the dialog is closed.
            dialog = new JDialog(window, svnTitle + " Configuration", JDialog.DEFAULT_MODALITY_TYPE);
            this.svnTitle = svnTitle;
            init();
            dialog.setLocationRelativeTo(window);
        }

        /**
         * Interrupts and joins any earlier test first, so at most one runs; the interrupt ends the
         * program that test runs, so the join returns once that thread ends. The test always uses
         * the default program and no key, whatever the custom fields hold.
         */
        protected void checkAutoDetectSSH() {
            // stop any test that is still running before starting a new one
            if (testSSH != null) {
                testSSH.interrupt();
                try {
                    testSSH.join();
                } catch (InterruptedException ee) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            }

            autoDetectInfo.setText("Checking settings...");
            autoDetectInfo.setForeground(autoDetectInfoDefaultColor);

            // check if we have an ssh connection that will work
            String detectedSSHCommand = getDefaultSSHPath();
            String username = this.username.getText();
            // No key, matching what getSSHCommand passes when auto-detect is on.
            String sshKey = null;
            testSSH = new TestSSH(detectedSSHCommand, username, sshKey, testSSHListener);
            testSSH.start();
        }

        private void init() {
            dialog.setLayout(new MigLayout("fillx, pack pref pref"));
            dialog.add(new JLabel("<html><b>" + svnTitle + "</b></html>"), new CC().spanX().wrap());
            dialog.add(new JLabel("Username:"), new CC().split().span());
            dialog.add(username = new JTextField(getUsername()), new CC().width("50lp:50%").wrap());
            // Every edit restarts the test, since the username is part of the command.
            username.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    checkAutoDetectSSH(); // check if we found something
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    checkAutoDetectSSH(); // check if we found something
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    checkAutoDetectSSH(); // check if we found something
                }
            });
            dialog.add(useExisting = new JRadioButton("System configuration"), new CC().spanX().wrap());
            int radioButtonSize = XDSwingUtil.getRadioButtonSize(useExisting);
            dialog.add(autoDetectInfo = new JLabel(), new CC().spanX().gap(radioButtonSize + "px").width("0:500").wrap());
            // Saved before any test result recolors the label, so each new check can reset to it.
            autoDetectInfoDefaultColor = autoDetectInfo.getForeground();
            // Must come after autoDetectInfo and useExisting are created, since the listener
            // updates them. It also makes testSSH non-null before showAndSave runs.
            checkAutoDetectSSH(); // check if we found something
            dialog.add(useCustom = new JRadioButton("Custom configuration"), new CC().spanX().wrap());
            dialog.add(new JLabel("PLink EXE:"), new CC().gap(radioButtonSize + "px"));
            dialog.add(plinkPath = new JTextField(), new CC().pushX().growX());
            dialog.add(new JButton("..."), new CC().wrap());
            dialog.add(new JLabel("SSH Private Key File:"), new CC().gap(radioButtonSize + "px"));
            dialog.add(keyPath = new JTextField(), new CC().pushX().growX());
            dialog.add(new JButton("..."), new CC().wrap());
            JButton ok, cancel;
            dialog.add(ok = new JButton("Ok"), new CC().gapTop("unrelated").split().span().tag("ok"));
            dialog.add(cancel = new JButton("Cancel"), new CC().tag("cancel"));

            // any button press alright, close the dialog, but we need to know which button happened
            ActionListener listener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only Ok sets the flag; Cancel or closing the window leaves it false.
                    if (e.getSource() == ok) {
                        clickedOk = true;
                    }
                    dialog.dispose();
                }
            };
            ok.addActionListener(listener);
            cancel.addActionListener(listener);

            XDSwingUtil.buttonGroup(useExisting, useCustom);

            // choose which to default select
            if (!isAutoDetectSSHCommand() || !useExisting.isEnabled()) {
                useCustom.setSelected(true);
            }

            dialog.pack();
        }

        /**
         * Shows the dialog and waits for a response from the user. If the user cancels the dialog, false is returned, blank entries and null are allowed but
         * assumed that they mean default.
         * @return True if the user clicked ok and values were saved, or false if they cancelled.
         */
        public boolean showAndSave() {
            dialog.setVisible(true);
            // Stops a test still running once the dialog is closed.
            testSSH.interrupt(); // shut him up!
            if (clickedOk) {
                // Blank fields are stored as empty, and the setters clear values equal to the
                // defaults, so both mean default.
                setConfiguredUsername(Strings.nullToEmpty(username.getText()).trim());
                setConfiguredSSHPath(Strings.nullToEmpty(plinkPath.getText()).trim());
                setConfiguredSSHKey(Strings.nullToEmpty(keyPath.getText()).trim());
                // Auto-detect is saved as on unless Custom is selected, including when neither
                // option is selected.
                setAutoDetectSSHCommand(!useCustom.isSelected());
                saveProperties();
            }
            return clickedOk;
        }
    }

    public List<String> getAvailableSvnVersions() {
        // for now we'll make it some static list
        return Arrays.asList("1.7", "1.6");
    }

    /**
     * Read from the environment at launch, so a version written by setActiveSvnVersion shows only
     * after a restart. Null when unset.
     */
    public String getActiveSvnVersion() {
        return System.getenv("XD_SVN_VERSION");
    }

    public void setActiveSvnVersion(String activeSvnVersion) throws IOException {
        // in windows we can set environment variables from a batch file and run another batch file to set our version
        File svnSettingsFile = new File("bin/xd-svn-env.bat");
        Writer w = new FileWriter(svnSettingsFile);
        try {
            w.write("set XD_SVN_VERSION=" + activeSvnVersion);
        } finally {
            Closeables.closeQuietly(w);
        }
    }

    /**
     * Does nothing for other client errors. Offers the version opposite the active one: "1.7"
     * leads to "1.6", and any other value, including unset, leads to "1.7".
     */
    public void handleInvalidWorkingCopyException(Window owner, ClientException e) {
        if (!isWorkingCopyException(e)) {
            return;
        }

        // offer the other svn version than the currently active one
        String toTry;
        if (Objects.equal(getActiveSvnVersion(), "1.7")) {
            toTry = "1.6";
        } else {
            toTry = "1.7";
        }

        // tell them to update their svn version before trying to switch, if it doesn't fix it then we'll need to try switching svn versions in xd
        String errorTitle = "Subversion Error";
        String errMsg = "Error while trying to get information about file revisions:\n\n";
        errMsg += "Your local files checked out from subversion--likely via TortoiseSVN--are\n";
        errMsg += "from a different SVN version that is incompatible with what XD is currently using.\n";
        errMsg += "This can likely be fixed by upgrading TortoiseSVN and allowing it to update your local\n";
        errMsg += "files. Otherwise, you can change XD's active SVN version to " + toTry + " to try\n";
        errMsg += "to match what is used locally. If this is all too confusing then select the option to\n";
        errMsg += "switch XD's SVN version and reach out for help if you still encounter errors.";
        String[] options = new String[] {
            "Switch XD SVN Version",
            "Ignore and/or Manually Upgrade Tortoise",
        };
        int selection = JOptionPane.showOptionDialog(
                owner,
                errMsg,
                errorTitle,
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE, null,
                options,
                null);
        // Only the first option acts. The second button or closing the dialog leaves the version
        // unchanged.
        switch (selection) {
        case 0:
            // switch XD SVN Version, takes effect after a restart
            try {
                setActiveSvnVersion(toTry);
                JOptionPane.showMessageDialog(owner, "Active XD SVN version updated. You must restart XD for the change to take effect.");
            } catch (Exception e2) {
                XDApp.reportError("Failed to switch active SVN version", e2);
                logger.warn("Failed to switch active SVN version", e2);
                JOptionPane.showMessageDialog(owner, "Failed to switch active SVN version: " + e2, "SVN Version Switch Failed", JOptionPane.ERROR_MESSAGE);
            }
            break;
        }
    }

    private boolean isWorkingCopyException(ClientException e) {
        int aprErrorCode = e.getAprError();
        // Matched either by the APR error code or by this exact message text.
        return aprErrorCode == 155036 || Objects.equal(e.getMessage(), "working copy needs to be upgraded");
    }
}

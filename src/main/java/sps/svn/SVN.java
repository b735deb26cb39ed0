/*
 * Writes a Subversion configuration folder and gives out javahl clients that read it. getClient
 * rewrites the folder's "config" file before it creates each client, so a changed ssh command in
 * SVNConfig takes effect for the next client. The file holds a [tunnels] section and, when a
 * command is known, one "ssh = ..." line joined from its arguments.
 */
package sps.svn;

import com.google.common.base.Joiner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.SVNClient;

/**
 * Makes Subversion clients that use the program's own configuration folder, whose "config" file
 * names the ssh command for svn+ssh:// repositories.
 */
public class SVN {
	/**
	 * Created on the first write if it is missing; every client gets its absolute path.
	 */
	private final File configDir;
	private final SVNConfig config;

	public SVN(File configDir, SVNConfig config) {
		this.configDir = configDir;
		this.config = config;
	}

	/** A new client; the configuration folder is (re)written first. */
	public SVNClient getClient() throws ClientException, IOException {
		writeConfig();
		SVNClient client = new SVNClient();
		client.setConfigDirectory(configDir.getAbsolutePath());
		return client;
	}

	/**
	 * Fails with IOException when the folder neither exists nor can be made.
	 */
	private void writeConfig() throws IOException {
		if (!configDir.isDirectory() && !configDir.mkdirs())
			throw new IOException("Unable to create " + configDir);
		List<String> command = new ArrayList<String>();
		List<String> ssh = config != null ? config.getSSHCommand() : null;
		if (ssh != null)
			for (String arg : ssh)
				command.add(arg.contains(" ") ? "\"" + arg + "\"" : arg);
		// The file is replaced in full each time; with a null config or a null or empty command
		// only the "[tunnels]" header is written.
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(configDir, "config")), StandardCharsets.UTF_8);
		try {
			out.write("[tunnels]\n");
			if (!command.isEmpty())
				out.write("ssh = " + Joiner.on(' ').join(command) + "\n");
		} finally {
			out.close();
		}
	}
}

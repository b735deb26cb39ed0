package sps.svn;

import java.util.List;

/**
 * Settings the program supplies for reaching Subversion repositories.
 */
public interface SVNConfig {
	/** The ssh program and its options (e.g. [ssh, -l, user, -i, key]) for svn+ssh:// URLs. */
	List<String> getSSHCommand();
}

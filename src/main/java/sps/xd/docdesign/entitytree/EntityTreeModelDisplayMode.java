package sps.xd.docdesign.entitytree;

/**
 * JEntityWrapper.toString reads this mode to choose each node's text.
 */
public enum EntityTreeModelDisplayMode {
	SHOW_NAME, //Label name will be shown in tree
	SHOW_JAVANAME, //JavaName will be shown in tree
	;
}

package sps.xd.docdesign.build;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import sps.editdoc.util.TreeNode;

/**
 * A tree node bound to a single Xtencil file, which may be null.
 */
public class FileTreeNode extends TreeNode{

	//one to one mapping
	File xtencilFile=null;
	
	public FileTreeNode(String name,File xtencilFile){
		super(name);
		this.xtencilFile=xtencilFile;
	}

	public File getXtlFile()
	{
		return xtencilFile;
	}
	/**
	 * gets all the Files associated with this tree node and its children
	 * @return a list of this node's file and those of all its descendants
	 */
	public List<File> getAllXtls(){
		// Pre-order: this node's file comes first, then each child's subtree in order. Every child
		// must be a FileTreeNode or the cast fails.
		List<File> files=new LinkedList<File>();
		files.add(xtencilFile);
		for(Iterator i=childIterator();i.hasNext();){
			FileTreeNode fn=(FileTreeNode)i.next();
			files.addAll(fn.getAllXtls());
		}
		return files;
	}

}

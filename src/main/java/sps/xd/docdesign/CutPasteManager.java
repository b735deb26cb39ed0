/*
 * Holds one process-wide clipboard of entity lists. put swaps in a list and returns the previous
 * one, putCopy stores deep copies of the given entities, and get returns the current list, which
 * is null until the first put.
 */
package sps.xd.docdesign;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import sps.editdoc.jdoc.JEntity;

public class CutPasteManager {
	
	private static List<JEntity> clipboard = null;
	
	public static List<JEntity> put(List<JEntity> newClipboard) {
		List<JEntity> ret = clipboard;
		clipboard = newClipboard;
		return ret;
	}
	
	public static List<JEntity> putCopy(List<JEntity> sourceList) {
		// Lists.transform is a lazy view; ImmutableList.copyOf forces it once, so each entity is
		// copied exactly once, when it is stored.
		return put(ImmutableList.copyOf(Lists.transform(sourceList, new Function<JEntity, JEntity>() {
			public JEntity apply(JEntity t) {
				return copyEntity(t);
			}
		})));
	}
	
	public static List<JEntity> get() {
		return clipboard;
	}
	
	/**
	 * Recursive: each child is itself copied and added to the new entity, so the copied tree is
	 * built from fresh child entities.
	 */
	private static JEntity copyEntity(JEntity source) {
		JEntity dest = source.newInstance();
		dest.shallowCopy(source);
		dest.setJavaName(source.getJavaName());
		for (Iterator iterator = source.iterator(); iterator.hasNext();) {
			JEntity sourceChild = (JEntity) iterator.next();
			dest.add(copyEntity(sourceChild));
		}
		return dest;
	}
}

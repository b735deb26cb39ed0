/*
 * Callback receiving the completions found for a text component and key.
 */
package sps.xd.docdesign.java;

import javax.swing.text.JTextComponent;

public interface CodeCompletionListener<K> {
	
	public void notifyCompletionsFound(JTextComponent ta, K key, Completions completions);	

}

/*
 * Holds one completion result: a type string, the completions to show and the list before
 * filtering. The fields are public and keep the lists passed in.
 */
package sps.xd.docdesign.java;

import java.util.List;

import org.fife.ui.autocomplete.Completion;

public class Completions {
	public Completions(String type,
			List<? extends Completion> cmpls,
			List<? extends Completion> unfilteredCmplns) {
		this.type = type;
		this.completions = cmpls;
		this.unfilteredCompletions = unfilteredCmplns; 
	}
	
	public String type;
	public List<? extends Completion> completions;
	public List<? extends Completion> unfilteredCompletions;
}

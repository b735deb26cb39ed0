package sps.xd.docdesign.java;

import java.awt.Point;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.CompletionProviderBase;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sps.editdoc.jdoc.JDocument;

/**
 * Provides completions to for XTL java based on usage information on a given object
 */
public class XTLJavaCompletion<K> extends CompletionProviderBase implements CompletionProvider, CodeCompletionListener<K>, NormJavaCodeListener<K>
{
	private static Logger logger = LoggerFactory.getLogger(XTLJavaCompletion.class);
	
	
	/**
	 * @see XTLJavaCompletionThread#setJavaDocDirs(List)
	 */
	public void setJavaDocDirs(List<String> javadocDirs)
	{
		// Static, so this applies to every provider, and to each XTLJavaCompletionThread
		// constructed afterwards.
		XTLJavaCompletionThread.setJavaDocDirs(javadocDirs);
	}
	
	/**
	 *Create, won't be able to use it until setJavaDocDirs(List) is called to give us some help on where javadoc live
	 */
	protected  XTLJavaCompletion()
	{
		super();
	}

	/**
	 * Set the document associated with the given text component
	 */
	public void setJDocument(JTextComponent comp, JDocument jdoc)
	{
		jdocs.put(comp, jdoc);
	}
	
	/**
	 * Set the key for which completions for this text component will be associated with
	 * @param comp
	 * @param key
	 */
	public void setKey(JTextComponent comp, K key)
	{
		textComponentToKey.put(comp, key);
	}
	
	
	/**
	 * Delegates to the default completion provider
	 * @param comp
	 * @return the already entered text
	 */
	public String getAlreadyEnteredText(JTextComponent comp)
	{
		return dflt.getAlreadyEnteredText(comp);
	}
	
	/**
	 * Kill the thread associate with the given key
	 * @param key
	 */
	public void stop(K key)
	{
		final XTLJavaCompletionThread thread = threads.get(key);
		if (thread != null)
		{
			thread.stop();
			threads.remove(key);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List getCompletions(JTextComponent comp)
	{
		final JDocument jdoc = jdocs.get(comp);
		final K key = textComponentToKey.get(comp);
		
		// Cached results are used once. The first call after a search reports returns and clears
		// them, and the next call starts a new search.
		final Completions completions = this.completions.get(key);
		if (completions != null)
		{
			this.completions.remove(key);
			return completions.completions;
		}
		
		
		// Only one search runs per key. The older one is stopped so it does not report stale
		// results.
		if (threads.containsKey(key))
		{
			threads.get(key).stop();
			threads.remove(key);
		}
		XTLJavaCompletionThread<K> thread = new XTLJavaCompletionThread<K>();
		threads.put(key, thread);
		thread.setJDocument(jdoc);
		thread.setComp(comp);
		thread.setKey(textComponentToKey.get(comp));
		// This is always null here, because a non-null cache entry returned above.
		thread.setExistingCompletion(completions);
		thread.addCompletionListener(this);
		thread.addNormJavaCodeListener(this);
		thread.start();
		
		
		// Returns empty at once. The real results come later through notifyCompletionsFound, which
		// triggers another query.
		return new LinkedList();
	}

	
	/**
	 * {@inheritDoc}
	 */
	public List getCompletionsAt(JTextComponent comp, Point arg1)
	{
		List kids = new LinkedList();
		
		XTLJavaCompletionThread thread = getThreadFor(comp);
		if (thread != null)
		{
			kids = thread.getCompletionsAt(comp, arg1);
		}

		return kids;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public List getParameterizedCompletions(JTextComponent comp)
	{
		List kids = new LinkedList();
		
		XTLJavaCompletionThread thread = getThreadFor(comp);
		if (thread != null)
		{
			kids = thread.getParameterizedCompletions(comp);
		}
		
		return kids;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void notifyCompletionsFound(JTextComponent comp, K key,
			Completions functions)
	{
		// Results are cached even when no thread is registered. Listeners are notified, and the
		// entry removed, only while a thread for the key is registered.
		this.completions.put(key, functions);
		if (threads.containsKey(key))
		{
			Set<CodeCompletionListener<K>> compCompletionListeners = listenersByKey.get(key);
			if (compCompletionListeners == null)
			{
				logger.warn("completions found for key {} on component {}, but no listeners registered", key, comp);
			}
			else
			{
				for (CodeCompletionListener<K> l: compCompletionListeners)
				{
					l.notifyCompletionsFound(comp, key, functions);
				}
			}
			logger.debug("completions found, removing threads entry for {}", key);
			// After this, getThreadFor returns null for the key, so the getCompletionsAt-style
			// methods give empty lists.
			threads.remove(key);
		}
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void notifyCodeChanged(String normJavaCode, K key)
	{
		/**
		 * Only propogate the event if we have threads going, i.e. someone cares about auto-complete
		 */
		if (threads.containsKey(key))
		{
			for (NormJavaCodeListener<K> l : normJavaCodeListeners)
			{
				l.notifyCodeChanged(normJavaCode, key);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected List getCompletionsImpl(JTextComponent comp)
	{
		List kids = new LinkedList();
		
		XTLJavaCompletionThread thread = getThreadFor(comp);
		if (thread != null)
		{
			kids = thread.getCompletionsImpl(comp);
		}
		
		return kids;
	}
	
	/**
	 * Add a listener for completions found for the given key
	 */
	public void addCompletionListener(CodeCompletionListener<K> l, K key)
	{
		// A set, so adding the same listener twice has no effect. Listeners are never removed.
		Set<CodeCompletionListener<K>> lls = listenersByKey.get(key);
		if (lls == null)
		{
			lls = new HashSet<CodeCompletionListener<K>>();
		}
		lls.add(l);
		listenersByKey.put(key, lls);
	}
	
	/**
	 * Add a listener for normalised java code events
	 */
	public void addNormJavaCodeListener(NormJavaCodeListener<K> l)
	{
		normJavaCodeListeners.add(l);
	}
	
	/**
	 * Get this components thread
	 * @param comp
	 * @return the thread for the component's key, or null if there is none
	 */
	protected XTLJavaCompletionThread getThreadFor(JTextComponent comp)
	{
		// Null when the component has no key or its key has no search running.
		XTLJavaCompletionThread thread = null;
		K key = textComponentToKey.get(comp);
		if (key != null)
		{
			thread = threads.get(key);
		}
		
		return thread;
	}
	
	
	/**
	 * Mapping of keys to their completions
	 */
	private Map<K, Completions> completions = new HashMap<K,Completions>();
	/**
	 * Mapping of JDocuments to text components
	 */
	private Map<JTextComponent, JDocument> jdocs = new HashMap<JTextComponent, JDocument>();
	/**
	 * Components sharing a key share one thread and one cached result.
	 */
	private Map<JTextComponent, K> textComponentToKey = new HashMap<JTextComponent, K>();
	/**
	 * Mapping of keys to their threads
	 */
	private Map<K, XTLJavaCompletionThread> threads = new HashMap<K, XTLJavaCompletionThread>();
	private Map<K, Set<CodeCompletionListener<K>>> listenersByKey = new HashMap<K, Set<CodeCompletionListener<K>>>();
	private List<NormJavaCodeListener<K>> normJavaCodeListeners = new LinkedList<NormJavaCodeListener<K>>();
	
	
	private DefaultCompletionProvider dflt = new DefaultCompletionProvider();
}

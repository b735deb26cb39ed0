package sps.xd.docdesign.java;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.awt.Frame;
import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.ParameterChoicesProvider;
import org.fife.ui.autocomplete.VariableCompletion;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import sps.editdoc.jdoc.JDocument;
import sps.gui.util.SwingWorker;
import sps.xd.docdesign.java.parser.TokenTypeHelper;
import sps.xd.docdesign.java.parser.XTLPositionHelper;

/**
 * Background worker that calculates auto-completion for the Java code being edited
 */
public class XTLJavaCompletionThread<K> extends SwingWorker implements
		CompletionProvider, NormJavaCodeListener<K>
{
	/**
	 * Never cleared, so a stopped thread cannot be reused.
	 */
	private volatile boolean stop = false;

	/**
	 * Create
	 */
	public XTLJavaCompletionThread()
	{
		tmp = new RSyntaxTextArea();
		tmp.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_JAVA);
		
		// Each thread has its own helper, which gets the javadoc dirs configured so far.
		typeHelper = new TokenTypeHelper(this);
		if (javaDocDirs != null)
		{
			typeHelper.setJavaDocDirs(javaDocDirs);
		}
		
		
		if (false)
		{
			final JDialog dlg = new JDialog((Frame)null, false);
			dlg.add(new RTextScrollPane(tmp, true));
			dlg.setSize(500,  400);
			dlg.setVisible(true);
		}
	}
	
	/**
	 * Add the given listener to the list currently listening to this threads completion enevents
	 * @param l
	 */
	public void addCompletionListener(CodeCompletionListener<K> l)
	{
		completionListeners.add(l);
	}
	
	/**
	 * Add the given listener to the list currently listening to normalised java code events
	 * @param l
	 */
	public void addNormJavaCodeListener(NormJavaCodeListener<K> l)
	{
		normJavaCodeListeners.add(l);
	}
	
	/**
	 * Sets the javadoc directories
	 * @param javadocDirs
	 */
	public static void setJavaDocDirs(List<String> javadocDirs)
	{
		javaDocDirs = javadocDirs;
	}
	/**
	 * Set the key to associate with the completions found
	 * @param key
	 */
	public void setKey(K key)
	{
		this.key=key;	
	}
	
	/**
	 * Set the document for this thread
	 * @param jdoc
	 */
	public void setJDocument(JDocument jdoc)
	{
		this.jdoc = jdoc;
	}
	
	/**
	 * Set the component for this thread
	 * @param comp
	 */
	public void setComp(JTextComponent comp)
	{
		this.comp = comp;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object construct()
	{
		// The result is only delivered through listeners. construct always returns null.
		Completions functions = null;
		try
		{
			functions = getCompletionsWithDetails(comp);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return null;
		}
		finally
		{
			// Listeners are notified even after a failure, and then receive null.
			notifyListeners(comp, functions);
		}
		
		return null;
	}
	
	/**
	 * Stop
	 */
	public void stop()
	{
		this.stop = true;
		// Also aborts a source generation that is running, at its next stage boundary.
		srcGen.stop();
	}
	
	/**
	 * Set the completions that already exist for this
	 * @param existingCompletion
	 */
	public void setExistingCompletion(Completions existingCompletion)
	{
		this.existingCompletion = existingCompletion;
	}
	/**
	 * {@inheritDoc}
	 */
	public List getCompletions(JTextComponent comp)
	{
		// Runs the whole search on the calling thread.
		return getCompletionsWithDetails(comp).completions;
	}
	
	/**
	 * Get the latest javasource and update the caret position in it (this is necessary because it impacts the value returned from getLastTokenType)
	 */
	private void updateSource() throws IOException, InterruptedException
	{
		final NormJDocJavaCodeEditor normJdocJavaCodeEditor = (NormJDocJavaCodeEditor)jdoc.getProperty("normJdocJavaCodeEditor");
		
		if (normJdocJavaCodeEditor != null)
		{
			/**
			 * Get the latest normalised code
			 */
			notifyCodeChanged(comp.getText(), key);
			/**
			 * Make sure the latest text is transferred into the normalised java code before generating the source
			 */
			normJdocJavaCodeEditor.transferJavaCode();
			
			
			String src = srcGen.getJavaSource(jdoc);
			if (stop)
			{
				throw new InterruptedException("Stop was called");
			}
			
			// With empty source, tmp keeps its previous text and caret.
			if (src != null && src.length() > 0)
			{
				tmp.setText(src);
				// The caret is placed where the edit point falls in the generated source, because
				// the token type is read around the caret.
				int pos = XTLPositionHelper.findPosition(comp, tmp.getText(), normJdocJavaCodeEditor.getEditEntity(), normJdocJavaCodeEditor.getEvent());
				tmp.setCaretPosition(pos);
				if (stop)
				{
					throw new InterruptedException("Stop was called");
				}
			}
		}		
	}
	
	/**
	 * Get the completions for the component passed through, this is in guide context sensitive maner
	 * @param comp
	 * @return the completions found
	 */
	public Completions getCompletionsWithDetails(JTextComponent comp)
	{
		List completions = new ArrayList();
		
		TokenTypeHelper.LastToken type = null;
		long now = System.currentTimeMillis();
		try
		{
			// A stopped or unconfigured thread still returns a Completions, with an empty list and
			// a null type.
			if (!stop && this.comp != null && jdoc != null)
			{
				try
				{
					updateSource();
					type = typeHelper.getLastTokenType(tmp);

					if (type != null && type.lastTokenType != null)
					{
						logger.fine("getting functions for type " + type);
						
						completions.addAll(typeHelper.getCompletions(type.lastTokenType, tmp));
					}
				}
				catch (InterruptedException ie)
				{
					/**
					 * do nothing, this flag is used for normal behaviour
					 */
				}
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Milliseconds to seconds, for example 1500 becomes 1.5.
			double duration = (System.currentTimeMillis() - now) / 1000.0;
			
			logger.info("Auto-Complete: " + (!stop ? " completed " + completions.size() + " results in " : " cancelled after ") + duration +"s");

			
		}
		// Duplicates are removed before sorting, so the one kept is the earliest in the helper's
		// order.
		removeDuplicates(completions);
		
		// order it alphabetically
		Collections.sort(completions, funcComp);

		// With no partial identifier, the filtered list and the full list are the same object.
		List filtered = completions;
		if (type != null && type.partialIdentifier != null && !type.partialIdentifier.isEmpty())
		{
			filtered = Lists.newArrayList(Iterables.filter(completions, typeContainsFilter(type.partialIdentifier)));
		}
		
		return new Completions(type != null ? type.lastTokenType : null, filtered, completions);
	}
	
	
	/**
	 * Create a predicate such that the type contains the given prefix, ignoring case
	 * @param type -- 
	 * @return a predicate for if the passed in {@link VariableCompletion#getName()} contains given type, ignoring case
	 */
	private static Predicate<VariableCompletion> typeContainsFilter(final String type)
	{
		// Quoted so the text matches literally, anywhere in the name and ignoring case: "str"
		// matches "toString".
		final Pattern pattern = Pattern.compile(Pattern.quote(type), Pattern.CASE_INSENSITIVE);
		return new Predicate<VariableCompletion>()
				{
					@Override
					public boolean apply(VariableCompletion c)
					{
						final Matcher matcher = pattern.matcher(c.getName());
						return matcher.find();
					}
				};
	}
	
	/**
	 * Remove completions whose name duplicates an earlier one
	 * @param completions
	 */
	private static void removeDuplicates(List<VariableCompletion> completions)
	{
		/**
		 * Primative duplicate removal
		 */
		Set uniq = new HashSet();
		// Collected first and removed afterwards, because removing inside the loop would throw
		// ConcurrentModificationException.
		Collection<VariableCompletion> rm = new LinkedList<VariableCompletion>();
		for (VariableCompletion h : completions)
		{
			if (uniq.contains(h.getName()))
			{
				rm.add(h);
			}
			else
			{
				uniq.add(h.getName());
			}
		}
		for (VariableCompletion h : rm)
		{
			completions.remove(h);
		}		
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public void clearParameterizedCompletionParams()
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public String getAlreadyEnteredText(JTextComponent comp)
	{
		return dflt.getAlreadyEnteredText(comp);
	}
	/**
	 * {@inheritDoc}
	 */
	
	public List getCompletionsAt(JTextComponent comp, Point p)
	{
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	
	public ListCellRenderer getListCellRenderer()
	{
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	
	public ParameterChoicesProvider getParameterChoicesProvider()
	{
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	
	public List getParameterizedCompletions(JTextComponent comp)
	{
		return new ArrayList();
	}
	/**
	 * {@inheritDoc}
	 */
	
	public char getParameterListEnd()
	{
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	
	public String getParameterListSeparator()
	{
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	
	public char getParameterListStart()
	{
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	
	public CompletionProvider getParent()
	{
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	
	public boolean isAutoActivateOkay(JTextComponent arg0)
	{
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	
	public void setListCellRenderer(ListCellRenderer arg0)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	
	public void setParameterizedCompletionParams(char userStartChar,
			String sep, char userEndChar)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	
	public void setParent(CompletionProvider arg0)
	{
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected List getCompletionsImpl(JTextComponent comp)
	{
		return getCompletions(comp);
	}
	
	/**
	 * Notify any listeners currently listening any completions are available. They are told on
	 * the event thread, which also reads and refreshes the completions they keep.
	 * @param comp
	 * @param functions
	 */
	private void notifyListeners(final JTextComponent comp, final Completions functions)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (CodeCompletionListener<K> ccl : completionListeners)
				{
					// Checked for each listener, so a stop in mid-loop silences the remaining ones.
					if (!stop)
					{
						ccl.notifyCompletionsFound(comp, key, functions);
					}
				}
			}
		});
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void notifyCodeChanged(String normJavaCode, K key)
	{
		for (NormJavaCodeListener<K> l : normJavaCodeListeners)
		{
			l.notifyCodeChanged(normJavaCode, key);
		}
	}
	
	/**
	 * The completions that already exist for this
	 */
	private Completions existingCompletion;
	/**
	 * The jdoc
	 */
	private JDocument jdoc;
	/**
	 * the comp
	 */
	private JTextComponent comp;
	/**
	 * A key to associate to the completions that are found
	 */
	private K key;
	/**
	 * The tmp text area, this is the actual java code that is compiled to allow us to glean as much as possible about the object we get the code completion for
	 */
	private RSyntaxTextArea tmp;
	/**
	 * Used to generate the relevant java source code for the AST
	 */
	private TempSourceGenerator srcGen = new TempSourceGenerator();
	/**
	 * Simple comparator used to order the fields, methods, classes, etc etc alphabetically
	 */
	private static FunctionComparator funcComp = new FunctionComparator();
	/**
	 * This is used to determine the last type on the caret line
	 */
	private TokenTypeHelper typeHelper = null;
	/**
	 * The javadoc directories applied to each new helper
	 */
	private static volatile List<String> javaDocDirs = null;
	/**
	 * Generic logger
	 */
	private static Logger logger = Logger.getLogger(XTLJavaCompletion.class.getName());
	/**
	 * Default provider used for the already entered text
	 */
	private DefaultCompletionProvider dflt = new DefaultCompletionProvider();
	/**
	 * The list of classes listening to completion events
	 */
	private List<CodeCompletionListener<K>> completionListeners = new LinkedList<CodeCompletionListener<K>>();
	/**
	 * The list of classes listening to normalised java code events
	 */
	private List<NormJavaCodeListener<K>> normJavaCodeListeners = new LinkedList<NormJavaCodeListener<K>>();
}

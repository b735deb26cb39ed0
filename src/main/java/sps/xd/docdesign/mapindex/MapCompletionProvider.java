/*
 * Feeds map name suggestions from a MapCache to an autocomplete popup. The typed text is read
 * through a DefaultCompletionProvider that also accepts '.' and ' ', so dotted names are taken
 * whole. MapSearch.search then scores the maps, and each distinct result becomes a BasicCompletion
 * whose relevance is its count in the returned multiset. Lookups at a point and parameterized
 * completions return null.
 */
package sps.xd.docdesign.mapindex;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;

import java.awt.Point;
import java.util.List;

import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.BasicCompletion;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionProviderBase;
import org.fife.ui.autocomplete.DefaultCompletionProvider;

/**
 * <p>Completion provider for auto completing map names.</p>
 */
public class MapCompletionProvider extends CompletionProviderBase {

  private MapCache mapCache;
  
  /**
   * A {@link DefaultCompletionProvider} that also accepts '.' and ' ', used to find the already
   * entered text
   */
  private DefaultCompletionProvider dflt = new DefaultCompletionProvider() {
    protected boolean isValidChar(char ch) {
      return super.isValidChar(ch) || ch == '.' || ch == ' ';
    }
  };
  
  public MapCompletionProvider(MapCache mapCache) {
    this.mapCache = mapCache;
  }

  @Override
  public String getAlreadyEnteredText(JTextComponent comp) {
    return dflt.getAlreadyEnteredText(comp);
  }

  @Override
  public List getCompletionsAt(JTextComponent comp, Point point) {
    return null;
  }

  @Override
  public List getParameterizedCompletions(JTextComponent comp) {
    return null;
  }

  @Override
  protected List getCompletionsImpl(JTextComponent comp) {
    
    String text = getAlreadyEnteredText(comp);
    // Each distinct match appears once in entrySet, with its count as the score.
    Multiset<String> results = MapSearch.search(mapCache, text);
    
    return Lists.newArrayList(Iterables.transform(results.entrySet(), new Function<Multiset.Entry<String>, Completion>() {

      @Override
      public Completion apply(Multiset.Entry<String> input) {
        
        BasicCompletion c = new BasicCompletion(MapCompletionProvider.this, input.getElement());
        // Example: a name occurring 3 times in the multiset gets relevance 3 and ranks above one
        // that occurs once.
        c.setRelevance(input.getCount());
        return c;
        
      }
    }));
  
  }

}

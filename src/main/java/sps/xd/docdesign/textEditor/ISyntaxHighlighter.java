/*
 * Contract for a tokenizer that splits text into runs tagged with an integer style and maps each
 * style number to Swing attributes. Callers parse a string, drain hasNext/getNext, and look up
 * each run's attributes with getStyle.
 */
package sps.xd.docdesign.textEditor;

import javax.swing.text.SimpleAttributeSet;

public interface ISyntaxHighlighter {
  void putKeyWordStyle(KeyWordStyle kws);
  void putBlockStyle(BlockStyle bs);
  void parse(String stringToParse);
  boolean hasNext();
  DataWithStyle getNext();
  void reset();
  SimpleAttributeSet getStyle(int i);
  
  public class DataWithStyle {
    public DataWithStyle(String data, int style) {
      this.data=data;
      this.style=style;      
    }
    
    public String toString(){
      return "[" + style + "]" + data;
    }
    public String data;
    public int style;
  }
  
  
  public class KeyWordStyle extends DataWithStyle {
    public KeyWordStyle(String keyword, int style) {
      super(keyword, style);
    }
  }
  
  /**
   * The start marker is kept in data and the end marker in blockEnd.
   */
  public class BlockStyle extends KeyWordStyle {
    public BlockStyle(String blockStart, String blockEnd, int style) {
      super(blockStart, style);
      this.blockEnd=blockEnd;
    }
    public String blockEnd;
  }
}

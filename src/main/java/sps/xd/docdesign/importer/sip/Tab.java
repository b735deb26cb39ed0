package sps.xd.docdesign.importer.sip;

public class Tab implements Cloneable{
    // Creates a default tab of 4 spaces
    public Tab() {
    }
    
    // Creates a tab with the given String
    public Tab( String oneTab )
    {
        this.oneTab = oneTab;
    }
    
    /**
     * The shallow clone is enough because both fields are immutable Strings and indent() reassigns
     * rather than mutates, so a copy changes level without affecting the original.
     */
    public final Tab  copy()
    {
        try {
            return (Tab)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * increase level of tab
     */
    public void indent()
    {
        tab += oneTab;
    }
    /**
     * decrease level of tab
     */
    public void deIndent()
    {
        // Removes a unit only when a whole one remains, so the level never drops below zero; at
        // level zero this does nothing.
        if( tab.length() >= oneTab.length() )
        {
            tab = tab.substring( oneTab.length() );
        }
    }
    
    public String toString()
    {
        return tab;
    }
    
    private String oneTab = "    ";
    private String tab = "";
}

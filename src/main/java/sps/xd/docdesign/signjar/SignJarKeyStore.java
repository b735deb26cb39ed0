/*
 * Keeps an ordered list of key alias strings along with a key store directory and file name.
 * addKeyAlias keeps the list free of duplicates by checking contains first. The index accessors
 * keyAliasAt and size let a caller such as SignJarPanel list the aliases in the order they were
 * added.
 */
package sps.xd.docdesign.signjar;

import java.util.Enumeration;
import java.util.Vector;

public class SignJarKeyStore
{
	private Vector keyAliases = new Vector();
	
    private String storeName = null;
	private String storeDir = null;
	
	public void emptyKeyStore( )
	{
		keyAliases.removeAllElements();
	}
	
	private boolean contains( String key )
	{
		for( int i=0; i<keyAliases.size(); i++)
		{
			if( key.equals((String )keyAliases.get(i)) == true)
				return true;
		}
		return false;
	}
	
	/**
	 * A duplicate throws IllegalArgumentException instead of being ignored, so a caller that may
	 * add the same alias twice must catch it or call emptyKeyStore first.
	 */
	public void addKeyAlias( String key )
	{
		if( contains( key ) == false )
			keyAliases.add(key);
		else
			throw new IllegalArgumentException("this alias always exists!");
	}
	
	public void removeKeyAlias( String key )
	{
		for( int i=0; i<keyAliases.size(); i++)
		{
			if( key.equals((String)keyAliases.get(i))== true)
				keyAliases.removeElementAt(i);			
		}		
	}
	
	public String keyAliasAt(int index)
	{
		return (String )keyAliases.get(index);
	}
	
	public int size() 
	{ 
		return keyAliases.size();
	}
	
	public Enumeration allKeyAliases()
	{
		return keyAliases.elements();
	}
	
	public void setStorePath( String path )
	{
		storeDir = path;
	}
	
	public String getStorePath()
	{
		return storeDir;
	}
    
    public void setStoreName( String storeName )
    {
        this.storeName = storeName;
    }
    
    public String getStoreName()
    {
        return storeName;
    }
	

}

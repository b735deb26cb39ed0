package sps.xd.docdesign.signjar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Assembles a jarsigner command line from the store, passwords, alias and jar paths set on this
 * object.
 */
public class SignJarCommand
{
    File jarName;
	final String command = "jarsigner";
	
	String newJarName = "";
	String newJarDir = "";
    String storeDir = "";
	String store = "";
	String storePassword = "";
	String keyAlias = "";
	String keyPassword = "";
	boolean overWrite = true;
	
	public SignJarCommand()
	{
	}
	
	public void setOverWrite(boolean value)
	{
		overWrite = value;
	}
	
	public boolean overWrite( )
	{
		return overWrite;
	}
	
    public void setSourceJarFile( File jarName )
    {
    	this.jarName = jarName;
    }
	public void setNewJarName(String jarName)
	{
		this.newJarName = jarName;
	}
	public void setNewJarDir( String jarDir )
	{
		this.newJarDir = jarDir;
	}
	
	public void setStoreDir(String dir)
	{
		this.storeDir = dir;
	}
	
	public void setStoreName(String name)
	{
		this.store = name;
	}
	
	public void setStorePassword(String password)
	{
		this.storePassword = password;
	}
	
	public void setKeyAlias(String alias)
	{
		this.keyAlias = alias;
	}
	
	public void setKeyPassword(String password)
	{
		this.keyPassword = password;
	}
	
	/**
	 * Builds the sign command used by JarSigner, one argument per entry, so a path with a blank
	 * stays one argument. Returns null if the store name, store password, key password or key
	 * alias is empty.
	 */
	public List<String> createSignJarCommand()
	{
		// Options are appended in a fixed order: keystore, store password, key password, optional
		// -signedjar, jar file, and key alias last.
		List<String> jarFileCommand = new ArrayList<String>(Arrays.asList(command));

        if(store.trim().equals("")) return null;
        
		// An empty store directory, or one that already ends in a slash or backslash, is joined directly;
		// otherwise a backslash is inserted, e.g. "C:\keys" and "my.ks" give "C:\keys\my.ks".
		if( storeDir.equals("") || storeDir.endsWith("\\") || storeDir.endsWith("/") )
            jarFileCommand.addAll(Arrays.asList("-keystore", storeDir + store));
		else
			jarFileCommand.addAll(Arrays.asList("-keystore", storeDir + "\\" + store));

        if(storePassword.trim().equals("")) return null;
        
		jarFileCommand.addAll(Arrays.asList("-storepass", storePassword));

        if(keyPassword.trim().equals("")) return null;
        
		jarFileCommand.addAll(Arrays.asList("-keypass", keyPassword));
        
		String newJar = newJarDir + "\\" + newJarName;
		// -signedjar is added only when overwrite is off, a new name is set and the new path
		// differs from the source jar; otherwise jarsigner writes over the source jar.
		if( !overWrite && newJarName.equals("") == false && 
             newJar.equals(String.valueOf(jarName))==false)
		{
			jarFileCommand.addAll(Arrays.asList("-signedjar", newJarDir + "\\" + newJarName));
		}
		
		jarFileCommand.add(String.valueOf(jarName));

		if( keyAlias.trim().equals("") ) return null;

		jarFileCommand.add(keyAlias);
		
		return jarFileCommand;
	}
}

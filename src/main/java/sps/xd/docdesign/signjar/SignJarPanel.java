/*
 * Builds a fixed-position Swing form that collects signing options for a jar. The alias list comes
 * from a SignJarKeyStore and the form fills a SignJarCommand. When settingNewJar is true, the top
 * rows ask for the signed jar's name and its folder, and a Lookup button opens a shared directory
 * chooser. checkParameters validates the entries and shows a dialog at the first problem it finds.
 * After it returns true, setSignCommand copies the trimmed values into the command.
 */
package sps.xd.docdesign.signjar;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SignJarPanel extends JPanel
{
	/**
	 * The chooser is static, so every panel shares one instance and it keeps the last folder used.
	 * Only a panel built with settingNewJar creates it, and only such a panel has the Lookup
	 * button that reaches getFolderName.
	 */
	protected static JFileChooser fileChooser = null;
	SignJarKeyStore tools;
	boolean settingNewJar = false;
	
	public SignJarPanel(SignJarKeyStore tools, boolean settingNewJar )
	{
		this.tools = tools;
		setLayout(null);
		setSize(392,228);
		
		this.settingNewJar = settingNewJar;
        // Without the new-jar rows, every later row moves up by one 36-pixel row, e.g. Key Store
        // goes from y=87 to y=51. With those rows present, offset becomes 0 and the rows stay
        // where they are.
        int offset = 36;
        
        SignJarAction action = new SignJarAction();
		
		if( this.settingNewJar == true )
		{
            
			Label_newJar.setText("Signed jar file" );
			add(Label_newJar);
			Label_newJar.setBounds(26, 15, 84, 24);

            add(TextField_newJar);
			TextField_newJar.setBounds(126, 15, 156, 24);
			
            Label_newJarDir.setText("Saved In");
			add(Label_newJarDir);
			Label_newJarDir.setBounds(26, 51, 82, 24);

            // The output folder is prefilled from the system property sps.xd.userlib when it is
            // set.
            if( System.getProperty("sps.xd.userlib") != null )
                TextField_newJarDir.setText(System.getProperty("sps.xd.userlib"));
            add(TextField_newJarDir);
			TextField_newJarDir.setBounds(126, 51, 156, 24);
	
			Button_saveIn.setText("Lookup");
            Button_saveIn.setActionCommand("Lookup");
			add(Button_saveIn);
			Button_saveIn.setBounds(285, 51, 75, 24);
			Button_saveIn.addActionListener(action);
			
			if( fileChooser == null )
			{
				fileChooser = new JFileChooser();
				fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
			}
            offset = 0;
		}
		
				
		Label_keyStore.setText("Key Store");
		add(Label_keyStore);
		Label_keyStore.setBounds(26, 87-offset, 90, 24);
		
        setKeyStore();
        keyStore.setForeground(Color.red);
        add(keyStore);
        keyStore.setBounds(126, 87-offset, 156, 24);

		Label6.setText("Key Store Pass");
		add(Label6);
		Label6.setBounds(26, 123-offset, 90, 24);

		add(TextField_storePass);
		TextField_storePass.setBounds(126, 123-offset, 156, 24);

		Label_keyAlias.setText("Key Alias");
		add(Label_keyAlias);
		Label_keyAlias.setBounds(26, 159-offset, 90, 24);

        // The aliases are read from tools with no null check, unlike setKeyStore, so the
        // constructor needs a non-null store here.
        setKeyAliases();		
        add(ComboBox_keyAliases);
		ComboBox_keyAliases.setBounds(126, 159-offset, 156, 24);
		
		Label7.setText("Key Pass");
		add(Label7);
		Label7.setBounds(26, 195-offset, 94, 24);

		add(TextField_keyPass);
		TextField_keyPass.setBounds(126, 195-offset, 156, 24);
	}	
	
	public void requestFocusToStorePass()
	{
		TextField_storePass.requestFocus();
	}
	class SignJarAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == Button_saveIn)
				browse_actionPerformed(event);
		}
	}
    
    private void setKeyStore( )
    {
        if( tools != null )
            keyStore.setText( tools.getStoreName() );
    }
    
	private void setKeyAliases( )
	{		
		for( int i=0; i<tools.size(); i++)
		{
			ComboBox_keyAliases.addItem( tools.keyAliasAt(i) );
		}	
	}
	
	public boolean checkParameters( )
	{
		String newJarName = TextField_newJar.getText().trim();
		String newJarDir = TextField_newJarDir.getText().trim();

		// The checks run in a fixed order, and each failure shows an error dialog and returns
		// false at once. Only the first problem is reported.
		if( newJarName.equals(""))
		{
			JOptionPane.showMessageDialog( this, 
				"New jarfile is not specified, signed jarfile will override input jar file",
				"Alert", 
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
			
		if( newJarDir.equals("") )
		{
			JOptionPane.showMessageDialog( this, 
				"Directory is empty!",
				"Alert", 
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if( (new String(TextField_storePass.getPassword()).trim()).equals("") )
		{
			JOptionPane.showMessageDialog( this, 
				"Key Store Password is empty!",
				"Alert", 
				JOptionPane.ERROR_MESSAGE);
			return false;			
		}
		
		if( (new String(TextField_keyPass.getPassword()).trim()).equals("") )
		{
			JOptionPane.showMessageDialog( this, 
				"Key Password is empty!",
				"Alert", 
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// if it has specified jar name
		if( settingNewJar && !newJarName.equals(""))
		{
			String newJar = newJarDir + "/" + newJarName ;
			if( new String(newJar.toLowerCase()).endsWith( ".jar" )==false)
				newJar = newJar.concat(".jar");
			
			if( (new File(newJar)).exists())
			{
				if( JOptionPane.showConfirmDialog( this, 
					"Jar File already exists. Do you want to ovewrite it?",
					"WARNING", 
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION )
				{
					// On "No" the name is cleared, so the next call fails at the empty-name check
					// until the user types another name.
					TextField_newJar.setText("");
					return false;
				}
			}
		}
		return true;
	}
	
	
	public void setSignCommand( SignJarCommand command )
	{
		// A name without ".jar" gets the suffix, e.g. "signed" becomes "signed.jar". A blank name
		// leaves the command's name unset, so SignJarCommand adds no -signedjar option.
		String newJar = TextField_newJar.getText().trim();
		
		if( newJar.equals("") == false && 
			new String(newJar.toLowerCase()).endsWith( ".jar" ) == false )
            command.setNewJarName( newJar + ".jar" );    
        else if (newJar.equals("") == false ) // ends with .jar 
            command.setNewJarName( newJar );
        
		command.setNewJarDir( TextField_newJarDir.getText().trim() );

		command.setStoreDir( tools.getStorePath() );
        command.setStoreName( tools.getStoreName() );
		
		// The passwords are trimmed just as checkParameters trims them when it tests for empty, so
		// the values checked and the values sent match.
		char[] pass = TextField_storePass.getPassword();
		String spassword = new String(pass);
		command.setStorePassword( spassword.trim() );
		
		command.setKeyAlias( (String)ComboBox_keyAliases.getSelectedItem() );
		
		pass = TextField_keyPass.getPassword();
		spassword = new String(pass); 
		command.setKeyPassword( spassword.trim() );
	}
	
	/// fileChooser operations
    protected String getFolderName( )
    {            
        // Passing null to showDialog leaves the approve button text to Swing. The method returns
        // an absolute path only when a directory is chosen, and null on cancel.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        if( fileChooser.showDialog( this, null ) == JFileChooser.APPROVE_OPTION )
        {
            File file = fileChooser.getSelectedFile();
            
            if( file != null && file.isDirectory() )
                return fileChooser.getSelectedFile().getAbsolutePath();
        }
        return null;
    }	
	
	public void setOutputJarName( String name )
	{
		TextField_newJar.setText(name);
	}

	public void setOutputJarDir( String name )
	{
		TextField_newJarDir.setText(name);
	}
		
	void browse_actionPerformed(ActionEvent event)
	{
		String folderName = null;			
		if( (folderName = getFolderName()) != null )
			TextField_newJarDir.setText(folderName );				
	} 
	
 	/**
 	 * These field initializers run before the constructor body, so the constructor can already set
 	 * the text and bounds of each component and add it to the panel.
 	 */
 	JTextField TextFiled_OldJar = new javax.swing.JTextField(20);
 	JLabel Label_newJar = new javax.swing.JLabel();
 	JTextField TextField_newJar = new javax.swing.JTextField( 20 );
 	JLabel Label_newJarDir = new javax.swing.JLabel();
 	JTextField TextField_newJarDir = new javax.swing.JTextField( 20);
 	JLabel Label_keyStore = new javax.swing.JLabel();
 	JLabel keyStore = new javax.swing.JLabel();
 	JLabel Label_keyAlias = new javax.swing.JLabel();
 	JComboBox ComboBox_keyAliases = new javax.swing.JComboBox();
 	JButton Button_saveIn = new javax.swing.JButton();
 	JLabel Label6 = new javax.swing.JLabel();
 	JPasswordField TextField_storePass = new javax.swing.JPasswordField( 20);
 	JLabel Label7 = new javax.swing.JLabel();
 	JPasswordField TextField_keyPass = new javax.swing.JPasswordField( 20);
	JButton Button_sign = new javax.swing.JButton();
	JButton Button_cancel = new javax.swing.JButton();

    
}

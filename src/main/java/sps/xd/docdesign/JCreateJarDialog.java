/*
 * Modal dialog that builds a jar from form sources and can optionally sign it. On Save it checks
 * the fields and then builds jarList: the listed .xtl files, every .class file of each package
 * entry under the jforms.dir directory, an SPSManifest.mf and a Readme.txt. It passes jarList to
 * CreateJar and saves the settings on the current frame. It then waits for the jar to appear and,
 * if signing is on, runs an external sign command. Callers set the packages, the .xtl list and the
 * current frame before Save is pressed, because save_actionPerformed reads all three.
 */
package sps.xd.docdesign;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import com.google.common.base.Joiner;

import sps.xd.build.CreateJar;
import sps.xd.docdesign.build.CreateJarSpec;
import sps.xd.docdesign.signjar.SignJarCommand;
import sps.xd.docdesign.signjar.SignJarPanel;

public class JCreateJarDialog extends JDialog {

	/**
	 * Shared by all dialogs and created by the first constructor, so the last folder browsed
	 * carries over between dialogs.
	 */
	protected static JFileChooser fileChooser = null;
	
	private List<File> vXtl = null;
	private JarProcessingTools tools = null;
	private boolean doSign = false;
	/**
	 * Configuration read by JarProcessingTools. If reading it fails, the constructor returns
	 * before any panel or button is added.
	 */
	private String signToolPro = "modules/config.xml";
	private CreateJarSpec cjSpec = null;
	/**
	 * Refilled by addClasses, with one entry per package entry.
	 */
	protected Vector<String> fullClassName = new Vector<String>();
	private XtencilFrame currentFrame = null;
	
	private JPanel createJarPanel;
	private SignJarPanel signJarPanel = null;
	
	private JTextField jarNameField = new JTextField();
	private JTextField jarPathField = new JTextField();
	private JCheckBox jIncludeXtl = new JCheckBox("Include .xtl File");
	private JCheckBox jIncludeManifest = new JCheckBox("Include Manifest");
	private JCheckBox jUseCompression = new JCheckBox("Use Compression");
	
	private JButton save = new JButton("Save");
	private JButton cancel = new JButton("Cancel");
	private JButton jarPathFieldBrowseButton = new JButton("...");
	
	private JCheckBox signJar = new JCheckBox();
	
	public JCreateJarDialog(Frame frame, String jarName) {
		super(frame);
		setTitle("Create Jar File");
		setModal(true);
		setLayout(new MigLayout());
		setVisible(false);
		
		tools = new JarProcessingTools();
	    // Returns early and leaves the dialog empty; nothing below runs.
	    if(!tools.setToolsFromFile(signToolPro)){
	      return;
	    }
	    
		createJarPanel = getCreateJarPanel(jarName);
		signJarPanel = new SignJarPanel(tools.getSignKeyStore(), false);

		add(createJarPanel, new CC().push().grow().wrap());
		
		save.setActionCommand("Save");
		save.setMnemonic((int)'S');
		add(save, new CC().split().tag("ok"));
		
		cancel.setActionCommand("Cancel");
		cancel.setMnemonic((int)'C');
		add(cancel, new CC().tag("cancel"));

		addWindowListener(new SymWindow());
		SymAction lSymAction = new SymAction();
		save.addActionListener(lSymAction);
		cancel.addActionListener(lSymAction);
		
		SymItem lSymItem = new SymItem();
		jIncludeXtl.addItemListener(lSymItem);
		jIncludeManifest.addItemListener(lSymItem);
		jUseCompression.addItemListener(lSymItem);
		signJar.addItemListener(lSymItem);
			
		jarNameField.addActionListener(lSymAction);
		jarPathField.addActionListener(lSymAction);
		jarPathFieldBrowseButton.addActionListener(lSymAction);
		
		// The chooser starts in ../FIMaps, the same default as the deployment folder field.
		if(fileChooser == null){
			fileChooser = new JFileChooser();
		    fileChooser.setCurrentDirectory(new File("../FIMaps"));
		}

		createJarPanel.requestFocusInWindow();
		createJarPanel.requestFocus();
		save.requestFocus();
		jarNameField.selectAll();
		pack();
	}

	public JCreateJarDialog(String jarName){
		this(null, jarName);
	}
	
	public List<String> vPackage =null;
	/**
	 * Root directory for class, manifest and readme lookups. It is also passed to CreateJar.create
	 * as the base directory.
	 */
	String packageDir = System.getProperty("jforms.dir");
	File packageDirFile = new File(packageDir);
	
	public void setPackages(List<String> packages){
		this.vPackage = new ArrayList<String>(packages);
	}
	
	public void setXtlList(List<File> vXtl){
		this.vXtl = new ArrayList<File>(vXtl);
	}
	
	/**
	 * Fills the fields from the spec this frame saved on an earlier successful Save, if there is
	 * one.
	 */
	public void setCurrentFrame(XtencilFrame currentFrame){
		this.currentFrame = currentFrame;
		CreateJarSpec spec = currentFrame.getCreateJarSpec();
		if(spec != null){
			jarNameField.setText(spec.getName());
			jarPathField.setText(spec.getDir().getPath());
			jIncludeXtl.setSelected(spec.isIncludeXtl());
			jIncludeManifest.setSelected(spec.isIncludeManifest());
			jUseCompression.setSelected(spec.isUseCompression());
		}
	}
	
	/**
	 * Looks for SPSManifest.mf only in the parent package folder of the first entry. For
	 * "a.b.Form", nPos is 3, so the folder is "a/b" and the file is packageDir/a/b/SPSManifest.mf.
	 */
	private boolean addInfoText(List<String> vPackageName){
		String xtlInfoName = "SPSManifest.mf";
		String packName = vPackageName.get(0);
		int nPos = packName.lastIndexOf('.');
		// With no dot the folder part is empty, so the file is looked up directly under
		// packageDir.
		if(nPos < 0)
			nPos = 0;
		String partName = packName.substring(0,nPos);
		File  f = null;
	    partName = partName.replace('.','/');
		f = new File(packageDir+"/"+partName, xtlInfoName);
		if(f.exists()) {
		   jarList.add(f);
	 	}
	    else 
	    { 
		  JOptionPane.showMessageDialog(this, "Info File "+f+" was not found*. please check it is placed in right xtencil path. ","Information",JOptionPane.INFORMATION_MESSAGE);
	      return false;
	    }
	    return true;
	}
	
	/**
	 * Splits each entry into a folder and a class name; "x.y.Form" gives packageDir/x/y and Form.
	 * It stops at the first entry that has no matching class files and shows a message; files
	 * found for earlier entries stay in jarList.
	 */
	private boolean addClasses(List<String> vPackageName) {
		fullClassName.removeAllElements();
		int nPos = 0;
		for (String ssPackName : vPackageName) {
			nPos = ssPackName.lastIndexOf('.');
			if(nPos < 0)
				nPos = 0;
			String ssPartName = ssPackName.substring(0,nPos);
			// With no dot, lastIndexOf gives -1, so the whole entry becomes the class name.
			String ssClassName = ssPackName.substring(ssPackName.lastIndexOf('.')+1);
			ssPartName = ssPartName.replace('.','/');
			String ssShortName = ssPartName;
			ssPartName = packageDir + "/" + ssPartName;	
			// The leading dot is added only when the entry has a package part; a bare name is
			// stored as it is.
			String ssStr = "";
		    if (ssShortName.length() > 0)
		    	ssStr += ".";
		    fullClassName.add(ssStr+ssClassName);
		    if(!getClassFileNames(ssPartName, ssClassName)){
	 	      JOptionPane.showMessageDialog(this, ssPartName+"/"+ssClassName+" was not found.\nPerform Compile from Tools Menu","Information",JOptionPane.INFORMATION_MESSAGE);
	 	      return false;
	 	    }
		}
		return true;
	}

	/**
	 * Adds files in order and stops at the first one that is missing; files added before it stay
	 * in jarList.
	 */
	private boolean addXtlList(List<File> list){
        for (File xFile: list) {
        	if(xFile.exists()) {
        		jarList.add(xFile);
        	} else { 
        		JOptionPane.showMessageDialog(this, "Xtencil "+xFile+" was not found. Please check it is placed in right xtencil path. ","Information",JOptionPane.INFORMATION_MESSAGE);
        		return false;
        	}
		}
        return true;
	}
	public class ExtensionFilter implements FilenameFilter {
		
		private String extension;

		public ExtensionFilter(String extension) {
			// The dot is prepended, so "class" matches names ending in ".class".
			this.extension = "." + extension;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(extension);
		}
	}
	

	/**
	 * A file matches when its name starts with the class name followed by '.' or '$'. Form.class
	 * and Form$1.class match, but FormX.class does not. A missing folder makes list return null,
	 * which gives false.
	 */
	public boolean getClassFileNames(String path, String xClName){
		String[] classNames = null;
		boolean returnValue = false;
		int xsize = 0;
		File f = new File(path);
		
		classNames = f.list( new ExtensionFilter("class"));
		
		if (classNames != null)
			xsize = classNames.length;
		for (int j = 0; j<xsize;j++){	
			File f1 = new File(f.getPath(),classNames[j]);
			if(f1.isFile()){
				if(f1.getName().startsWith(xClName + '.') || f1.getName().startsWith(xClName + '$')){
					File xf = new File(path,f1.getName());
					jarList.add(xf);
					returnValue = true;
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Returns the absolute path of the chosen folder, or null on cancel or when the selection is
	 * not a directory.
	 */
	protected String getFolderName() {
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		if (fileChooser.showDialog(this,null) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			if (file != null && file.isDirectory()){
				return fileChooser.getSelectedFile().getAbsolutePath();
			}
		}
		return null;
	}
		
	/**
	 * Defaults: the name passed in, folder ../FIMaps, and all three options checked.
	 */
	private JPanel getCreateJarPanel(String jarName){
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout());
		
		panel.add(new JLabel("Jar Name"));
		panel.add(jarNameField, new CC().pushX().growX().wrap());
		jarNameField.setText(jarName);
		
		panel.add(new JLabel("Deployment Folder"));
		panel.add(jarPathField, new CC().pushX().growX());
		jarPathField.setText("../FIMaps");
		panel.add(jarPathFieldBrowseButton, new CC().wrap());
				
		//basic options
		JPanel p2 = new JPanel();
		p2.setLayout(new MigLayout());
		p2.add(jIncludeXtl, new CC().wrap());
		jIncludeXtl.setSelected(true);
		p2.add(jIncludeManifest, new CC().wrap());
			jIncludeManifest.setSelected(true);
		p2.add(jUseCompression);
		jUseCompression.setSelected(true);
		    
		TitledBorder tb = new TitledBorder("Basic Options");
		tb.setTitleColor(Color.red);
		p2.setBorder(tb);
		// The options panel skips the label column, so it lines up under the fields.
		panel.add(p2, new CC().skip().split().span().growY());

		return panel;
	}

	/**
	 * Closing only hides the dialog, so the same instance can be shown again.
	 */
	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			if (object == JCreateJarDialog.this)
				jAboutDialog_windowClosing(event);
		}
	}

	void jAboutDialog_windowClosing(WindowEvent event) {
		jAboutDialog_windowClosing_Interaction1(event);
	}

	void jAboutDialog_windowClosing_Interaction1(WindowEvent event) {
		setVisible(false);
	}

	/**
	 * The two text fields are also registered here, but pressing Enter in them matches no branch
	 * and does nothing.
	 */
	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == save)
				save_actionPerformed(event);
			else if (object == cancel)
				cancel_actionPerformed(event);
			else if (object == jarPathFieldBrowseButton)
				browse_actionPerformed(event);
		}
	}

/**
 * Rebuilt on each Save. The add helpers append to it, so it must exist before they run.
 */
public List<File> jarList = null;

	void save_actionPerformed(ActionEvent event) {
		if(!setCreateJarSpec()){ return; }
		
		jarList = new ArrayList<File>();
		
		boolean b = true;
		// A missing .xtl file is held in b, but the folder check below still runs first.
		if(cjSpec.isIncludeXtl()){
			b = addXtlList(vXtl);
		}
	    
		if(!cjSpec.getDir().exists()){
			JOptionPane.showMessageDialog(JCreateJarDialog.this,"The selected location " + cjSpec.getDir() +" could not be found.", "Alert", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// With b false, addClasses is skipped by short-circuit evaluation and no jar is built.
		if(b && addClasses(vPackage)){
			// A missing info file only shows a message; jar creation carries on.
			if(!addInfoText(vPackage)){}
			// A missing Readme.txt shows an error but does not stop jar creation.
			File f = new File(packageDirFile,"Readme.txt");
			if(!f.exists()){
				String message = "Readme was not found. Ensure that svn exists on your path and check the console for further errors from BuildXtencilTask.";
				JOptionPane.showMessageDialog(this, message, "Error Generating Readme", JOptionPane.ERROR_MESSAGE);
			}else{
				List<File> readmeList = Arrays.asList(new File[]{f});
				addXtlList(readmeList);
			}

			CreateJar cj = new CreateJar();
			try {
				cj.create(jarList, packageDirFile, cjSpec.getJarFile(), cjSpec.isIncludeManifest(), cjSpec.isUseCompression(), false);
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, "The jar " + cjSpec.getJarFile() + " could not be written.\n" + e.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// A copy of the spec is stored on the frame so that the next dialog for this frame is
			// prefilled through setCurrentFrame.
			CreateJarSpec originalSpec = currentFrame.getCreateJarSpec();
			if(originalSpec == null){
				originalSpec = new CreateJarSpec();
			}
			originalSpec.copyFrom(cjSpec);
			currentFrame.setCreateJarSpec(originalSpec);
			
			File targetFile = cjSpec.getJarFile();
			// Checks once a second until the jar file exists; an interrupt returns without hiding
			// the dialog.
			while(!targetFile.exists()){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					System.out.println("get InterruptedException while waiting file");
					return;
				}
			}
			
			//if the targetfile exists and doSign is true
			if(doSign){
				signJar();
			} 
		}
		// Also reached after a failed .xtl or class check, so the dialog closes once the message
		// has been shown.
		setVisible(false);
	}
	
	/**
	 * The panel fills in the signing details and overwrite is turned on. The command runs as a
	 * separate process, and this thread waits for it to exit. A non-zero exit shows the command
	 * with its passwords masked.
	 */
	private void signJar(){
		SignJarCommand signCommand = new SignJarCommand();
		signCommand.setSourceJarFile(this.getCreateJarFile());
		signJarPanel.setSignCommand(signCommand);
		
		signCommand.setOverWrite(true);
		List<String> signCommandLine = signCommand.createSignJarCommand();
		
		if(signCommandLine == null){
			JOptionPane.showMessageDialog(this, "Sign jar command is null!","Alert",JOptionPane.ERROR_MESSAGE);
    		return;
    	}
		
    	Process process;
		try {
			process = Runtime.getRuntime().exec(signCommandLine.toArray(new String[0]));
	        // Starts at 1 so that a null process counts as a failure.
	        int result = 1;
	        if(process != null){
	        	process.waitFor();
	        	result = process.exitValue();
	        }
	        if(result != 0){
	        	JOptionPane.showMessageDialog(this, "Errors in your command.  Check Key store and passwords.\n"+maskCommand(Joiner.on(' ').join(signCommandLine)), "Alert", JOptionPane.ERROR_MESSAGE);
	        }
	        
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "IOException occurs. Fail to sign the jar file!","Alert",JOptionPane.ERROR_MESSAGE);
		}catch(SecurityException e){
	    	JOptionPane.showMessageDialog(this, "SecurityException occurs. Fail to sign the jar file!","Alert",JOptionPane.ERROR_MESSAGE);
	    } catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Exception occurs. Fail to sign the jar file!","Alert",JOptionPane.ERROR_MESSAGE);
		
		}
	}
	
	/**
	 * Replaces the value after "-storepass" and after "-keypass" with asterisks. Adding 11 skips
	 * "-storepass" and its space; adding 8 lands on the space after "-keypass", which the loop
	 * steps over. For example, "-storepass abc -keypass xy" becomes "-storepass *** -keypass **".
	 */
	private String maskCommand(String command){
	    int indexOfStorepass = command.indexOf("-storepass");
	    int indexOfKeypass = command.indexOf("-keypass");
	    indexOfStorepass+=11;
	    indexOfKeypass+=8;
	    boolean needMask = false;
	    boolean maskDone = false;
	    StringBuilder sb = new StringBuilder(command);
	    while(!maskDone){
	    	if(sb.charAt(indexOfStorepass) != ' '){
		    	sb.setCharAt(indexOfStorepass,'*');
		    	needMask = true;
	    	}else if(needMask){
	    		maskDone = true;
	    	}
	    	indexOfStorepass++;
	    }
	    maskDone = false;
	    needMask = false;
	    while(!maskDone){
	    	if(sb.charAt(indexOfKeypass) != ' '){
		    	sb.setCharAt(indexOfKeypass,'*');
		    	needMask = true;
	    	}else if(needMask){
	    		maskDone = true;
	    	}
	    	indexOfKeypass++;
	    }
	    // Masking keeps the length unchanged, so the original index is still right; the line break
	    // puts the password options on a second line.
	    sb.insert(command.indexOf("-storepass"),'\n');
	    return sb.toString();
	}

	void cancel_actionPerformed(ActionEvent event) {
		setVisible(false);
	}

	/* update the cjSpec and return true if set spec is successful */
	private boolean setCreateJarSpec(){
		
		// Jar File Name.
		String jarName = jarNameField.getText().trim();
		// Validates the fields and copies them into cjSpec, creating it on first use. A blank name
		// stops Save.
		if(jarName.equals("")){
			JOptionPane.showMessageDialog(JCreateJarDialog.this,"Please specify a jar name!", "Alert", JOptionPane.ERROR_MESSAGE);
			return false;
		}
				
		//set up the path
		String dirPath = jarPathField.getText().trim();

		if(cjSpec == null){
			cjSpec = new CreateJarSpec();
		}
		
	    cjSpec.setIncludeXtl(jIncludeXtl.isSelected());
		cjSpec.setIncludeManifest(jIncludeManifest.isSelected());
		cjSpec.setUseCompression(jUseCompression.isSelected());
		// Adds ".jar" unless the name already ends with it in any case: "Forms" becomes
		// "Forms.jar", while "a.JAR" is kept.
		jarName = jarName.toLowerCase().endsWith(".jar") ? jarName : jarName + ".jar";
		cjSpec.setName(jarName);
		cjSpec.setDir(new File(dirPath));
		
		File targetJarFile = cjSpec.getJarFile();
		// The overwrite prompt appears only when this property is "true"; otherwise an existing
		// jar is accepted without asking. Answering no clears the name field.
		boolean overwriteFlag = Boolean.parseBoolean(System.getProperty("sps.xd.compile.jarOverwrite"));
		if(targetJarFile.exists() && overwriteFlag){
			int j = JOptionPane.showConfirmDialog(JCreateJarDialog.this,"Jar File already exists. Do you want to overwrite it?","WARNING",JOptionPane.YES_NO_OPTION);
			if(j != JOptionPane.YES_OPTION){
				jarNameField.setText("");
				return false;				
			}
		}

		return true;
	}

	/**
	 * Only jIncludeXtl and signJar are routed; the other checkboxes reach no handler.
	 */
	class SymItem implements ItemListener {
		public void itemStateChanged(ItemEvent event) {
			Object object = event.getSource();

			if (object == jIncludeXtl) {
				jIncludeXtl_itemStateChanged(event);
			} else if(object == signJar){
				signObfuscate_itemStateChanged(event);			
			}
		}
	}

	void jIncludeXtl_itemStateChanged(ItemEvent event) {
	}

	/**
	 * While signJar is checked, Save is disabled and doSign is true; unchecking it turns Save back
	 * on and doSign off.
	 */
	private void signObfuscate_itemStateChanged(ItemEvent event){
	 	Object object = event.getSource();
	 	if(((JCheckBox)object).isSelected()){
	 		save.setEnabled(false);
	 		doSign = (object == signJar);	 			
	 	}else{
	 		save.setEnabled(true);
	 		if(object == signJar){
	 			doSign = false;
	 		}
	 	}		
	}
	
	void browse_actionPerformed(ActionEvent event) {
		String ssFolderName = getFolderName();
		if (ssFolderName != null) {
			jarPathField.setText(ssFolderName);
		}
	}

	/**
	 * cjSpec is set by setCreateJarSpec, so this is meaningful only after a Save has passed
	 * validation.
	 */
	private File getCreateJarFile() {
		return cjSpec.getJarFile();
	}
}

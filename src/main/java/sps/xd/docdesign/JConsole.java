/*
 * Shows everything the program writes to standard output and standard error in a read-only text
 * area. The first console points both streams at the file console/log.txt through one static
 * stream that all instances share. A daemon thread then polls that file and passes each newly
 * written chunk to the Swing event thread, which appends it to the area. A document listener keeps
 * the caret at the end so the view follows new text, and a right-click menu offers Clear and Copy.
 */
package sps.xd.docdesign;

import com.google.common.base.Throwables;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.lang.ref.WeakReference;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class JConsole extends JTextArea {

	/**
	 * Used to rejoin lines read back from the log, so appended text ends lines the platform's way.
	 */
	private static final String LINE_SEP = System.getProperty("line.separator");
	/**
	 * Static, so every JConsole shares it; once it is set, later calls to initPout leave it
	 * unchanged.
	 */
	private static PrintStream pout = null;
    private File consoleTempFile;
    private boolean autoTakeOutput = true;
    
    private JPopupMenu popupMenu = new JPopupMenu();
	private JMenuItem clearMenu = new JMenuItem("Clear", KeyEvent.VK_C);
    private JMenuItem copyMenu = new JMenuItem("Copy", KeyEvent.VK_O);
    
	/**
	 * The stream is redirected before the reader thread starts. If that fails, the area shows the
	 * stack trace instead. The thread is a daemon, so it does not keep the JVM alive.
	 */
	public JConsole(){
        clearMenu.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { clear_actionPerformed(event); } });
        copyMenu.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { copy_actionPerformed(event); } });
        
        popupMenu.add(clearMenu);
        popupMenu.add(copyMenu);
	    setEditable(false);
	    this.addMouseListener(popupMouseAdapter);
	    
        getDocument().addDocumentListener(new Scroller(this));        
	    try {
	    	initPout();
		} catch (IOException e) {
			this.setText(Throwables.getStackTraceAsString(e));
		}
	    // The reader starts at the file's length at this moment, so anything written before now is
	    // not shown.
	    JConsoleRunnable runnable = new JConsoleRunnable(this, getConsoleTempFile());
	    Thread thread = new Thread(runnable);
	    thread.setName("JConsole-" + thread.getName());
	    thread.setDaemon(true);
	    thread.start();
	}
    
    public void autoTakeOutput(boolean b){
    	autoTakeOutput = b;
    }
		
	/**
	 * Retries the redirection first. If it still fails, pout stays null and null is returned.
	 */
	public PrintStream getPrintStream(){
		try {
			initPout();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return pout;
	}

	/**
	 * Empties only the text area; the log file keeps its contents.
	 */
	public void clear(){
		this.clear_actionPerformed(null);
	}

    void clear_actionPerformed(ActionEvent event) {
		setText("");
    }

    void copy_actionPerformed(ActionEvent event) {
    	copy();
    }
    
    /**
     * Polls the log file and forwards the bytes added since the last pass.
     */
    private static class JConsoleRunnable implements Runnable{

    	/**
    	 * Held weakly so this thread does not keep the text area alive; the loop ends once the
    	 * area has been collected.
    	 */
    	private WeakReference<JTextArea> textAreaRef;
    	private File consoleFile;
    	private boolean running = true;
    	private long delayMillis = 200;
    	
    	private JConsoleRunnable(JTextArea ta, File consoleFile){
    		this.textAreaRef = new WeakReference<JTextArea>(ta);
    		this.consoleFile = consoleFile;
    	}
    	
		@Override
		public void run() {
			try{
				running = true;
				long fromPos = consoleFile.length();
				while(running && textAreaRef.get() != null){
					long toPos = consoleFile.length();
					// Reads only when the file has grown. If it shrank (for example from 500 to
					// 120 bytes), nothing is read and reading resumes from 120.
					if(toPos > fromPos){
						RandomAccessFile raf = null;
						try {
							raf = new RandomAccessFile(consoleFile, "r");
							raf.seek(fromPos);
							// Buffer for exactly the new bytes: a file that grew from 100 to 164
							// bytes gives a 64-byte chunk.
							byte[] bytes = new byte[(int)(toPos - fromPos)];
							raf.readFully(bytes);
							// The chunk is split into lines and each line, including an
							// unterminated last one, is rejoined with LINE_SEP.
							BufferedReader reader = new BufferedReader(new StringReader(new String(bytes)));
							StringBuilder stringBuilder = new StringBuilder();
							String line;
							while((line = reader.readLine()) != null){
								stringBuilder.append(line).append(LINE_SEP);
							}
							final JTextArea ta = textAreaRef.get();
							if(ta == null){
								//The text area has been garbage collected
								break;
							}
							final String append = stringBuilder.toString();
							// Swing components must be changed on the event thread, so the append
							// is queued there.
							EventQueue.invokeLater(new Runnable() {
								
								@Override
								public void run() {
									ta.append(append);
								}
							});
						} catch (Throwable t) {
							t.printStackTrace();
						}finally{
							raf.close();
						}
					}
					// Advances even when the read failed, so a failed chunk is skipped and not
					// retried.
					fromPos = toPos;
					try {
						Thread.sleep(delayMillis);
					} catch (InterruptedException ie) {
						//ignore
					}
				}
			}catch(Throwable t){
				t.printStackTrace();
			}
		}

		public boolean isRunning(){
			return running;
		}
		
		public void setRunning(boolean running){
			this.running = running;
		}
		
		/**
		 * @return the delay in millis between reads
		 */
		public long getDelayMillis() {
			return delayMillis;
		}

		/**
		 * @param delayMillis the delay in millis between reads
		 */
		public void setDelayMillis(long delayMillis) {
			this.delayMillis = delayMillis;
		}
    }
    
    /**
     * Resolves the file against the working directory; the result of mkdir is not checked.
     */
    public static File getConsoleLogFile(){
    	File dir = new File("console");
    	if(!dir.exists()){
    		dir.mkdir();
    	}
    	return new File(dir, "log.txt");
    }
    
    private File getConsoleTempFile(){
    	if(consoleTempFile == null){
        	consoleTempFile = getConsoleLogFile();
    	}
    	return consoleTempFile;
    }
    
    /**
     * On first use, opens the log without append mode, which truncates it. Both System.out and
     * System.err then write into it, so any output in the JVM reaches the console through the
     * file.
     */
    private static void initPout() throws IOException{
    	if(pout == null){
        	FileOutputStream fos = new FileOutputStream(getConsoleLogFile());
        	pout = new PrintStream(fos);
	    	System.setOut(pout);
	    	System.setErr(pout);
    	}
    }
    
	/**
	 * Scrolls the view after each insertion by moving the caret to the end of the document.
	 */
	private static class Scroller implements DocumentListener{
		JTextComponent tc;
		public Scroller(JTextComponent tc){
			this.tc = tc;
		}
		@Override
		public void insertUpdate(DocumentEvent e) {
			tc.setCaretPosition(tc.getDocument().getLength());			
		}
		@Override
		public void removeUpdate(DocumentEvent e) {
			//do nothing
		}
		@Override
		public void changedUpdate(DocumentEvent e) {
			//do nothing
		}
	}
	
    /**
     * Both press and release are checked because platforms report the popup trigger on different
     * ones of these events.
     */
    private MouseAdapter popupMouseAdapter = new MouseAdapter() {
    	@Override
		public void mouseReleased(MouseEvent e) {
    		if (e.isPopupTrigger()) {
    			handlePopup(e);
    		}
    	}
    	
    	@Override
		public void mousePressed(MouseEvent e) {
    		if (e.isPopupTrigger()) {
    			handlePopup(e);
    		}
    	}

    	private void handlePopup(MouseEvent e) {
    		if(e.getSource() instanceof JTextComponent){
        		popupMenu.show(e.getComponent(), e.getX(), e.getY());
    		}
    	}
    };
}

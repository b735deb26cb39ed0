package sps.xd.docdesign;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import sps.doc.entity.Entity;
import sps.doc.util.PropertyFilter;
import sps.editdoc.editor.TabPanel;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.factory.ValidationEvent;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.editdoc.jdoc.JVisitor;
import sps.editdoc.jdoc.ValidationListener;
import sps.xd.docdesign.build.dtd.XtencilDTDHelper;
import sps.xd.docdesign.build.dtd.XtencilDTDPropertyFilter;

/** Visually displays and edits the attributes of JEntity objects.
 * A separate Editor Norm (JDocDesigner) is used for each type of JEntity
 * object; all JEntity objects of the same type are viewed or edited with the
 * same Editor Norm.
 * 
 * The norms are shown as cards of a CardLayout. When an entity is edited its
 * property values are transferred into the matching norm, and when editing
 * ends the norm values are transferred back into the entity.
 * 
 * If the user changes a screen value it is propagated to the JEntity, and
 * the corresponding change events are fired through the EntityChangeModel.
 * 
 * @see JEntity
 * @see XtencilFrame
 */
public class NormJDocPropertiesEditor implements JDocEditor, PropertyFilter {
	protected static final String LINK_TAB_TITLE = "Link Condition";

	protected JConditionDisplayer condPanel = null;

	// Frame passed along with the fired property change events.
	protected XtencilFrame xtencil = null;

	// Flag specifying whether changes are enabled
	protected boolean enabled = true;

	// Whether the edit target is a link target.
	protected boolean isTarget;
	
	/** Used for displaying the correct norm */
	private JPanel propertyPanel = null;
	
	/** Card layout is used (controlled) for story book type panel switching  */
	private CardLayout propertyPanelLayout = null;
	
	/** Fires entity change events when ValidationEvents in the norms report
	 *  a property change.
	 */
	private EntityChangeModel entityChangeModel = new EntityChangeModelImpl();
	
	/** The Entity that is currently being edited */
	private JEntity editEntity = null;
	
	/** This mouse Listener will be passed to the property components */
	private MouseListener ml = null;
	
	/** This focus Listener will be passed to the property components */
	private FocusListener fl = null;

	/** Lets us know if we can edit first of all */
	private boolean readOnly = false;
	
	/** This is now the name used fro the self contained Empty panel with no norm on it */
	private static final String EMPTY = "Empty";
	
	/** A DTD Helper Class which is used to prepare and create all of the norms via JDocDesigner */
	private XtencilDTDHelper dtdHelper = new XtencilDTDHelper();
	
	private static Logger logger = Logger.getLogger(NormJDocPropertiesEditor.class.getName());
	
	/** Filter elements from the DTD that we want to use in our editor */
	protected XtencilDTDPropertyFilter dtdPropertyFilter = new XtencilDTDPropertyFilter();
	
	/** Sets whether the edited entity is treated as a link target. <p>
	 * This can be set even if the edit entity does not have target attributes.
	 * @param isTarget
	 * @see #beginEdit(JEntity)
	 */
	public void setTarget (boolean isTarget) {
		this.isTarget = isTarget;
	}

	/**
	 * Create a Xnet Editor for XtencilFrame. <br>
	 * <Br>
	 * Note: Call emptyEdit before discarding to let displayers know that their
	 * source of data should be disconnected
	 * 
	 */
	public NormJDocPropertiesEditor(XtencilFrame xtencil) {
		this.xtencil = xtencil;
		TabPanel.setAutoResize(true);
	}

	public void setEnabled(boolean tf) {
		this.enabled = tf;
	}

	/**
	 * Handles creation of the property editor and/or returns the property
	 * editor component.
	 * 
	 * @return a JComponent of a property editor
	 */
	public JComponent getEditor() {
		// getEditor must be called before beginEdit, because attaching a norm adds its card to
		// propertyPanel, which this call creates.
		if (propertyPanel == null)
			createPropertiesEditor();
		return propertyPanel;
	}

	/** Called to get an entity to display in the (existing) property editor.
	 * Stores the entity, picks the matching norm, fills it with the entity's
	 * property values and shows it.
	 * 
	 * @param entity JEntity to edit (display the properties of).
	 */
	public void beginEdit(JEntity entity) {

		editEntity = entity;
		if (entity != null) {
			// Label and java name are copied into their DGEProperties before the norm is filled.
			// Null values are left as they are.
			if (entity.getLabel() != null) DGEProperties.label.set(entity, entity.getLabel());
			if (entity.getJavaName() != null) DGEProperties.javaName.set(entity, entity.getJavaName());
		}
		
		
		// -- pick the norm
		JDocDesigner jdocDsgnr = dtdHelper.getJDocDesigner(entity);
		// The displayer, the Format tab and its listener are set up only the first time a norm is
		// shown. Later edits of the same entity type reuse them, so the tab is never added twice.
		if (!jdocDsgnr.hasDisplayer()) {
			attachDisplayer(jdocDsgnr);
			jdocDsgnr.setEnabled(enabled);
			
			// Set up tabPanel (not TabbedPropertiesPanel) for a TabbedJDocDesign
			if (jdocDsgnr.edisp instanceof TabPanel) {
				TabPanel edisp = (TabPanel) jdocDsgnr.edisp;

				edisp.setBorderSize(12);
				edisp.setLayout(null);
				
				jdocDsgnr.formatPanel = new JFormatDisplayer();
				edisp.getJTabbedPane().add("Format", jdocDsgnr.formatPanel);
				edisp.getJTabbedPane().setBounds(12, 12, 320, 460);
				// Add format activation listener
				edisp.getJTabbedPane().addChangeListener (new ChangeListener() {
					public void stateChanged (ChangeEvent e) {
						JTabbedPane pane = (JTabbedPane) e.getSource();
						
						// The title must match the one used when the Format tab was added above;
						// selecting any other tab does not activate the format panel.
						if (pane.getTitleAt(pane.getSelectedIndex()).equals("Format")) {
							jdocDsgnr.formatPanel.ActivateFormat();
						}
					}
				});
			}
		}

		// -- handle special condition panel
		if (isTarget && entity instanceof JGroup){
			String maxOccurs = (String) entity.getProperty(DGEProperties.maxRepetitions.key);
			String src = (String) entity.getProperty(DGEProperties.source.key);
			
			// Has Link
			boolean hasLink = src != null && src.trim().length() > 0;

			// Recursive
			boolean isMultiple = false;
			// Only a maximum above 1 counts as repeating. A missing or blank value leaves
			// isMultiple false.
			if (maxOccurs != null && maxOccurs.trim().length() > 0) {
				try {
					if (((new Integer((String) entity.getProperty(DGEProperties.maxRepetitions.key))).intValue() > 1)) isMultiple = true;
				} catch (NumberFormatException nfe) {
					// "unbounded" and "*" repeat; any other non-numeric value leaves isMultiple false.
					isMultiple = maxOccurs.trim().equalsIgnoreCase("unbounded") || maxOccurs.trim().equals("*");
				}
			}
			
			// Has Condition Rules
			boolean hasRules = isMultiple && hasLink;
						
			// This assumes the group norm's displayer is a TabPanel; any other displayer makes
			// this cast throw ClassCastException.
			JTabbedPane jTabbedPane = ((TabPanel) jdocDsgnr.edisp).getJTabbedPane();
			if (hasRules) {
				// -- Show tab panel
				if (!isConditionPanelVisible()) {
					// One condition panel is created lazily and reused for every target group. It
					// is added to the tab pane only when not already there, and removed when the
					// entity has no rules.
					if (condPanel == null) {
						condPanel = new JConditionDisplayer();
						condPanel.cond.getDocument().addDocumentListener(new FormatFormSaveListener());
					}
					jTabbedPane.add("Link Condition", condPanel);
				}
				// loading the condition is not a user edit: the save listener ignores it
				jdocDsgnr.formatPanel.propsUpdating = true;
				condPanel.setCondition(entity);
				jdocDsgnr.formatPanel.propsUpdating = false;
			} else {
				// -- Remove tab panel
				if (isConditionPanelVisible()) {
					jTabbedPane.remove(condPanel);
				}
			}
		}
		
		// formatPanel must be non-null for every norm reaching this point. The panel is rebound to
		// the new entity and gets fresh listeners on each edit.
		jdocDsgnr.formatPanel.SetEntity(editEntity);
		
		// Hook the format panel up to the mouse listener and the save flag
		JFormatDisplayer.setListeners (jdocDsgnr.formatPanel, ml);
		jdocDsgnr.formatPanel.setSaveListener(new FormatFormSaveListener());
		jdocDsgnr.formatPanel.setEnabled(enabled);


		// -- start a new Norm and fill it from the entity
		jdocDsgnr.clear();
		jdocDsgnr.restartNorm();
		transfer(entity, jdocDsgnr, true);		
		jdocDsgnr.doDocCreated();
		jdocDsgnr.refresh();

		// -- show selected norm
		showNorm(jdocDsgnr);			
	}
	
	public class FormatFormSaveListener implements DocumentListener, ItemListener, ActionListener  {
		//Give the update listener to the format fields
		public void insertUpdate(DocumentEvent e) {
			handle();
		}
	
		public void removeUpdate(DocumentEvent e) {
			handle();
		}
	
		public void changedUpdate(DocumentEvent e) {
			handle();
		}
	
		public void itemStateChanged(ItemEvent ie) {
			handle();
		}
		
		public void actionPerformed(ActionEvent ae) {
			handle();
		}
			
		private void	handle() {
				
			//The checking for propsUpdating prevents an NPE from happening
			//at the add sub item time.  
			if ((!dtdHelper.getJDocDesigner(editEntity).formatPanel.propsUpdating) &&(xtencil != null) && (xtencil.getMdiFrame() != null)
				&& (xtencil.getMdiFrame().getActiveFrame() != null)) {
				xtencil.getMdiFrame().getActiveFrame().setSaveFlag(true);
			}
		}
	}

	/** Writes the norm values back into the edited entity and forgets the
	 * entity. */
	public void endEdit() {
		// Values are written back before editEntity is cleared; after this,
		// updateJEntityProperties does nothing until the next beginEdit.
		updateJEntityProperties();
		editEntity = null;		
	}
	
	public void updateJEntityProperties(){
		if(editEntity != null){
			JDocDesigner jDocDesigner = dtdHelper.getJDocDesigner(editEntity);
			// Format values are saved and the norm finalized before the transfer, so the entity
			// receives the final values. The link condition is read back only while its tab is
			// present.
			if (jDocDesigner.formatPanel != null)
				jDocDesigner.formatPanel.SaveFormat();
			jDocDesigner.finalizeNorm();
			transfer(editEntity, jDocDesigner,false);
			if (isTarget && isConditionPanelVisible()) {
				condPanel.getCondition(editEntity);
			}
		}
	}
	
	protected boolean isConditionPanelVisible() {
		if (condPanel == null) {
			return false;
		}
	
		JDocDesigner designer = dtdHelper.getJDocDesigner(editEntity);
		JTabbedPane pane = ((TabPanel) designer.edisp).getJTabbedPane();
		return pane.indexOfComponent(condPanel) >= 0;
	}

	/** Ends the current edit and shows the empty panel. Should be called on
	 * every property editor that is getting dismissed.
	 */
	public void emptyEdit() {
		// Pending norm values are written to the entity before the empty card hides the norm.
		endEdit();
		showNorm(null);
	}

	/** Retrieve the entity that is currently selected by beginEdit.
	 * @return the jentity that is being edited.
	 */
	public final JEntity getEditEntity() {
		return editEntity;
	}

	/** Returns the model used to listen on entity change events.
	 * @see EntityChangeModel#addEntityChangeListener(EntityChangeListener)
	 * @return EntityChangeModel
	 */
	public EntityChangeModel getEntityChangeModel(){
		return entityChangeModel;
	}
	
	public void setInitialFocus(XtencilFrame.EntityType type){
		JDocDesigner dsgnr = null;
		
		if(type== XtencilFrame.EntityType.GROUP)
			dsgnr = dtdHelper.getGroupDef();
		else 
			dsgnr = dtdHelper.getFieldDef();
		
		dsgnr.setInitialFocus();
	}
	
	public void removeValidationListener(ValidationListener l){
		for(JDocDesigner dsgnr: dtdHelper.getJDocDesigners())
			dsgnr.jdoc.removeValidationListener(l);
	}
	
	/** Add support to listen on focus events that get fired by the property editor. */
	public void registerFocusListener(FocusListener l){
		this.fl = l;
	}
	
	/** Add support to listen on mouse events that get fired by the property editor. */
	public void registerMouseListener(MouseListener l){
		this.ml = l;
	}
	
	private void attachDisplayer(JDocDesigner designer){
		// The card is keyed by designer.className, and showNorm selects it by the same name. The
		// scroll pane, not edisp, is the card.
		designer.attachDisplayer(propertyPanel); //set its reference to its container
		JScrollPane pane = new JScrollPane(designer.edisp);
		propertyPanel.add(designer.className, pane);
		designer.edisp.setName(designer.className);
		designer.setListeners(fl, ml);
		pane.getVerticalScrollBar().setUnitIncrement(30);
	}
	
	/** Show the proper Editor
	 * @param designer - the norm to show, or null for the empty panel.
	 */
	private void showNorm(JDocDesigner designer){
		if(designer != null)
			propertyPanelLayout.show(propertyPanel, designer.className);
		else 
			propertyPanelLayout.show(propertyPanel, EMPTY);
	}
	
	/** Transfers property values between the JEntity and the norm by traversing
	 * the elements of the norm's JDoc. Each element is matched to the entity
	 * property of the same java name.
	 * @param entity - the entity whose properties are transferred
	 * @param designer - the norm
	 * @param entityToNorm  true if transferring from jentity to norm, false if other way around
	 */
	void transfer(final JEntity entity, JDocDesigner designer, final boolean entityToNorm){
		
		logger.fine("transfer(" + entity + ", " + designer + ", " + entityToNorm + ")" );
		
		JDocDesigner jdoc = designer;
		
		//create a visitor
		JVisitor visitor = new JVisitor() {
			public boolean visit(JElement element) {
				String javaName = element.getJavaName();
				String value = null;
				
				if (entityToNorm) {
					value = (String) entity.getProperty(javaName);
					
					// Make sure value initialized
					if ((value == null) || value.length() == 0) {
						value = DGEProperties.defaultValue.get(element);
					}
					
					try {
						element.setString(value);
					} 
					catch (Exception e) {
						String errorMsg = "\nIn the attribute value of "+element.getJavaName()+".\n"+e.getLocalizedMessage();
						JOptionPane.showMessageDialog(propertyPanel, errorMsg,"Error",JOptionPane.WARNING_MESSAGE);
					}
				} 
				else {
					
					value = element.getString();
					Object obj = element.getData();
					// Non-Boolean data takes precedence over the element's string; Boolean
					// elements keep the getString text.
					if (obj != null && (!(obj instanceof Boolean))) {
						value = obj.toString();
					}
									
					// Values are trimmed before storing. A null value is stored as null.
					if (value != null) value = value.trim();
					
					entity.setProperty(javaName, value);	
					
				}
				
				// Returning true makes the traversal visit every element.
				return true;// continue
			}
		};
	
		//call the (depth-first) traverse
		jdoc.jdoc.traverse(visitor);	
	}
	
	// Create property editor
	private void createPropertiesEditor(){
		propertyPanel = new ResizingJPanel(propertyPanelLayout = new CardLayout());
		propertyPanel.setPreferredSize(new Dimension(300,400));
		propertyPanel.setSize(new Dimension(300, 400));
		propertyPanel.setMinimumSize(new Dimension(0, 0));
		// The empty card is added first, so CardLayout shows it until a norm is chosen.
		propertyPanel.add(EMPTY, new JPanel());
		
		for(JDocDesigner dsgnr: dtdHelper.getJDocDesigners()){
			dsgnr.create();
			// Change firers are added only when the panel is first created, so setReadOnly has
			// effect only if called before the first getEditor.
			if(!readOnly)addEntityChangeFirers(dsgnr);
		}
		
	}
	
	public Vector<String> getPropertyKeys (Entity obj) {
		return dtdPropertyFilter.getPropertyKeys(obj);
	}
	
	/*--------Validation Support for Element Changes in the different norms:------*/
	
	/** Public method to register a ValidationListener on each of the JDocs for the
	 * different types of Editors (norms)...
	 * @param l - new ValidationListener to be registered
	 * @see JElement
	 * @see ValidationListener
	 */
	public void addValidationListener(ValidationListener l){
		for(JDocDesigner dsgnr: dtdHelper.getJDocDesigners())
			dsgnr.jdoc.addValidationListener(l);
	}
	
	/** If our NormJDocPropertiesEditor is to be READ ONLY, we need to tell the class so the properties
	 * editor is not editable
	 * @param bool true if readOnly
	 */
	public void setReadOnly(boolean bool){
		readOnly = bool;
	}
	
	/**	
	 * Support for Element Changes in the different norms. <br>
	 * Updates the JEntity when the property is changed and fires the
	 * change events that belong to the changed property.
	 * 
	 */
	private void addEntityChangeFirers(final JDocDesigner jdocDsgnr){
	
		jdocDsgnr.jdoc.addValidationListener(new ValidationListener(){
		
			public void validationPerformed(EventObject e) {
		
				int state = -1;
				if(e instanceof ValidationEvent)
					state = ((ValidationEvent)e).getState();
				
				JEntity ent = (JEntity)e.getSource();
				if(ent instanceof JElement){
					
					JElement el = (JElement)ent;
					String javaName = el.getJavaName();
					String property = el.getLabel();
				
					//inform the model of each property change
					entityChangeModel.firePropertyChanged(xtencil, editEntity, javaName, property,
							editEntity != null ? editEntity.getProperty(javaName) : null, el.getString());
					
					if(javaName.equals(DGEProperties.label.key)) {
						if(editEntity != null){ // Both Fields and Groups use this field
							DGEProperties.label.set(editEntity, el.getString());
							editEntity.setLabel(el.getString());
							// Label and link change events fire only for ENTITY_EDITED. Other states,
							// and events that are not ValidationEvents (state -1), just update the
							// label.
							if(state == ValidationEvent.ENTITY_EDITED) {
								entityChangeModel.fireLabelChanged(editEntity);							
								entityChangeModel.fireLinkChanged(editEntity);
							}
						}
					} 
					else if(javaName.equals(DGEProperties.javaName.key)) {
						// Java name changes are not applied while the norm is constructing its
						// frame.
						if(editEntity != null  && (!jdocDsgnr.isConstructingFrame())){ 
							DGEProperties.javaName.set(editEntity, el.getString());
							editEntity.setJavaName(el.getString());
							entityChangeModel.fireJavaNameChanged(editEntity);	
							entityChangeModel.fireLinkChanged(editEntity);
						}
					} 
					else if (javaName.equals(DGEProperties.hide.key)){
						if(editEntity != null) {
							entityChangeModel.fireHideChanged(editEntity);
						}
					} 
					else if(javaName.equals(DGEProperties.exclude.key)) {
						if(editEntity != null){
							entityChangeModel.fireHideChanged(editEntity);
						}
					}
					else if(javaName.equals(DGEProperties.source.key) || javaName.equals(DGEProperties.target.key)){
						if(editEntity != null){
							if(javaName.equals(DGEProperties.source.key))
								DGEProperties.source.set(editEntity, el.getString());
							else
								DGEProperties.target.set(editEntity, el.getString());
							editEntity.setProperty(javaName, el.getString());
							entityChangeModel.fireLinkChanged(editEntity);
						}
					}
					
					// After any element change, every norm value is written back to the edited
					// entity, not only the changed one.
					updateJEntityProperties();
				}
			}
		});
	}
	
	/** Local Class to create a ResizingJPanel used as the main properties Panel
	 * to enable resizing based on parent's size
	 * @see CardLayout
	 */
	class ResizingJPanel extends JPanel{
		
		public ResizingJPanel(){
			super();
		}
		
		public ResizingJPanel(LayoutManager layout){
			super(layout);
		}
		
		/** Sets the preferred size to the parent's size before painting, so
		 * the panel follows the size of its parent.
		 */
		@Override
		protected void paintComponent(Graphics g){
			// The preferred size follows the parent on each paint, so the next layout pass sizes
			// the cards to the parent.
			if(this.getParent() != null)
				setPreferredSize(getParent().getSize());
			super.paintComponent(g);
		}
	}
}

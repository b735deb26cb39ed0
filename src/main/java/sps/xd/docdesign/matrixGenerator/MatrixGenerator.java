/*
 * Turns a JDocument tree into an Excel workbook that describes its layout. A "Format" sheet holds,
 * in order, a metadata block, an indented hierarchy of groups, and one table of field definitions
 * per group. Extra sheets hold long qualifier lists. generateMatrix drives the flow: each section
 * walks the entity tree recursively and appends rows through the shared rowNumber counter, so the
 * sections must run in the order it calls them. Field rows come from getPropertyArray, which sends
 * each entry of properties through a handle* formatter, and several of those parse the entity's
 * fieldDescription text into a key-to-description map.
 */
package sps.xd.docdesign.matrixGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFBorderFormatting;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFConditionalFormattingRule;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFFontFormatting;
import org.apache.poi.xssf.usermodel.XSSFPatternFormatting;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSheetConditionalFormatting;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import sps.doc.entity.EntityList;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.testDataGenerator.AttributedXMLDocument;
import sps.xd.docdesign.testDataGenerator.DocumentType;
import sps.xd.docdesign.testDataGenerator.TestDataGenerator;
import sps.xd.docutils.Link;
import sps.xd.docutils.LinkGuests;

/**
 * The workbook, the styles and the row counter are instance state that generateMatrix keeps adding
 * to while it writes the sheets.
 */
public class MatrixGenerator {

	/**
	* Some of the utilized attributes for each entity.
	*/
    private static final String[] properties = {
        "name", 
        "dataType", 
        "mandatory", 
        "segmentTag",
        "referenceNum", 
        "used", 
        "startPos", 
        "minLength", 
        "choices", 
        "Design Notes", 
        "helpText", 
        "T&C",
        "source",
        "lookup"
    };
	/**
	* The document to be extracted into a data matrix.
	*/
	private final JDocument jdoc;
	/**
	 * Set from the document in the constructor; getDocumentMetadata and isPrintableGroup branch on
	 * whether it is an AttributedXMLDocument.
	 */
	private final DocumentType documentType;
	private XSSFWorkbook workbook;
  /**
   * Next free row on the Format sheet; every section reads it and post-increments it, so the
   * sections' rows stack without overlap.
   */
  private int rowNumber;
  /**
   * False while metadata and hierarchy rows are written and true from the group definitions title
   * on; createCell uses it for column 4, which holds HelpText in the hierarchy but EDI Seg/Element
   * in field rows.
   */
  private boolean inGroupDefinitions;
    private final XSSFCellStyle defaultCellStyle;
    private final XSSFCellStyle wrapCellStyle;
    private final XSSFCellStyle centeredCellStyle;
    private final XSSFCellStyle headerStyle;
    private final XSSFCellStyle titleStyle;
	/**
	 * Set by generateMatrix and used only at the end by setColumnProperties; indices follow the
	 * field-row columns.
	 */
	private int[] columnsToHide;
	
	/**
	* Constructor which initializes document to convert to data matrix
	* @param jdoc - document model of the file to convert
	*/
	public MatrixGenerator( JDocument jdoc ){
		this.jdoc = jdoc;
		this.rowNumber = 0;
		this.inGroupDefinitions = false;
        // Styles and fonts belong to a workbook, so they are made here on the same workbook that
        // later receives every sheet, and each one is shared by all cells that use it.
        this.workbook = new XSSFWorkbook();

        // Create basic style for cells.
        defaultCellStyle = this.workbook.createCellStyle();
        defaultCellStyle.setVerticalAlignment( XSSFCellStyle.ALIGN_GENERAL );
        
        wrapCellStyle = this.workbook.createCellStyle();
        wrapCellStyle.setVerticalAlignment( XSSFCellStyle.ALIGN_GENERAL );
        wrapCellStyle.setWrapText(true);
        
        centeredCellStyle = this.workbook.createCellStyle();
        centeredCellStyle.setVerticalAlignment( XSSFCellStyle.ALIGN_GENERAL );
        centeredCellStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
        centeredCellStyle.setWrapText(true);
        // Format "@" is Excel's text format, so centered values show as entered rather than being
        // reinterpreted as numbers.
        XSSFDataFormat fmt = this.workbook.createDataFormat();
        centeredCellStyle.setDataFormat(fmt.getFormat("@"));
        
        headerStyle = this.workbook.createCellStyle();
        XSSFFont font = this.workbook.createFont();
        font.setBold(true);
        headerStyle.setFont(font);
        headerStyle.setAlignment( XSSFCellStyle.ALIGN_CENTER );
        headerStyle.setBorderTop(CellStyle.BORDER_THICK);
        headerStyle.setBorderBottom(CellStyle.BORDER_THICK);
        headerStyle.setBorderRight(CellStyle.BORDER_THIN);
        
        font = this.workbook.createFont();
        font.setBold(true);
        font.setColor( IndexedColors.BLUE.getIndex());
        font.setFontHeight(12);
        titleStyle = this.workbook.createCellStyle();
        titleStyle.setFont(font);
        
		// Derived last, from the same document the sections later read.
		this.documentType = DocumentType.newInstance(this.jdoc);
	}
	
	/**
	* Public method for creating the data matrix and writing it to the specified file.
	* @param fileName the resulting Excel file to be written
	* @param columnsToHide an array of columns to hide in the output matrix. (No.=0, Name=1, DataType=2, etc.) 
	*/
	public void generateMatrix( String fileName, int[] columnsToHide ){
		// Stored rather than applied now because hiding happens after all rows exist.
		this.columnsToHide = columnsToHide;
		XSSFSheet sheet =  workbook.createSheet( "Format" );
		setConditionalFormatting( sheet );
		// Each section appends below the previous one through rowNumber; the metadata step also
		// resets and reloads the static date, time and delimiter values it prints.
		getDocumentMetadata( jdoc, sheet );
		getStructure( jdoc, sheet );
    getJDocumentModel( jdoc, sheet );
		// Widths are set last because they scan every written row to find the widest one.
		setColumnProperties( sheet );
		 // Only the file write is inside this try; an exception while building the sheets reaches
		 // the caller, while a write failure is printed and swallowed.
		 try{
			 FileOutputStream out = new FileOutputStream( new File( fileName ) );
			 try{
				 workbook.write( out );
				 out.flush(); 
			 }finally{
				 out.close();
			 }
			 System.out.println( "Successfully generated matrix: " + fileName );
		 }catch( Exception e ){
			  System.out.println( "Error when generating matrix:" );
			  e.printStackTrace();
		 }
	}	
	
  /** Method that writes the document's metadata e.g. delimiter, & dates* */
  private void getDocumentMetadata( JEntity currentEntity, XSSFSheet sheet ){
		// Must run first: it clears and reloads the format and delimiter values that the rows
		// below read.
		this.setDocumentProperties();
		this.createRow( sheet, this.rowNumber++, new String[]{ "Document Metadata - " + TestDataGenerator.getName( currentEntity ) }, this.titleStyle );
		if( documentType instanceof AttributedXMLDocument ){
			this.createRow( sheet, this.rowNumber++, new String[]{ "", "XtencilType", "Attributed XML" }, this.headerStyle );
		}else{ 
			this.createRow( sheet, this.rowNumber++, new String[]{ "", "XtencilType", currentEntity.getPropertyString( "xtencilType" ) }, this.headerStyle );
		}
		// The delimiter row appears only when a delimiter is set, whereas the date and time rows
		// always appear, with N/A as fallback.
		if( TestDataGenerator.getDelimiter() != null ){
			this.createRow( sheet, this.rowNumber++, new String[]{ "", "Delimiter", TestDataGenerator.getDelimiter() }, this.headerStyle );	
		}
		this.createRow( sheet, this.rowNumber++, new String[]{ "", "Date Format", TestDataGenerator.getDateFormat() == null ? "N/A" : TestDataGenerator.getDateFormat() }, this.headerStyle );
		this.createRow( sheet, this.rowNumber++, new String[]{ "", "Time Format", TestDataGenerator.getTimeFormat() == null ? "N/A" : TestDataGenerator.getTimeFormat() }, this.headerStyle );
		this.createBlankRow( sheet );
  }
  
  /** Method that begins recursive execution of storing the document's general structure */
  private void getStructure( JEntity currentEntity, XSSFSheet sheet ){
		// The root writes the section title and the column header with its own name, which
		// formatNameDepth leaves without asterisks because the root has no parent.
		if( currentEntity instanceof JDocument ){
			this.createRow( sheet, this.rowNumber++, new String[]{ "Hierarchical Structure - generated from " + TestDataGenerator.getName( currentEntity ) }, this.titleStyle );
			this.createRow( sheet, this.rowNumber++, new String[]{ "", this.formatNameDepth( currentEntity, TestDataGenerator.getName( currentEntity ) ), "Min", "Max", "HelpText" }, this.headerStyle );
		}else if( this.isPrintableGroup( currentEntity ) ){
			// A printable group gets one row: its depth-indented name, min, max and helpText.
			// Fields and repetitions write nothing here, but their children are still visited.
			this.createRow( currentEntity, sheet, this.rowNumber++, new String[]{ "", this.formatNameDepth( currentEntity, TestDataGenerator.getName( currentEntity ) ), currentEntity.getPropertyString( "min" ), currentEntity.getPropertyString( "max" ), currentEntity.getPropertyString( "helpText" )} );
		}
		// Pre-order, depth-first, so each group row appears before its subgroups.
		for( int i=0; i < currentEntity.getChildrenCount(); i++ ){
			getStructure( currentEntity.getJChild( i ), sheet );
		}
  }
  
  /** Method that adds asterisks to represent each traversal parent node  in structure rows* */
  private String formatNameDepth( JEntity currentEntity, String nameSoFar ){
		// Adds one asterisk per non-repetition entity on the path up to, but not including, the
		// root; for root > Header > HeaderRep > Items, Items becomes "**Items" because HeaderRep,
		// a repetition, adds none.
		if( currentEntity.getJParent() == null ){
			return nameSoFar;
		}else{ 
			if( TestDataGenerator.isRepetition( currentEntity ) ){
				return this.formatNameDepth( currentEntity.getJParent(), nameSoFar );
			}else{
				return this.formatNameDepth( currentEntity.getJParent(), "*" + nameSoFar );
			} 
		}
  }
  
  /** Method that begins the process of storing each group's nodes in the document */
  private void getJDocumentModel( JEntity currentEntity, XSSFSheet sheet ){
		// At the root, writes a spacer and the section title and switches inGroupDefinitions on
		// before any field rows.
		if( currentEntity instanceof JDocument ){
			this.createBlankRow( sheet );
      this.inGroupDefinitions = true;
			this.createRow( sheet, this.rowNumber++, new String[] {"Group/Field Definitions"}, this.titleStyle );
		}else if( TestDataGenerator.isRepetition( currentEntity ) && hasElementChildren( currentEntity ) ){
			this.createGroup( sheet, currentEntity.getJParent() );
		}else if( !TestDataGenerator.isRepetition( currentEntity ) && currentEntity instanceof sps.doc.entity.EntityList && hasElementChildren( currentEntity ) ){
			this.createGroup( sheet, currentEntity );
		}
		// Recursion continues below every entity, so nested groups get their own tables after the
		// table that points to them.
		for( int i=0; i < currentEntity.getChildrenCount(); i++ ){
			getJDocumentModel( currentEntity.getJChild( i ), sheet );
		}
  }
  
  /**
   * Writes a data row whose cell styles depend on the column and, for column 9, on the entity's
   * choices and field description.
   */
  private void createRow( JEntity currentEntity, XSSFSheet sheet, int rowNumber, String[] values ){
		XSSFRow row = sheet.createRow( rowNumber ); 
	 		for( int j=0; j < values.length; j++ ){
	  		this.createCell( currentEntity, row, j, values[j] );
	 		}
   } 
  
  /** Method that creates individual group/element entries */
  private void createCell( JEntity currentEntity, XSSFRow row, int cellnum, String cellText ){
		XSSFCell cell = row.createCell( cellnum );
		// Column 9 is Choices. With more than 15 lines, or a "sheet" entry in the field
		// description, the list moves to a qualifier sheet and the cell points to it; 20 lines and
		// no "sheet" entry give a tab named after the field, or "UOM" if the name contains UOM.
		if( cellnum == 9 && ( ( cellText != null && cellText.split("\n") != null && cellText.split("\n").length > 15 ) || this.getFieldDescriptionMap( currentEntity ).containsKey("sheet") ) ){
			String sheetTitle = getSheetName( currentEntity );
			createQualifierSheet( currentEntity, sheetTitle, cellText.split("\n") );
			cell.setCellStyle( this.wrapCellStyle );
			cell.setCellValue( "See " + sheetTitle + " tab for full qualifier listing" );
		}else{	
			// Choices, Field Definition, Source/Target and Lookup can span several lines, so they
			// wrap.
			if( Arrays.asList( 9, 11, 13, 14 ).contains(cell.getColumnIndex() ) ){
				cell.setCellStyle( this.wrapCellStyle );
			}else if( cell.getColumnIndex() == 0 && cellText.length() < 4 ){
			cell.setCellStyle( this.centeredCellStyle );
			}else if( cell.getColumnIndex() == 4 && !this.inGroupDefinitions ){
				cell.setCellStyle( this.defaultCellStyle );
			}else if( Arrays.asList( 2, 3, 4, 5, 6, 7, 8, 12 ).contains(cell.getColumnIndex() ) ){
				cell.setCellStyle( this.centeredCellStyle );
			}else{
				cell.setCellStyle( this.defaultCellStyle );
			}
			cell.setCellValue(cellText);
		}
  }
  
  /** Method that adds individual cells to headers/footers */
  private void createRow( XSSFSheet sheet, int rowNumber, String[] values, CellStyle style ){
   XSSFRow row = sheet.createRow( rowNumber ); 
		for( int j=0; j < values.length; j++ ){
 	 		this.createCell( row, j, values[j], style );
		}
	} 
  
  private void createCell( XSSFRow row, int cellnum, String cellText, CellStyle style ){
		XSSFCell cell = row.createCell( cellnum );
		cell.setCellStyle( style );
		cell.setCellValue(cellText);		
  }
  
  /**
   * Advances rowNumber without adding cells, leaving an empty spacer row.
   */
  private void createBlankRow( XSSFSheet sheet ){
		sheet.createRow( this.rowNumber++ );
  }
  
  /** Method that creates each header telling the user which group follows */
  private void createGroupHeader( XSSFSheet sheet, JEntity currentEntity ){
		createBlankRow( sheet );
		// The title joins the display name with the dotted Java path from
		// getFullyQualifiedJavaName.
		this.createRow( sheet, this.rowNumber++, new String[]{ TestDataGenerator.getName( currentEntity ) + " - " + getFullyQualifiedJavaName( currentEntity, "" ) }, this.titleStyle );
		// These 15 labels match the row number plus the 14 properties in order; hidden-column
		// indices, width rules and the colour rules' column G use the same positions.
		this.createRow( sheet, this.rowNumber++, new String[]{ "No.", "Field Name", "DataType", "Mandatory", "EDI Seg/Element", "Dict", "Used",  "StartPos", "Min/Max", "Choices", "Design Notes", "Field Definition", "T&C", "Source/Target", "Lookup" }, this.headerStyle );
  }
  
  private void createGroup( XSSFSheet sheet, JEntity currentEntity ){	
		this.createGroupHeader( sheet, currentEntity );
		JEntity guest;
		// When the group's only child is a repetition, the fields live under it, so the table
		// lists the repetition's children; otherwise the group's own children are listed.
		if( currentEntity.getChildrenCount() == 1 && TestDataGenerator.isRepetition( currentEntity.getJChild( 0 ) ) ){
			guest = currentEntity.getJChild( 0 );
		}else{
			guest = currentEntity;
		}
		for( int i=0; i < guest. getChildrenCount(); i++ ){
			// A childless entity is a field and gets a full property row; an entity with children
			// gets a one-line pointer to the table written for it by getJDocumentModel.
			if( guest.getJChild( i ).getChildrenCount() == 0 ){
					 this.createRow( guest.getJChild( i ), sheet, this.rowNumber++, this.getPropertyArray( guest.getJChild( i )));
			}else{
				JEntity jEntity = guest.getJChild( i ); 
				// Numbered as index plus one like field rows, so numbering runs across fields and
				// subgroups alike.
				this.createRow( jEntity, sheet, this.rowNumber++, new String[]{ Integer.toString( jEntity.getIndex()+1 ), "See group " + "\"" + getFullyQualifiedJavaName( jEntity, "" ) + "\""  + " generated below"  });
			}
		} 
  }
  
	/*
	* Method to create new sheet with full definition for specific field 
	*/
  private void createQualifierSheet( JEntity currentEntity, String sheetTitle, String[] definitionLines ){
		// Created once per title; a later field with the same tab name reuses the sheet and keeps
		// the first field's lines.
		if( this.workbook.getSheet( sheetTitle ) == null ){
			XSSFSheet sheet = this.workbook.createSheet( sheetTitle );
			this.createRow( sheet, 0, new String[]{ "Qualifier", "Definition" }, headerStyle );
			for( int i=0; i < definitionLines.length; i++ ){
				// Only lines with a colon followed by at least one character are written, split at
				// the first colon: "BP:Buyer Part" gives qualifier "BP" and definition "Buyer
				// Part". Rows sit at i+1, so a skipped line leaves an empty row.
				if( definitionLines[i].contains(":") && definitionLines[i].length() > (definitionLines[i].indexOf(":")+1) ){
					XSSFRow row = sheet.createRow(i+1);
					this.createCell( row, 0, definitionLines[i].substring( 0, definitionLines[i].indexOf(":") ), this.centeredCellStyle );
					this.createCell( row, 1, definitionLines[i].substring( definitionLines[i].indexOf(":")+1, definitionLines[i].length() ), this.wrapCellStyle );
				}
			}
			// 256*100 makes the definition column about 100 characters wide.
			sheet.setColumnWidth( 1, 256*100 );
		}
  }
  
  private String[] getPropertyArray( JEntity currentEntity ){
		// Defaults are written into the entity itself, so any later read of dataType or mandatory
		// on it also sees them.
		this.prepEntity( currentEntity );
		// One slot more than properties, for the row number in column 0.
		String[] vals = new String[properties.length+1];
		vals[0] = Integer.toString( currentEntity.getIndex()+1 );
		for( int i=1; i < properties.length+1; i++ ){
	  	vals[i] = this.formatStringForAttribute( currentEntity, properties[i-1] );
		}
		return vals;
  }  
  
  /**
   * A missing dataType becomes JString and a missing mandatory becomes N, so field rows never
   * leave them blank.
   */
  private void prepEntity( JEntity currentEntity ){
		if( !TestDataGenerator.isNonNullString( currentEntity.getPropertyString("dataType") ) ){
			currentEntity.setProperty( "dataType", "JString" );
		}
		if( !TestDataGenerator.isNonNullString( currentEntity.getPropertyString( "mandatory" ) ) ){
			currentEntity.setProperty( "mandatory", "N" );
		}
  }
  
  /**
   * An explicit "sheet" entry in the field description wins, then any name containing UOM shares
   * one "UOM" tab; otherwise the field name is the tab name.
   */
  private String getSheetName( JEntity currentEntity ){
		if( this.getFieldDescriptionMap( currentEntity ).containsKey("sheet") ){
			return this.getFieldDescriptionMap( currentEntity ).get("sheet");
		}else if( currentEntity.getPropertyString("name").contains("UOM") ){
			return "UOM";
		}else{ return currentEntity.getPropertyString("name"); }
  }
  
  /**
   * Routes each property to its formatter; names without a branch, such as mandatory, used,
   * helpText and T&C, are shown as stored.
   */
  private String formatStringForAttribute( JEntity currentEntity, String property ){
		if( property.equals( "name" ) ){
			return TestDataGenerator.getName( currentEntity );
		}else if( property.equals( "dataType" ) ){
			return handleDataType( currentEntity );
		}else if( property.equals( "choices" ) ){
			return handleChoices( currentEntity );
		}else if( property.equals( "referenceNum" ) ){
			return handleRefNum( currentEntity );
		}else if( property.equals( "startPos" ) ){
			return handleStartPos( currentEntity );
		}else if( property.equals( "minLength" ) ){
			return handleMinMaxLength( currentEntity );
		}else if( property.equals( "source" ) ){
			return handleSource( currentEntity );
		}else if( property.equals( "segmentTag" ) ){
			return handleEDISegmentElement( currentEntity );
		}else if( property.equals( "lookup" ) ){
			return handleLookups( currentEntity );
		}else{
			return currentEntity.getPropertyString( property );
		}
  }
  
  /**
   * Only JDouble with a precision is decorated: precision 2 gives "JDouble(2)". Any other type, or
   * a missing value, is returned as read.
   */
  private String handleDataType( JEntity currentEntity ){
		if( TestDataGenerator.isNonNullString( currentEntity.getPropertyString("dataType") ) ){
			if( currentEntity.getPropertyString("dataType").equals("JDouble") && TestDataGenerator.isNonNullString( currentEntity.getPropertyString("precision") )){
				return currentEntity.getPropertyString("dataType") + "(" +  currentEntity.getPropertyString("precision") + ")";
			}
		}
		return currentEntity.getPropertyString("dataType");
  }
  
  private String handleChoices( JEntity currentEntity ){
		// Choices are comma-separated and each is looked up by the text before its colon, so
		// "BP:Buyer" is matched against the description key "BP".
		if( TestDataGenerator.isNonNullString( currentEntity.getPropertyString( "choices" ) ) ){
			// This removes "spsInternal=", and "internalQualifier=" with the text that follows it
			// up to the next space or line break, from the shown choices.
			return this.augmentPropertiesWithFieldDescription( currentEntity, currentEntity.getPropertyString( "choices" ).split(","), ":", false ).replaceAll( "spsInternal=|internalQualifier=.[^ \\n]*", "" );
		}else{
			return "";
		}
	}
  
  /**
   * Pairs the i-th reference number with the i-th line of the EDI text, using only lines that
   * contain a colon: line "N1:Name" with number "98" gives "N1:98". A number with no such line is
   * dropped.
   */
  private String handleRefNum( JEntity currentEntity ){
		if( TestDataGenerator.isNonNullString( currentEntity.getPropertyString( "referenceNum" ) ) ){
			String[] segmentsAndElements = this.handleEDISegmentElement( currentEntity ).split("\n");
			String[] refNums = currentEntity.getPropertyString( "referenceNum" ).split(",");
			StringBuilder workFile = new StringBuilder();
			for( int i=0; i < refNums.length; i++ ){
				if( segmentsAndElements.length > i && !refNums[i].equals("") && segmentsAndElements[i].contains(":") ){
					String seg = segmentsAndElements[i].split(":")[0] + ":" + refNums[i] + "\n";
					// A substring test on the text built so far skips pairs that were already
					// added.
					workFile.append( workFile.toString().contains(seg) ? "" : seg );
				}
			}
			return workFile.toString();
		}else{
			return "";
		}
	}
  
  private String handleStartPos( JEntity currentEntity ){
		// The start position is the sum of maxLength over earlier siblings that have one, and only
		// fields with their own maxLength get a value. A maxLength that is not an integer makes
		// parseInt throw.
		if( currentEntity.getJParent() != null && TestDataGenerator.isNonNullString( currentEntity.getPropertyString( "maxLength" ) ) ){
			JEntity parent = currentEntity.getJParent();
			int index = currentEntity.getIndex();
			int startPos = 0;
			for( int i=0; i < index; i++ ){
				if( parent.getJChild(i) != null && TestDataGenerator.isNonNullString(parent.getJChild(i).getPropertyString("maxLength")) ){
					startPos += Integer.parseInt( parent.getJChild(i).getPropertyString("maxLength") );
				}
			}
			// A sum of 0 prints as 0, otherwise it is made 1-based: earlier lengths 5 and 3 give
			// 8, shown as 9.
			return startPos == 0 ? Integer.toString( startPos ) : Integer.toString( startPos+1 );
		}else{
			return "";
		}
  }
  
  /**
   * Blank only when both lengths are missing; otherwise "min/max", for example "1/35".
   */
  private String handleMinMaxLength( JEntity currentEntity ){
		if( !TestDataGenerator.isNonNullString( currentEntity.getPropertyString("minLength") ) && !TestDataGenerator.isNonNullString( currentEntity.getPropertyString("maxLength") ) ){
			return "";
		}else{
			return currentEntity.getPropertyString("minLength") + "/" + currentEntity.getPropertyString("maxLength");
		}
	}
  
  /**
   * One line per link attached to the entity, each ending with a newline.
   */
  private String handleSource( JEntity currentEntity ){
		List<Link> links = LinkGuests.getLinks( currentEntity );
		if( links.size() > 0 ){
			String val = ""; 
			for( Link link : links ){
				val += getLinkValue( currentEntity, link ) + "\n";
			}
			return val;
		}else{ 
			return "";
		} 
  }
  
  /**
   * If this entity holds the link its expression is shown; otherwise the holder entity's dotted
   * Java name is shown.
   */
  private String getLinkValue( JEntity currentEntity, Link link ){
		if(  currentEntity.equals( link.getHolderEntity() ) ){
			return link.getExpression();
		}else{
			return ((JEntity) link.getHolderEntity()).getFullyQualifiedJavaName();
		}
  }
  /**
   * Joins segmentTag with position and then subPos, index by index: tags "N1,N1", positions
   * "01,02" and subPos "1" give "N101-1" and "N102".
   */
  private String handleEDISegmentElement( JEntity currentEntity ){
		if( TestDataGenerator.isNonNullString( currentEntity.getPropertyString("segmentTag") ) ){
			String[] SegmentElements = getVals( currentEntity, "segmentTag", "," );
			if( TestDataGenerator.isNonNullString( currentEntity.getPropertyString("position") ) ){
				SegmentElements = merge( SegmentElements, getVals( currentEntity, "position", "," ), "" );
			}
			if( TestDataGenerator.isNonNullString( currentEntity.getPropertyString("subPos") ) ){
				SegmentElements = merge( SegmentElements, getVals( currentEntity, "subPos", "," ), "-" );
			}
			// Duplicates are removed before descriptions are attached; with an empty delimiter
			// each value is looked up whole, and a description containing its key replaces the
			// value.
			return this.augmentPropertiesWithFieldDescription( currentEntity, this.makeUnique( SegmentElements ), "", true );
		}else{
			return "";
		}
  }
  
  private String[] getVals( JEntity currentEntity, String property, String delim ){
		// A value with no commas yields a one-element array.
		return currentEntity.getPropertyString( property ).split( delim );
  }
  
  /**
   * Changes target in place and returns it; entries of second past target's length are ignored,
   * and blank entries leave the target value unchanged.
   */
  private String[] merge( String[] target, String[] second, String delim ){
		for( int i=0; i < target.length; i++ ){
			if( i < second.length && TestDataGenerator.isNonNullString( second[i] ) ){
				target[i] = target[i] + delim + second[i];
			}
		}
		return target;
  }
  
  /**
   * The check is a substring test on the text built so far, so "N1" after "N101" is dropped while
   * "N101" after "N1" is kept. Split drops the trailing empty piece left by the last comma.
   */
  private String[] makeUnique( String[] oldVals ){
		StringBuilder sb = new StringBuilder();
		// If the value is not yet in the group, append it.
		for( String old : oldVals ){
			if( !sb.toString().contains( old ) ){
				sb.append(old+",");
			}
	  }	
		return sb.toString().split(",");
  }
  
  /**
   * With useFormattedValues, a description that already contains its key replaces the value;
   * otherwise the description is appended in parentheses, so "BP:Buyer" with "Buyer Part" becomes
   * "BP:Buyer(Buyer Part)". Values without a description pass through.
   */
  private String augmentPropertiesWithFieldDescription( JEntity currentEntity, String[] values, String delim, boolean useFormattedValues ){
		HashMap<String, String> fieldDescriptions = this.getFieldDescriptionMap( currentEntity );
		String checkField;
		for( int i=0; i < values.length; i++ ){
			if( TestDataGenerator.isNonNullString( delim ) && values[i].contains(delim) ){
				checkField = values[i].split( delim )[0];
			}else{
				checkField = values[i];
			}
			if( fieldDescriptions.containsKey( checkField ) ){
				if( fieldDescriptions.get( checkField ).contains( checkField ) && useFormattedValues ){
					values[i] = fieldDescriptions.get( checkField );
				}else{
					values[i] += "(" + fieldDescriptions.get( checkField ) + ")";
				}
			}		
	  }
	  // Every value, the last one included, ends with a newline.
	  StringBuilder sb = new StringBuilder();
		for( String val : values ){
			sb.append( val + "\n" );
		}
	  return sb.toString();
  }
  
  /** 
  * Populates a map with mappings of field values to their explanations from the field definition 
  * @return A HashMap where key=field value, value=field description
  */
  private HashMap<String, String> getFieldDescriptionMap( JEntity currentEntity ){
		// Rebuilt on every call. Only lines that split into exactly two parts on "-->" count, so
		// "BP-->Buyer Part" maps BP to "Buyer Part" and "BP-->" is skipped; a repeated key has its
		// descriptions joined with a newline.
		HashMap<String, String> fields = new HashMap<String, String>(); 
		if( !TestDataGenerator.isNonNullString( currentEntity.getPropertyString("fieldDescription") ) ){
			return fields;
		}
		for( String line : currentEntity.getPropertyString("fieldDescription").split("\n") ){
			if( line.contains("-->") && line.split("\\-\\->").length == 2 ){
				String[] pair = line.split("\\-\\->");
				if( fields.containsKey( pair[0] ) ){
					fields.put( pair[0], fields.get( pair[0] ) + "\n" + pair[1] );
				}else{ fields.put( pair[0], pair[1] ); }
			}
	  }	
	  return fields;
  }
  
  private String handleLookups( JEntity currentEntity ){
		// Checked in this order and only the first flag equal to "Y" is shown, so a field with
		// both partnerLookup and dataLookup set shows PartnerLookup.
		if( this.isAffirmative( currentEntity.getPropertyString( "partnerLookup" ) ) ){
			return "PartnerLookup";
		}else if( this.isAffirmative( currentEntity.getPropertyString( "dataLookup" ) ) ){
			return "DataLookup";
		}else if( this.isAffirmative( currentEntity.getPropertyString( "sequenceLookup" ) ) ){
			return "SequenceLookup";
		}else if( this.isAffirmative( currentEntity.getPropertyString( "turnaroundLookup" ) ) ){
			return "TurnaroundLookup";
		}else{
			return "";
		}
  }
  
  private boolean isAffirmative( String property ){
		return this.isMatching( property, "Y" );
  }
  
  /**
   * Exact, case-sensitive match after the blank check, so "y" or "Yes" does not count.
   */
  private boolean isMatching( String property, String match ){
		if( TestDataGenerator.isNonNullString( property ) && property.equals( match ) ){
			return true;
		}else{ 
			return false;
		}
  }
     
  private void makeColorRule( XSSFSheet sheet, String val, short colorIndex, boolean filled ){
		XSSFSheetConditionalFormatting scf = sheet.getSheetConditionalFormatting();
		// The formula reads column G, the Used column, of the row being tested, so each rule
		// colours whole rows in B1:O999999 by that one cell. Filled rules set a background and
		// thin borders; the other greys the font only.
		XSSFConditionalFormattingRule rule = scf.createConditionalFormattingRule( "INDIRECT(\"G\"&ROW())=\"" + val + "\"" );
		
		if(filled){
			XSSFPatternFormatting fill1 = rule.createPatternFormatting();
			fill1.setFillBackgroundColor( colorIndex );
			XSSFBorderFormatting border = rule.createBorderFormatting();
			border.setBorderTop( XSSFBorderFormatting.BORDER_THIN );
			border.setBorderRight( XSSFBorderFormatting.BORDER_THIN );
			border.setBorderLeft( XSSFBorderFormatting.BORDER_THIN );
			border.setBorderBottom( XSSFBorderFormatting.BORDER_THIN );
		}else{
			XSSFFontFormatting font = rule.createFontFormatting();
 			font.setFontColorIndex( IndexedColors.GREY_25_PERCENT.getIndex() );
		}
		CellRangeAddress[] regions = new CellRangeAddress[]{
  		  CellRangeAddress.valueOf("B1:O999999")
		};
		scf.addConditionalFormatting(regions, rule);
  }
  
  /** Method that initializes default set of properties so that program can accommodate them* */
  private void setDocumentProperties(){
		// These values are set through static methods, so they are cleared first; a document that
		// sets none then prints N/A rather than an earlier value.
		TestDataGenerator tdg = new TestDataGenerator(); 
  		TestDataGenerator.setDateFormat( null );
		TestDataGenerator.setTimeFormat( null );
		TestDataGenerator.setDelimiter( null );
		tdg.setDocumentProperties( this.jdoc );
		jdoc.setProperty( "max", "1" );
  } 
  
  private void setConditionalFormatting( XSSFSheet sheet ){
		// Rows with Used Y become light yellow, rows with C light green, and rows with N get grey
		// text.
		this.makeColorRule( sheet,  "Y", IndexedColors.LIGHT_YELLOW.getIndex(), true );
		this.makeColorRule( sheet,  "C", IndexedColors.LIGHT_GREEN.getIndex(), true );
		this.makeColorRule( sheet,  "N", IndexedColors.GREY_25_PERCENT.getIndex(), false );
  }
  
  private void setColumnProperties( XSSFSheet sheet ){
		this.setColumnWidths( sheet );
		this.hideSpecifiedColumns( sheet, this.columnsToHide );
  }
  
  /** Method that formats the column widths of the created excel file* */
  private void setColumnWidths( XSSFSheet sheet ){
		// The number of columns comes from the widest row written on the sheet. Widths are in
		// 1/256 of a character: 32*32 is 4 characters, 40*32
		// is 5, 70*128 is 35, 110*128 is 55, and 30*128 is 15.
		int lastCell = 0;
		for( int r=0; r <= sheet.getLastRowNum(); r++ ){
			if( sheet.getRow( r ) != null && sheet.getRow( r ).getLastCellNum() > lastCell ){
				lastCell = sheet.getRow( r ).getLastCellNum();
			}
		}
		for(int i=0; i < lastCell + 1; i++){
			// Column 0 (No.) is narrowest, Used and T&C are narrow, and Source/Target is widest.
			if( Arrays.asList( 0 ).contains( i ) ){
				sheet.setColumnWidth( i, 32*32 );
			}else if( Arrays.asList( 6, 12 ).contains( i ) ){
				sheet.setColumnWidth( i, 40* 32 );
			}else if( Arrays.asList(1, 4, 9, 10, 11, 14 ).contains( i ) ){
				sheet.setColumnWidth( i, 70* 128 );
			}else if( Arrays.asList( 13 ).contains( i ) ){
				sheet.setColumnWidth( i, 110* 128 );
			}else{ sheet.setColumnWidth( i, 30* 128 ); } 
		}
  }
  
  /**
   * Indices use the field-row layout, so 6 hides Used; the colour rules still read the hidden
   * cells.
   */
  private void hideSpecifiedColumns( XSSFSheet sheet, int[] columns ){
		for( int i=0; i < columns.length; i++ ){
			sheet.setColumnHidden(columns[i], true);
	  } 
  }
  
  /** Method that determines if a group has elements as direct children */  
  private boolean hasElementChildren( JEntity currentEntity ){
		// True as soon as one direct child has no children; an entity with no children gives
		// false.
		for( int i=0; i < currentEntity.getChildrenCount(); i++ ){
			if( currentEntity.getJChild( i ).getChildrenCount() == 0 ){
				return true;
			}
		}
		return false;
  }
  
  /**
   * True when some direct child has at least one childless child, that is, fields two levels down.
   */
  private boolean hasAttributedElementChildren( JEntity currentEntity ){
		for( int i=0; i < currentEntity.getChildrenCount(); i++ ){
			if( this.hasElementChildren( currentEntity.getJChild( i ) ) ){
				return true;
			}
		}
		return false;
  }
  
  private boolean isPrintableGroup( JEntity currentEntity ){
		// Both cases need a non-repetition EntityList; for attributed XML the group must also have
		// a child with children, so groups that hold only fields are left out of the hierarchy
		// there.
		if(  ( !( this.documentType instanceof AttributedXMLDocument ) && !TestDataGenerator.isRepetition( currentEntity ) && currentEntity instanceof EntityList ) || ( this.documentType instanceof AttributedXMLDocument && currentEntity instanceof EntityList && !this.isTerminalGroup( currentEntity ) && !TestDataGenerator.isRepetition( currentEntity ) ) ){
			return true;
		}else{
			return false;
		}
  }
  
  /** Method that determines if a group does not have any group children. */
  private boolean isTerminalGroup( JEntity currentEntity ){
		// Also true for an entity with no children at all.
		for( int i=0; i < currentEntity.getChildrenCount(); i++ ){
			if( currentEntity.getJChild( i ).getChildrenCount() > 0 ){
				return false;
			}
		}
		return true;
  }
  
  /** Recursive method that gets javaName of each entity and concatenates them */
  private String getFullyQualifiedJavaName( JEntity currentEntity, String nameSoFar ){
		// Prefixes "." and each javaName while walking up to the root; an entity whose javaName is
		// null or the text "null" uses its parent's javaName plus "Rep", so root "Order", child
		// "Header" and an unnamed child below it give "Order.Header.HeaderRep".
		if( currentEntity.getJParent() != null ){
			if( currentEntity.getJavaName() == null || currentEntity.getJavaName().equals("null") ){
				return this.getFullyQualifiedJavaName( currentEntity.getJParent(), "." + currentEntity.getJParent().getJavaName() + "Rep" + nameSoFar );
			}else{
				return this.getFullyQualifiedJavaName( currentEntity.getJParent(), "." + currentEntity.getJavaName() + nameSoFar );
			}	
		}else{
			return currentEntity.getJavaName() + nameSoFar;
		}
  }
  

}

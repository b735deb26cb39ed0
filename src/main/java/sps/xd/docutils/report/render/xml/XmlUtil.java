/*
 * Provides static DOM helpers for the report builders: appending child elements, setting
 * attributes while skipping null or empty values, and copying attributes between nodes. Other
 * helpers move nodes between documents by clone-and-adopt or by import, insert before a reference
 * node, and serialise a node to standard output or a document to a file. createNamedElement builds
 * on createElement and createAttribute, and the keepNull overload falls back to the plain one.
 * writeIntoXml asks JasperRender for the file location of a given name.
 */
package sps.xd.docutils.report.render.xml;

import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.xml.parser.v2.XMLDOMException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import sps.xd.docutils.report.render.jasper.JasperRender;

public class XmlUtil {
	
	protected static Logger logger = Logger.getLogger(XmlUtil.class.getName());
	
	/**
	 * Creates new element with the given name, appends it to the parent element
	 * and sets its name attribute.
	 */
	public static Element createNamedElement( final Document doc,final Element parentNode, final String elementName,final String name ) 
	{
		final Element newElement = createElement( doc, parentNode, elementName );
		
		createAttribute( newElement, "name", name );

		return newElement;
	}


	public static Element createElement( final Document doc,final Element parentNode, final String elementName ) throws XMLDOMException 
	{
		final Element newElement = doc.createElement( elementName );
		
		parentNode.appendChild( newElement );
		
		return newElement;
	}


	/**
	 * With keepNull true, a null or empty value is written as an empty attribute instead of being
	 * skipped; otherwise it behaves like the three-argument form.
	 */
	public static void createAttribute( final Element rootNode, final String attributeName, String value, final boolean keepNull )
	{
		if ( keepNull && ( value == null || value.length() == 0  ) )
		{
			value = "";

            rootNode.setAttribute( attributeName, value );
		}
		else
		{
			createAttribute( rootNode, attributeName, value );
		}	
	}
	
	/**
	 * A null or empty value leaves the element untouched, so any earlier value under the same name
	 * stays and no empty attribute appears.
	 */
	public static void createAttribute( final Element rootNode, final String attributeName, final String value )
	{
		if ( value != null && value.length() > 0 ) 
		{
			rootNode.setAttribute( attributeName, value );
		}			
	}
	
	/**
	 * Copies every attribute of existingNode onto newNode, keeping empty values; newNode must be
	 * an Element or the cast fails.
	 */
	public static void setAttrs( final Node newNode, final Node existingNode )
	{
		final NamedNodeMap attrs = existingNode.getAttributes();
		
		for (int i = 0; attrs != null && i < attrs.getLength(); i++) 
		{
			createAttribute( (Element)newNode, attrs.item(i).getNodeName(), attrs.item(i).getNodeValue(), true );
		}
	}

	public static Node addNode( final Document doc , final Node parentNode , final Node newNode, final boolean deep )
	{
		// Cloning leaves newNode in its own tree, and adopting the clone moves it into doc so
		// appendChild does not raise the DOM wrong-document error.
		final Node nn = doc.adoptNode(newNode.cloneNode(deep));
		
		parentNode.appendChild( nn );
		
		return nn;
	}


	public static Node addNode( final Document doc , final Node parentNode , final Node newNode )
	{
		// Shallow: only the node itself is copied (and, for elements, its attributes), not its
		// children.
		return addNode( doc , parentNode , newNode , false );	
	}
	
	public static Node importNodeInOrder( final Document doc , final Node parentNode, final Node insertElement, final Node newNode, final boolean deep )
	{
		// importNode copies newNode into doc without altering the source; the result must be an
		// Element for the cast.
		final Element nn = (Element)doc.importNode( newNode, deep );
		
		return addNodeInOrder( parentNode, insertElement, nn );
	}
	
	public static Node importNode( final Document doc , final Node parentNode , final Node newNode, final boolean deep )
	{
		final Node nn = doc.importNode( newNode, deep );
		
		parentNode.appendChild( nn );
		
		return nn;
	}


	public static Node importNode( final Document doc , final Node parentNode , final Node newNode )
	{
		return importNode( doc , parentNode , newNode , false );
	}
	

	public static Node addNodeInOrder( final Document doc , final Node parentNode, final Node insertElement, final Node newNode, final boolean deep )
	{
		final Element nn = (Element)doc.adoptNode(newNode.cloneNode(deep));
		
		return addNodeInOrder( parentNode, insertElement, nn );
	}

	
	/**
	 * insertElement must be a child of parentNode; under DOM insertBefore a null insertElement
	 * appends nn at the end.
	 */
	public static Node addNodeInOrder( final Node parentNode, final Node insertElement, final Element nn )
	{
		parentNode.insertBefore( nn, insertElement );
		
		return nn;	
	}

	
    public static void writeXml( final Node nodeXml)
    {
    	try
        {
    		final TransformerFactory transfac = TransformerFactory.newInstance();
    		
			final Transformer trans = transfac.newTransformer();
			
			// Output has no XML declaration and is indented.
			trans.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
			trans.setOutputProperty( OutputKeys.INDENT, "yes" );
			
			final StreamResult result = new StreamResult( System.out );
  
			final DOMSource source = new DOMSource( nodeXml );
			
			trans.transform( source, result );
				
    	}
    	catch ( TransformerException e )
    	{
    		e.printStackTrace();
    	}
	}

    /**
     * A null name skips writing entirely; the target path comes from JasperRender for that name,
     * and any failure, including errors, is only printed and logged.
     */
    public static void writeIntoXml( final String petitionName,final Document doc ){
    	try {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		            final Source source = new DOMSource(doc);
		            if (petitionName != null) {
		            	
		                final String cbReportIntermediatelLocation = JasperRender.xmIntermediatelLocation(petitionName).getPath();
		                final Result result = new StreamResult(cbReportIntermediatelLocation);
		                transformer.transform(source, result);
		            }
		        } catch (Throwable t) {
		                t.printStackTrace();
		                logger.info("Error in writeInfoXml");
		        }
    }
}

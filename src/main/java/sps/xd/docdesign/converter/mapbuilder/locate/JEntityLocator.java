/*
 * Abstract path resolver over JEntity trees; getEntityPathResolver gives UPathJEntityLocator when
 * the document's xtencil type is feds, ignoring case, and XPathJEntityLocator otherwise.
 */
package sps.xd.docdesign.converter.mapbuilder.locate;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;

public abstract class JEntityLocator{
    
    public abstract JEntity locate(String path, JEntity start);
    public static JEntityLocator getEntityPathResolver(JDocument doc){
        if(((String)(doc.getProperty(DGEProperties.xtencilType.key))).toLowerCase().equals("feds")){
            return new UPathJEntityLocator();
        }
        return new XPathJEntityLocator();
    }
}

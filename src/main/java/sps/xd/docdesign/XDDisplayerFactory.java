/*
 * Gives a JavaEditbox when the entity's displayer property is a suffix of JavaEditbox's fully
 * qualified class name, for example "JavaEditbox" or the full name, and null otherwise.
 */
package sps.xd.docdesign;

import java.awt.Component;

import sps.editdoc.editor.DisplayerFactory;
import sps.editdoc.editor.EntityDisplayer;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.java.JavaEditbox;

public class XDDisplayerFactory implements DisplayerFactory {

  @Override
  public EntityDisplayer getDisplayer(Component origComponent, JEntity entity) {
    EntityDisplayer ed = null;
    
    if(entity.getProperty(DGEProperties.displayer.key) != null 
    && JavaEditbox.class.getName().endsWith((String)(entity.getProperty(DGEProperties.displayer.key)))) {
      ed = new JavaEditbox(origComponent, entity);
    }
    return ed;
  }

}

/*
 * Base for the by-example creators; setName stores one name as the entity's Java name and label,
 * both directly and as properties.
 */
package sps.xd.docdesign.converter.byexample;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JEntity;

/**
 * Base class for ByExampleJDocCreators
 */
public class ByExampleJDocCreatorBase {

  protected void setName(JEntity entity, String name) {
    entity.setJavaName(name);
    entity.setProperty(DGEProperties.javaName.key, name);
    entity.setLabel(name);
    entity.setProperty(DGEProperties.label.key, name);
  }
}

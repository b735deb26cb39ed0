/*
 * Implements the policy with pass-through defaults: selectChoice returns every JEntity in the
 * choices map, excludeNode never excludes a node, and postProcess does nothing.
 */
package sps.xd.docdesign.converter.xsd;

import com.google.common.collect.BiMap;

import org.w3c.dom.Node;

import sps.editdoc.jdoc.JEntity;

public class DefaultSchemaToJDocPolicy implements SchemaToJDocPolicy {

  @Override
  public Iterable<JEntity> selectChoice(SchemaToJDoc schemaToJDoc, BiMap<Node, JEntity> choices) {
    return choices.values();
  }

  @Override
  public boolean excludeNode(SchemaToJDoc schemaToJDoc, Node node) {
    return false;
  }

  @Override
  public void postProcess(SchemaToJDoc schemaToJDoc, JEntity jEntity) {}
}

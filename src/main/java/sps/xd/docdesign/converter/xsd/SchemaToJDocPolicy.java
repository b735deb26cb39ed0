package sps.xd.docdesign.converter.xsd;

import com.google.common.collect.BiMap;

import org.w3c.dom.Node;

import sps.editdoc.jdoc.JEntity;

/**
 * Represents the policy {@code SchemaToJDoc} will use to govern the heuristics applied to converted schemes from which
 * to build a {@code JDocument}. Refer to {@link SpsTargetSchemaToJDocPolicy} and {@link SipSchemaToJDocPolicy}
 * those implementations are reference implementations which apply more specific criteria.
 */
public interface SchemaToJDocPolicy {
    /**
     * Determine which {@code JEntity}s should be returned to represent a selection from a "xs:choice" node.  That node
     * and its containing unambiguous children will be resolved by {@code SchemaToJDoc} into the existing entities in
     * {@code resolutions}.
     * @param doc The {@code SchemaToJDoc} the source schema is being parsed by.
     * @param resolutions All of the {@code JEntity}s representing the child nodes of the {@code Node} under evaluation
     *                    for a choice.
     * @return An {@code Iterable<JEntity>} containing all of the entities resolving the "xs:choice" node. All elements
     *         returned <b>must</b> be among the choices represented by {@code resolutions}.
     */
    public Iterable<JEntity> selectChoice(SchemaToJDoc doc, BiMap<Node, JEntity> resolutions);

    /**
     * Check if the provided schema {@code Node} should be excluded from the {@code JDocument} to be generated from it
     * by {@code doc}.
     * <b>Note that if this method returns {@code true}, the described {@code Node} and subnodes will automatically be
     * excluded and <i>not</i> added to the generated {@code JDocument}.</b>
     * @param doc The {@code SchemaToJDoc} the source schema is being parsed by.
     * @param node The source node under evaluation for exclusion.
     * @return {@code true} if the {@code Node} represented by {@code node} should be excluded from the translated
     *         {@code JDocument} produced from {@code doc}.
     */
    public boolean excludeNode(SchemaToJDoc doc, Node node);

    /**
     * Called immediately before {@link SchemaToJDoc#parse} returns to perform final polishing on the generated
     * {@code JDocument}.  In pseudo code, the method invocation looks like:
     * <pre>
     *     ...
     *     {@link JDocument}&lt;?&gt; retVal = generate();
     *     <b>{@link #postProcess(SchemaToJDoc, JEntity) SchemaToJDocPolicy.postProcess}</b>(this, retVal);
     *     <em>Build execution flow hops back up the call stack.</em>
     * </pre>
     * @param doc The {@code SchemaToJDoc} that the {@code JDocument} was just generated from.
     * @param entity The {@code JDocument} that was just generated.
     */
    public void postProcess(SchemaToJDoc doc, JEntity entity);
}

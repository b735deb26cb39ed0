/*
 * Flags a mapped node whose choice list is empty on either side of its source link. The rule keeps
 * state between calls. Visiting the root JDocument resolves and stores its source document. Each
 * later JElement, JGroup or JRepeatableGroup then looks up its counterpart in that stored document
 * through its source path. Only nodes whose source data type is JStringSet or JMappedSet are
 * checked, and a side with auto qualifier set may have no choices.
 */
package sps.xd.docdesign.criteria.rules.common;

import sps.doc.util.NoSuchPropertyException;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.EntityFinder;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JEntityFinderPath;
import sps.editdoc.jdoc.JGroup;
import sps.editdoc.jdoc.JRepeatableGroup;
import sps.editdoc.jdoc.jtypes.JDate;
import sps.util.Str;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.RuleResult;
import sps.xd.docdesign.criteria.defaultImpl.RuleResultImpl;

public class ChoicesDesignRule implements DesignRule {

	@Override
	public String getLabel() {
		return "Check Choices";
	}

	public String getConfigKey() {
		return "sources_check_choices";
	}
	
	public String getDescription() {
		return "The Choices field is empty";
	}

	public String getRemedy() {
		return "The Choices field is empty";
	}

	@Override
	public RuleResult applyTo(JEntity entity) {
		RuleResultImpl impl = new RuleResultImpl(true,entity,this);
		try {
			String source = DGEProperties.source.get(entity);
			if (entity instanceof JDocument) {
				// The source document is kept in srcDoc for the descendant visits that follow.
				// Nodes visited before any document see a null srcDoc and pass unchecked.
				srcDoc = (JDocument) entity.getSource(source);
			} else if (entity instanceof JElement
					|| entity instanceof JRepeatableGroup
					|| entity instanceof JGroup) {
				if (srcDoc != null && source != null && source.trim().length() > 0) {
					JEntity[] entities = null;
					// The leading type segment is removed so the rest can be resolved relative to
					// srcDoc. An empty remainder leaves entities null, and the node passes.
					String path = EntityFinder.stripFirstType(source);
					if (!path.isEmpty()) {
						entities = new JEntityFinderPath(srcDoc).path(path).findDescendents();
					}
					if (entities != null) {

						// Only the first match is compared, and JDate sources are skipped.
						JEntity sourceEntity = entities[0];
						if (sourceEntity != null && !(sourceEntity instanceof JDate)) {
							String srcChoices = sourceEntity.getPropertyString(DGEProperties.choices.key);
							String tgtChoices = entity.getPropertyString(DGEProperties.choices.key);
							
							String dataType = sourceEntity.getPropertyString(DGEProperties.dataType.key);
							Boolean srcAuto = DGEProperties.autoQualifier.isTrue(sourceEntity);
							Boolean tgtAuto = DGEProperties.autoQualifier.isTrue(entity);
							
							if (String.valueOf(dataType).equals("JStringSet") || String.valueOf(dataType).equals("JMappedSet")) {
								// Fails when either side lacks choices without auto qualifier. For
								// example, empty source choices with srcAuto false fail even if
								// the target has choices.
								if( ((Str.HasData(srcChoices)==false && !srcAuto) || (Str.HasData(tgtChoices)==false && !tgtAuto)) ) {
									System.out.println("Src/Tgt Criteria failed: " + sourceEntity.getJavaName() + "<>" + entity.getJavaName() + " srcChoices=" + srcChoices + " tgtChoices=" + tgtChoices);
									impl = new RuleResultImpl(false,entity,this);
								}
							}
						}
					}
				}
			}
		} catch (NoSuchPropertyException e) {
		}

		// A NoSuchPropertyException anywhere above leaves the default passing result.
		return impl;
	}
	
	@Override
	public boolean isIterative() {
		return true;
	}

	/**
	 * This field is shared between calls, so one instance must visit a document before its nodes.
	 * It is replaced at each later document visit.
	 */
	private JDocument srcDoc = null;
	
}

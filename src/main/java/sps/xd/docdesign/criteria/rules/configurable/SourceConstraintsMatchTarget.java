/*
 * Compares a mapped node's constraints with those of its source node. Min and max length,
 * mandatory, min and max repetitions and choices must all be equal as strings. The rule keeps
 * state: visiting the root JDocument stores the resolved source document. Later JElement, JGroup
 * or JRepeatableGroup nodes look up their counterpart in it through their source path minus its
 * leading type. Any difference fails the node and prints both sides' values to standard output.
 */
package sps.xd.docdesign.criteria.rules.configurable;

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
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.RuleResult;
import sps.xd.docdesign.criteria.defaultImpl.RuleResultImpl;

public class SourceConstraintsMatchTarget implements DesignRule {

	@Override
	public String getLabel() {
		return "Source Constraints Match Target";
	}

	public String getConfigKey() {
		return "sources_constraints_match_target";
	}

	public String getDescription() {
		return "Mandatory, min/max, and choices are different between the target and source";
	}

	public String getRemedy() {
		return "Update the sources mandatory, min/max, and choice settings.";
	}

	@Override
	public RuleResult applyTo(JEntity entity) {
		RuleResultImpl impl = new RuleResultImpl(true, entity, this);
		try {
			String source = DGEProperties.source.get(entity);
			if (entity instanceof JDocument) {
				// srcDoc is replaced on each document visit. Nodes checked before the first
				// document see null and pass.
				srcDoc = (JDocument) entity.getSource(source);
			} else if (entity instanceof JElement
					|| entity instanceof JRepeatableGroup
					|| entity instanceof JGroup) {
				// Nodes without a non-blank source pass unchecked.
				if (srcDoc != null && source != null && source.trim().length() > 0) {
					JEntity[] entities = null;
					String path = EntityFinder.stripFirstType(source);
					if (!path.isEmpty()) {
						entities = new JEntityFinderPath(srcDoc).path(path).findDescendents();
					}
					if (entities != null) {

						// Only the first found descendant is compared. JDate sources are skipped,
						// so date constraints are never matched here.
						JEntity sourceEntity = entities[0];
						if (sourceEntity != null && !(sourceEntity instanceof JDate)) {
							String srcMin = (String) sourceEntity.getProperty(DGEProperties.minLength.key);
							String tgtMin = (String) entity.getProperty(DGEProperties.minLength.key);
							
							String srcMax = (String) sourceEntity.getProperty(DGEProperties.maxLength.key);
							String tgtMax = (String) entity.getProperty(DGEProperties.maxLength.key);
							
							String srcMand = (String) sourceEntity.getProperty(DGEProperties.mandatory.key);
							String tgtMand = (String) entity.getProperty(DGEProperties.mandatory.key);
							
							String srcMinReps = (String) sourceEntity.getProperty(DGEProperties.minRepetitions.key);
							String tgtMinReps = (String) entity.getProperty(DGEProperties.minRepetitions.key);
							
							String srcMaxReps = (String) sourceEntity.getProperty(DGEProperties.maxRepetitions.key);
							String tgtMaxReps = (String) entity.getProperty(DGEProperties.maxRepetitions.key);
							
							String srcChoices = (String) sourceEntity.getProperty(DGEProperties.choices.key);
							String tgtChoices = (String) entity.getProperty(DGEProperties.choices.key);
							
							// String.valueOf turns null into "null", so a property missing on both
							// sides counts as equal. A property missing on one side and empty on
							// the other differs: for example, srcMin null and tgtMin "" fails.
							if (!String.valueOf(srcMax).equals(String.valueOf(tgtMax)) || 
									!String.valueOf(srcMin).equals(String.valueOf(tgtMin)) || 
									!String.valueOf(srcMax).equals(String.valueOf(tgtMax)) ||
									!String.valueOf(srcMand).equals(String.valueOf(tgtMand)) ||
									!String.valueOf(srcMinReps).equals(String.valueOf(tgtMinReps)) ||
									!String.valueOf(srcMaxReps).equals(String.valueOf(tgtMaxReps)) ||
									!String.valueOf(srcChoices).equals(String.valueOf(tgtChoices))) {
								System.out.println("Src/Tgt Criteria failed: " + sourceEntity.getJavaName() + "<>" + entity.getJavaName() + " srcMin=" + srcMin + " tgtMin=" + tgtMin + " srcMax=" + srcMax + " tgtMax =" + tgtMax + " srcMand=" + srcMand + " tgtMand=" + tgtMand + " srcMinReps=" + srcMinReps + " tgtMaxReps=" + tgtMaxReps + " srcMaxReps=" + srcMaxReps + " trgtMaxReps=" + tgtMaxReps + " srcChoices=" + srcChoices + " tgtChoices=" + tgtChoices);
								impl = new RuleResultImpl(false,entity,this);
							}
						}
					}
				}
			}
		} catch (NoSuchPropertyException e) {
		}

		// A NoSuchPropertyException from reading the source property leaves the passing default.
		return impl;
	}
	
	@Override
	public boolean isIterative() {
		return true;
	}


	/**
	 * This field is shared across calls of one instance, so the document must be visited before
	 * its nodes.
	 */
	private JDocument srcDoc = null;
}

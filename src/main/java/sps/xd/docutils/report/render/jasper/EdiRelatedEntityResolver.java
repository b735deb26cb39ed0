/*
 * Defines when two entities count as the same for the related entity resolver. Entities marked
 * segmentOnly match on the EDI flag and segment of their first child. All other entities match on
 * their own EDI flag, segment, element position and sub-position. doHash hashes the same
 * properties, so equivalent entities get equal hashes, and a missing EDI flag counts as N.
 */
package sps.xd.docutils.report.render.jasper;

import com.google.common.base.Objects;

import sps.doc.entity.Entity;
import sps.editdoc.factory.DGEProperties;
import sps.xd.docutils.multistage.related.RelatedEntityResolver;

public class EdiRelatedEntityResolver extends RelatedEntityResolver{
	
	
	@Override
	public boolean doEquivalent(Entity obj, Entity other) {
		return	isEquivalent(obj,other);
		    
	}

	
	@Override
	protected int doHash(Entity element) {
			// A segmentOnly entity with no children falls through and is hashed by its own four
			// properties.
			if(element.getProperty("segmentOnly") != null && element.getChildrenCount() > 0){
				Entity child = element.getChild(0);
				return Objects.hashCode(DGEProperties.edi.get(child,"N"),DGEProperties.segment.get(child, null));
			}
			return Objects.hashCode(DGEProperties.edi.get(element,"N"),DGEProperties.segment.get(element, null),DGEProperties.elementPosition.get(element, null),DGEProperties.elementSubPosition.get(element, null));
		}

	public boolean recursive() {
		return false;
	}

	
	
	 private boolean isEquivalent(Entity element, Entity oth) {
		
		boolean segOnly = element.getProperty("segmentOnly") != null;
		// A segmentOnly entity never matches one without that mark; if either entity has no
		// children, the two are treated as different.
		if(segOnly != (oth.getProperty("segmentOnly") != null))
			return false;
		if(segOnly){
			if(element.getChildrenCount() > 0 && oth.getChildrenCount() > 0){
			 Entity child = element.getChild(0);
			 Entity othChild = oth.getChild(0);
			 return (	Objects.equal(DGEProperties.edi.get(child,"N"), DGEProperties.edi.get(othChild,"N")) &&
					Objects.equal(DGEProperties.segment.get(child,null), DGEProperties.segment.get(othChild,null)));}
			else 
				return false;
		}else
		 return (	Objects.equal(DGEProperties.edi.get(element,"N"), DGEProperties.edi.get(oth,"N")) &&
			Objects.equal(DGEProperties.segment.get(element,null), DGEProperties.segment.get(oth,null)) &&
			Objects.equal(DGEProperties.elementPosition.get(element,null), DGEProperties.elementPosition.get(oth,null)) &&
			Objects.equal(DGEProperties.elementSubPosition.get(element,null), DGEProperties.elementSubPosition.get(oth,null)));
	}

}

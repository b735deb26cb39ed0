package sps.xd.docdesign.converter.mapbuilder.locate;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JEntity;

public class UPathJEntityLocator extends JEntityLocator{

    @Override
    public JEntity locate(String path, JEntity start) {
        JEntity found = start;
        StringTokenizer st = new StringTokenizer(path, "/");
        while(st.hasMoreTokens() && found != null){
            String token = st.nextToken();
            if(token.startsWith("Transaction")){
                found = start.getJRoot();
            } else {
                // a Loop token keeps the current entity; any other token must match a child
                JEntity parent = found;
                found = token.startsWith("Loop") ? parent : null;
                for(int i=0; i < parent.getChildrenCount(); i++){
                    JEntity child = parent.getJChild(i);
                    JEntity newStart = null;
                    if(token.startsWith("Segment")){
                        newStart = groupMatchesSegment(child, parseName(token));
                        if(newStart != null){
                           found = newStart;
                           break;
                        }
                    } else if (token.startsWith("Element")){
                        String elementId = parseName(token);
                        String elemPropValue = (String)child.getProperty(DGEProperties.elementId.key);
                        if(elemPropValue != null && elemPropValue.equals(elementId)){
                            found = child;
                            break;
                        }
                    } else if(token.startsWith("Loop")){
                    }
                }
            }
        }
        return found;
    }
    private final static String parseName(String value){
        // Takes the text between "ID = '" and the next quote, e.g. "Segment[ID = 'N1']" gives
        // "N1".
        String delimiter0 = "ID = '";
        String delimiter1 = "'";
        int startSub = value.indexOf(delimiter0) + delimiter0.length();
        return value.substring(startSub, value.indexOf(delimiter1, startSub));
    }
    /**
     * Returns the direct child that has the segment, compared without case, when it is a group (a
     * loop's segment group), else ent (a segment group whose elements carry it). Otherwise it returns
     * the first group found by searching children in order, or null if none.
     */
    private final static JEntity groupMatchesSegment(JEntity ent, String segment){
        boolean match = false;
        JEntity ret = null;
        
        for(int j=0; j < ent.getChildrenCount() && !match; j++){
            JEntity run = ent.getJChild(j);
            String prop = (String)run.getProperty(DGEProperties.segment.key);
            if(prop != null && prop.toLowerCase().equals(segment.toLowerCase())){
                ret = run.getChildrenCount() > 0 ? run : ent;
                match = true;
            } else {
                ret = groupMatchesSegment(run, segment);
                match = ret != null;
            }
        }
        return ret;
    }
    private Map segIndex = new HashMap();
    
}

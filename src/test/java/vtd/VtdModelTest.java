/*
 * Checks that ValidationHelper.documentRestart, given an initialized DocumentDef with package "p"
 * and name "N", sets fullyQualifiedJavaName to "p.N".
 */
package vtd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sps.editdoc.factory.ValidationHelper;

/** The validation dispatch of the generated property editors (vtd). */
public class VtdModelTest {

    @Test
    public void documentRestartJoinsPackageAndNameIntoTheFullJavaName() throws Exception {
        DocumentDef d = new DocumentDef();
        d.init();
        d.data.javaPackageName.setString("p");
        d.data.javaName.setString("N");
        ValidationHelper.documentRestart(d, 0, null);
        assertEquals("p.N", d.data.fullyQualifiedJavaName.getString());
    }
}

/*
 * Declares what a new-map wizard hands over beyond WizardInput: a Java package, the SIP side and
 * its XSD file, a custom side or an empty-side format and name, and a company name.
 */
package sps.xd.docdesign.wizard.ui;

import java.io.File;

import sps.xd.docdesign.wizard.WizardInput;
import sps.xd.docutils.FormatDefinition;
import sps.xd.docutils.MapSide;

public interface MapWizardInput extends WizardInput
{
  public String getJavaPackageName();

  public MapSide getSIPSide();

  public File getSIPXSDFile();
  
  public File getCustomSide();

  public FormatDefinition getEmptyCustomSideFormat();
  public String getEmptyCustomSideName();

  public String getCompanyName();
}

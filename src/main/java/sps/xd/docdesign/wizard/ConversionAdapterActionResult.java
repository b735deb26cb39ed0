package sps.xd.docdesign.wizard;

import java.io.File;

import sps.xd.docdesign.converter.ConversionResult;

/**
 * What a conversion run by a wizard produced: the written .xtl (null when nothing is to be
 * opened) and the conversion result.
 */
public class ConversionAdapterActionResult {
	public final File file;
	public final ConversionResult conversionResult;

	public ConversionAdapterActionResult(File file, ConversionResult conversionResult) {
		this.file = file;
		this.conversionResult = conversionResult;
	}
}

package sps.xd.docutils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import sps.doc.entity.Document;
import sps.editdoc.jdoc.JDocument;
import sps.jformsgen.XTLReader;
import sps.jformsgen.java.JavaFormCreationException;
import sps.xd.docdesign.wizard.OpenXnetWizard;
import sps.xml.helpers.FileFormatException;

/**
 * Builds maps from documents in memory or from the .xtl files of the map tree.
 */
public class XtencilMaps {
	private static final Logger logger = Logger.getLogger(XtencilMaps.class.getName());

	private XtencilMaps() {
	}

	public static XtencilMap fromDocuments(Iterable<? extends Document> sources, Document target) {
		return new XtencilMap(sources, target);
	}

	/**
	 * Loads the map of the given name (as in the map index, e.g. formats.acme.v700.in.inSipWrite):
	 * its target .xtl and the source .xtl files it names. Missing sources are left out.
	 */
	public static XtencilMap loadFromName(String mapName) throws IOException, URISyntaxException,
			JavaFormCreationException, FileFormatException {
		File targetFile;
		try {
			targetFile = OpenXnetWizard.getMapByName(mapName);
		} catch (IOException ex) {
			throw (FileNotFoundException) new FileNotFoundException(ex.getMessage()).initCause(ex);
		}
		if (!targetFile.isFile())
			throw new FileNotFoundException("The map " + mapName + " is not at " + targetFile);
		JDocument target = XTLReader.read(targetFile.getAbsolutePath(), true);
		List<JDocument> sources = new ArrayList<JDocument>();
		for (String name : Documents.getAllSourceFiles(target)) {
			File sourceFile = new File(name);
			if (!sourceFile.isAbsolute())
				sourceFile = new File(targetFile.getParentFile(), name);
			if (sourceFile.isFile())
				sources.add(XTLReader.read(sourceFile.getAbsolutePath(), true));
			else
				logger.warning("Source Xtencil " + sourceFile + " of map " + mapName + " not found");
		}
		return new XtencilMap(sources, target);
	}
}

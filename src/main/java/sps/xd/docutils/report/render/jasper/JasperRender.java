/*
 * Drives an XLS analysis report. It pairs integration map names with web map names into map
 * descriptors, gathers report data for them as a map from sheet name to XML document, and hands
 * that map to RenderXLS to write the file. Map names come from the setters or from the options
 * prompt. Callers set the maps or the prompt, call prepareDocuments, then call run; run passes
 * preparedDocument, which stays null until data gathering succeeds.
 */
package sps.xd.docutils.report.render.jasper;

import com.google.common.collect.Lists;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.jasperreports.engine.JRException;

import org.w3c.dom.Document;

import sps.jformsgen.java.JavaFormCreationException;
import sps.xd.docdesign.report.web.AnalysisOptionsPrompt;
import sps.xd.docutils.report.ReportException;
import sps.xd.docutils.report.custom.DataUtil;
import sps.xd.docutils.report.custom.DataUtillModule;
import sps.xd.docutils.report.custom.StandardAndQualifierXLSReport;
import sps.xd.docutils.report.model.MapDescriptor;

public class JasperRender {
	
	private List<String> targetMaps = new ArrayList<String>();
	private List<String> webMaps = new ArrayList<String>();

	private AnalysisOptionsPrompt prompt; 
	private List<MapDescriptor> analysisMaps = new ArrayList<MapDescriptor>();
	private File defaultFile;
	private Map<String, Document> preparedDocument;
	/**
	 * Must be declared before dataUtil, whose initializer reads it; each instance builds its own
	 * injector.
	 */
	private Injector injector = Guice.createInjector(new Module[]{new DataUtillModule()});
	private DataUtil dataUtil = injector.getInstance(DataUtil.class);
	protected static Logger logger = Logger.getLogger(JasperRender.class.getName());

	
	/**
	 * Stores the given list itself, so later setTargetMap calls and prompt names are added to the
	 * caller's list.
	 */
	public void setTargetMaps(List<String> targetMaps) {
		this.targetMaps = targetMaps;
	}

	public void setWebMaps(List<String> webMaps) {
		this.webMaps = webMaps;
	}

	public void setTargetMap(String targetMap) {
		this.targetMaps.add(targetMap);
	}

	public void setWebMap(String webMap) {
		this.webMaps.add(webMap);
	}
	
	public List<MapDescriptor> getAnalysisMaps() {
		return analysisMaps;
	}
	
	
	/**
	 * Appends the prompt's names, then pairs targets and web maps by index, padding the shorter
	 * list with empty strings: targets [a,b,c] with webs [x] give (a,x), (b,""), (c,"").
	 * analysisMaps is never cleared, so a second call adds the prompt names and every descriptor
	 * again. Failures are printed and logged, not thrown.
	 */
	public void setAnalysisMaps() {
		try{		
	    	if (prompt != null) {
			for (String mapName : prompt.getIntegrationMaps())
				setTargetMap(mapName);
		    
			for (String mapName : prompt.getWebMaps())
				setWebMap(mapName);
			
	    	}
	    	
			int targetCount = Math.max(targetMaps.size(), webMaps.size());
			for (int i = 0; i < targetCount; ++i) {
				analysisMaps.add(new MapDescriptor(i < targetMaps.size() ? targetMaps.get(i) : "", i < webMaps.size() ? webMaps.get(i) : ""));
			}				
		}
		catch(Exception e){
			e.printStackTrace();
			logger.info("Problem setting map names");
		}
	}

	/**
	 * Errors are printed and logged rather than thrown, and preparedDocument is left unchanged, so
	 * run may then receive null.
	 */
	public void prepareDocuments() {
		try{	
		setAnalysisMaps();
		preparedDocument = new StandardAndQualifierXLSReport(dataUtil).gatherDataForReport(analysisMaps);
		}
		catch(Exception e){
			e.printStackTrace();
			logger.info("Problem gathering data");
		}
	}
	
	public File getDefaultFile() {
		return defaultFile;
	}

	public void setDefaultFile(File defaultFile) {
		this.defaultFile = defaultFile;
	}

	public AnalysisOptionsPrompt getPrompt() {
		return prompt;
	}

	public void setPrompt(AnalysisOptionsPrompt prompt) {
		this.prompt = prompt;
	}

	/* Get the location where xml is stored for transformation. */
	public static File getDefaultDir() {
		// Returns null when jforms.dir is unset or names an existing non-directory; a path that
		// does not exist yet is still returned.
		if (System.getProperty("jforms.dir") == null) {
			return null;
		}
		File dir = new File(System.getProperty("jforms.dir"));
		if (dir.exists() && !dir.isDirectory())
			return null;
		return dir;
		
	}
	
	/**
	 * Resolves filename inside the jforms.dir directory when getDefaultDir gives one, and
	 * otherwise relative to the working directory.
	 */
	public static File xmIntermediatelLocation(String filename) {
		if (getDefaultDir() != null) {
			return new File(getDefaultDir(), filename);
		}
		else {
			return new File(filename);
		}
	}
	
	/**
	 * Writes to Analysis.xls in the working directory when no default file is set.
	 */
	public void run() throws JRException, IOException, ReportException, URISyntaxException, JavaFormCreationException, 
	TransformerException, ParserConfigurationException {
		RenderXLS.renderXls(   (getDefaultFile() == null ? "Analysis.xls" : getDefaultFile().getAbsolutePath()), preparedDocument);
	}
	
	/**
	 * Builds a sample report from two hard-coded lists of 18 names each, paired by index; an empty
	 * web name leaves that entry with no web map. It skips prepareDocuments and its catch, so
	 * gathering errors propagate, and it writes Report.xls in the working directory.
	 */
	public static void main(String... args) throws JRException, IOException, ReportException, URISyntaxException, JavaFormCreationException, 
	TransformerException, ParserConfigurationException {
 	    List<String> integrationMapNames = Lists.newArrayList(
     		"H6T2ACCentral.v700.e4030.co.in.inFedsWrite",
    		"H074AmazonDotCom.v700.co.inDRE.inFedsWrite",
    		"H56CYellowFreight.v700.e4010.co.bl.blFedsWrite",
    		"H617Zales.v700.e4010.co.in.invoice",
    		"H61FZapposCom.v700.e4010.co.in.inFedsWrite",
    		"HBEFWackerNeuson.v700.e4010.co.in.inFedsWrite",
    		"H620Walgeen.v600.co.inDRE.inFedsWrite",
    		"H95Pwaterv700.e4010.co.in.inFedsWrite",
    		"H776Wakefern.v700.e4010.co.inDRE.inFedsWrite",
    		"H58PWeisMarkets.v700.e4010.co.in.inFedsWrite",
    		"H56Bwesco.v700.e4010.co.in.inFedsWrite",
    		"H5U9WestburenElectricRexel.v700.e4010.co.inDRE.inFedsWrite",
    		"HANKWesternNevadaSupply.v700.co.in.inFedsWrite",
    		"H735WestFair.v700.e4010.co.inDRE.inFedsWrite",
    		"HBYRYazakiGemlik.v700.d99A.co.delfor.PlanningSchedule",
    		"HCIRamphenolFiberOpticProductsGCS.hub.po.fromAPPtov7.purchaseOrderRead",
    		"scheelsAllSports.hub.in.fromFedstov7.inSipWrite",
    	    "cabelas.hub.v700.in.jdaWrite"
    		);
    	 
     	List<String> webMapNames = Lists.newArrayList(
        		"acCentral.4030-810",
        		"",
        		"yellowFreight.4010-211","zales.4010-810","zapposCom.4010-810",
        		"wackerNeuson.4010-810",""
        		,"water4010-850","wakefern.4010-810","weisMarkets.4010-810",
        		"wesco.4010-810","westburenElectricRexel.4010-810",
        		"westernNevadaSupply.4010-810"
        		,"westFair.4010-810","yazakiGemlik.INVOIC",
        		"amphenolFiberOpticProductsGCS.4010-850"
        		, "scheelsAllSports.4030-810"
        		, "cabelas.4030-810"
     	
        		); 
    	
    	
    	JasperRender main = new JasperRender();
    	
    	main.setTargetMaps(integrationMapNames);
    	main.setWebMaps(webMapNames);
    	main.setAnalysisMaps();
    	main.preparedDocument = new StandardAndQualifierXLSReport(main.dataUtil).gatherDataForReport(main.analysisMaps);
    	 RenderXLS.renderXls("Report.xls", main.preparedDocument);
		
	}


	
	
}

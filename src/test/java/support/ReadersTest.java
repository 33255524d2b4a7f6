/*
 * Tests of the XML readers, the calculation rules and the output's node builders, run without any
 * window. Most tests write XML text to a temporary file with parse, load it through SaxLoader, and
 * hand the document or one of its named nodes to a reader. The image helper builds AbsTif objects
 * whose processed images serve as calculation inputs. The builders test instead takes a default
 * document and checks the text of a Path node they produce.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import support.inlogic.InLogic;
import support.kl_inlogic.Error_LogNodeReader;
import support.kl_inlogic.Script_EventsNodeReader;
import support.outlogic.MeasurementNodeBuilder;
import support.outlogic.ReserveNodeBuilder;
import zalneren.AbsCalc;
import zalneren.AbsFactor;
import zalneren.AbsProcImage;
import zalneren.AbsTif;
import zalneren.ErrorReport;

/**
   The readers offered to callers, the rules that the calculations rest on, and the
   output's path nodes.
 */
public class ReadersTest {
	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so every file that
	 * parse makes is new and starts empty.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * SaxLoader reads by path, so the XML text is first written to its own new file in the
	 * temporary folder.
	 */
	private Document parse(String xml) throws Exception{
		File f = tmp.newFile();
		Files.writeString(f.toPath(), xml);
		return SaxLoader.parseDocument(f.getPath());
	}

	private static AbsTif image(String name, long time, int type) throws Exception{
		// The image lasts five seconds from the given time, and its processed images follow from
		// its tif type.
		return new AbsTif(name, "/images/" + name + "_cam_0.tif", time, time + 5000, type, -1, AbsTif.getProcessedImageTypesList(type));
	}

	/** error reports, timed factors and notes are read from parsed XML */
	@Test
	public void readersGiveErrorsFactorsAndNotes() throws Exception{
		// This document is discarded; the later check that q has no URI in dom shows that prefixes
		// do not carry over from one parsed document to the next.
		parse("<Phenomics xmlns:q=\"urn:other\"/>");
		Document dom = parse("<Phenomics xmlns:p=\"urn:plants\"><Experiment><Notes>two leaves</Notes></Experiment>"
				+ "<Error_Log><Script><Error_Key>3</Error_Key><Error type=\"Fatal\" origin=\"user\">memory full</Error>"
				+ "<Error_Time signifier=\"s\">90</Error_Time><Wait/></Script></Error_Log>"
				+ "<Script_Events><intensity><Value signifier=\"umol\">200</Value><Event_Key>1</Event_Key></intensity>"
				+ "<timer_delay signifier=\"min\">2</timer_delay>"
				+ "<temperature><Value signifier=\"C\">25</Value><Event_Key>2</Event_Key></temperature></Script_Events></Phenomics>");
		DomParser parser = DomParser.getInstance();

		List<ErrorReport> errors = Error_LogNodeReader.getInstance().getErrorReports(parser.getNode(dom.getHead(), "Error_Log"));
		assertEquals(1, errors.size());
		ErrorReport er = errors.get(0);
		// An Error_Time of 90 with signifier s appears as 00:01:30, while type Fatal and origin
		// user both give true.
		assertEquals("Script\tErrorKey: 3\tTime: 00:01:30\tFatal: true\tUser-Caused: true\tMessage: memory full\t", er.getSummary());
		assertEquals("Wait", er.getOrigin().getName());

		List<AbsFactor> factors = Script_EventsNodeReader.getInstance().getEnvironmentFactors(parser.getNode(dom.getHead(), "Script_Events"));
		// Only intensity and temperature become factors. The light factor starts at 0, and the
		// temperature factor comes after the two-minute timer_delay, so it starts at 2 × 60000 =
		// 120000 ms.
		assertEquals(2, factors.size());
		assertEquals(AbsFactor.TYPE_LIGHT, factors.get(0).getType());
		assertEquals(200, factors.get(0).getStartVal(), 0);
		assertEquals(0, factors.get(0).getStartTime());
		assertEquals(1, factors.get(0).getKey());
		assertEquals(AbsFactor.TYPE_TEMPERATURE, factors.get(1).getType());
		assertEquals(120000, factors.get(1).getStartTime());

		assertEquals("two leaves", InLogic.getInstance().getNotes(dom));
		// the document keeps its own prefixes
		assertEquals("urn:plants", dom.getPrefixURI("p"));
		assertEquals(null, dom.getPrefixURI("q"));
	}

	/** inputs in the wrong order are reordered; calculations that break the rules are marked with the reason */
	@Test
	public void verifyReordersOrMarksInvalid() throws Exception{
		AbsTif f0fm = image("leaf01", 0, AbsTif.TYPE_F0FM);
		AbsTif fsfmp = image("leaf02", 600000, AbsTif.TYPE_FSFMP);
		AbsTif fmpp = image("leaf04", 1200000, AbsTif.TYPE_FMPP);

		// The inputs are passed as image 1 before image 0; verify moves the Fs image to the front
		// and the calculation stays valid.
		AbsCalc swapped = new AbsCalc(AbsCalc.TYPE_PHI2, fsfmp.getProcessedImage(1), fsfmp.getProcessedImage(0));
		InLogic.getInstance().verify(swapped);
		assertTrue(swapped.isValid());
		assertEquals(AbsProcImage.TYPE_FS, swapped.getProcessedInput(0).getType());

		// The inputs come from leaf02 and leaf03, so verify keeps them in place and marks the
		// calculation invalid with this reason.
		AbsCalc twoFiles = new AbsCalc(AbsCalc.TYPE_PHI2, fsfmp.getProcessedImage(0), image("leaf03", 0, AbsTif.TYPE_FSFMP).getProcessedImage(1));
		InLogic.getInstance().verify(twoFiles);
		assertFalse(twoFiles.isValid());
		assertEquals("both inputs should be from the same file for a valid phi2 calculation", twoFiles.getInvalidityReport());

		AbsCalc npq = new AbsCalc(AbsCalc.TYPE_NPQ, f0fm.getProcessedImage(1), fsfmp.getProcessedImage(1));
		InLogic.getInstance().verify(npq);
		assertTrue(npq.isValid());

		// qESV needs three inputs, so one with only two is marked invalid.
		AbsCalc shortQesv = new AbsCalc(AbsCalc.TYPE_QESV, f0fm.getProcessedImage(1), fmpp.getProcessedImage(1));
		InLogic.getInstance().verify(shortQesv);
		assertEquals("should have exactly three inputs for a valid qESV calculation", shortQesv.getInvalidityReport());
	}

	/** an old-fashioned Analysis section gives its calculations by parameter triples; one without parameters gives none */
	@Test(timeout = 10000)
	public void oldAnalysisSectionGivesCalculationsByTriples() throws Exception{
		Document dom = parse("<Phenomics><Analysis><Photosynthesis><Measure type=\"Name\">qE</Measure>"
				+ "<Measure type=\"Parameter\">a</Measure><Measure type=\"Parameter\">b</Measure>"
				+ "<Measure type=\"Parameter\">1</Measure><Measure type=\"Parameter\">2</Measure><Measure type=\"Parameter\">1</Measure>"
				+ "</Photosynthesis></Analysis></Phenomics>");
		List<AbsProcImage> inputs = new ArrayList<AbsProcImage>();
		for(AbsTif at : new AbsTif[] {image("leaf02", 0, AbsTif.TYPE_FSFMP), image("leaf04", 1, AbsTif.TYPE_FMPP), image("leaf05", 2, AbsTif.TYPE_FMPP)}){
			inputs.addAll(at.getProcessedImages());
		}
		List<AbsCalc> calcs = InLogic.getInstance().getCalculations(dom, inputs);
		// From the processed images of three files, the section gives two qE calculations, each
		// pairing leaf02's Fmp image with the Fmm image of a later file.
		assertEquals(2, calcs.size());
		assertEquals("qE leaf02_cam_0.tif_Fmp.tif, leaf04_cam_0.tif_Fmm.tif", calcs.get(0).toString());
		assertEquals("qE leaf02_cam_0.tif_Fmp.tif, leaf05_cam_0.tif_Fmm.tif", calcs.get(1).toString());

		dom = parse("<Phenomics><Analysis><Photosynthesis><Measure type=\"Name\">qE</Measure>"
				+ "<Measure type=\"Filename\">leaf02_cam_0.tif_Fmp.tif</Measure></Photosynthesis></Analysis></Phenomics>");
		// A section that names its input by Filename, with no Parameter measures, gives no
		// calculation at all.
		assertTrue(InLogic.getInstance().getCalculations(dom, inputs).isEmpty());
	}

	/** the output's Path nodes lead from where the XML is saved to the image folder, also for an input named without a folder */
	@Test
	public void pathNodesLeadToTheImageFolder() throws Exception{
		// Makes sure the program's preferences exist before the builders run.
		ui.SliceSelector.makeSurePrefsExist();
		List<AbsTif> images = Arrays.asList(image("leaf02", 0, AbsTif.TYPE_FSFMP));
		// The second child of the second child of the first node is the Path node; it leads from
		// /data/out to /data/images, so it reads ../images/ with a space on each side.
		Node path = MeasurementNodeBuilder.buildMeasurementNodes(Document.buildDefaultDocument(), images, "experiment.xml", "/data/images", "/data/out").get(0).getChild(2).getChild(2);
		assertEquals(" ../images/ ", path.getTextContent());
		// In the reserve the folder loses its leading slash and reads data/images/.
		path = ReserveNodeBuilder.buildReserveNodes(Document.buildDefaultDocument(), images, "experiment.xml", "/data/images").get(0).getChild(2).getChild(2);
		assertEquals(" data/images/ ", path.getTextContent());
	}
}

package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ui.ext.CoolTable;

/**
   Adding, managing and guessing calculations, and generating the output.
 */
public class CalculationsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File xml;
	private AGInterface main;
	private CoolTable images;
	private CoolTable calcs;

	@Before
	public void setUp() throws Exception{
		Gui.trapExit();
		xml = Gui.experiment(tmp.getRoot(), "experiment.xml", Gui.xmlTifs);
	}

	@After
	public void tearDown() throws Exception{
		Gui.cleanUp();
	}

	private void load() throws Exception{
		main = Gui.load(tmp.getRoot().getPath(), xml);
		images = Gui.table(main, 8);
		calcs = Gui.table(main, 2);
	}

	/** picks the steady and the saturation image of two rows */
	private void pick(int firstRow, int firstCol, int secondRow, int secondCol) throws Exception{
		Gui.clickCell(images, firstRow, firstCol);
		Gui.clickCell(images, secondRow, secondCol);
	}

	/** a calculation button adds a row; a rule-breaking one is red with its report; twice is refused */
	@Test
	public void addingCalculations() throws Exception{
		load();
		pick(2, 6, 2, 7);
		Gui.click(main, "Phi2");
		assertEquals(Arrays.asList("leaf02_cam_0.tif_Fs.tif, leaf02_cam_0.tif_Fmp.tif", "leaf03_cam_0.tif_Fs.tif, leaf03_cam_0.tif_Fmp.tif"), Gui.column(calcs, 0));
		pick(3, 7, 1, 6);
		Gui.click(main, "Phi2");
		assertEquals("leaf04_cam_0.tif_Fmm.tif, leaf02_cam_0.tif_Fs.tif", Gui.column(calcs, 0).get(1));
		assertTrue(Gui.hover(calcs, 1).contains("should be from the same file"));
		Thread.sleep(1500);
		assertEquals(UIConstants.invalidCalcCol, Gui.edt(() -> calcs.prepareRenderer(calcs.getCellRenderer(1, 0), 1, 0).getBackground()));
		assertEquals(null, Gui.hover(calcs, 0));
		pick(1, 6, 1, 7);
		Gui.click(main, "Phi2");
		assertEquals("this calculation has already been designated", Gui.answer("Message", "OK"));
		assertEquals(3, Gui.column(calcs, 0).size());
	}

	/** select, remove, edit, cancel, clear and sort calculations */
	@Test
	public void managingCalculations() throws Exception{
		load();
		Gui.click(main, "Guess qE Calculations");
		Gui.clickCell(calcs, 2, 0);
		assertTrue(Gui.edt(() -> calcs.isPulsed(2)));
		Gui.click(main, "Remove the selected calculation");
		assertEquals(Arrays.asList("Phi2", "qE"), Gui.column(calcs, 1));

		// edit the Phi2 calculation into a qE one with other inputs
		Window editor = edit(0);
		List<JComboBox> boxes = Gui.edt(() -> Gui.all(editor, JComboBox.class));
		Gui.edt(() -> {
			boxes.get(0).setSelectedItem("qE");
			choose(boxes.get(1), "leaf02_cam_0.tif_Fmp.tif");
			choose(boxes.get(2), "leaf05_cam_0.tif_Fmm.tif");
			return null;
		});
		// while the editor is open the main window's editing buttons do nothing
		Gui.click(main, "remove all of the calculations on the right side");
		Gui.click(main, "Remove the selected calculation");
		assertEquals(2, Gui.column(calcs, 0).size());
		Gui.click(editor, "Apply");
		assertEquals(Arrays.asList("leaf02_cam_0.tif_Fmp.tif, leaf05_cam_0.tif_Fmm.tif", "leaf02_cam_0.tif_Fmp.tif, leaf04_cam_0.tif_Fmm.tif"), Gui.column(calcs, 0));
		assertEquals(Arrays.asList("qE", "qE"), Gui.column(calcs, 1));

		// an edit that breaks the rules is marked, a cancelled one changes nothing
		Gui.click(chooseType(edit(0), "fvfm"), "Apply");
		assertTrue(Gui.hover(calcs, 0).contains("valid FvFm calculation"));
		Gui.click(chooseType(edit(1), "Phi2"), "Cancel");
		assertEquals(Arrays.asList("fvfm", "qE"), Gui.column(calcs, 1));

		// the type header sorts by type, a second click reverses
		Gui.clickHeader(calcs, 1);
		assertEquals(Arrays.asList("qE", "fvfm"), Gui.column(calcs, 1));
		Gui.clickHeader(calcs, 1);
		assertEquals(Arrays.asList("fvfm", "qE"), Gui.column(calcs, 1));
		Gui.click(main, "remove all of the calculations on the right side");
		assertEquals(0, Gui.column(calcs, 0).size());
	}

	/** selects a calculation row and opens its editor */
	private Window edit(int row) throws Exception{
		Gui.clickCell(calcs, row, 0);
		Gui.click(main, "change properties of the selected calcualtion");
		return Gui.waitFor(CalculationEditor.class);
	}

	/** chooses a type in an editor and returns the editor */
	private static Window chooseType(Window editor, String type) throws Exception{
		Gui.edt(() -> {
			((JComboBox<?>) Gui.all(editor, JComboBox.class).get(0)).setSelectedItem(type);
			return null;
		});
		return editor;
	}

	/** selects the choice with the given text */
	private static void choose(JComboBox<?> box, String text){
		for(int i = 0; i < box.getItemCount(); i++){
			if(box.getItemAt(i).toString().equals(text)){
				box.setSelectedIndex(i);
			}
		}
	}

	/** Do All adds what each heuristic finds */
	@Test
	public void doAllGuessesEveryCalculation() throws Exception{
		load();
		Gui.click(main, "Do All");
		List<String> types = Gui.column(calcs, 1);
		assertEquals(11, types.size());
		for(String type : new String[] {"Phi2", "NPQ", "qE", "qESV", "qI", "fvfm"}){
			assertTrue(type, types.contains(type));
		}
		for(int row = 0; row < types.size(); row++){
			assertEquals(null, Gui.hover(calcs, row));
		}
		// a qESV calculation names the F0Fm image as its first parameter
		Gui.generate(main, "out");
		Gui.answer("Message", "OK");
		String out = Files.readString(new File(tmp.getRoot(), "images/out.xml").toPath());
		assertTrue(out.contains("<Measure type=\"Name\">qESV</Measure>\n      <Measure type=\"Parameter1\">F0Fm</Measure>"));
	}

	/** a heuristic that cannot run reports why */
	@Test
	public void heuristicWithoutF0FmImageReportsAnError() throws Exception{
		String text = Files.readString(xml.toPath());
		Files.writeString(xml.toPath(), text.replace("<Name>F0Fm</Name>", "<Name>unknown</Name>"));
		load();
		Gui.click(main, "Guess NPQ Calculations");
		Window error = Gui.waitFor("ERROR");
		assertTrue(Gui.message(error).contains("one image of type F0Fm is required"));
	}

	/** Generate checks the name and the calculations, then writes the XML and the session */
	@Test
	public void generateWritesTheAnalysis() throws Exception{
		// the same Phi2 calculation twice
		String text = Files.readString(xml.toPath());
		String pair = "<Measure type=\"Filename\">leaf02_cam_0.tif_Fs.tif</Measure>\n      <Measure type=\"FileIndex\">0</Measure>\n      <Measure type=\"Filename\">leaf02_cam_0.tif_Fmp.tif</Measure>";
		// and text that holds a character xml reserves
		Files.writeString(xml.toPath(), text.replace(pair, pair + pair).replace("<Camera_Info>", "<Camera_Info><Model>R&amp;D cam</Model>"));
		load();
		JTextField name = Gui.find(main, JTextField.class, f -> true);
		Gui.click(main, "Generate");
		assertEquals("You must enter a filename above the \"generate\" button", Gui.answer("Message", "OK"));
		pick(3, 7, 1, 6);
		Gui.click(main, "qE");
		Gui.edt(() -> {
			name.setText("out");
			return null;
		});
		Gui.click(main, "Generate");
		assertEquals("out.xml", Gui.edt(() -> name.getText()));
		assertTrue(Gui.answer("Select an Option", "Yes").startsWith("found 1 invalid calculation."));
		assertTrue(Gui.answer("Select an Option", "Yes").startsWith("found 1 repeated calculations."));
		assertEquals("Successfully generated xml file, ZalneRen will now close", Gui.answer("Message", "OK"));
		Thread.sleep(300);
		assertEquals(Integer.valueOf(0), Gui.exitStatus);
		assertTrue(new File(xml.getPath() + ".ser").exists());
		String out = Files.readString(new File(tmp.getRoot(), "images/out.xml").toPath());
		assertTrue(out.contains("<Measure type=\"Name\">Phi2</Measure>"));
		assertTrue(out.contains("<Measure type=\"Filename\">leaf04_cam_0.tif_Fmm.tif</Measure>"));
		assertTrue(out.contains("<Filename type=\"tif\">leaf02_cam_0.tif</Filename>"));
		assertTrue(out.contains("<Model>R&amp;D cam</Model>"));
		// images that no calculation uses are left out of the measurements, not out of the reserve
		String measurements = out.substring(out.indexOf("<Measurement>"), out.indexOf("<Reserve-Measurement>"));
		assertFalse(measurements.contains("leaf05"));
		assertTrue(out.substring(out.indexOf("<Reserve-Measurement>")).contains("leaf05"));
	}

	/** without calculations nothing is generated; a session that cannot be saved is reported */
	@Test
	public void generateWithoutCalculationsIsRefused() throws Exception{
		load();
		Gui.click(main, "remove all of the calculations on the right side");
		new File(xml.getPath() + ".ser").mkdir();
		Gui.generate(main, "out.xml");
		assertEquals("Error while saving session data", Gui.answer("Non-Fatal Error", "OK"));
		assertEquals("cannot generate xml without calculations", Gui.answer("Message", "OK"));
		assertFalse(new File(tmp.getRoot(), "images/out.xml").exists());
	}
}

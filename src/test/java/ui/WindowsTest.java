/*
 * Drives the program's secondary windows against an experiment XML that is written into a new
 * temporary folder before each test. Most tests load that XML into a main window, open a window
 * from its menu, and then check what it shows or the preferences and files it leaves behind. The
 * last test starts the XML tree, the error list and the sample table from their own main methods
 * instead. Reads and edits of Swing components are wrapped in Gui.edt, and Gui.cleanUp runs after
 * every test.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ui.ext.CoolTable;

/**
   The slice numbers, the log, the input and output previews,
   and the other windows with a main.
 */
public class WindowsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File xml;
	private AGInterface main;

	@Before
	public void setUp() throws Exception{
		Gui.trapExit();
		// each test gets its own copy in a new temporary root, so a test that deletes it leaves
		// the others untouched
		xml = Gui.experiment(tmp.getRoot(), "experiment.xml", Gui.xmlTifs);
	}

	@After
	public void tearDown() throws Exception{
		Gui.cleanUp();
	}

	/** Apply saves the table; Restore Defaults then Apply saves the defaults */
	@Test
	public void sliceNumbersApplyAndRestoreDefaults() throws Exception{
		main = Gui.load(tmp.getRoot().getPath(), xml);
		Gui.menu(main, "Slice Numbers...");
		Window selector = Gui.waitFor("slice number preference editor");
		JTable table = Gui.find(selector, JTable.class, t -> true);
		// row 0 holds the fmm range; its column 1 is what Apply stores as slice_start_fmm, as the
		// 7 set below shows
		assertEquals("fmm", Gui.edt(() -> table.getValueAt(0, 0)));
		Gui.edt(() -> {
			// the model is changed on the event thread through Gui.edt, like every other read of
			// the table
			table.setValueAt("7", 0, 1);
			return null;
		});
		Gui.click(selector, "Apply");
		assertEquals("Slice number changes have been saved to preferences", Gui.answer("Message", "OK"));
		assertEquals("7", Preferences.getInstance().get("slice_start_fmm"));

		// a second editor is opened after the first change was saved, so the defaults only return
		// once Apply is clicked again, giving 6 and 10 for fmm
		Gui.menu(main, "Slice Numbers...");
		Window again = Gui.waitFor("slice number preference editor");
		Gui.click(again, "Restore Defaults");
		Gui.answer("Confirm Restore Defaults", "Yes");
		Gui.click(again, "Apply");
		assertEquals("Slice number changes have been saved to preferences", Gui.answer("Message", "OK"));
		assertEquals("6", Preferences.getInstance().get("slice_start_fmm"));
		assertEquals("10", Preferences.getInstance().get("slice_end_fmm"));
	}

	/** the log window shows the log and keeps up with new entries */
	@Test
	public void logWindowKeepsUpdating() throws Exception{
		main = Gui.load(tmp.getRoot().getPath(), xml);
		Gui.menu(main, "View Analysis Generator Log");
		Window log = Gui.waitFor("Analysis Generator Log");
		JTextArea area = Gui.find(log, JTextArea.class, a -> true);
		assertTrue(Gui.edt(() -> area.getText()).contains("environment factors from dom object"));
		// the log area is not reopened, so the new calculation entry shows that it follows the log
		// while it is open
		Gui.click(main, "Guess FvFm Calculations");
		assertTrue(Gui.edt(() -> area.getText()).contains("added calculation: fvfm leaf01_cam_0.tif_Fm.tif, leaf01_cam_0.tif_F0.tif"));
	}

	/** View Input File shows the input's text; a removed input gives an error */
	@Test
	public void inputFileIsShownOrReportedMissing() throws Exception{
		main = Gui.load(tmp.getRoot().getPath(), xml);
		Gui.menu(main, "View Input File");
		FilePreviewer preview = Gui.waitFor(FilePreviewer.class);
		assertEquals(xml.getPath(), Gui.title(preview));
		assertEquals(Files.readString(xml.toPath()), Gui.edt(() -> Gui.find(preview, JTextArea.class, a -> true).getText()));
		// the input is removed after loading, so the second View Input File has no file to read
		// and reports it in an ERROR dialog
		xml.delete();
		Gui.menu(main, "View Input File");
		assertTrue(Gui.message(Gui.waitFor("ERROR")).contains("FileNotFoundException"));
	}

	/** the output is previewed as text and as a tree, and the temporary file is removed */
	@Test
	public void outputPreviewsLeaveNoTemporaryFile() throws Exception{
		SliceSelector.makeSurePrefsExist();
		main = Gui.load(tmp.getRoot().getPath(), xml);
		// the output preview is written here under the images folder; the title ties the previewer
		// to this file, and both exists checks show it is gone after each kind of preview
		File temp = new File(tmp.getRoot(), "images/AG_TEMP_PREVIEW");
		Gui.menu(main, "Preview Output");
		FilePreviewer preview = Gui.waitFor(FilePreviewer.class);
		assertEquals(temp.getPath(), Gui.title(preview));
		String text = Gui.edt(() -> Gui.find(preview, JTextArea.class, a -> true).getText());
		assertTrue(text.contains("<Measure type=\"Filename\">leaf02_cam_0.tif_Fs.tif</Measure>"));
		assertFalse(temp.exists());
		Gui.menu(main, "Preview Output As Tree");
		Window tree = Gui.waitFor("xml tree representation");
		assertEquals("Phenomics", Gui.edt(() -> Gui.find(tree, JTree.class, t -> true).getModel().getRoot().toString()));
		assertFalse(temp.exists());
	}

	/** the XML tree, the sample error table and the sample table open from their mains */
	@Test
	public void otherMainsOpenTheirWindows() throws Exception{
		Gui.later(() -> XMLTree.main(new String[] {xml.getPath()}));
		JTree tree = Gui.find(Gui.waitFor("xml tree representation"), JTree.class, t -> true);
		assertEquals("Phenomics", Gui.edt(() -> tree.getModel().getRoot().toString()));
		assertEquals("Camera_Info", Gui.edt(() -> tree.getModel().getChild(tree.getModel().getRoot(), 0).toString()));
		Gui.later(() -> ErrorViewer.main(new String[0]));
		JTable errors = Gui.find(Gui.waitFor("Error list"), JTable.class, t -> true);
		// the sample error list has two rows; column 1 of the second row holds its message
		assertEquals(2, (int) Gui.edt(() -> errors.getRowCount()));
		assertEquals("message2", Gui.edt(() -> errors.getValueAt(1, 1)));
		Gui.later(() -> CoolTable.main(new String[0]));
		// the sample window is told apart by its table's first column header, h1, and the text is
		// only the wait's label
		Window sample = Gui.waitFor(w -> !Gui.all(w, CoolTable.class).isEmpty() && Gui.all(w, CoolTable.class).get(0).getColumnName(0).equals("h1"), "sample table");
		CoolTable table = Gui.all(sample, CoolTable.class).get(0);
		assertEquals(17, (int) Gui.edt(() -> table.getRowCount()));
		// one click on the first header sorts by column 0, after which the first value is 96
		Gui.clickHeader(table, 0);
		assertEquals("96", Gui.edt(() -> table.getValueAt(0, 0)));
	}
}

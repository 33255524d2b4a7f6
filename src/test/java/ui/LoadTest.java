package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import excepts.UserCanceledException;
import support.script_inlogic.ScriptReader;

/**
   Starting the program, loading an experiment XML,
   a camera script or a saved session, and embedding in a parent window.
 */
public class LoadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp(){
		Gui.trapExit();
	}

	@After
	public void tearDown() throws Exception{
		Gui.cleanUp();
	}

	/** a missing ImageJ folder warns, then the file chooser opens; cancelling it exits */
	@Test
	public void startWarnsAndExitsWhenTheChooserIsCancelled() throws Exception{
		Gui.start(new File(tmp.getRoot(), "no-imagej").getPath());
		assertTrue(Gui.answer("WARNING", "OK").contains("Could not find the imageJ installation!"));
		Gui.click(Gui.waitFor("select xml/script file to load"), "Cancel");
		Thread.sleep(500);
		assertEquals(Integer.valueOf(0), Gui.exitStatus);
	}

	/** the main window shows the images, times and calculations of an experiment XML */
	@Test
	public void experimentXmlShowsImagesCalculationsAndFactors() throws Exception{
		File xml = Gui.experiment(tmp.getRoot(), "experiment.xml", Gui.xmlTifs);
		Gui.start(tmp.getRoot().getPath(), xml.getPath());
		// the chooser is rooted at the XML's folder and its path field follows the selection
		DirChooser chooser = Gui.waitFor(DirChooser.class);
		JTree tree = Gui.find(chooser, JTree.class, t -> true);
		assertEquals(tmp.getRoot().getName(), Gui.edt(() -> tree.getModel().getRoot().toString()));
		Gui.edt(() -> {
			tree.setSelectionRow(1);
			return null;
		});
		JTextField pathView = Gui.find(chooser, JTextField.class, f -> true);
		assertEquals(new File(tmp.getRoot(), "images").getPath(), Gui.edt(() -> pathView.getText()));
		Gui.click(chooser, "select");

		AGInterface main = Gui.waitFor(AGInterface.class);
		assertEquals(Arrays.asList("leaf01", "leaf02", "leaf03", "leaf04", "leaf05"), Gui.column(Gui.table(main, 8), 0));
		assertEquals(Arrays.asList("00:00:00", "00:10:00", "00:30:00", "00:20:00", "00:40:00"), Gui.column(Gui.table(main, 8), 1));
		assertEquals(Arrays.asList("F0Fm", "FsFmp", "FsFmp", "Fmpp", "Fmpp"), Gui.column(Gui.table(main, 8), 2));
		// light and temperature come from the Experiment's factors, a third of the way up
		assertEquals(233.333, Double.parseDouble(Gui.edt(() -> (String) Gui.table(main, 8).getValueAt(3, 3))), 0.001);
		assertEquals(23.333, Double.parseDouble(Gui.edt(() -> (String) Gui.table(main, 8).getValueAt(3, 4))), 0.001);
		assertEquals(Arrays.asList("leaf02_cam_0.tif_Fs.tif, leaf02_cam_0.tif_Fmp.tif"), Gui.column(Gui.table(main, 2), 0));
		assertFalse(Gui.showingWindows(AGVisualizer.class).isEmpty());
	}

	/** several cameras ask for one; the folder chooser starts at the input's folder; cancelling it and quitting ends the load */
	@Test
	public void cancellingTheImageFolderEndsTheLoad() throws Exception{
		File xml = Gui.experiment(tmp.getRoot(), "experiment.xml");
		Files.writeString(xml.toPath(), Files.readString(xml.toPath()).replace("<Camera position=\"top\">0</Camera>",
				"<Camera position=\"top\">0</Camera><Camera position=\"side\">1</Camera>"));
		// given as a bare name in the working folder
		File bare = new File(tmp.getRoot().getName() + ".xml");
		bare.deleteOnExit();
		Files.copy(xml.toPath(), bare.toPath());
		Thread loader = new Thread(() -> {
			try{
				new AGInterface(tmp.getRoot().getPath(), bare.getPath());
			}catch(UserCanceledException e){
				Gui.exitStatus = -1;
			}
		});
		loader.start();
		Gui.click(Gui.waitFor("Select a camera"), "side - 1");
		DirChooser chooser = Gui.waitFor(DirChooser.class);
		JTree tree = Gui.find(chooser, JTree.class, t -> true);
		assertEquals(bare.getAbsoluteFile().getParentFile().getName(), Gui.edt(() -> tree.getModel().getRoot().toString()));
		Gui.click(chooser, "cancel");
		assertEquals("You must select an image folder to continue", Gui.answer("must select image folder", "quit"));
		loader.join(5000);
		bare.delete();
		assertEquals(Integer.valueOf(-1), Gui.exitStatus);
	}

	/** images of several days offer to crop out one day */
	@Test
	public void datedImagesOfSeveralDaysCanBeCropped() throws Exception{
		File xml = Gui.experiment(tmp.getRoot(), "experiment.xml");
		String text = Files.readString(xml.toPath());
		// one day apart, given as single dated Time nodes
		text = text.replace("<Time type=\"Start\">00:10:00</Time>\n        <Time type=\"End\">00:10:05</Time>", "<Time signifier=\"ms\">1700000000000</Time>");
		text = text.replace("<Time type=\"Start\">00:30:00</Time>\n        <Time type=\"End\">00:30:05</Time>", "<Time signifier=\"ms\">1700086400000</Time>");
		Files.writeString(xml.toPath(), text);
		Gui.start(tmp.getRoot().getPath(), xml.getPath());
		Gui.chooseFolder("images");
		Window days = Gui.waitFor("Multiple Days");
		String secondDay = new java.text.SimpleDateFormat("MM/dd/yy").format(new java.util.Date(1700086400000L));
		Gui.click(days, secondDay);
		AGInterface main = Gui.waitFor(AGInterface.class);
		assertEquals(Arrays.asList("leaf03"), Gui.column(Gui.table(main, 8), 0));
	}

	/** a script gives one image per type line, oldest file first, timed by its waits */
	@Test
	public void scriptGivesImagesAndLightFactors() throws Exception{
		File script = Gui.experiment(tmp.getRoot(), "script.txt", "leaf01.tif", "LEAF02.TIF", "leaf03.tif", "leaf04.tif");
		AGInterface main = Gui.load(tmp.getRoot().getPath(), script);
		// names keep their case
		assertEquals(Arrays.asList("leaf01.tif", "LEAF02.TIF", "leaf03.tif"), Gui.column(Gui.table(main, 8), 0));
		// a missing folder has no images
		assertTrue(new ScriptReader().getImages(Files.readString(script.toPath()), new File(tmp.getRoot(), "missing").getPath()).isEmpty());
		assertEquals(Arrays.asList("00:00:00", "00:10:00", "00:15:00"), Gui.column(Gui.table(main, 8), 1));
		assertEquals(Arrays.asList("FsFmp", "Fmpp", "F0Fm"), Gui.column(Gui.table(main, 8), 2));
		assertEquals(Arrays.asList("100.0", "500.0", "500.0"), Gui.column(Gui.table(main, 8), 3));
	}

	/** a script without a start line is reported, and the session loaded before stays */
	@Test
	public void scriptWithoutStartIsReported() throws Exception{
		File xml = Gui.experiment(tmp.getRoot(), "experiment.xml", Gui.xmlTifs);
		File noStart = Gui.experiment(tmp.newFolder(), "nostart.txt", "LEAF01.TIF");
		AGInterface main = Gui.load(tmp.getRoot().getPath(), xml);
		Preferences.getInstance().set("startpath", noStart.getPath());
		Gui.menu(main, "Load New XML/Script...");
		Gui.click(Gui.waitFor("select xml/script file to load"), "Open");
		Gui.chooseFolder("images");
		Window error = Gui.waitFor("ERROR");
		assertTrue(Gui.message(error).contains("NoScriptStartException"));
		Gui.click(error, "OK");
		assertEquals(5, Gui.column(Gui.table(main, 8), 0).size());
		// the session still answers
		assertTrue(Gui.hover(Gui.table(main, 8), 1).contains("leaf02"));
	}

	/** Generate saves the session, and a session saved from an XML or a script reopens with the same images and calculations */
	@Test
	public void savedSessionReopens() throws Exception{
		File xml = Gui.experiment(tmp.getRoot(), "experiment.xml", Gui.xmlTifs);
		File script = Gui.experiment(tmp.newFolder(), "script.txt", "LEAF01.TIF", "LEAF02.TIF", "LEAF03.TIF", "LEAF04.TIF");
		for(File input : new File[] {xml, script}){
			AGInterface main = Gui.load(tmp.getRoot().getPath(), input);
			Gui.click(main, "Guess qE Calculations");
			Gui.generate(main, "out");
			Gui.answer("Message", "OK");
			File ser = new File(input.getPath() + ".ser");
			assertTrue(ser.exists());
			Gui.cleanUp();
			Gui.trapExit();

			// no folder is asked for; names, times, types, light and calculations are as saved
			Gui.start(tmp.getRoot().getPath(), ser.getPath());
			AGInterface reopened = Gui.waitFor(AGInterface.class);
			assertTrue(Gui.showingWindows(DirChooser.class).isEmpty());
			for(int col = 0; col < 4; col++){
				assertEquals(Gui.column(Gui.table(main, 8), col), Gui.column(Gui.table(reopened, 8), col));
			}
			assertEquals(Gui.column(Gui.table(main, 2), 0), Gui.column(Gui.table(reopened, 2), 0));
			// and it generates again
			Gui.generate(reopened, "again");
			Gui.answer("Message", "OK");
			assertTrue(new File(input.getParentFile(), "images/again.xml").exists());
			Gui.cleanUp();
			Gui.trapExit();
		}
	}

	/** embedded in a parent window, Generate closes it and hands the XML's path to the parent's loadXML */
	@Test
	public void embeddedWindowCallsTheParentOnDispose() throws Exception{
		File xml = Gui.experiment(tmp.getRoot(), "experiment.xml", Gui.xmlTifs);
		final String[] received = {"not called"};
		JFrame parent = new JFrame(){
			@SuppressWarnings("unused")
			public void loadXML(String path){
				received[0] = path;
			}
		};
		Gui.later(() -> {
			try{
				new AGInterface(tmp.getRoot().getPath(), xml.getPath(), parent).setVisible(true);
			}catch(UserCanceledException e){
			}
		});
		Gui.chooseFolder("images");
		AGInterface main = Gui.waitFor(AGInterface.class);
		Gui.click(main, "Guess qE Calculations");
		// the closed window's tables stop their colour timers
		Callable<Long> timers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
		long running = timers.call();
		Gui.generate(main, "out");
		Gui.answer("Message", "OK");
		Thread.sleep(300);
		assertEquals(running - 2, (long) timers.call());
		assertEquals(new File(tmp.getRoot(), "images/out.xml").getAbsolutePath(), received[0]);
		assertTrue(new File(xml.getPath() + ".ser").exists());
		assertFalse(Gui.edt(() -> main.isShowing()));
		assertEquals(null, Gui.exitStatus);
	}
}

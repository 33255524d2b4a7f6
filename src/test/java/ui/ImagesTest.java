package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ui.ext.CoolTable;

/**
   Previewing, browsing and picking images,
   and the environment factor visual.
 */
public class ImagesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AGInterface main;
	private CoolTable images;

	@Before
	public void setUp() throws Exception{
		Gui.trapExit();
		File ij = tmp.newFolder("imagej");
		// records what the program asks ImageJ to open
		File exe = new File(ij, "ImageJ.exe");
		Files.writeString(exe.toPath(), "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/opened\"\n");
		exe.setExecutable(true);
		main = Gui.load(ij.getPath(), Gui.experiment(tmp.getRoot(), "experiment.xml", Gui.xmlTifs));
		images = Gui.table(main, 8);
	}

	@After
	public void tearDown() throws Exception{
		Gui.cleanUp();
	}

	/** clicking a file name opens that tif in ImageJ */
	@Test
	public void clickingAFilenamePreviewsTheTif() throws Exception{
		Gui.clickCell(images, 1, 0);
		File opened = new File(tmp.getRoot(), "imagej/opened");
		for(int i = 0; i < 50 && !opened.exists(); i++){
			Thread.sleep(100);
		}
		assertEquals(new File(tmp.getRoot(), "images/leaf02_cam_0.tif").getPath(), Files.readString(opened.toPath()).trim());
	}

	/** hovering shows the image's properties; a header sorts, a second click reverses */
	@Test
	public void hoverShowsPropertiesAndHeadersSort() throws Exception{
		String tip = Gui.hover(images, 3);
		assertTrue(tip.contains("<td>Short Name</td><td>leaf04</td>"));
		assertTrue(tip.contains("<td>Time</td><td>00:20:00</td>"));
		Gui.clickHeader(images, 1);
		assertEquals(Arrays.asList("leaf01", "leaf02", "leaf04", "leaf03", "leaf05"), Gui.column(images, 0));
		Gui.clickHeader(images, 1);
		assertEquals(Arrays.asList("leaf05", "leaf03", "leaf04", "leaf02", "leaf01"), Gui.column(images, 0));
		// a sorted row still shows its own image's properties
		assertTrue(Gui.hover(images, 0).contains("<td>Short Name</td><td>leaf05</td>"));
		// a table without rows sorts too
		Gui.edt(() -> {
			new CoolTable(new String[] {"h1"}).sort();
			return null;
		});
	}

	/** picks fill the slots in order, colour their cells, and can be dropped, swapped and cleared */
	@Test
	public void picksFillSwapAndClearTheSlots() throws Exception{
		JTextArea status = Gui.find(main, JTextArea.class, a -> true);
		assertFalse(Gui.button(main, "Phi2").isEnabled());
		Gui.clickCell(images, 1, 6);
		Gui.clickCell(images, 1, 7);
		Gui.clickCell(images, 3, 7);
		assertEquals(Arrays.asList("1: leaf02_cam_0.tif_Fs.tif", "2: leaf02_cam_0.tif_Fmp.tif", "3: leaf04_cam_0.tif_Fmm.tif"), slots(status));
		assertEquals(UIConstants.selectionCols[1], cellColor(1, 7));
		assertTrue(Gui.button(main, "Phi2").isEnabled());
		// there is no fourth slot
		Gui.clickCell(images, 4, 7);
		assertEquals(3, slots(status).size());
		// clicking a picked cell drops it and moves the later picks up
		Gui.clickCell(images, 1, 6);
		assertEquals(Arrays.asList("1: leaf02_cam_0.tif_Fmp.tif", "2: leaf04_cam_0.tif_Fmm.tif"), slots(status));
		// an Fmpp image has no steady image to pick
		Gui.clickCell(images, 4, 6);
		assertEquals(2, slots(status).size());
		Gui.click(main, "<html>exchange the first and second selections<br>(listed in order below)</html>");
		assertEquals(Arrays.asList("1: leaf04_cam_0.tif_Fmm.tif", "2: leaf02_cam_0.tif_Fmp.tif"), slots(status));
		assertEquals(UIConstants.selectionCols[0], cellColor(3, 7));
		Gui.click(main, "Deselect any selected images");
		assertEquals(new ArrayList<String>(), slots(status));
		assertFalse(Gui.button(main, "Phi2").isEnabled());
	}

	/** the factors are drawn, and picked images mark their own start times, also after sorting */
	@Test
	public void visualizerDrawsFactorsAndMarksPickedTimes() throws Exception{
		AGVisualizer vis = Gui.showingWindows(AGVisualizer.class).get(0);
		BufferedImage plot = paint(vis);
		assertTrue(columnsOf(plot, AGVisualizer.typeCols[0]).size() > 100);
		assertTrue(columnsOf(plot, AGVisualizer.typeCols[2]).size() > 100);
		assertTrue(columnsOf(plot, AGVisualizer.highlightCol).isEmpty());
		// sorted by time, row 2 holds leaf04, taken at 00:20:00 of the hour the light factor spans
		Gui.clickHeader(images, 1);
		Gui.clickCell(images, 2, 7);
		plot = paint(vis);
		List<Integer> light = columnsOf(plot, AGVisualizer.typeCols[0]);
		int start = light.get(0);
		int end = light.get(light.size() - 1);
		List<Integer> marks = columnsOf(plot, AGVisualizer.highlightCol);
		assertEquals(1, marks.size());
		assertEquals(1.0 / 3, (marks.get(0) - start) / (double) (end - start), 0.02);
	}

	/** the picked slots listed in the status area */
	private List<String> slots(JTextArea status) throws Exception{
		List<String> result = new ArrayList<String>();
		for(String line : Gui.edt(() -> status.getText()).split("\n")){
			if(!line.trim().isEmpty() && !line.startsWith("selected inputs:")){
				result.add(line.trim());
			}
		}
		return result;
	}

	/** the background with which the image table draws a cell */
	private Color cellColor(int row, int col) throws Exception{
		return Gui.edt(() -> images.prepareRenderer(images.getCellRenderer(row, col), row, col).getBackground());
	}

	/** draws a window's content into an image */
	private BufferedImage paint(AGVisualizer vis) throws Exception{
		Thread.sleep(200);
		return Gui.edt(() -> {
			JComponent c = (JComponent) vis.getContentPane();
			BufferedImage result = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			c.paint(result.getGraphics());
			return result;
		});
	}

	/** the columns of an image that hold a pixel of the given colour */
	private List<Integer> columnsOf(BufferedImage img, Color col){
		List<Integer> result = new ArrayList<Integer>();
		for(int x = 0; x < img.getWidth(); x++){
			for(int y = 0; y < img.getHeight(); y++){
				if(img.getRGB(x, y) == col.getRGB()){
					result.add(x);
					break;
				}
			}
		}
		return result;
	}
}

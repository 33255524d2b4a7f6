/*
 * A Swing window for assembling calculations from chosen processed images and writing them out as
 * an XML file. A session is loaded into `sup` from an XML input, a serialized session or a script.
 * Its images fill the image table, where the user fills up to three ordered input slots by
 * clicking the two selection columns. The add buttons turn the filled slots into a calculation of
 * one type, and the Heuristics menu adds calculations automatically. Generation writes the result
 * through `Support.generate`. Every slot change is redrawn by `updateImageSelection`, every
 * calculation change by `updateCalculationArea`, and both end in `updateStatusArea`, which enables
 * the buttons.
 */
package ui;

import zalneren.AbsCalc;
import zalneren.AbsProcImage;
import zalneren.AbsTif;

import excepts.MissingSliceNumbersException;
import excepts.NoScriptStartException;
import excepts.UserCanceledException;

import heuristics.FVFMHeuristics;
import heuristics.NPQHeuristics;
import heuristics.Phi2Heuristics;
import heuristics.QEHeuristics;
import heuristics.QESVHeuristics;
import heuristics.QIHeuristics;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import support.Logger;
import support.Support;

import ui.ext.CoolTable;
import ui.ext.SelectionButtonRenderer;

/**
 * Main frame. Session, slot and sort state live in the fields declared after the layout
 * components. Most action handlers do nothing while a `CalculationEditor` window is visible.
 */
public class AGInterface extends JFrame {

    /**
     * Null until `doGeneration` succeeds; afterwards it holds the absolute path of the generated
     * file.
     */
    public String getResultPath() {
        return resultPath;
    }
    
    /**
     * Closes the window first, then, if a parent frame was given, looks up a public
     * `loadXML(String)` on the parent's class by reflection and calls it with `resultPath`. That
     * path is still null unless a generation succeeded. Any reflection failure is printed rather
     * than thrown, so disposal itself never fails.
     */
    @Override
    public void dispose(){
        super.dispose();
        if (parent != null){
            try {
                // `getMethod` finds only public methods, inherited ones included, whose single
                // parameter is exactly `String`.
                Method m = parent.getClass().getMethod("loadXML", new Class[] {String.class});
                m.invoke(parent, new Object[] {resultPath});
            } catch (Exception e){
                (e.getCause() != null ? e.getCause() : e).printStackTrace();
            }
        }
    }
    
    /**
     * Standalone form with no parent. If the initial load is cancelled, the program exits.
     */
    public AGInterface(String ijPath, String xmlPath) throws UserCanceledException {
        this(ijPath, xmlPath, null);
    }
    
    /**
     * Stores the paths, builds the components, empties the selection slots, styles the tables and
     * then loads the input. A `UserCanceledException` raised by the XML loader passes straight out
     * to the caller.
     */
    public AGInterface(String ijPath, String xmlPath, JFrame parent) throws UserCanceledException {
        this.ijPath = ijPath;
        this.xmlPath = xmlPath;
        this.parent = parent;
        
        // enable the "windows" look and feel if possible
        try {
            // The look and feel is set before `initComponents`, so components created there use
            // it. Any failure is ignored and the current look and feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Windows".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception e) {
        }

        initComponents();
        // Each slot is `{row, processed-image index}`. Row -1 marks the slot empty, and only the
        // row is ever tested for emptiness.
        for (int i = 0; i < maxSelections; i++) {
            selectionIndices[i] = new int[] {-1, 0};
        }

        // When an icon cannot be loaded, that button keeps its text label.
        trySetButtonImage(clearCalculationsButton, "clear1.png");
        trySetButtonImage(editCalculationButton, "edit1.png");
        trySetButtonImage(clearSelectionsButton, "clear1.png");
        trySetButtonImage(swapSelectionsButton, "swap1.png");
        trySetButtonImage(undoButton, "undo1.png");
        trySetButtonImage(removeCalculationButton, "trash2.png");

        // custom code for custom coolTable component
        for (JTable t : new JTable[] {imageTable, calculationTable}) {
            ((CoolTable) t).setMouseOverColors(Color.WHITE, Color.DARK_GRAY);
        }

        // customize the behavior of the calculation table
        CoolTable ct = (CoolTable) calculationTable;
        // These pulse colours are what `setPulsed` shows on the calculation row the user clicks.
        ct.setPulseRate(0.0);
        ct.setPulseColors(Color.WHITE, UIConstants.calcSelectionCol);

        // A null argument centres the frame on the screen.
        setLocationRelativeTo(null);
        addCalculationPanel.setBackground(getBackground());
        statusArea.setBackground(getBackground());
        // A monospaced font gives every character the same width, which `matchLineLengths` needs
        // so that padded lines end at the same x position.
        statusArea.setFont(new Font("MONOSPACED", Font.PLAIN, 12));

        // An existing path is tried first as an XML file or serialized session, and then, if that
        // returns false, as a script. A missing or null path opens a file chooser instead. If the
        // chooser is cancelled without a parent the program exits; with a parent the window stays
        // open with no session.
        if (isValidPath(xmlPath)) {
            if (!loadXML(xmlPath)) {
                loadScript(xmlPath, Support.lastImageFolderPath);
            }
        } else if (!browseAndLoadNewXML()) {
            if (parent == null){
                System.exit(0);
            }
        }
    }

    /**
     * Reads the image from `/resources/` on the classpath, scales it to a fixed 40x40 ignoring
     * aspect ratio, and replaces the button's text with it. A missing resource makes
     * `ImageIO.read` throw, which lands in the general catch. Because `setText("")` runs only
     * after `setIcon`, any failure leaves the text label in place.
     */
    private void trySetButtonImage(JButton button, String imageName) {
        try {
            // set up the buttons' images
            BufferedImage bufferimage = ImageIO.read(getClass().getResource("/resources/"+imageName));
            // set the icon
            ImageIcon icon = new ImageIcon(bufferimage);
            // scale the icon to 40x40
            Image img = icon.getImage();
            Image img_resize = img.getScaledInstance(40, 40, java.awt.Image.SCALE_SMOOTH);
            ImageIcon icon_resize = new ImageIcon(img_resize);
            button.setIcon(icon_resize);
            button.setText("");
        } catch (IOException e) {
            // update the user
            System.out.println("can't read input file \""+imageName+"\"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * UI Logic code
     */
    
    /**
     * Brings up a popup which allows the user to select a script
     * @return a boolean indicating whether the load was completed successfully
     */
    private boolean browseAndLoadScript() {
        // Passes no image folder, so `loadScript` gets null for it.
        return browseAndLoadScript(null);
    }
    
    /**
     * Slots are emptied before anything else so that they cannot point at rows belonging to the
     * previous session. Only an approved chooser result reaches `loadScript`; cancelling returns
     * false.
     */
    private boolean browseAndLoadScript(String imageFolderPath) {
        clearSelections();
        File startFile = null;
        // If reading the preference or building the `File` throws, `startFile` stays null and the
        // chooser opens at its default location.
        try {
            startFile = new File(Preferences.getInstance().get("startpath"));
        } catch (Exception e) {
        }
        // get the filename the user wishes to load
        JFileChooser fc = new JFileChooser();
        fc.setSelectedFile(startFile);
        fc.setDialogTitle("select a script file to load");
        if (fc.showOpenDialog(AGInterface.this) == JFileChooser.APPROVE_OPTION){
            return loadScript(fc.getSelectedFile().getAbsolutePath(), imageFolderPath);
        } else {
            return false;
        }
    }
    
    /**
     * Records the path as the next chooser start even when parsing fails. A
     * `NoScriptStartException` is shown to the user with its stack trace. Other exceptions are
     * only printed. Both, and a null result, make the method return false. On success the
     * interface is refreshed exactly as in `loadXML`.
     */
    private boolean loadScript(String path, String imageFolderPath){
        Preferences.getInstance().set("startpath", path);
        // attempt to parse the script
        try {
            sup = Support.loadFromScript(path, imageFolderPath);
        } catch (NoScriptStartException e){
            errorPopup(e);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (sup == null) {
            return false;
        }
        // load the interface up
        updateCalculationArea();
        populateImageTable();
        setTitle(sup.getInputPath());
        // `xmlPath` follows the session's input path, which is what "View Input File" previews.
        xmlPath = sup.getInputPath();
        // Each successful load opens a new visualizer for the session's factors, and the field
        // then refers to that newest one.
        visualizer = new AGVisualizer(sup.getFactors());
        visualizer.setVisible(true);
        return true;
    }
    
    /**
     * Brings up a popup which allows the user to select an xml input
     *
     * @return a boolean indicating whether the load was completed successfully
     * @throws UserCanceledException if the user cancels the action
     */
    private boolean browseAndLoadNewXML() throws UserCanceledException {
        // Runs even before any session exists. With every slot empty and no table selection,
        // `updateImageSelection` reads nothing from `sup`, and `updateStatusArea` catches a
        // failure to read calculations.
        clearSelections();
        File startFile = null;
        try {
            String startPath = Preferences.getInstance().get("startpath");
            startFile = new File(startPath);
        } catch (Exception e) {
        }
        // get the filename the user wishes to load
        JFileChooser fc = new JFileChooser();
        fc.setSelectedFile(startFile);
        fc.setDialogTitle("select xml/script file to load");
        // Directories are accepted so the user can navigate. Files pass when the text after the
        // last dot, upper-cased, is TXT, XML or SER; for example `run.Xml` gives `XML`. A name
        // with no dot is compared whole, so `notes` is rejected while a file named exactly `txt`
        // is accepted.
        fc.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String name = f.getName();
                String ext = name.substring(name.lastIndexOf(".") + 1).toUpperCase();
                return "TXT".equals(ext) || "XML".equals(ext) || "SER".equals(ext);
            }

            @Override
            public String getDescription() {
                return ".txt, .xml, .ser";
            }
        });
        int returnVal = fc.showOpenDialog(AGInterface.this);
        if (returnVal == JFileChooser.APPROVE_OPTION){
            String inputPath = fc.getSelectedFile().getAbsolutePath();
            // A file that `loadXML` rejects is retried as a script. A cancel raised by the XML
            // loader propagates to the caller.
            if (!loadXML(inputPath)){
                return loadScript(inputPath, Support.lastImageFolderPath);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Clears `Support.lastImageFolderPath` and records the chooser start path before loading.
     * Returns false on any failure other than a cancel, which lets callers fall back to
     * `loadScript`. On success it rebuilds both tables, the title, `xmlPath` and the visualizer.
     */
    private boolean loadXML(String inputPath) throws UserCanceledException {
        Support.lastImageFolderPath = null;
        Preferences.getInstance().set("startpath", inputPath);
        // if the input path is an xml, do the parse
        if (inputPath.toUpperCase().endsWith("XML")) {
            try {
                // If the constructor throws, the assignment never happens and the previous session
                // stays in `sup`.
                sup = new Support(inputPath, ijPath);
            } catch (UserCanceledException e) {
                // Rethrown rather than reported, so a cancel during XML parsing reaches the
                // constructor and, from there, `main`, which prints "User Canceled".
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else { // the inputPath is a serialized input
            try {
                // A file that is not a saved session leaves the current session in place.
                Support loaded = Support.loadSupport(inputPath);
                if (loaded == null) {
                    return false;
                }
                sup = loaded;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        if (sup == null) {
            return false;
        }
        // load the interface up
        updateCalculationArea();
        populateImageTable();
        setTitle(sup.getInputPath());
        xmlPath = sup.getInputPath();
        visualizer = new AGVisualizer(sup.getFactors());
        visualizer.setVisible(true);
        return true;
    }
    
    /**
     * Rebuilds the image table from the session's images, using an empty list if reading them
     * throws. Each row holds name, start time, type, light, temperature, humidity and two subtype
     * strings. Any attribute whose getter throws shows as "UNKNOWN". The `AbsTif` is stored as
     * each row's origin.
     */
    private void populateImageTable(){
        List<AbsTif> images = new ArrayList<>();
        try {
            images = sup.getImages();
        } catch (Exception e){
        }
        ((CoolTable) imageTable).clearData();
        for (int row = 0; row < images.size(); row++) {
            AbsTif at = images.get(row);
            String light = "UNKNOWN";
            String temperature = "UNKNOWN";
            String humidity = "UNKNOWN";
            try {
                light = String.valueOf(at.getLight());
            } catch (Exception e) {
            }
            try {
                temperature = String.valueOf(at.getTemperature());
            } catch (Exception e) {
            }
            try {
                humidity = String.valueOf(at.getHumidity());
            } catch (Exception e) {
            }
            // The two defaults keep `subtypes[0]` and `subtypes[1]` readable when
            // `getSubtypeStrings` throws.
            String[] subtypes = {"UNKNOWN", "UNKNOWN"};
            try {
                subtypes = at.getSubtypeStrings();
            } catch (Exception ex) {
            }
            Object[] rowData = new Object[] {at.getShortName(), at.getStartTimeString(), at.getTypeString(), light, temperature, humidity, subtypes[0], subtypes[1]};
            ((CoolTable) imageTable).addRowWithOrigin(at, rowData);
        }
        // Hands the renderers the images and the `selectionIndices` array. That field is only ever
        // changed in place, never reassigned, so the object passed here stays the one the slot
        // logic edits.
        SelectionButtonRenderer.passImages(sup.getImages());
        SelectionButtonRenderer.passSelectionIndices(selectionIndices);
        // Columns are looked up by their identifiers "1" and "2", which are the header names of
        // model columns 6 and 7.
        imageTable.getColumn("1").setCellRenderer(new SelectionButtonRenderer(steadySelectionCol, satSelectionCol));
        imageTable.getColumn("2").setCellRenderer(new SelectionButtonRenderer(steadySelectionCol, satSelectionCol));

        // Setting min and max width to the same value fixes both selection columns at
        // `selectionColWidth` pixels.
        for (int i : new int[] {steadySelectionCol, satSelectionCol}) {
            imageTable.getColumnModel().getColumn(i).setMinWidth(selectionColWidth);
            imageTable.getColumnModel().getColumn(i).setMaxWidth(selectionColWidth);
        }
        // With reordering off, view column indices stay equal to model indices.
        // `getSelectedColumn` comparisons against `steadySelectionCol`, `satSelectionCol` and
        // `filenameCol` depend on that.
        imageTable.getTableHeader().setReorderingAllowed(false);
        // update the view to reflect the current selection (none)
        updateImageSelection(false);
    }

    /**
     * Sorts a copy, so the order of the session's own list is left untouched. The sort key is
     * written onto each calculation's `tempSortScore` before sorting. The result is ascending, and
     * is reversed when `reverseCalculationSort` is set.
     */
    private List<AbsCalc> sortCalculationList(List<AbsCalc> calculations) {
        List<AbsCalc> result = new ArrayList<>(calculations);
        for (int i = 0; i < result.size(); i++) {
            result.get(i).tempSortScore = getCalculationSortScore(result.get(i));
        }
        result = quickSort(result);
        if (reverseCalculationSort) {
            result = reverse(result);
        }
        return result;
    }

    /**
     * Uses the first element as pivot. Elements scoring at least the pivot go after it and lower
     * ones before it. Since both partitions keep input order and equal keys always land after the
     * pivot, equal scores keep their original order. Example: scores [5,3,5,1] give less [3,1] and
     * greater [5]; the result is [1,3,5,5] with the first 5 ahead of the second. Input that is
     * already ascending recurses once per element.
     */
    private List<AbsCalc> quickSort(List<AbsCalc> list) {
        if (list.size() <= 1) {
            return list;
        } else {
            AbsCalc pivot = list.get(0);
            long pivotScore = pivot.tempSortScore;
            List<AbsCalc> less = new ArrayList<>();
            List<AbsCalc> greater = new ArrayList<>();
            for (AbsCalc ac : list) {
                // The pivot is skipped by identity, not by score, so other calculations with the
                // same score still go to `greater`.
                if (ac == pivot) {
                    continue;
                }
                if (ac.tempSortScore >= pivotScore) {
                    greater.add(ac);
                } else {
                    less.add(ac);
                }
            }
            return concatenate(quickSort(less), pivot, quickSort(greater));
        }
    }

    /**
     * Reversing after the stable ascending sort also reverses the order of equal keys.
     */
    private List<AbsCalc> reverse(List<AbsCalc> list) {
        List<AbsCalc> result = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            result.add(list.get(i));
        }
        return result;
    }

    private List<AbsCalc> concatenate(List<AbsCalc> a, AbsCalc b, List<AbsCalc> c) {
        List<AbsCalc> result = new ArrayList<>();
        result.addAll(a);
        result.add(b);
        result.addAll(c);
        return result;
    }

    /**
     * Column 1 (the "Type" header) sorts by calculation type. Column 0 and any other column sort
     * by the start time of the calculation's first input origin.
     */
    private long getCalculationSortScore(AbsCalc ac) {
        if (calculationSortColumn == 1) {
            return ac.getType();
        } else {
            return ac.getInputOrigin(0).getStartTime();
        }
    }

    /**
     * Drops leading characters that do not parse as a digit, then returns the longest prefix that
     * parses as an `int`. Example: `ab12c3` becomes `12c3`, and trying `12c3`, `12c`, `12` yields
     * 12. Signs are dropped too, so `-5` gives 5. A run too long for an `int`, such as eleven
     * nines, shortens until it fits and gives 999999999. An empty string gives 0.
     */
    private int parseFirstInt(String s) {
        if ("".equals(s)) {
            return 0;
        }
        try {
            Integer.parseInt(s.substring(0, 1));
        } catch (Exception e) {
            return parseFirstInt(s.substring(1));
        }
        for (int i = s.length(); i > 0; i--) {
            try {
                return Integer.parseInt(s.substring(0, i));
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * Row i of the calculation table always shows `sortedCalculations.get(i)`. The remove, edit
     * and tooltip handlers index that list by table row, so the two must be rebuilt together.
     * Invalid calculations get the invalid row colour.
     */
    public void updateCalculationArea() {
        sortedCalculations = sortCalculationList(sup.getCalculations());
        CoolTable ct = ((CoolTable) calculationTable);
        ct.clearData();
        ct.clearSpecialColors();
        for (AbsCalc ac : sortedCalculations) {
            ct.addRowWithOrigin(ac.getType(), new Object[] {ac.listProcessedInputs(), ac.getTypeString()});
            if (!ac.isValid()) {
                ct.setSpecialRowColor(ct.getRowCount() - 1, UIConstants.invalidCalcCol);
            }
        }
        // Reread after the rebuild, so the selected row stays whatever the table kept, and the
        // edit and remove buttons follow it.
        calculationSelection = calculationTable.getSelectedRow();
        updateStatusArea();
    }

    private void updateImageSelection() {
        updateImageSelection(true);
    }

    /**
     * Applies the table's current cell selection to the slots, then redraws everything that
     * depends on them. A filename-column cell previews the image and returns without touching
     * slots. Other non-selection columns only redraw. A selection cell that matches a filled slot
     * empties it and shifts later slots up. Otherwise, if a slot is free and the image has that
     * processed image, the cell fills the first free slot. Slots store table rows, and each row is
     * mapped to an image through its filename every time it is used.
     */
    private void updateImageSelection(boolean previewEnabled) {
        boolean done = false;
        int row = imageTable.getSelectedRow();
        int col = imageTable.getSelectedColumn();
        int realIndex = getRealIndexOfImage(row);
        AbsTif img = null;
        // `img` is non-null whenever `col` is a selection column, since a selected column always
        // comes with a selected row.
        if (realIndex > -1) {
            img = sup.getImages().get(realIndex);
        }
        // a click on the filename column previews the image
        if (previewEnabled && col == filenameCol && row < sup.getImages().size()) {
            sup.previewImage(realIndex);
            return;
        }
        // only the selection columns change the selections
        if (col != satSelectionCol && col != steadySelectionCol) {
            done = true;
        }
        if (!done) {
            // clicking an existing selection removes it and shifts the later ones up
            for (int i = 0; i < maxSelections; i++) {
                // A slot matches only when both row and processed-image index agree. col -
                // steadySelectionCol maps the steady column to index 0 and the saturation column to
                // index 1, the value later passed to getProcessedImage.
                if (selectionIndices[i][0] == row && selectionIndices[i][1] == col - steadySelectionCol) {
                    // Example: slots [(2,0),(5,1),(-1,0)] with row 2 clicked in column 6. Slot 0
                    // matches, later slots move up, and the result is [(5,1),(-1,0),(-1,-1)].
                    // Filled slots therefore always stay packed at the front.
                    for (int j = i; j + 1 < maxSelections; j++) {
                        selectionIndices[j][0] = selectionIndices[j + 1][0];
                        selectionIndices[j][1] = selectionIndices[j + 1][1];
                    }
                    selectionIndices[maxSelections - 1][0] = -1;
                    selectionIndices[maxSelections - 1][1] = -1;
                    done = true;
                    break;
                }
            }
        }
        if (!done) {
            // check if there are no free slots
            done = true;
            for (int i = 0; i < maxSelections; i++) {
                if (selectionIndices[i][0] == -1) {
                    done = false;
                    break;
                }
            }
        }
        if (!done) {
            // check if the selected image has the requested processed image
            if ((col == steadySelectionCol && img.hasSteadyImage()) || (col == satSelectionCol && img.hasSaturationImage())) {
                for (int i = 0; i < maxSelections; i++) {
                    if (selectionIndices[i][0] == -1) {
                        selectionIndices[i][0] = row;
                        selectionIndices[i][1] = col - steadySelectionCol;
                        break;
                    }
                }
            }
        }
        // `selections` is rebuilt from scratch each time, so it can never hold an image for an
        // empty slot.
        for (int i = 0; i < maxSelections; i++) {
            if (selectionIndices[i][0] != -1) {
                selections[i] = sup.getImages().get(getRealIndexOfImage(selectionIndices[i][0])).getProcessedImage(selectionIndices[i][1]);
            } else {
                selections[i] = null;
            }
        }
        // repaint so the selection renderers show the new selections
        imageTable.repaint();

        // update the visualizer's selected times
        if (visualizer != null) {
            List<Double> highlightedTimes = new ArrayList<>();
            for (int i = 0; i < maxSelections; i++) {
                if (selectionIndices[i][0] != -1) {
                    // Image start times are widened to `double` for the visualizer, one entry per
                    // filled slot in slot order.
                    highlightedTimes.add((double) sup.getImages().get(getRealIndexOfImage(selectionIndices[i][0])).getStartTime());
                }
            }
            visualizer.setHighlightedTimes(highlightedTimes);
        }
        CoolTable ct = (CoolTable) imageTable;
        ct.clearSpecialColors();
        // highlight input selections using CoolTable magic
        int numRows = ct.getRowCount();
        // A row used by one slot gets that slot's colour. A row used by several slots, such as the
        // steady and saturation images of the same file, gets a blend of the first slot's colour
        // and the last matching slot's colour. Example: slots 0 and 1 on row 3 give
        // `blend(selectionCols[0], selectionCols[1])`.
        for (int r = 0; r < numRows; r++) {
            Color colorA = null;
            Color colorB = null;
            for (int i = 0; i < maxSelections; i++) {
                if (selectionIndices[i][0] == r) {
                    if (colorA == null) {
                        colorA = UIConstants.selectionCols[i];
                    } else {
                        colorB = UIConstants.selectionCols[i];
                    }
                }
            }
            if (colorA != null || colorB != null) {
                if (colorA != null && colorB == null) {
                    ct.setSpecialRowColor(r, colorA);
                } else if (colorA == null && colorB != null) {
                    ct.setSpecialRowColor(r, colorB);
                } else {
                    ct.setSpecialRowColor(r, blend(colorA, colorB));
                }
            }
        }
        updateStatusArea();
    }

    /**
     * Determines the real index of an image (as opposed to how it appears in the image table) that ignores the sorting in the table
     *
     * @param row the row of the image in the table
     * @return the real index of the image
     */
    private int getRealIndexOfImage(int row) {
        // Maps a table row to an index in `sup.getImages()` by finding the first image whose short
        // name equals the row's filename cell. That makes it independent of how the table is
        // sorted. A row of -1 gives -1. A name that matches nothing gives 0, and images with the
        // same short name all map to the first of them.
        if (row == -1) {
            return -1;
        }
        List<AbsTif> imgList = sup.getImages();
        int realIndex = 0;
        for (int i = 0; i < imgList.size(); i++) {
            AbsTif at = imgList.get(i);
            if (at.getShortName().equals(imageTable.getValueAt(row, filenameCol))) {
                realIndex = i;
                break;
            }
        }
        return realIndex;
    }

    private void updateStatusArea() {
        // update the text
        String content = "selected inputs:\n";
        for (int i = 0; i < maxSelections && selectionIndices[i][0] != -1; i++) {
            content += (i + 1) + ": " + selections[i] + "\n";
        }
        statusArea.setText(content);
        if (UIConstants.colorStatusArea) {
            clearHighlights(statusArea);
            matchLineLengths(statusArea);
            // update the text highlights
            for (int i = 0; i < maxSelections && selectionIndices[i][0] != -1; i++) {
                addHighlight(statusArea, i + 1, UIConstants.selectionCols[i]);
            }
        }

        // update the method bar
        // first enable it if there are two selections
        boolean enabledState = true;
        // Example: one filled slot disables every add button, and two or three enable them, so a
        // calculation always gets at least two inputs from the buttons.
        if (selectionIndices[0][0] == -1 || selectionIndices[1][0] == -1) {
            enabledState = false;
        }
        // Toggles every `JButton` directly inside the panel, whatever its name. The status pane is
        // not a button and is left alone.
        for (Component c : addCalculationPanel.getComponents()) {
            if (JButton.class.isAssignableFrom(c.getClass())) {
                c.setEnabled(enabledState);
            }
        }
        // update the edit and delete calc buttons
        boolean calcSelected = (calculationSelection != -1);
        removeCalculationButton.setEnabled(calcSelected);
        editCalculationButton.setEnabled(calcSelected);
        boolean calcsExist = false;
        try {
            // With no session loaded the read throws, and the clear button stays disabled.
            calcsExist = !sup.getCalculations().isEmpty();
        } catch (Exception e){}
        clearCalculationsButton.setEnabled(calcsExist);
    }

    /**
     * Collects the filled slots in slot order, so slot 1 is the first input; the swap button
     * exists to change that order. `sup.addCalculation` returns false for a calculation it already
     * holds, which is reported to the user. On success the table is rebuilt and all slots are
     * emptied.
     */
    private void addCalculation(int type) {
        List<AbsProcImage> inputList = new ArrayList<>();
        for (int i = 0; i < maxSelections && selectionIndices[i][0] != -1 && selections[i] != null; i++) {
            inputList.add(selections[i]);
        }
        int n = inputList.size();
        AbsProcImage[] inputArr = new AbsProcImage[n];
        for (int i = 0; i < n; i++) {
            inputArr[i] = inputList.get(i);
        }
        if (sup.addCalculation(type, inputArr)) {
            updateCalculationArea();
            clearSelections();
        } else {
            JOptionPane.showMessageDialog(this, "this calculation has already been designated");
        }
    }

    /**
     * Only the row of each slot is reset, which is all that marks a slot empty. Both table
     * selections are cleared first, so the following `updateImageSelection` sees no selected cell
     * and only redraws.
     */
    private void clearSelections() {
        for (int i = 0; i < maxSelections; i++) {
            selectionIndices[i][0] = -1;
        }
        imageTable.clearSelection();
        calculationTable.clearSelection();
        updateImageSelection();
    }

    /**
     * Opens a fresh log window each time it is called, unless the editor is visible. The logger is
     * then pointed at that window's text area.
     */
    private void showLog(){
        if (calcEditor == null || !calcEditor.isVisible()) {
            JFrame logFrame = new JFrame();
            JTextArea logArea = new JTextArea();
            logArea.setFont(UIConstants.logFont);
            JScrollPane logPane = new JScrollPane(logArea);
            logFrame.setContentPane(logPane);
            logFrame.setTitle("Analysis Generator Log");
            logFrame.setSize(1000, 600);
            logFrame.setLocationRelativeTo(this);
            logFrame.setVisible(true);
            Logger.setViewer(logArea);
        }
    }
    
    /**
     * Writes the output under `tempPreviewName`, opens the previewer on the image folder path
     * built from the same name, and deletes the file once `setVisible` returns. An exception from
     * generation propagates to the menu handler, which shows it and logs it.
     */
    private void showPreview() throws Exception {
        // generate temp file
        File tempFile = sup.generate(tempPreviewName);
        // display temp file
        FilePreviewer fp = new FilePreviewer(sup.getImageFolderPath()+File.separator+tempPreviewName);
        fp.setVisible(true);
        // destroy temp file
        tempFile.delete();
    }
    
    /**
     * Same generate, show and delete sequence as `showPreview`, but the output is shown as a tree.
     */
    private void showTreePreview() throws Exception {
        File tempFile = sup.generate(tempPreviewName);
        XMLTree.represent(sup.getImageFolderPath()+File.separator+tempPreviewName);
        tempFile.delete();
    }

    /**
     * Saves the session first, even when there is nothing to generate; a failed save is reported
     * but does not stop generation. After a successful generate, `resultPath` is set before the
     * program exits or the window is disposed, so `dispose` can hand it to the parent. A
     * `MissingSliceNumbersException` gets its own dialog. Any other failure shows the last five
     * log lines and offers the full log.
     */
    private void doGeneration(String saveName) throws Exception {
        try {
            sup.saveSerialized();
        } catch (Exception e){
            JOptionPane.showMessageDialog(this, "Error while saving session data", "Non-Fatal Error", JOptionPane.ERROR_MESSAGE);
        }
        if (sup.getCalculations().isEmpty()) {
            JOptionPane.showMessageDialog(this, "cannot generate xml without calculations");
            return;
        }
        try {
            // make sure the slice number preferences exist
            SliceSelector.makeSurePrefsExist();
            // do the generation
            resultPath = sup.generate(saveName).getAbsolutePath();
            // inform the user
            JOptionPane.showMessageDialog(this, "Successfully generated xml file, ZalneRen will now close");
            // A successful generation ends the whole program, or, with a parent, only this window,
            // whose dispose hands resultPath to the parent.
            if (parent == null){
                System.exit(0);
            } else {
                dispose();
            }
        } catch (MissingSliceNumbersException msne) {
            JOptionPane.showMessageDialog(this, "Missing Slice number information for the action node titled \"" + msne.getAIName() + "\"\n"
                    + "If this is the first time running this installation of Analysis Generator,\n" + "try settings->slice selector->apply", "Missing Slice Numbers",
                    JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            // something other than a missing slicenumbers error has happened
            // in this case, we need to present the log in some readable way
            String logContent = Logger.getInstance().getContent();
            String[] logLines = logContent.split("\n");
            String message = "There was an error in generating the xml file.\n" + "most recent log entries:";
            for (int i = Math.max(0, logLines.length - 5); i < logLines.length; i++) {
                message += "\n" + logLines[i];
            }
            int rVal = JOptionPane.showConfirmDialog(this, message, "View Log?", JOptionPane.YES_NO_OPTION);
            if (rVal == JOptionPane.YES_OPTION) {
                showLog();
            } else {
                return;
            }
        }
    }

    /**
     * Validates the file name and the calculations, and only then generates. A blank name stops
     * here. A name not ending in ".xml" in any case gets ".xml" appended and written back to the
     * field, so "out" becomes "out.xml" while "out.XML" is kept as is. Invalid and repeated
     * calculations each need a Yes to go on.
     */
    private void initGeneration() {
        // if the filename is blank, warn the user
        if (saveNameField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, "You must enter a filename above the \"generate\" button");
            return;
        }
        // if the user didn't add the xml on the end, add it for them
        String name = saveNameField.getText();
        if (!name.toUpperCase().endsWith(".XML")) {
            name += ".xml";
            saveNameField.setText(name);
            repaint();
        }

        // importantly, this is for sanity checking the calculations that the user
        // has just created

        // check for invalid calculations
        int numInvalid = 0;
        for (AbsCalc ac : sup.getCalculations()) {
            if (!ac.isValid()) {
                numInvalid++;
            }
        }
        if (numInvalid > 0) {
            String message = "found " + numInvalid + " invalid calculation";
            if (numInvalid > 1) {
                message += "s";
            }
            message += ". are you sure you want to continue with generation?";
            // The default dialog offers Yes, No and Cancel; anything but Yes, including closing
            // the dialog, cancels generation.
            int rVal = JOptionPane.showConfirmDialog(this, message);
            if (rVal != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // warn the user about repeated calculations
        List<AbsCalc> calcs = sup.getCalculations();
        List<AbsCalc> otherCalcs = new ArrayList<>(calcs);
        int numReps = 0;
        for (int i = 0; i < calcs.size(); i++) {
            // The head is removed on each pass, so each calculation is compared only with those
            // after it. `numReps` counts calculations that have a later equal one. Example: three
            // equal calculations give 2, since the last has nothing after it.
            AbsCalc ac = otherCalcs.remove(0);
            for (AbsCalc other : otherCalcs) {
                if (ac.equals(other)) {
                    numReps++;
                    break;
                }
            }
        }
        if (numReps > 0) {
            int rVal = JOptionPane.showConfirmDialog(this, "found " + numReps + " repeated calculations." + " re you sure you want to continue with generation?");
            if (rVal != JOptionPane.YES_OPTION) {
                return;
            }
        }
        if (calcEditor == null || !calcEditor.isVisible()) {
            try {
                // The field already carries the ".xml" ending by this point.
                doGeneration(saveNameField.getText());
            } catch (Exception e) {
                errorPopup(e);
            }
        }
    }

    /**
     * if the master imagej directory isn't the default, then it is hoped that at least the imagej directory will be here
     */
    private static String findImageJPath() {
        // Fixed fallback path that `main` tries when no valid ImageJ path is given on the command
        // line.
        return "C:\\PROGRA~2\\ImageJ\\";
    }

    /**
     * `new File(null)` throws and lands in the catch, so a null path is reported as invalid.
     * `main` depends on that when it is started without arguments.
     */
    private static boolean isValidPath(String path) {
        try {
            File test = new File(path);
            if (!test.exists()) {
                throw new Exception();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private JPanel addCalculationPanel;
    private JButton addFVFMButton;
    private JButton addNPQButton;
    private JButton addPhi2Button;
    private JButton addQEButton;
    private JButton addQIButton;
    private JTable calculationTable;
    private JScrollPane calculationTablePane;
    private JLabel calculationsLabel;
    private JButton clearCalculationsButton;
    private JButton clearSelectionsButton;
    private JButton editCalculationButton;
    private JMenu fileMenu;
    private JButton generateButton;
    private JMenuItem guessNPQButton;
    private JMenuItem guessPhi2Button;
    private JMenu heuristicsMenu;
    private JTable imageTable;
    private JScrollPane imageTablePane;
    private JLabel imagesLabel;
    private JButton addQESVButton;
    private JMenu settingsMenu;
    private JMenuBar menuBar;
    private JMenuItem viewLogButton;
    private JMenuItem openVisualizerButton;
    private JMenuItem sliceNumbersButton;
    private JMenuItem guessQEButton;
    private JMenuItem viewOutputTreeButton;
    private JMenuItem guessQESVButton;
    private JMenuItem guessQIButton;
    private JMenuItem guessAllButton;
    private JMenuItem guessFVFMButton;
    private JPanel calculationButtonPanel;
    private JPanel selectionButtonPanel;
    private JScrollPane statusAreaPane;
    private JMenuItem loadNewXMLButton;
    private JButton removeCalculationButton;
    private JMenuItem revertButton;
    private JTextField saveNameField;
    private JTextArea statusArea;
    private JButton swapSelectionsButton;
    private JButton undoButton;
    private JMenuItem viewInputButton;
    private JMenuItem viewOutputButton;

    /**
     * Model column indices of the two selection columns. Subtracting steadySelectionCol gives
     * processed-image index 0 or 1.
     */
    private static final int steadySelectionCol = 6;
    private static final int satSelectionCol = 7;
    /**
     * Column holding each image's short name. `getRealIndexOfImage` matches on it, and a click in
     * it triggers a preview.
     */
    private static final int filenameCol = 0;
    /**
     * Width in pixels of each selection column.
     */
    private static final int selectionColWidth = 60;
    /**
     * Number of input slots. It sizes both slot arrays, and `UIConstants.selectionCols` is indexed
     * by slot, so it needs at least this many colours.
     */
    private static final int maxSelections = 3;
    /**
     * One `{table row, processed-image index}` pair per slot. Row -1 means empty, and filled slots
     * always come first.
     */
    private int[][] selectionIndices = new int[maxSelections][];
    /**
     * Processed images resolved from the filled slots, null for empty ones. Only
     * `updateImageSelection` writes it.
     */
    private AbsProcImage[] selections = new AbsProcImage[maxSelections];
    /**
     * Selected row of the calculation table and an index into `sortedCalculations`; -1 means none
     * is selected.
     */
    private int calculationSelection = -1;

    /**
     * Current session; null until a load succeeds.
     */
    private Support sup = null;
    private AGVisualizer visualizer;
    /**
     * While this window is visible, most handlers do nothing and focus on the main frame is passed
     * to it.
     */
    private CalculationEditor calcEditor;
    private String ijPath;
    private String xmlPath;
    private String resultPath = null;

    // this list is sorted in the same order as the elements in the calculation table
    private List<AbsCalc> sortedCalculations;
    /**
     * Model index of the calculation header last clicked; 1 sorts by type and any other value by
     * input start time.
     */
    private int calculationSortColumn = 0;
    /**
     * Flipped by clicking the same header again.
     */
    private boolean reverseCalculationSort = false;
    
    /**
     * When set, a successful generation closes only this window and the parent's `loadXML`
     * receives `resultPath`. Without it, the program exits.
     */
    private JFrame parent;
    
    /**
     * File name shared by both preview methods for their temporary output.
     */
    private static final String tempPreviewName = "AG_TEMP_PREVIEW";

    /*
     * UI Static utility code
     */
    private String convertToHtml(String s) {
        String[] lines = s.split("\n");
        String result = "<html><table>";
        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split("\t");
            result += "<tr>";
            for (int j = 0; j < parts.length; j++) {
                result += "<td>" + parts[j] + "</td>";
            }
            result += "</tr>";
        }
        result += "</table></html>";
        return result;
    }

    /**
     * Prints the stack trace into memory and shows it as the dialog text. If the bytes cannot be
     * decoded with that charset name, the decoding exception is shown instead.
     */
    private void errorPopup(Exception e) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(os);
        e.printStackTrace(ps);
        try {
            JOptionPane.showMessageDialog(this, os.toString("UTF8"), "ERROR", JOptionPane.ERROR_MESSAGE);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex, "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void errorPopup(String message) {
        JOptionPane.showMessageDialog(this, message, "ERROR", JOptionPane.ERROR_MESSAGE);
    }

    @SuppressWarnings("unused")
    private String lengthCopy(Object in, int len) {
        return lengthCopy(in.toString(), len);
    }

    /**
     * Pads with spaces or cuts to exactly `len` characters. Example: `abc` with 5 gives `abc  `,
     * and `abcdef` with 4 gives `abcd`.
     */
    private String lengthCopy(String in, int len) {
        String result = in;
        while (result.length() < len) {
            result += " ";
        }
        while (result.length() > len) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Pads every line with spaces to the larger of the area's width in 'A' characters and the
     * longest line, so a line highlight reaches the same right edge on every line. Example: a
     * 300-pixel area with 7-pixel characters gives 42, so `selected inputs:` (16 characters) gets
     * 26 spaces. Before layout the width is 0 and the longest line alone sets the length. `split`
     * drops trailing empty strings, so the text's final newline adds no extra line.
     */
    private void matchLineLengths(JTextArea jta) {
        String original = jta.getText();
        String[] origLines = original.split("\n");

        int charWidth = jta.getFontMetrics(jta.getFont()).charWidth('A');
        int maxLen = jta.getWidth() / charWidth;
        for (String line : origLines) {
            if (line.length() > maxLen) {
                maxLen = line.length();
            }
        }
        String newContent = "";
        for (String line : origLines) {
            int len = line.length();
            newContent += line;
            for (int i = len; i < maxLen; i++) {
                newContent += " ";
            }
            newContent += "\n";
        }
        jta.setText(newContent);
    }

    private void clearHighlights(JTextArea jta) {
        Highlighter hl = jta.getHighlighter();
        if (hl != null) {
            hl.removeAllHighlights();
        }
    }

    private void addHighlight(JTextArea jta, int lineNum, Color col) {
        if (lineNum == -1) {
            return;
        }
        String areaText = jta.getText();
        String[] lines = areaText.split("\n");
        int start = 0;
        for (int i = 0; i < lineNum; i++) {
            start += lines[i].length() + 1;
        }
        int end = start + lines[lineNum].length() + 1;
        addHighlight(jta, start, end, col);
    }

    /**
     * @param jta the textarea to be colored
     * @param startIndex the index of the beginning of the character string
     * @param endIndex the character one after the last character included in the range
     * @param col the color of the highlight
     */
    private void addHighlight(JTextArea jta, int startIndex, int endIndex, Color col) {
        // Installs a default highlighter when the area has none. Offsets outside the text make
        // `addHighlight` throw, and that is swallowed, so the call simply adds nothing.
        Highlighter hl = jta.getHighlighter();
        if (hl == null) {
            hl = new DefaultHighlighter();
            jta.setHighlighter(hl);
        }
        DefaultHighlighter.DefaultHighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(col);
        try {
            hl.addHighlight(startIndex, endIndex, painter);
        } catch (Exception e) {
        }
    }

    /**
     * Averages each channel with integer division and drops alpha. Example: (255,0,0) and
     * (0,0,255) give (127,0,127).
     */
    private Color blend(Color first, Color second) {
        int r = (first.getRed() + second.getRed()) / 2;
        int g = (first.getGreen() + second.getGreen()) / 2;
        int b = (first.getBlue() + second.getBlue()) / 2;
        return new Color(r, g, b);
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content
     * of this method is always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated
    // Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        imagesLabel = new javax.swing.JLabel();
        calculationsLabel = new javax.swing.JLabel();
        imageTablePane = new javax.swing.JScrollPane();
        imageTable = new CoolTable();
        calculationTablePane = new javax.swing.JScrollPane();
        // Clicking the current sort header flips the direction. Clicking another header switches
        // to it but keeps the current direction. Either way the calculation table is rebuilt from
        // the session.
        calculationTable = new CoolTable() {

            @Override
            protected void headerClicked(int col){
                if (col == calculationSortColumn){
                    reverseCalculationSort = !reverseCalculationSort;
                }
                calculationSortColumn = col;
                updateCalculationArea();
            }
        };
        generateButton = new javax.swing.JButton();
        addCalculationPanel = new javax.swing.JPanel();
        addPhi2Button = new javax.swing.JButton();
        addQEButton = new javax.swing.JButton();
        addQIButton = new javax.swing.JButton();
        addNPQButton = new javax.swing.JButton();
        addFVFMButton = new javax.swing.JButton();
        addQESVButton = new javax.swing.JButton();
        statusAreaPane = new javax.swing.JScrollPane();
        statusArea = new javax.swing.JTextArea();
        saveNameField = new javax.swing.JTextField();
        calculationButtonPanel = new javax.swing.JPanel();
        removeCalculationButton = new javax.swing.JButton();
        undoButton = new javax.swing.JButton();
        clearCalculationsButton = new javax.swing.JButton();
        editCalculationButton = new javax.swing.JButton();
        selectionButtonPanel = new javax.swing.JPanel();
        swapSelectionsButton = new javax.swing.JButton();
        clearSelectionsButton = new javax.swing.JButton();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        loadNewXMLButton = new javax.swing.JMenuItem();
        openVisualizerButton = new javax.swing.JMenuItem();
        viewLogButton = new javax.swing.JMenuItem();
        revertButton = new javax.swing.JMenuItem();
        viewInputButton = new javax.swing.JMenuItem();
        viewOutputButton = new javax.swing.JMenuItem();
        viewOutputTreeButton = new javax.swing.JMenuItem();
        heuristicsMenu = new javax.swing.JMenu();
        guessPhi2Button = new javax.swing.JMenuItem();
        guessNPQButton = new javax.swing.JMenuItem();
        guessQEButton = new javax.swing.JMenuItem();
        guessQESVButton = new javax.swing.JMenuItem();
        guessQIButton = new javax.swing.JMenuItem();
        guessFVFMButton = new javax.swing.JMenuItem();
        guessAllButton = new javax.swing.JMenuItem();
        settingsMenu = new javax.swing.JMenu();
        sliceNumbersButton = new javax.swing.JMenuItem();

        // Closing this window by its close button ends the JVM, even when a parent frame was
        // given.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(1000, 750));
        setModalExclusionType(java.awt.Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
        // Gaining focus forwards it to an open calculation editor.
        addWindowFocusListener(new java.awt.event.WindowFocusListener() {
            public void windowGainedFocus(java.awt.event.WindowEvent evt) {
                formWindowGainedFocus(evt);
            }
            public void windowLostFocus(java.awt.event.WindowEvent evt) {
            }
        });

        imagesLabel.setText("IMAGES");

        calculationsLabel.setText("CALCULATIONS");

        // Eight string columns, none editable. The last two headers, "1" and "2", are the
        // identifiers `populateImageTable` uses to fit the selection renderers.
        imageTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Filename", "Time", "Type", "Light", "Temperature", "Humidity", "1", "2"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        imageTable.setRowHeight(25);
        // Several rows can be selected, but `updateImageSelection` reads only the first selected
        // row and column.
        imageTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Slot changes run on mouse release; the clicked and entered handlers are empty.
        imageTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                imageTableMouseReleased(evt);
            }
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                imageTableMouseClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                imageTableMouseEntered(evt);
            }
        });
        imageTable.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                imageTableMouseMoved(evt);
            }
        });
        imageTablePane.setViewportView(imageTable);

        calculationTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Inputs", "Type"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        calculationTable.setRowHeight(25);
        calculationTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                calculationTableMouseClicked(evt);
            }
        });
        calculationTable.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                calculationTableMouseMoved(evt);
            }
        });
        calculationTablePane.setViewportView(calculationTable);

        generateButton.setText("Generate");
        generateButton.setToolTipText("Generate a new xml file with the name above");
        generateButton.setOpaque(false);
        generateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                generateButtonActionPerformed(evt);
            }
        });

        addCalculationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, ">----Add Calculation---->", javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION));
        addCalculationPanel.setOpaque(false);

        addPhi2Button.setText("Phi2");
        addPhi2Button.setToolTipText("Add a calculation of type Phi2");
        // The name has no effect on button enabling, which covers every button in the panel,
        // including the qESV button that has no name.
        addPhi2Button.setName("ACBUTTON"); // NOI18N
        addPhi2Button.setOpaque(false);
        addPhi2Button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addPhi2ButtonActionPerformed(evt);
            }
        });

        addQEButton.setText("qE");
        addQEButton.setToolTipText("Add a calculation of type qE");
        addQEButton.setName("ACBUTTON"); // NOI18N
        addQEButton.setOpaque(false);
        addQEButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addQEButtonActionPerformed(evt);
            }
        });

        addQIButton.setText("qI");
        addQIButton.setToolTipText("Add a calculation of type qI");
        addQIButton.setName("ACBUTTON"); // NOI18N
        addQIButton.setOpaque(false);
        addQIButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addQIButtonActionPerformed(evt);
            }
        });

        addNPQButton.setText("NPQ");
        addNPQButton.setToolTipText("Add a calculation of type NPQ");
        addNPQButton.setName("ACBUTTON"); // NOI18N
        addNPQButton.setOpaque(false);
        addNPQButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNPQButtonActionPerformed(evt);
            }
        });

        addFVFMButton.setText("FvFm");
        addFVFMButton.setToolTipText("Add a calculation of type FvFm");
        addFVFMButton.setName("ACBUTTON"); // NOI18N
        addFVFMButton.setOpaque(false);
        addFVFMButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addFVFMButtonActionPerformed(evt);
            }
        });

        addQESVButton.setText("qESV");
        addQESVButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addQESVButtonActionPerformed(evt);
            }
        });

        statusArea.setColumns(20);
        statusArea.setFont(statusArea.getFont());
        statusArea.setRows(5);
        statusArea.setBorder(null);
        statusAreaPane.setViewportView(statusArea);

        javax.swing.GroupLayout addCalculationPanelLayout = new javax.swing.GroupLayout(addCalculationPanel);
        addCalculationPanel.setLayout(addCalculationPanelLayout);
        addCalculationPanelLayout.setHorizontalGroup(
            addCalculationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(addCalculationPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(addCalculationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(addPhi2Button, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(addQEButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(addQIButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(addNPQButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(addFVFMButton, javax.swing.GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE)
                    .addComponent(addQESVButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(statusAreaPane))
                .addContainerGap())
        );
        addCalculationPanelLayout.setVerticalGroup(
            addCalculationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, addCalculationPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusAreaPane, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(7, 7, 7)
                .addComponent(addPhi2Button)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addQEButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addQIButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addNPQButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addFVFMButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addQESVButton)
                .addContainerGap(12, Short.MAX_VALUE))
        );

        saveNameField.setToolTipText("Enter a filename to save xml output to");

        calculationButtonPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "---->", javax.swing.border.TitledBorder.RIGHT, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION));
        calculationButtonPanel.setOpaque(false);

        removeCalculationButton.setText("Remove Calculation");
        removeCalculationButton.setToolTipText("Remove the selected calculation");
        removeCalculationButton.setOpaque(false);
        removeCalculationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeCalculationButtonActionPerformed(evt);
            }
        });

        undoButton.setText("Undo");
        undoButton.setToolTipText("undo the last operation");
        undoButton.setEnabled(false);
        undoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                undoButtonActionPerformed(evt);
            }
        });

        clearCalculationsButton.setText("Clear Calculations");
        clearCalculationsButton.setToolTipText("remove all of the calculations on the right side");
        clearCalculationsButton.setOpaque(false);
        clearCalculationsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearCalculationsButtonActionPerformed(evt);
            }
        });

        editCalculationButton.setText("Edit Calculation");
        editCalculationButton.setToolTipText("change properties of the selected calcualtion");
        editCalculationButton.setOpaque(false);
        editCalculationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editCalculationButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout calculationButtonPanelLayout = new javax.swing.GroupLayout(calculationButtonPanel);
        calculationButtonPanel.setLayout(calculationButtonPanelLayout);
        calculationButtonPanelLayout.setHorizontalGroup(
            calculationButtonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(calculationButtonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(calculationButtonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(removeCalculationButton, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(undoButton, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(clearCalculationsButton, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(editCalculationButton, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(11, Short.MAX_VALUE))
        );
        // The four calculation buttons are kept at the same width.
        calculationButtonPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {clearCalculationsButton, editCalculationButton, removeCalculationButton, undoButton});

        calculationButtonPanelLayout.setVerticalGroup(
            calculationButtonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(calculationButtonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(removeCalculationButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(undoButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearCalculationsButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(editCalculationButton)
                .addContainerGap(34, Short.MAX_VALUE))
        );

        selectionButtonPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("<----"));
        selectionButtonPanel.setOpaque(false);

        swapSelectionsButton.setText("Swap Image Selections");
        swapSelectionsButton.setToolTipText("<html>exchange the first and second selections<br>(listed in order below)</html>");
        swapSelectionsButton.setOpaque(false);
        swapSelectionsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                swapSelectionsButtonActionPerformed(evt);
            }
        });

        clearSelectionsButton.setText("Clear Image Selections");
        clearSelectionsButton.setToolTipText("Deselect any selected images");
        clearSelectionsButton.setOpaque(false);
        clearSelectionsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearSelectionsButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout selectionButtonPanelLayout = new javax.swing.GroupLayout(selectionButtonPanel);
        selectionButtonPanel.setLayout(selectionButtonPanelLayout);
        selectionButtonPanelLayout.setHorizontalGroup(
            selectionButtonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(selectionButtonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(selectionButtonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(swapSelectionsButton, javax.swing.GroupLayout.PREFERRED_SIZE, 49, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(clearSelectionsButton, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        selectionButtonPanelLayout.setVerticalGroup(
            selectionButtonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(selectionButtonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(swapSelectionsButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearSelectionsButton)
                .addContainerGap(92, Short.MAX_VALUE))
        );

        fileMenu.setText("File");

        loadNewXMLButton.setText("Load New XML/Script...");
        loadNewXMLButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadNewXMLButtonActionPerformed(evt);
            }
        });
        fileMenu.add(loadNewXMLButton);

        openVisualizerButton.setText("Open Environment Factor Visual");
        openVisualizerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openVisualizerButtonActionPerformed(evt);
            }
        });
        fileMenu.add(openVisualizerButton);

        viewLogButton.setText("View Analysis Generator Log");
        viewLogButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewLogButtonActionPerformed(evt);
            }
        });
        fileMenu.add(viewLogButton);

        revertButton.setText("Revert...");
        revertButton.setEnabled(false);
        revertButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                revertButtonActionPerformed(evt);
            }
        });
        fileMenu.add(revertButton);

        viewInputButton.setText("View Input File");
        viewInputButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewInputButtonActionPerformed(evt);
            }
        });
        fileMenu.add(viewInputButton);

        viewOutputButton.setText("Preview Output");
        viewOutputButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewOutputButtonActionPerformed(evt);
            }
        });
        fileMenu.add(viewOutputButton);

        viewOutputTreeButton.setText("Preview Output As Tree");
        viewOutputTreeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewOutputTreeButtonActionPerformed(evt);
            }
        });
        fileMenu.add(viewOutputTreeButton);

        menuBar.add(fileMenu);

        heuristicsMenu.setText("Heuristics");

        guessPhi2Button.setText("Guess Phi2 Calculations");
        guessPhi2Button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                guessPhi2ButtonActionPerformed(evt);
            }
        });
        heuristicsMenu.add(guessPhi2Button);

        guessNPQButton.setText("Guess NPQ Calculations");
        guessNPQButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                guessNPQButtonActionPerformed(evt);
            }
        });
        heuristicsMenu.add(guessNPQButton);

        guessQEButton.setText("Guess qE Calculations");
        guessQEButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                guessQEButtonActionPerformed(evt);
            }
        });
        heuristicsMenu.add(guessQEButton);

        guessQESVButton.setText("Guess qE-SV Calculations");
        guessQESVButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                guessQESVButtonActionPerformed(evt);
            }
        });
        heuristicsMenu.add(guessQESVButton);

        guessQIButton.setText("Guess qI Calculations");
        guessQIButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                guessQIButtonActionPerformed(evt);
            }
        });
        heuristicsMenu.add(guessQIButton);

        guessFVFMButton.setText("Guess FvFm Calculations");
        guessFVFMButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                guessFVFMButtonActionPerformed(evt);
            }
        });
        heuristicsMenu.add(guessFVFMButton);

        guessAllButton.setText("Do All");
        guessAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                guessAllButtonActionPerformed(evt);
            }
        });
        heuristicsMenu.add(guessAllButton);

        menuBar.add(heuristicsMenu);

        settingsMenu.setText("Settings");

        sliceNumbersButton.setText("Slice Numbers...");
        sliceNumbersButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sliceNumbersButtonActionPerformed(evt);
            }
        });
        settingsMenu.add(sliceNumbersButton);

        menuBar.add(settingsMenu);

        setJMenuBar(menuBar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(imagesLabel)
                        .addGap(12, 12, 12))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(imageTablePane, javax.swing.GroupLayout.DEFAULT_SIZE, 511, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(generateButton, javax.swing.GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
                                    .addComponent(saveNameField))
                                .addGap(8, 8, 8))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(addCalculationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(selectionButtonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(calculationButtonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addGap(10, 10, 10)))))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(342, 342, 342)
                        .addComponent(calculationsLabel)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(calculationTablePane, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );

        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {addCalculationPanel, generateButton});

        // The selection and calculation button panels share one width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {calculationButtonPanel, selectionButtonPanel});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(imagesLabel)
                    .addComponent(calculationsLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(imageTablePane)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(addCalculationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(selectionButtonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(calculationButtonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 99, Short.MAX_VALUE)
                        .addComponent(saveNameField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(generateButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(9, 9, 9))
                    .addComponent(calculationTablePane)))
        );

        pack();
    }

    // </editor-fold>//GEN-END:initComponents
    private void addPhi2ButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // Does nothing while the calculation editor is visible; the other add, remove, clear, swap
        // and heuristic handlers follow the same rule.
        if (calcEditor == null || !calcEditor.isVisible()) {
            addCalculation(AbsCalc.TYPE_PHI2);
        }
    }

    private void removeCalculationButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            // The remove button is enabled only while `calculationSelection` is not -1. Table row
            // i is `sortedCalculations` entry i.
            sup.removeCalculation(sortedCalculations.get(calculationSelection));
            updateCalculationArea();
        }
    }

    private void guessPhi2ButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            try {
                // The `finally` block rebuilds the table after a failure as well, so it always
                // matches what the session now holds.
                sup.runHeuristics(new Phi2Heuristics());
            } catch (Exception e) {
                errorPopup(e);
            } finally {
                updateCalculationArea();
            }
        }
    }

    private void imageTableMouseClicked(java.awt.event.MouseEvent evt) {
    }

    private void generateButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // No editor check here. `initGeneration` runs its prompts and skips only the generation
        // step when the editor is open.
        initGeneration();
    }

    private void addQEButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            addCalculation(AbsCalc.TYPE_QE);
        }
    }

    private void addQIButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            addCalculation(AbsCalc.TYPE_QI);
        }
    }

    private void addNPQButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            addCalculation(AbsCalc.TYPE_NPQ);
        }
    }

    private void addFVFMButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            addCalculation(AbsCalc.TYPE_FVFM);
        }
    }

    private void guessNPQButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            try {
                sup.runHeuristics(new NPQHeuristics());
            } catch (Exception e) {
                errorPopup(e);
            } finally {
                updateCalculationArea();
            }
        }
    }

    private void calculationTableMouseClicked(java.awt.event.MouseEvent evt) {

        // Only the clicked row pulses; earlier pulsing is cancelled first.
        calculationSelection = calculationTable.getSelectedRow();
        CoolTable ct = (CoolTable) calculationTable;
        ct.cancelPulsing();
        ct.setPulsed(calculationSelection, true);
        updateStatusArea();
    }

    private void imageTableMouseEntered(java.awt.event.MouseEvent evt) {
    }

    private void swapSelectionsButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // With slot 1 empty there is nothing to swap.
        if ((calcEditor == null || !calcEditor.isVisible()) && selectionIndices[1][0] != -1) {
            int[] temp = new int[selectionIndices[0].length];
            System.arraycopy(selectionIndices[0], 0, temp, 0, temp.length);
            System.arraycopy(selectionIndices[1], 0, selectionIndices[0], 0, temp.length);
            System.arraycopy(temp, 0, selectionIndices[1], 0, temp.length);
            imageTable.clearSelection();
            updateImageSelection();
        }
    }

    private void clearSelectionsButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            clearSelections();
        }
    }

    private void imageTableMouseReleased(java.awt.event.MouseEvent evt) {

        // Applies the cell under the mouse to the slots.
        if (calcEditor == null || !calcEditor.isVisible()) {
            updateImageSelection();
        }
    }

    private void calculationTableMouseMoved(java.awt.event.MouseEvent evt) {

        int rowUnderMouse = calculationTable.rowAtPoint(evt.getPoint());
        // The tooltip of an invalid calculation explains why it is invalid; valid rows have no
        // tooltip.
        AbsCalc calcUnderMouse = sortedCalculations.get(rowUnderMouse);
        if (!calcUnderMouse.isValid()) {
            String report = calcUnderMouse.getInvalidityReport();
            calculationTable.setToolTipText(report);
        } else {
            calculationTable.setToolTipText(null);
        }
    }

    private void clearCalculationsButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            sup.clearCalculations();
            updateCalculationArea();
        }
    }

    private void editCalculationButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            // Opens the editor for the selected calculation with every processed image the session
            // offers as a possible input.
            AbsCalc target = sortedCalculations.get(calculationSelection);
            List<AbsProcImage> allPossibleInputs = sup.getAllPossibleCalculationInputs();
            calcEditor = new CalculationEditor(AGInterface.this, target, allPossibleInputs);
            calcEditor.setVisible(true);
        }
    }

    private void formWindowGainedFocus(java.awt.event.WindowEvent evt) {

        // Keeps the editor in front when the user returns to this frame.
        if (calcEditor != null && calcEditor.isVisible()) {
            calcEditor.requestFocus();
        }
    }

    private void imageTableMouseMoved(java.awt.event.MouseEvent evt) {

        // update the tooltip each time the mouse moves
        int row = imageTable.rowAtPoint(evt.getPoint());
        int imageIndex = getRealIndexOfImage(row);
        AbsTif img = sup.getImages().get(imageIndex);
        String propText = "Short Name\t" + img.getShortName() + "\n" +
        "Name Sorting Index" + "\t" + img.getIndex() + "\n" +
        "File Path" + "\t" + img.getFullPath() + "\n" +
        "Type" + "\t" + img.getTypeString() + "\n" +
        "Time" + "\t" + img.getStartTimeString() + "\n" +
        "Time (long)" + "\t" + img.getStartTime() + "\n" +
        "Absolute Date" + "\t" + img.getAbsoluteDate() + "\n" +
        "Frames" + "\t" + img.getFrames() + "\n" +
        "Image Index" + "\t" + imageIndex + "\n";
        for (String key : img.getAllConditionKeys()) {
            propText += key + "\t" + img.getConditionValue(key) + "\n";
        }

        imageTable.setToolTipText(convertToHtml(propText));
    }

    private void sliceNumbersButtonActionPerformed(java.awt.event.ActionEvent evt) {

        SliceSelector ss = new SliceSelector();
        ss.setVisible(true);
    }

    private void guessQEButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            try {
                sup.runHeuristics(new QEHeuristics());
            } catch (Exception e) {
                errorPopup(e);
            } finally {
                updateCalculationArea();
            }
        }
    }

    private void viewOutputTreeButtonActionPerformed(java.awt.event.ActionEvent evt) {

        try {
            showTreePreview();
        } catch (Exception e){
            errorPopup(e);
        }
    }

    private void viewOutputButtonActionPerformed(java.awt.event.ActionEvent evt) {

        try {
            showPreview();
        } catch (Exception e){
            errorPopup(e);
            // Besides the dialog, the failure is also recorded in the session's log.
            sup.logInterfaceError("Error occured while launching preview:\n"+e.getMessage());
        }
    }

    private void viewInputButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // launch preview of input xml
        try {
            // `xmlPath` follows the input path of the most recently loaded session.
            FilePreviewer fp = new FilePreviewer(xmlPath);
            fp.setVisible(true);
        } catch (Exception e) {
            errorPopup(e);
            sup.logInterfaceError("failed to launch preview of file input file at path \"" +
                    xmlPath + "\"");
        }
    }

    private void revertButtonActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void viewLogButtonActionPerformed(java.awt.event.ActionEvent evt) {
        showLog();
    }

    private void openVisualizerButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // Opens a new visualizer window each time and keeps a reference only to the newest.
        visualizer = new AGVisualizer(sup.getFactors());
        visualizer.setVisible(true);
    }

    private void loadNewXMLButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            // A cancel is swallowed, leaving the current session in place.
            try {
                browseAndLoadNewXML();
            } catch (UserCanceledException e) {
            }
        }
    }

    private void undoButtonActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void addQESVButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // qESV
        if (calcEditor == null || !calcEditor.isVisible()) {
            addCalculation(AbsCalc.TYPE_QESV);
        }
    }

    private void guessQESVButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            try {
                sup.runHeuristics(new QESVHeuristics());
            } catch (Exception e) {
                errorPopup(e);
            } finally {
                updateCalculationArea();
            }
        }
    }

    private void guessQIButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            try {
                sup.runHeuristics(new QIHeuristics());
            } catch (Exception e) {
                errorPopup(e);
            } finally {
                updateCalculationArea();
            }
        }
    }

    private void guessAllButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // Clicks every other item in the Heuristics menu in menu order: Phi2, NPQ, qE, qESV, qI,
        // FvFm. Each item's handler does its own editor check, error popup and table rebuild.
        int nItems = heuristicsMenu.getItemCount();
        for (int i = 0; i < nItems; i++) {
            JMenuItem jmi = heuristicsMenu.getItem(i);
            if (jmi.equals(guessAllButton)) {
                continue;
            }
            jmi.doClick(1);
        }
    }

    private void guessFVFMButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (calcEditor == null || !calcEditor.isVisible()) {
            try {
                sup.runHeuristics(new FVFMHeuristics());
            } catch (Exception e) {
                errorPopup(e);
            } finally {
                updateCalculationArea();
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        // enable the "nimbus" look and feel if possible
        try {
            // Nimbus is chosen here, but the constructor later switches to the Windows look and
            // feel when that one is installed.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(AGInterface.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(AGInterface.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(AGInterface.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(AGInterface.class.getName()).log(Level.SEVERE, null, ex);
        }

        // check the cmd line for ImageJ installation path
        String ijPath = null;
        // `args[0]` is the ImageJ folder. A missing or nonexistent path falls back to the fixed
        // path, and if that is missing too the user is warned but the program starts anyway.
        if (args.length > 0) {
            ijPath = args[0];
        }
        // if the ij path is invalid, look elsewhere
        if (!isValidPath(ijPath)) {
            ijPath = findImageJPath();
        }
        if (!isValidPath(ijPath)) {
            JOptionPane.showMessageDialog(null, "Could not find the imageJ installation!" +
                    " you will be unable to preview images.",
                "WARNING", JOptionPane.WARNING_MESSAGE);
        }
        final String fImageJPath = ijPath;

        // check the cmd line for the XML path
        String startupXMLPath = null;
        // `args[1]` is the input file. When absent, the constructor opens a file chooser.
        if (args.length > 1) {
            startupXMLPath = args[1];
        }
        final String fXMLPath = startupXMLPath;

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                try {
                    new AGInterface(fImageJPath, fXMLPath).setVisible(true);
                } catch (UserCanceledException e) {
                    System.out.println("User Canceled");
                }
            }
        });
    }

}

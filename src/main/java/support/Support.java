/*
 * Holds one editing session over an experiment description: the source XML document, its camera
 * list, the TIFF images found in a folder the user chooses, the factors applied to them and the
 * list of calculations. The public constructor loads the XML, keeps an untouched copy and a
 * working copy, and asks the user which camera to preview, which image folder to use and, when
 * images span several days, which day to keep. It then reads factors and calculations from the
 * document, in that order. generate rebuilds the working copy from the untouched one, has OutLogic
 * edit it and writes it into the image folder. loadFromScript builds a session from a script file
 * instead, and saveSerialized/loadSupport store and restore a session through IO.
 */
package support;

import zalneren.AbsCalc;
import zalneren.AbsFactor;
import zalneren.AbsProcImage;
import zalneren.AbsTif;

import excepts.NoScriptStartException;
import excepts.UserCanceledException;

import heuristics.Heuristics;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import support.inlogic.InLogic;
import support.outlogic.OutLogic;
import support.script_inlogic.ScriptReader;

public class Support extends Loggable implements Serializable
{
    public static String lastImageFolderPath = null;

    /**
     * A static field, so it is not part of the serialized state written by saveSerialized.
     */
    private static final IO io = LocalIO.getInstance();
    private Map<Integer, String> cameraMap;
    private List<AbsTif> images;
    private List<AbsCalc> calculations;
    private List<AbsFactor> realFactors;
    private List<AbsFactor> designFactors;
    private Document dom;
    /**
     * Kept unmodified; reloadDom copies it into dom before each generate, so repeated generate
     * calls start from the same content.
     */
    private Document originalDom;

    private String inputPath;
    private String imageFolderPath;
    private String ijPath;

    /**
     * Only loadFromScript uses this; it leaves cameraMap and originalDom null and the lists empty,
     * ready to be filled.
     */
    private Support() throws Exception
    {
        cameraMap = null;

        images = new ArrayList<>();
        calculations = new ArrayList<>();
        realFactors = new ArrayList<>();
        designFactors = new ArrayList<>();
        dom = null;
        originalDom = null;
        inputPath = null;
        imageFolderPath = null;
        ijPath = null;
    }

    public Support(String xmlPath, String ijPath) throws Exception
    {
        InLogic inLogic = InLogic.getInstance();

        inputPath = xmlPath;
        this.ijPath = ijPath;

        try
        {
            // Failure is logged and rethrown, so a Support is never built without a source
            // document.
            originalDom = getIO().getDom(inputPath);
        } catch (Exception e)
        {
            log("Exception while loading dom object from xml file...", e);
            throw e;
        }

        // The working copy must exist before the camera map and images are read from it.
        reloadDom();

        try
        {
            cameraMap = inLogic.getCameraMap(dom);
        } catch (Exception e)
        { // fall back to five unnamed cameras
            cameraMap = new HashMap<>();
            for (int i = 0; i < 5; i++)
            {
                cameraMap.put(i, "NONAME");
            }
        }

        List<Integer> cameraIDs = getCameraNumbers();
        // Takes the first key in the map's iteration order; an empty camera map makes get(0)
        // throw.
        int previewCameraID = cameraIDs.get(0); // defaults to first camera ID
        if (cameraMap.size() > 1)
        {
            String[] buttonText = new String[cameraMap.size()];
            // Positions and IDs both come from iterating the same map, so index i of each list
            // describes the same camera.
            List<String> positions = getCameraPositions();
            for (int i = 0; i < cameraMap.size(); i++)
            {
                buttonText[i] = positions.get(i) + " - " + cameraIDs.get(i);
            }

            // the dialog returns the index of the chosen button, not the camera ID
            int choice = JOptionPane.showOptionDialog(null, "Found more than one camera, pick one to use for previews",
                    "Select a camera",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    buttonText,
                    previewCameraID);
            // A closed dialog returns -1, which keeps the default camera.
            if (choice >= 0)
            {
                previewCameraID = cameraIDs.get(choice);
            }
        }

        imageFolderPath = pickImageFolderPath(previewCameraID);
        // The static copy records the folder chosen most recently by any instance.
        Support.lastImageFolderPath = this.imageFolderPath;

        // The folder must be chosen before this call, and the images are read for the preview
        // camera only.
        images = inLogic.getImages(dom, inputPath, imageFolderPath, previewCameraID);

        // Cropping happens before factors are applied and before calculation inputs are gathered,
        // so both see only the kept images.
        checkAndPromptForMultipleDays();

        realFactors = inLogic.getRealFactors(dom);
        inLogic.applyFactorsToImages(realFactors, images);
        designFactors = inLogic.getDesignFactors(dom);
        calculations = inLogic.getCalculations(dom, getAllPossibleCalculationInputs());
    }

    /**
     * Gathers each distinct non-null day string in order of first appearance, and asks only when
     * there are at least two.
     */
    private void checkAndPromptForMultipleDays()
    {
        List<String> dayList = new ArrayList<>();
        for (AbsTif at : images)
        {
            String day = at.getDayString();
            if (day != null && !dayList.contains(day))
            {
                dayList.add(day);
            }
        }

        if (dayList.size() > 1)
        { // multiple days of data
            String[] buttonText = new String[dayList.size() + 1]; //+1 for the no cropping option
            buttonText[0] = "View All Images";
            for (int i = 0; i < dayList.size(); i++)
            {
                buttonText[i + 1] = dayList.get(i);
            }

            int rVal = JOptionPane.showOptionDialog(null,
                    "Found more than one day of data. Would you like to crop out one day?",
                    "Multiple Days",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    buttonText,
                    0);

            // closing the dialog keeps all images as well
            if (rVal <= 0)
            {
                return;
            }
            else
            {
                // Button 0 means keep everything, so button n maps to dayList index n - 1; with
                // days D1 and D2, choosing button 2 keeps only D2 images, and images with a null
                // day are dropped too.
                String selectedDay = dayList.get(rVal - 1);
                List<AbsTif> toRemove = new ArrayList<>();
                for (AbsTif at : images)
                {
                    if (!selectedDay.equals(at.getDayString()))
                    {
                        toRemove.add(at);
                    }
                }
                images.removeAll(toRemove);
            }
        }
    }

    /**
     * inputPath must already be set, because browsing starts in the parent folder of its absolute
     * path; a null camera ID gives a generic title.
     */
    private String pickImageFolderPath(Integer previewCameraID) throws Exception
    {
        String dTitle;
        if (previewCameraID != null)
        {
            dTitle = "Select the image directory for camera at position \"" + cameraMap.get(previewCameraID) + "\" (ID #" + previewCameraID + ")";
        }
        else
        {
            dTitle = "Select image directory";
        }
        String result = null;
        while (result == null)
        {
            try
            {
                // A failure while browsing is swallowed and counts as no selection, so the loop
                // asks again.
                result = io.browseForDirectory(new File(inputPath).getAbsoluteFile().getParent(), dTitle);
            } catch (Exception e)
            {
                System.out.println("");
            }

            if (result == null)
            {
                int rVal = JOptionPane.showOptionDialog(null,
                        "You must select an image folder to continue",
                        "must select image folder",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.DEFAULT_OPTION,
                        null,
                        new Object[]{"try again", "quit"},
                        "quit");
                // The buttons are "try again" (0) and "quit" (1); only quit ends the loop, and
                // closing the dialog (-1) browses again.
                if (rVal == 1)
                {
                    throw new UserCanceledException();
                }
            }
        }

        return result;
    }

    public void reloadDom() throws Exception
    {
        // Replaces the working copy; edits made to dom never reach originalDom.
        dom = originalDom.clone();
    }

    public boolean addCalculation(AbsTif first, int firstPart, AbsTif second, int secondPart, int type)
    {
        // The part numbers select which processed image of each TIFF becomes an input.
        AbsProcImage firstInput = first.getProcessedImage(firstPart);
        AbsProcImage secondInput = second.getProcessedImage(secondPart);
        return addCalculation(type, firstInput, secondInput);
    }

    public boolean addCalculation(int type, AbsProcImage... inputs)
    {
        AbsCalc newCalculation = new AbsCalc(type, inputs);
        InLogic.getInstance().verify(newCalculation);
        // Duplicates are found with equals, so a calculation equal to an existing one is rejected
        // and false is returned.
        if (calculations.contains(newCalculation))
        {
            return false;
        }
        else
        {
            calculations.add(newCalculation);
            log("added calculation: " + newCalculation);
            return true;
        }
    }

    public void removeCalculation(AbsCalc calculation)
    {
        // Removes the first equal element, and logs even when nothing matched.
        calculations.remove(calculation);
        log("removed calculation : " + calculation);
    }

    public void clearCalculations()
    {
        // Iterating over a copy lets removeCalculation change the real list without a
        // ConcurrentModificationException, and logs each removal separately.
        List<AbsCalc> temp = new ArrayList<>(calculations);
        for (AbsCalc calc : temp)
        {
            removeCalculation(calc);
        }
        log("cleared calculations");
    }

    public void runHeuristics(Heuristics h) throws Exception
    {
        h.guessCalculations(this);
    }

    public void previewImage(int index)
    {
        // The index refers to the current, possibly day-cropped list; an out-of-range index throws
        // before the try block.
        AbsTif target = images.get(index);
        String path = target.getFullPath();

        try
        {
            getIO().previewTifImage(ijPath, path);
        } catch (Exception e)
        {
            // A preview failure is reported in a dialog rather than thrown.
            JOptionPane.showMessageDialog(null, "failed to preview file \"" + path + "\"");
        }
    }

    public File generate(String saveName) throws Exception
    {
        try
        {
            // A failure is ignored; for a script-built session originalDom is null, so the default
            // document from loadFromScript stays in use.
            reloadDom();
        } catch (Exception e)
        {
        }
        OutLogic ol = OutLogic.getInstance();
        String saveDir = new File(imageFolderPath).getAbsolutePath();

        try
        {
            // Each OutLogic step edits dom in place, in this sequence, starting from the freshly
            // reloaded copy.
            ol.populateMeasurementNodes(dom, images, inputPath, imageFolderPath, saveDir);
        } catch (Exception e)
        {
            log("Exception while populating measurement nodes...", e);
            throw e;
        }

        ol.removeUnusedTifs(dom, calculations);
        ol.removeMeasurementNodesWithoutTifs(dom);

        ol.indexImages(dom, images);
        ol.completeAnalysisSection(dom, calculations);
        ol.updateReservedImages(dom, images, inputPath, imageFolderPath);
        ol.replaceExperimentNode(dom, realFactors);

        // save the document to a file at <imagedir>/<saveName>
        File resultPath = new File(imageFolderPath + File.separator + saveName);
        try
        {
            getIO().saveCompletedXML(dom, resultPath.getAbsolutePath());
        } catch (Exception e)
        {
            log("Exception while saving completed XML file...", e);
            throw e;
        }

        log("generated completed XML \"" + imageFolderPath + "\"");

        return resultPath;
    }

    /**
     * Returns position names in the same order as getCameraNumbers.
     */
    public List<String> getCameraPositions()
    {
        List<Integer> cameraNumbers = getCameraNumbers();
        List<String> result = new ArrayList<>();

        for (int i : cameraNumbers)
        {
            result.add(cameraMap.get(i));
        }

        return result;
    }

    /**
     * Lists the camera map keys in iteration order; cameraMap is null for script-built sessions,
     * so this call needs the XML constructor.
     */
    public List<Integer> getCameraNumbers()
    {
        Set<Map.Entry<Integer, String>> entrySet = cameraMap.entrySet();
        Iterator<Map.Entry<Integer, String>> it = entrySet.iterator();
        List<Integer> result = new ArrayList<>();
        while (it.hasNext())
        {
            result.add(it.next().getKey());
        }
        return result;
    }

    /**
     * Returns the live list, so callers that change it change this session.
     */
    public List<AbsTif> getImages()
    {
        return images;
    }

    /**
     * Flattens every image's processed images, keeping image order, into the pool of possible
     * calculation inputs.
     */
    public List<AbsProcImage> getAllPossibleCalculationInputs()
    {
        List<AbsProcImage> result = new ArrayList<>();
        for (AbsTif image : images)
        {
            result.addAll(image.getProcessedImages());
        }
        return result;
    }

    public List<AbsCalc> getCalculations()
    {
        return calculations;
    }

    /**
     * Returns the real factors only; design factors are not exposed here.
     */
    public List<AbsFactor> getFactors()
    {
        return realFactors;
    }

    public String getInputPath()
    {
        return inputPath;
    }

    public String getImageFolderPath()
    {
        return imageFolderPath;
    }

    public static Support loadFromScript(String scriptPath, String imageFolderPath) throws NoScriptStartException, Exception
    {
        Support result = new Support();
        // Set before pickImageFolderPath, which browses from this path's folder.
        result.inputPath = scriptPath;

        if (imageFolderPath == null)
        {
            result.imageFolderPath = result.pickImageFolderPath(null);
        }
        else
        {
            result.imageFolderPath = imageFolderPath;
        }
        ScriptReader sr = new ScriptReader();
        String scriptText = io.getContentString(scriptPath);
        List<AbsTif> images = sr.getImages(scriptText, result.imageFolderPath);
        List<AbsFactor> factors = sr.getFactors(scriptText);
        // Factors are applied to the script's images before they join the session, matching the
        // XML path.
        InLogic.getInstance().applyFactorsToImages(factors, images);

        result.images.addAll(images);
        result.realFactors.addAll(factors);

        // A default document replaces the XML source, since the script provides none.
        result.dom = Document.buildDefaultDocument();

        return result;
    }

    public void saveSerialized() throws Exception
    {
        // Written next to the input file as inputPath + ".ser"; a failure is passed on to the
        // caller.
        getIO().saveSerialized(this, inputPath + ".ser");
    }

    public static Support loadSupport(String serPath) throws Exception
    {
        // Restores a session written by saveSerialized, using the current IO instance.
        return getIO().loadSupport(serPath);
    }

    public static IO getIO()
    {
        return LocalIO.getInstance();
    }

    public void logInterfaceError(String message)
    {
        log("recieved error from interface...\n" + message);
    }
}

package support.script_inlogic;

import zalneren.AbsFactor;
import zalneren.AbsTif;

import excepts.NoScriptStartException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import support.kl_inlogic.TimeParser;

/**
 * Recieves a script string and processes it, returning image tif info and 
 * environmental factor off that script.
 *
 */
public class ScriptReader {
	
	/**
	 * Filled by whichever of getImages or getFactors runs first and then reused. Script text
	 * passed in later calls to this reader is ignored.
	 */
	private List<String> postStartLines = null;


	/**
	 * Lists the image and wait lines between start and stop, then builds
	 * AbsTif's out of them.
	 */
	public List<AbsTif> getImages(String scriptText, String imageFolderPath) throws NoScriptStartException{
		List<AbsTif> result = new ArrayList<>();
		
		// read the lines between start and stop once.
		if(postStartLines == null){
			postStartLines = getStartToStopLines(scriptText);
		}
		
		// keep only image lines and wait lines.
		List<String> goodLines = new ArrayList<>();
		
		for(String line: postStartLines){
			// Lines are matched untrimmed, so indented image or wait lines are dropped.
			if(line.startsWith("//**") || line.startsWith("wait")){
				goodLines.add(line);
			}
		}
		
		// prepare image file names in their availability sequence.
		List<String> imgNames = getImageNames(imageFolderPath);
		
		// build information based on one step each.
		long timeIndex = 0;
		// The n-th usable image line takes the n-th tif by modification time. For example, the
		// third such line gets the third oldest file. Skipped lines use up no file.
		int inIndex = 0;
		for(String gl: goodLines){
			// The wait is added before the image check, so every wait shifts the start time of all
			// later images.
			if(gl.startsWith("wait")){
				timeIndex += parseTimeFromLine(gl);
			}
			if(!gl.startsWith("//**")){
				continue;
			}
			// create new absTif object.
			int imgType = AbsTif.getType(gl.substring(4).trim());
			// Lines with no type set are skipped and consume no file.
			if(imgType == AbsTif.TYPE_NOTSET){
				System.err.println("could not parse a valid image type from script line \"" + gl + "\"");
				continue;
			}
			if(inIndex >= imgNames.size()){
				System.err.println("not enough images in target directory, found only " + imgNames.size());
				break;
			}
			String filename = imgNames.get(inIndex++);
			String fullPath = imageFolderPath + File.separator + filename;
			
			try {
				// The end time is always the start plus 5000, in the same units as timeIndex.
				result.add(new AbsTif(filename, fullPath, timeIndex, timeIndex + 5000, imgType, 
						-1, AbsTif.getProcessedImageTypesList(imgType)));
			} catch (Exception e) {
				// we gave the right thing. cannot happen if source logic is
				// fixed. 
				System.err.println("problem with source logic. see ScriptReader.java"); // TODO replace by logging.
				continue;
			}
		}
		return result;
	}
	
	
	/**
	 * Builds a light intensity factor for each interval that starts at an
	 * intensity line and ends at the next one.
	 */
	public List<AbsFactor> getFactors(String scriptText) throws NoScriptStartException{
		List<AbsFactor> result = new ArrayList<>();
		
		// read the lines between start and stop once.
		if(postStartLines == null){
			postStartLines = getStartToStopLines(scriptText);
		}
		
		// regroup time and intensity values per intensity change.
		Integer factorValue = null;
		long timeIndex = 0, prevTime = 0;
		for(String line: postStartLines){
			if(line.startsWith("wait")){
				timeIndex += parseTimeFromLine(line);
			}
			if(!line.startsWith("intensity")){
				continue;
			}
			// each next intensity value declares a factor change.
			if(factorValue != null){
				// A factor is emitted only when the next intensity line closes it, so the last
				// intensity value in the script produces none. The span runs from the line where
				// the value was set to the current time.
				result.add(new AbsFactor(AbsFactor.TYPE_LIGHT, factorValue, factorValue, prevTime, timeIndex));
			}
			try {
				factorValue = parseIntensityFromLine(line);
				// prevTime moves only when the value parses. On failure the previous value and
				// start time carry on.
				prevTime = timeIndex;
			} catch (Exception e) {
				System.err.println("could not parse an intensity value from the scriptline \"" + line + "\"");
			}
		}
		return result;
	}
	
	private int parseIntensityFromLine(String scriptLine) throws Exception {
		// snip the number from between ( and ).
		int startP = scriptLine.indexOf("(");
		int stopP = scriptLine.indexOf(")");
		// Example: "intensity(40)" gives 40. Missing parentheses or non-integer content throw.
		String inPart = scriptLine.substring(startP+1, stopP);
		return Integer.parseInt(inPart);
	}
	
	private long parseTimeFromLine(String scriptLine){
		// snip the text from between ( and ).
		int startP = scriptLine.indexOf("(");
		int stopP = scriptLine.indexOf(")");
		String inPart = scriptLine.substring(startP+1, stopP);
		
		// determine where the unit suffix of the number starts.
		int sigIndex = 0;
		// Digits are scanned one at a time. For example, "wait(30s)" splits into "30" and "s". A
		// leading space or sign leaves an empty number part.
		while(sigIndex < inPart.length()){
			try{
				Integer.parseInt(inPart.substring(sigIndex, sigIndex+1));
			}catch(Exception e){
				break; // no longer a number at this point, it's the sigIndex.
			}
			++sigIndex;
		}
		
		// split into number and unit.
		String numText = inPart.substring(0, sigIndex);
		String sigText = inPart.substring(sigIndex);
		
		// unparseable times count as zero.
		try{
			return TimeParser.parseTime(numText, sigText);
		}catch (Exception  e){
			return 0;
		}
	}

	private List<String> getImageNames(String imageFolderPath){
		// get available images.
		File imgDir = new File(imageFolderPath);
		File[] children = imgDir.listFiles();
		// A folder that is missing or no folder has no images.
		if(children == null){
			children = new File[0];
		}
		
		// bring them into the time sequence of modification.
		Arrays.sort(children, new Comparator<File>(){
			// Sorts by modification time, oldest first. Ties keep the listing order because the
			// object sort is stable.
			public int compare(File a, File b){
				if(a.lastModified() > b.lastModified()){
					return 1;
				}else if(a.lastModified() == b.lastModified()){
					return 0;
				}else{
					return -1;
				}
			}
		});
		
		// list tif filenames.
		List<String> result = new ArrayList<>();
		for(File f: children){
			if(f.exists()){
				// only files matter.
				if(! f.isFile()){
					continue;
				}
			}else{
				continue;
			}
			String s = f.getName().toUpperCase();
			if(s.endsWith(".TIF") || s.endsWith(".TIFF")){
				// The extension is matched in any case, and the name is stored as it is on disk,
				// since getImages builds fullPath from it.
				result.add(f.getName());
			}
		}
		return result;
	}
	
	private List<String> getStartToStopLines(String scriptText) throws NoScriptStartException {
		// parse the given script lines for each line.
		String[] lines = scriptText.split("\n");
		List<String> result = new ArrayList<>();
		
		// skip lines until start is found.
		boolean worked = false;
		for(String line: lines){
			String trimmed = line.trim();
			if(!worked){
				// The start line itself is excluded, and without one nothing is kept. Kept
				// lines stay untrimmed.
				if(trimmed.startsWith("//**start")){
					worked = true;
				}
				continue;
			}
			
			// skip lines after the stop line.
			if(trimmed.startsWith("//**stop")){
				break;
			}
			
			// skip empty lines.
			if(trimmed.isEmpty()){
				continue;
			}
			
			// add the rest untrimmed.
			result.add(line);
		}
		
		// a script without a start line is refused.
		if(!worked){
			throw new NoScriptStartException();
		}
		return result;
	}

}

package support.inlogic;

import zalneren.AbsTif;

import excepts.BadTimeFormatException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import support.DomParser;
import support.Node;
import support.kl_inlogic.TimeParser;

public class MeasurementNodeReader {

	private static final DomParser parser = DomParser.getInstance();
	
	private static final MeasurementNodeReader instance = new MeasurementNodeReader();
	
	private MeasurementNodeReader() {
		
	}
	
	public static MeasurementNodeReader getInstance() {
		return instance;
	}
	
	public List<AbsTif> getImages(Node measurementNode, String inputPath, String imageFolderPath, int previewCameraNumber) throws Exception {
		final List<AbsTif> result = new ArrayList<>();
		
		// the parent of the input file and the operating system name are looked up but not used further
		new File(inputPath).getParent();
		// Nothing is kept from these calls. Their only effect is that a failure to read the OS
		// name fails the whole call.
		try {
			System.getProperty("os.name").split(" ")[0].toLowerCase();
		} catch (Exception e) {
			throw new Exception("Logic: could not get name of operating system...\n"+e.getMessage(), e);
		}
		
		Node nameNode = parser.getNode(measurementNode, "Name");
		String typeText = nameNode.getTextContent();
		
		int type = AbsTif.getType(typeText);
		
		// the measurement node must contain an Action node
		parser.getNode(measurementNode, "Action");
		
		
		// The same list instance is given to every image built from this node.
		List<Integer> processedImageTypes = AbsTif.getProcessedImageTypesList(type);
		
		// get all "Image" -> "File" nodes in the document
		List<Node> fileNodeList = parser.getNodes(measurementNode, "Image\nFile");
		
		// for each image file node: 
		for (int i = 0; i < fileNodeList.size(); i++) {
			Node fileNode = fileNodeList.get(i);
			
			// acquire the filename node and its corresponding value
			Node filenameNode = parser.getNode(fileNode, "Filename");
			String filename = filenameNode.getTextContent();
			// remove the old filename suffix
			filename = removeSuffix(filename);
			
			// ...and compose the full path of the preview camera image
			String fullPath = imageFolderPath + File.separator + filename;
			// Example: "plant_cam_2.tif" becomes "plant", and with preview camera 3 the path is
			// imageFolderPath/plant_cam_3.tif.
			fullPath = fullPath + "_cam_" + previewCameraNumber + ".tif";
			
			// acquire the relevant time nodes and their corresponding values
			Date absoluteDate = null;
			long startTime, endTime;
			// Separate Start and End times are tried first, each as "h:m:s" or as plain
			// milliseconds. If either is missing or unparseable, the single Time node is read.
			try {
				Node startTimeNode = parser.getNode(fileNode, "Time", "Start");
				Node endTimeNode = parser.getNode(fileNode, "Time", "End");
				String startTimeText = startTimeNode.getTextContent().trim();
				String endTimeText = endTimeNode.getTextContent().trim();
				// and parse their values (to #ofMillis)
				startTime = parseTime(startTimeText);
				endTime = parseTime(endTimeText);
			} catch (BadTimeFormatException | IndexOutOfBoundsException e) {
				// if start and/or end times can't be parsed from separate nodes, try and get a "Time" node
				Node timeNode = parser.getNode(fileNode, "Time");
				try {
					// if the time is formatted as a date, parse it to get an absolute time
					absoluteDate = TimeParser.parseAbsoluteTime(timeNode);
					// An absolute date gives equal start and end times and selects the Date
					// constructor below.
					startTime = absoluteDate.getTime();
					endTime = absoluteDate.getTime();
				} catch (BadTimeFormatException be) {
					// otherwise, parse it as a relative time
					startTime = TimeParser.parseTime(timeNode);
					// A relative single time is a point, so end equals start.
					endTime = startTime;
				}
			}
			
			// acquire the environment key
			int environmentKey = -1;
			// A missing or non-numeric key leaves -1, which applyFactorsToImages treats as no key.
			try {
				Node ekNode = parser.getNode(fileNode, "Environment_Key");
				String ekText = ekNode.getTextContent();
				environmentKey = Integer.parseInt(ekText);
			} catch (Exception e) {
				
			}
			
			// and finally add the new candidate
			if (absoluteDate==null) {
				result.add(new AbsTif(filename, fullPath, startTime, endTime, type, environmentKey, processedImageTypes));
			} else {
				result.add(new AbsTif(filename, fullPath, absoluteDate, type, environmentKey, processedImageTypes));
			}
		}
		
		return result;
	}

	/**
	 * Strips ".tif" in any case, then a trailing "_cam_<n>". A name with no trailing integer comes
	 * back without ".tif". If the number isn't preceded by "_cam_", the name keeps its number,
	 * e.g. "leaf_7.tif" gives "leaf_7".
	 */
	private String removeSuffix(String filename) {
		if (filename.toLowerCase().endsWith(".tif")) {
			filename = filename.substring(0, filename.length()-4);
		}
		String original = filename;
		// get rid of any trailing int, if there is one
		try {
			filename = removeTrailingInteger(filename);
		} catch (Exception e) {
			return filename;
		}
		// and if (and only if) there's an "_cam_" string at the end, remove it
		if (filename.toLowerCase().endsWith("_cam_")) {
			filename = filename.substring(0, filename.length()-5);
		} else {
			return original;
		}
		return filename;
	}

	/**
	 * Returns s cut before the longest suffix that Integer.parseInt accepts. A sign counts, so
	 * "img-5" gives "img". A suffix too big for int is passed over, so "a12345678901" gives "a12".
	 * An all-digit string comes back whole, and a string with no such suffix throws.
	 */
	private String removeTrailingInteger(String s) throws Exception {
		// start testing from the first character
		int startIndex = 0;
		// check each substring, ending at the end of the input string, with a starting index no beyond the end of the input string
		while (startIndex < s.length()) {
			// generate the test index and perform a try-catch attempt of parsing the integer
			String testSection = s.substring(startIndex);
			try {
				// if it parsed, then it's an integer, generate the test result
				Integer.parseInt(testSection);
				String testResult = s.substring(0, startIndex);
				// if the result isn't empty, return the test result
				if (!testResult.isEmpty()) {
					return testResult;
				}
				// otherwise, return the input
				return s;
			} catch (Exception e) {
				// if it didn't parse, increment startIndex and compare again
				startIndex++;
			}
		}
		// if no integer was found, throw an exception
		throw new Exception("no trailing integer found");
	}

	/**
	 * Converts "h:m:s" to milliseconds, e.g. "0:01:30" gives 90000. Otherwise the whole text must
	 * be a plain millisecond count. Anything else becomes a BadTimeFormatException, which
	 * getImages relies on for its fallback.
	 */
	private long parseTime(String timeText) throws BadTimeFormatException {
		try {
			String[] parts = timeText.split(":");
			int hours = Integer.parseInt(parts[0]);
			int mins = Integer.parseInt(parts[1]);
			int secs = Integer.parseInt(parts[2]);
			return 1000L * (hours*60*60 + mins*60 + secs);
		} catch (Exception e) {
			try {
				return Long.parseLong(timeText);
			} catch (Exception e1) {
				throw new BadTimeFormatException();
			}
		}
	}
	
}

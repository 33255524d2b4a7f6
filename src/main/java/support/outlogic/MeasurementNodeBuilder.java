package support.outlogic;

import zalneren.AbsTif;

import excepts.MissingSliceNumbersException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import support.Document;
import support.DomParser;
import support.Node;

import ui.Preferences;

public class MeasurementNodeBuilder {
	private static final Preferences prefs = Preferences.getInstance();
	private static final DomParser parser = DomParser.getInstance();

	private static final int OS_WINDOWS = 0;
	private static final int OS_MAC = 1;
	private static final int OS_UNIX = 2;
	
	/**
	 * This static counter is reset at the start of each buildMeasurementNodes call. AverageImage
	 * IDs then run from 1 across all measurements of that call, so overlapping calls would share
	 * and corrupt it.
	 */
	private static int averageImageNodeID;

	/**
	 * Build the MEASUREMENT subtree in the DOM. One measurement node is built for every image type
	 * that appears in the supplied images. Each measurement node is identified by a running number,
	 * and each of those measurement nodes contains an action node with the needed average image
	 * nodes, numbered by {@link #averageImageNodeID}.
	 * 
	 * 
	 * @param dom
	 * @param images
	 * @param inputPath
	 * @param imageFolderPath
	 * @param saveDir
	 * @return
	 * @throws MissingSliceNumbersException
	 */
	public static List<Node> buildMeasurementNodes(Document dom, List<AbsTif> images, String inputPath, String imageFolderPath, String saveDir) throws MissingSliceNumbersException {
		List<Node> result = new ArrayList<>();
		// Returns before the counter is reset, so an empty call leaves averageImageNodeID
		// unchanged.
		if (images.isEmpty()) {
			return result;
		}

		// Path nodes are computed once and cloned into every Image node, where they come before
		// the File nodes.
		List<Node> pathInfoNodeList = buildPathInfoNodes(dom, images.get(0), saveDir, imageFolderPath);

		// Only types that have images take an ID, so measurement IDs run 1..k without gaps.
		int measurementNodeID = 1;
		averageImageNodeID = 1;

		int[] allTypes = AbsTif.getAllTypes();
		// Cycle through every different type of image that was supplied. If there is at least 1 image
		// of the corresponding type, build an image node group for that corresponding type.
		for (int imageType : allTypes) {
			// Create a list with just images of the corresponding type.
			List<AbsTif> typeImages = new ArrayList<>();
			for (AbsTif at : images) {
				if (at.getType() == imageType) {
					typeImages.add(at);
				}
			}

			// If there are images of the corresponding type, build the whole data group.
			if (!typeImages.isEmpty()) {
				// <MEASUREMENT>
				Node newMeas = new Node("Measurement");

				// <ID>
				Node idNode = new Node("ID");
				idNode.setTextContent(String.valueOf(measurementNodeID++));
				newMeas.addChild(idNode);
				// </ID>

				// <NAME>
				Node nameNode = new Node("Name");
				nameNode.setTextContent(AbsTif.getTypeString(imageType));
				newMeas.addChild(nameNode);
				// </NAME>

				// <IMAGE>
				Node imageNode = new Node("Image");
				newMeas.addChild(imageNode);
				// <FILE>
				for (Node pathInfoNode : pathInfoNodeList) {
					imageNode.addChild(pathInfoNode.clone(imageNode));
				}
				for (AbsTif at : typeImages) {
					Node fileNode = new Node("File");
					imageNode.addChild(fileNode);

					Node filenameNode = new Node("Filename");
					filenameNode.setAttribute("type", "tif");
					filenameNode.setTextContent(at.getFilename());
					fileNode.addChild(filenameNode);

					Node startTimeNode = new Node("Time");
					startTimeNode.setAttribute("type", "Start");
					startTimeNode.setTextContent(at.getStartTimeString());
					fileNode.addChild(startTimeNode);

					Node endTimeNode = new Node("Time");
					endTimeNode.setAttribute("type", "End");
					endTimeNode.setTextContent(at.getEndTimeString());
					fileNode.addChild(endTimeNode);
				}
				// </FILE>
				// </IMAGE>

				// <ACTION>
				Node actionNode = buildActionNode(dom, imageType);
				newMeas.addChild(actionNode);
				// </ACTION>

				result.add(newMeas);
				// </MEASUREMENT>
			}
		}

		return result;
	}

	/**
	 * Build the Path subnodes of a MEASUREMENT node, one per operating system, holding the path
	 * of the image folder relative to the save directory.
	 * 
	 * 
	 * @param dom
	 * @param anyImage
	 * @param saveDir
	 * @param imageFolderPath
	 * @return
	 */
	private static List<Node> buildPathInfoNodes(Document dom, AbsTif anyImage, String saveDir, String imageFolderPath) {
		List<Node> result = new ArrayList<>();

		String relativePath;
		// When both folders are the same, the separator is trimmed away below. Each OS path then
		// becomes only its own separator.
		if (new File(saveDir).equals(new File(imageFolderPath))) {
			relativePath = File.separator;
		} else {
			// The path from the save directory to the image folder. For example, saving to
			// /data/out with images in /data/out/run1/tifs gives "run1/tifs", and with images in
			// /data/tifs gives "../tifs".
			relativePath = new File(saveDir).getAbsoluteFile().toPath().relativize(new File(imageFolderPath).getAbsoluteFile().toPath()).toString();
		}
		// Strips edge separators so transformPathForOS adds exactly one trailing separator.
		while (relativePath.startsWith(File.separator))
			relativePath = relativePath.substring(1);
		while (relativePath.endsWith(File.separator))
			relativePath = relativePath.substring(0, relativePath.length() - 1);

		for (int os : new int[] { OS_WINDOWS, OS_MAC, OS_UNIX }) {
			String formattedPath = transformPathForOS(relativePath, os);
			String osName = getOperatingSystemName(os);

			Node pathNode = new Node("Path");
			pathNode.setAttribute("type", osName);
			// Path text is padded with a space on each side, so readers must trim it.
			pathNode.setTextContent(" " + formattedPath + " ");

			result.add(pathNode);
		}

		return result;
	}

	private static String transformPathForOS(String nativePath, int targetOS) {
		String newSep = "/";
		if (targetOS == OS_WINDOWS)
			newSep = "\\";

		// Only the running platform's separator is replaced. On Unix, "run1/tifs" becomes
		// "run1\tifs\" for windows and "run1/tifs/" for mac and unix.
		String result = nativePath.replace(File.separator, newSep);
		if (!result.endsWith(newSep)) {
			result = result + newSep;
		}
		return result;
	}

	private static String getOperatingSystemName(int os) {
		switch (os) {
		case OS_WINDOWS:
			return "windows";
		case OS_MAC:
			return "mac";
		case OS_UNIX:
			return "unix";
		}

		return "ERROR_IN_ReserveNodeBuilder.java";
	}

	/**
	 * Builds an Action node corresponding to a specific type of image, and what average image
	 * nodes that type of image would need to have built in to it.
	 * 
	 * 
	 * @param dom
	 * @param imageType
	 * @return
	 * @throws MissingSliceNumbersException
	 */
	private static Node buildActionNode(Document dom, int imageType) throws MissingSliceNumbersException {

		String[] names = getAverageImageNames(imageType);
		int startIndex;
		int endIndex;
		Node result = new Node("Action");
		for (String aiName : names) {
			// <AVERAGE-IMAGE>
			try {
				// Slice bounds come from preferences keyed by name, e.g. "slice_start_fsraw". A
				// missing or non-numeric value becomes a MissingSliceNumbersException for that
				// image, and no Action node is returned.
				startIndex = Integer.parseInt(prefs.get("slice_start_" + aiName));
				endIndex = Integer.parseInt(prefs.get("slice_end_" + aiName));
			} catch (Exception e) {
				throw new MissingSliceNumbersException(aiName);
			}

			Node aiNode = new Node("AverageImage");

			// <ID>
			Node idNode = new Node("ID");
			idNode.setTextContent(String.valueOf(averageImageNodeID++));
			aiNode.addChild(idNode);
			// </ID>

			// <NAME>
			Node nameNode = new Node("Name");
			nameNode.setTextContent(aiName);
			aiNode.addChild(nameNode);
			// </NAME>

			// <SLICE>
			Node startNode = new Node("Slice");
			startNode.setAttribute("type", "Start");
			startNode.setTextContent(String.valueOf(startIndex));
			aiNode.addChild(startNode);
			Node endNode = new Node("Slice");
			endNode.setAttribute("type", "End");
			endNode.setTextContent(String.valueOf(endIndex));
			aiNode.addChild(endNode);
			// </SLICE>

			result.addChild(aiNode);
			// </AVERAGE-IMAGE>
		}
		return result;
	}

	/**
	 * Only the FsFmp, Fmpp and F0Fm image types have average images. Any other type gets an empty
	 * Action node.
	 */
	private static String[] getAverageImageNames(int imageType) {
		switch (imageType) {
		case AbsTif.TYPE_FSFMP:
			return new String[] { "fsraw", "fmpraw", "fsbk", "fmpbk" };
		case AbsTif.TYPE_FMPP:
			return new String[] { "fmm", "fmmbk" };
		case AbsTif.TYPE_F0FM:
			return new String[] { "f0raw", "fmraw", "f0bkgd", "fmbkgd" };
		}

		return new String[] {};
	}
}

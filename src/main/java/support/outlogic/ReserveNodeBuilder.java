package support.outlogic;

import zalneren.AbsProcImage;
import zalneren.AbsTif;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import support.Document;
import support.Node;

/**
 * Builds the Reserve-Measurement nodes.
 *
 */
public class ReserveNodeBuilder {
	
	private static final int OS_WINDOWS = 0;
	private static final int OS_MAC = 1;
	private static final int OS_UNIX = 2;


	/**
	 * Builds one Reserve-Measurement per image type that has at least one image, in the order of
	 * AbsTif.getAllTypes(). Images whose type is not in that list are left out. Every node shares
	 * the Path nodes built from the first image.
	 */
	public static List<Node> buildReserveNodes(Document dom, List<AbsTif> images, String inputPath, String imageFolderPath) {
		// prepare return value.
		List<Node> result = new ArrayList<>();
		
		if(images.isEmpty()){
			return result;		// images list is empty, nothing to measure.
		}
		
		// prepare common base path list for each tif node.
		List<Node> pathInfoNodeList = buildPathInfoNodes(dom, images.get(0), inputPath, imageFolderPath);
		
		// for each image type.
		for(int imageType: AbsTif.getAllTypes()){
			// pick all tifs of that type.
			List<AbsTif> typeImages = new ArrayList<>();
			for(AbsTif at: images){
				if(at.getType() == imageType){
					typeImages.add(at);
				}
			}
			// is there work on this type to be done?
			if(!typeImages.isEmpty()){
				Node newReserve = new Node("Reserve-Measurement");

				Node nameNode = new Node("Name");
				nameNode.setTextContent(AbsTif.getTypeString(imageType));
				newReserve.addChild(nameNode);
				
				Node actionNode = buildActionNode(dom, imageType);
				newReserve.addChild(actionNode);
				
				Node imageNode = new Node("Image");
				newReserve.addChild(imageNode);
				
				for(Node pathInfoNode: pathInfoNodeList){
					// Each Image node gets its own clone, with the new parent, so no single Path
					// node is attached to several Image nodes.
					imageNode.addChild(pathInfoNode.clone(imageNode));
				}
				
				// write the tif file info.
				for(AbsTif at: typeImages){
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
				
				result.add(newReserve);
			}
		}
		return result;
	}
	
	private static List<Node> buildPathInfoNodes(Document dom, AbsTif anyImage, String inputPath, String imageFolderPath){
		// prepare return value.
		List<Node> result = new ArrayList<>();
		
		// prepare the path variables.
		String inputFolderPath = new File(inputPath).getAbsoluteFile().getParent();
		String fullPath = anyImage.getFullPath();
		String filename = anyImage.getFilename();
		int startIndex = inputFolderPath.length();
		int stopIndex = fullPath.length() - filename.length();
		
		// strip leading and trailing separators.
		while(imageFolderPath.startsWith(File.separator)){
			imageFolderPath = imageFolderPath.substring(1);
		}
		while(imageFolderPath.endsWith(File.separator)){
			imageFolderPath = imageFolderPath.substring(0, imageFolderPath.length()-1);
		}
		
		// Build one node for each os.
		for(int os: new int[]{OS_WINDOWS, OS_MAC, OS_UNIX}){
			// Example with separator "/": "/imgs/run1/" is stripped to "imgs/run1", which gives
			// imgs\run1\ for windows and imgs/run1/ for mac and unix.
			String formattedPath = transformPathForOS(imageFolderPath, os);
			
			// build a node with the folder path of the os and add it up for
			// return.
			String osName = getOperatingSystemName(os);
			Node pathNode = new Node("Path");
			pathNode.setAttribute("type", osName);
			pathNode.setTextContent(" " + formattedPath + " "); // path is padded with a space on both sides
			result.add(pathNode);
		}
		return result;
	}
	
	private static String transformPathForOS(String nativePath, int targetOS){
		String newSep = "/";
		// Only windows changes the separator; mac and unix keep "/". The fall-through cases leave
		// newSep as set.
		switch(targetOS){
		case OS_WINDOWS: newSep = "\\";
		case OS_MAC: 
		case OS_UNIX: 
		}
		// quote the target for possible special letters.
		String literalSep = Pattern.quote(File.separator);
		// The separator is quoted because on Windows it is a backslash, which is special both in a
		// regex and in a replacement string.
		String literalNewSep = Matcher.quoteReplacement(newSep);
		String result = nativePath.replaceAll(literalSep, literalNewSep);
		// Adds exactly one trailing separator, since trailing ones were stripped earlier. An empty
		// folder path yields just the separator.
		if(!result.endsWith(newSep)){
			result = result + newSep;
		}
		return result;
	}
	
	private static String getOperatingSystemName(int os){
		switch(os){
		case OS_WINDOWS: return "windows";
		case OS_MAC: return "mac";
		case OS_UNIX: return "unix";
		}
		return "ERROR_IN_ReserveNodeBuilder.java";
	}
	
	private static Node buildActionNode(Document dom, int imageType){
		Node result = new Node("Action");
		// get a list of processed image types that need building.
		int[] subTypes;
		try {
			subTypes = AbsTif.getProcessedImageTypes(imageType);
		} catch (Exception e) {
			// A type whose processed types cannot be listed still gets an Action node, only an
			// empty one.
			return result;
		}
		
		// for each subtype build an average image node and add to result.
		for(int subType: subTypes){
			Node aiNode = buildAverageImageNode(dom, subType);
			if(aiNode != null){
				result.addChild(aiNode);
			}
		}
		return result;
	}

	/**
	 * returns the averageImage node of that type, or null for type -1.
	 */
	private static Node buildAverageImageNode(Document dom, int processedImageType){
		String name = "ERROR_IN_ReserveNodeBuilder.java";
		switch (processedImageType) {
		// The caller drops the null for -1. Codes not listed keep the placeholder name.
		case -1: return null;
		case AbsProcImage.TYPE_FS: name = "fsraw"; break;
		case AbsProcImage.TYPE_F0: name = "f0raw"; break;
		case AbsProcImage.TYPE_FM: name = "fmraw"; break;
		case AbsProcImage.TYPE_FMP: name = "fmpraw"; break;
		case AbsProcImage.TYPE_FMPP: name = "fmm"; break;
		}
		
		Node result = new Node("AverageImage");
		Node nameNode = new Node("Name");
		nameNode.setTextContent(name);
		result.addChild(nameNode);
		
		return result;
	}
}

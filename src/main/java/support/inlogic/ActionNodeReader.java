/*
 * Reads an action node's AverageImage children and maps each child's trimmed Name text to a
 * processed image type through the paired validNames and validTypes tables. Matching is exact and
 * case-sensitive, so " fmm " gives TYPE_FMPP but "FMM" is skipped. An action with no AverageImage
 * child throws EmptyActionNodeException, while one whose names all fail to match returns an empty
 * list.
 */
package support.inlogic;

import zalneren.AbsProcImage;

import excepts.EmptyActionNodeException;

import java.util.ArrayList;
import java.util.List;

import support.DomParser;
import support.Node;

public class ActionNodeReader {

	private static final DomParser parser = DomParser.getInstance();
	
	@SuppressWarnings("unused")
	public static List<Integer> getProcessedImageTypes(Node actionNode) throws Exception {
		List<Integer> result = new ArrayList<>();
		List<Node> aiNodeList = parser.getNodes(actionNode, "AverageImage");
		if (aiNodeList.isEmpty()) throw new EmptyActionNodeException();
		for (Node aiNode : aiNodeList) {
			Node nameNode = parser.getNode(aiNode, "Name");
			String nameNodeContent = nameNode.getTextContent();
			int type = getTypeFromNameNodeContent(nameNodeContent);
			if (type != -1) {
				result.add(type);
			}
		}
		return result;
	}
	
	private static final String[] validNames = {
		"fsraw", "fmpraw", "fmm", "f0raw", "fmraw"
	};
	
	// processed image types matching validNames by index
	private static final int[] validTypes = {
		AbsProcImage.TYPE_FS,
		AbsProcImage.TYPE_FMP,
		AbsProcImage.TYPE_FMPP,
		AbsProcImage.TYPE_F0,
		AbsProcImage.TYPE_FM
	};

	private static int getTypeFromNameNodeContent(String nameNodeContent) {
		nameNodeContent = nameNodeContent.trim();
		for (int i = 0; i < validNames.length && i < validTypes.length; i++) {
			if (nameNodeContent.equals(validNames[i])) {
				return validTypes[i];
			}
		}
		// -1 marks an unmatched name; the loop bound also stops at the shorter table if the two
		// arrays ever differ in length.
		return -1;
	}
	
}

/*
 * Prunes the Measurement nodes under the document head so they list only the image files some
 * calculation needs. removeUnusedTifs drops each File under a Measurement's first Image when no
 * calculation requires its Filename. removeMeasurementNodesWithoutTifs removes Measurements whose
 * first Image has no File. Calling them in that order also clears Measurements that the first call
 * emptied, and both skip Measurements without an Image.
 */
package support.outlogic;

import zalneren.AbsCalc;

import java.util.Iterator;
import java.util.List;

import support.Document;
import support.DomParser;
import support.Node;

@SuppressWarnings("unused")
class DomCleaner {

	public static void removeUnusedTifs(Document dom, List<AbsCalc> calcList) throws Exception {
		List<Node> measurementNodeList = getChildrenByTagName(dom.getHead(), "Measurement");
		Node measurementNode;
		for (Iterator<Node> measurementIT = measurementNodeList.iterator(); measurementIT.hasNext(); ) {
			measurementNode = measurementIT.next();
			Node imageNode;
			try {
				// get(0) throws on an empty list, and the catch turns that into skipping this
				// Measurement, so only the first Image is examined.
				imageNode = getChildrenByTagName(measurementNode, "Image").get(0);
			} catch (Exception e) {
				continue;
			}
			List<Node> fileNodeList = getChildrenByTagName(imageNode, "File");
			Node fileNode, filenameNode;
			for (Iterator<Node> fileIT = fileNodeList.iterator(); fileIT.hasNext(); ) {
				fileNode = fileIT.next();

				try {
					filenameNode = getChildrenByTagName(fileNode, "Filename").get(0);
				} catch (Exception e) {
					// A File without a Filename is skipped, and the remaining files of this Image
					// are still checked.
					continue;
				}
				String filename = filenameNode.getTextContent();

				boolean used = false;
				// A file is kept as soon as any calculation requires it, so with an empty
				// calculation list every named File is removed.
				for (AbsCalc calc : calcList) {
					if (calc.requiresFile(filename)) {
						used = true;
						break;
					}
				}

				if (!used) {
					imageNode.removeChild(fileNode);
				}

			}

		}
	}

	public static void removeMeasurementNodesWithoutTifs(Document dom) throws Exception {
		List<Node> measurementNodeList = getChildrenByTagName(dom.getHead(), "Measurement");
		Node measurementNode;
		for (Iterator<Node> measurementIT = measurementNodeList.iterator(); measurementIT.hasNext(); ) {
			measurementNode = measurementIT.next();
			Node imageNode;
			try {
				imageNode = getChildrenByTagName(measurementNode, "Image").get(0);
			} catch (Exception e) {
				continue;
			}

			int numFileNodes = getChildrenByTagName(imageNode, "File").size();
			if (numFileNodes == 0) {
				dom.getHead().removeChild(measurementNode);
			}
		}
	}

	private static List<Node> getChildrenByTagName(Node parent, String tagName) throws Exception {
		return DomParser.getInstance().getNodes(parent, tagName);
	}

}

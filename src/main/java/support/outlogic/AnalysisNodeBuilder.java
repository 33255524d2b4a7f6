package support.outlogic;

import zalneren.AbsCalc;
import zalneren.AbsProcImage;

import java.util.ArrayList;
import java.util.List;

import support.Document;
import support.Node;

@SuppressWarnings("unused")
class AnalysisNodeBuilder {

	/**
	 * Builds one Photosynthesis child for each calculation type that has at least one calculation,
	 * in getAllTypes order. Types with none leave no node.
	 */
	public static Node buildAnalysisNode(Document dom, List<AbsCalc> calcs) throws Exception {
		Node result = new Node("Analysis");

		int[] calcTypes = AbsCalc.getAllTypes();
		// Every different "type" of calculation is its own "branch"
		calcTypeLoop: for (int type : calcTypes) {
			// Pull out the calculations that are of the correct "type"
			List<AbsCalc> shortList = new ArrayList<>();
			// The whole calculation list is scanned once per type, so the cost is types times
			// calculations.
			for (AbsCalc ac : calcs) {
				if (ac.getType() == type) {
					shortList.add(ac);
				}
			}

			// If there aren't any, skip it.
			if (shortList.isEmpty()) {
				continue calcTypeLoop;
			}

			Node newPS = new Node("Photosynthesis");

			Node nameNode = new Node("Measure");
			nameNode.setAttribute("type", "Name");
			nameNode.setTextContent(AbsCalc.getTypeString(type));
			newPS.addChild(nameNode);

			// Add the parameters that correspond to this photosynthesis type
			String[] paramTypes = AbsCalc.getParameterStrings(type);
			for (int i = 0; i < paramTypes.length; i++) {
				Node paramTypeNode = new Node("Measure");
				paramTypeNode.setAttribute("type", "Parameter" + (i + 1));
				paramTypeNode.setTextContent(paramTypes[i]);
				newPS.addChild(paramTypeNode);
			}

			// Each input adds a Filename node followed by a FileIndex node. These pairs sit flat
			// under Photosynthesis after the name and parameter nodes, ordered by calculation and
			// then by input.
			for (AbsCalc ac : shortList) {
				// Build the Measure nodes corresponding to the filenames that this calculation needs
				// and the children Measure nodes corresponding to what exact average image node that
				// file corresponds to.
				List<Node> toAdd = new ArrayList<>();
				for (int i = 0; i < ac.countInputs(); i++) {
					AbsProcImage api = ac.getProcessedInput(i);
					buildNameAndIndexNodes(toAdd, dom, api);
				}

				// For every nodes thing from the previous step, add it as children to the newPS
				// node.
				for (Node no : toAdd) {
					newPS.addChild(no);
				}
			}

			result.addChild(newPS);
		}

		return result;
	}

	private static void buildNameAndIndexNodes(List<Node> toAdd, Document dom, AbsProcImage api) {
		Node nameNode = new Node("Measure");
		nameNode.setAttribute("type", "Filename");
		nameNode.setTextContent(api.getFilename());

		Node indexNode = new Node("Measure");
		indexNode.setAttribute("type", "FileIndex");
		// The index is the origin node's position among its siblings. It shifts if nodes before it
		// are added or removed.
		int index = api.getOrigin().getIndexInParentNode();
		indexNode.setTextContent(String.valueOf(index));

		toAdd.add(nameNode);
		toAdd.add(indexNode);
	}

}

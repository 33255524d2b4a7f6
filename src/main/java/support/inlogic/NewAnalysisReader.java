package support.inlogic;

import zalneren.AbsCalc;
import zalneren.AbsProcImage;

import java.util.ArrayList;
import java.util.List;

import support.DomParser;
import support.Node;

public class NewAnalysisReader {
	
	private static final DomParser parser = DomParser.getInstance();
	
	public static List<AbsCalc> getCalculations(Node analysisNode, List<AbsProcImage> possibleInputs) throws Exception {
		
		// generate result list
		List<AbsCalc> result = new ArrayList<>();
		
		// acquire the photosynthesis nodes from the analysis node
		List<Node> photoNodeList = parser.getNodes(analysisNode, "Photosynthesis");
		
		// for each node...
		for (Node photoNode : photoNodeList) {
			// check how many parameter nodes are available
			int numInputs = 1;
			// Counts Parameter1, Parameter2, ... until the first one missing, so a gap in the
			// numbering ends the count.
			try {
				while(true) {
					parser.getNode(photoNode, "Measure", "Parameter"+numInputs);
					numInputs++;
				}
			} catch (Exception e) {
				numInputs--;
			}
			// acquire the "Name"
			Node nameNode = parser.getNode(photoNode, "Measure", "Name");
			String typeText = nameNode.getTextContent();
			int calcType = AbsCalc.parseType(typeText);
			// acquire the filename nodes...
			List<Node> filenameNodeList = parser.getNodes(photoNode, "Measure", "Filename");
			// generate a string list from those nodes
			List<String> filenameList = new ArrayList<>();
			for (Node filenameNode : filenameNodeList) {
				filenameList.add(filenameNode.getTextContent());
			}
			// for each set of inputs - i.e. for each calculation...
			AbsProcImage[] inputArr = new AbsProcImage[numInputs];
			// Filenames are taken in consecutive groups of numInputs, e.g. two inputs and four
			// names give calculations (f0, f1) and (f2, f3). Without a Parameter1 there are none.
			for (int i = 0; numInputs > 0 && i < filenameList.size(); i+=numInputs) {
				for (int j = 0; j < numInputs; j++) {
					// match inputs
					inputArr[j] = selectByFilename(possibleInputs, filenameList.get(i+j));
				}
				// add the new calculation
				result.add(new AbsCalc(calcType, inputArr));
			}
		}
		
		return result;
	}
	
	/**
	 * Matches case-insensitively and returns the first hit without removing it, so one image can
	 * feed several calculations. No match throws, which loses every calculation from this analysis
	 * node.
	 */
	private static AbsProcImage selectByFilename(List<AbsProcImage> options, String filename) throws Exception {
		String uf = filename.toUpperCase();
		for (AbsProcImage api : options) {
			if (api.getFilename().toUpperCase().equals(uf)) {
				return api;
			}
		}
		throw new Exception("none of the options matched that filename");
	}
	
}

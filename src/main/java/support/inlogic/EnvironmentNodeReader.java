package support.inlogic;

import zalneren.AbsFactor;

import java.util.ArrayList;
import java.util.List;

import support.DomParser;
import support.Node;

public class EnvironmentNodeReader {

	private static final DomParser parser = DomParser.getInstance();
	
	@SuppressWarnings("unused")
	public static List<AbsFactor> getEnvironmentFactors(Node environmentNode) throws Exception {
		
		// initialize the return list
		List<AbsFactor> result = new ArrayList<>();
		
		// acquire the factor type from the Environment node attribute "type"
		String typeName = parser.getTypeAttribute(environmentNode);
		// Every factor from this node shares the one type read from its "type" attribute.
		int factorType = AbsFactor.getType(typeName);
		
		// for each of its Factor nodes...
		List<Node> factorNodeList = parser.getNodes(environmentNode, "Factor");
		for (int i = 0; i < factorNodeList.size(); i++) {
			Node factorNode = factorNodeList.get(i);
			
			// get its Value node children and parse their contents as the beginning and ending values
			List<Node> valueNodeList = parser.getNodes(factorNode, "Value");
			// Each Factor needs at least two Value and two Time children. Only the first two of
			// each are read, and fewer throws, which ends the whole Environment node.
			double startVal = Double.parseDouble(valueNodeList.get(0).getTextContent().trim());
			double endVal = Double.parseDouble(valueNodeList.get(1).getTextContent().trim());
			
			// get its Time node children and parse their contents as millisecond long values
			List<Node> timeNodeList = parser.getNodes(factorNode, "Time");
			long startTime = parseTime(timeNodeList.get(0).getTextContent().trim());
			long endTime = parseTime(timeNodeList.get(1).getTextContent().trim());
			
			// based on that acquired data, create a new AbsFactor and add it to the return list
			result.add(new AbsFactor(factorType, startVal, endVal, startTime, endTime));
			
		}
		
		return result;
	}
	
	/**
	 * Converts "h:m:s" to milliseconds, e.g. "01:02:03" gives (3600 + 120 + 3) * 1000 = 3723000.
	 * Fewer than three parts throws; extra parts are ignored.
	 */
	private static long parseTime(String timeText) {
		String[] parts = timeText.split(":");
		int hours = Integer.parseInt(parts[0]);
		int mins = Integer.parseInt(parts[1]);
		int secs = Integer.parseInt(parts[2]);
		return (hours*60*60 + mins*60 + secs) * 1000L;
	}
	
}

package support.kl_inlogic;

import zalneren.AbsFactor;

import java.util.ArrayList;
import java.util.List;

import support.DomParser;
import support.Node;

public class Script_EventsNodeReader {
	private static final DomParser parser = DomParser.getInstance();
	private static final Script_EventsNodeReader instance = new Script_EventsNodeReader();

	private Script_EventsNodeReader() {
	}

	public static Script_EventsNodeReader getInstance() {
		return instance;
	}

	public List<AbsFactor> getEnvironmentFactors(Node scriptNode) throws Exception {
		List<AbsFactor> result = new ArrayList<>();

		int n = scriptNode.countChildren();
		// Factors that come before any delay happen at time 0.
		long time = 0;
		Node child;
		// Delays accumulate into the time at which the following factors happen
		for (int i = 0; i < n; i++) {
			child = scriptNode.getChild(i);
			// Child order matters because a delay only shifts the factors after it. For example,
			// delays of 5 s and then 2 min give the next factor a time of 125000 ms.
			if (child.getName().equals("timer_delay")) {
				time += TimeParser.parseTime(child);
			} else if (child.getName().equals("intensity") || child.getName().equals("humidity") || child.getName().equals("temperature")) {
				result.add(parseFactorNode(child, time));
			}
		}

		return result;
	}

	/**
	 * Given a factor node, generate an AbsFactor object modeled after it:
	 * 
	 * AbsFactor <br>
	 * |-- Value <br>
	 * `-- Event_Key
	 * 
	 * @param factorNode - A node that should be turned into an AbsFactor object
	 * @param time - The time at which it should happen.
	 * @return an AbsFactor object corresponding to the node that was passed in.
	 * @throws Exception
	 */
	private AbsFactor parseFactorNode(Node factorNode, long time) throws Exception {

		Node valueNode = parser.getNode(factorNode, "Value");
		Node keyNode = parser.getNode(factorNode, "Event_Key");

		// The factor type comes from the element name, one of intensity (light), humidity or
		// temperature.
		String name = factorNode.getName();
		int type = name.equals("intensity") ? AbsFactor.TYPE_LIGHT : AbsFactor.getType(name.substring(0, 1).toUpperCase() + name.substring(1));
		int val = Integer.parseInt(valueNode.getTextContent());
		int key = Integer.parseInt(keyNode.getTextContent());
		String sig = valueNode.getAttributeValue("signifier");

		AbsFactor result = new AbsFactor(type, val, time, key, sig);
		return result;
	}

}

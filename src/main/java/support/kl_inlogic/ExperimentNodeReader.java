package support.kl_inlogic;

import zalneren.AbsFactor;

import java.util.ArrayList;
import java.util.List;

import support.DomParser;
import support.Node;

public class ExperimentNodeReader {
	private static final DomParser parser = DomParser.getInstance();
	private static final ExperimentNodeReader instance = new ExperimentNodeReader();

	private ExperimentNodeReader() {
	}

	public static ExperimentNodeReader getInstance() {
		return instance;
	}

	public List<AbsFactor> getEnvironmentFactors(Node experimentNode) throws Exception {
		List<AbsFactor> result = new ArrayList<>();

		// Only the Measurement nodes under the Sensor child become factors, kept in document
		// order.
		Node sensorNode = parser.getNode(experimentNode, "Sensor");
		List<Node> measurementNodeList = parser.getNodes(sensorNode, "Measurement");
		for (Node measurementNode : measurementNodeList) {
			result.add(parseMeasurementNode(measurementNode));
		}

		return result;
	}

	/**
	 * Given a Measurement node, generate an AbsFactor object modeled after it:
	 * 
	 * Measurement <br>
	 * |-- Time <br>
	 * |-- Condition <br>
	 * `-- Environment_Key
	 *
	 * @param measurementNode - A Measurement node that should be turned into an AbsFactor object
	 * @return An AbsFactor object corresponding to the node that was passed in.
	 * @throws Exception
	 */
	private AbsFactor parseMeasurementNode(Node measurementNode) throws Exception {

		Node timeNode = parser.getNode(measurementNode, "Time");
		Node conditionNode = parser.getNode(measurementNode, "Condition");
		Node keyNode = parser.getNode(measurementNode, "Environment_Key");

		int type = AbsFactor.getType(conditionNode.getAttributeValue("type"));
		// The condition text must be a whole number. A value like "21.5" makes parseInt throw,
		// which aborts the whole list.
		int value = Integer.parseInt(conditionNode.getTextContent());
		// The time is converted to milliseconds using its own signifier attribute.
		long time = TimeParser.parseTime(timeNode);
		int key = Integer.parseInt(keyNode.getTextContent());

		// Unlike the time, the condition's signifier is passed on unconverted.
		String sig = conditionNode.getAttributeValue("signifier");

		AbsFactor result = new AbsFactor(type, value, time, key, sig);
		return result;
	}

}

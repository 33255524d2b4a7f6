/*
 * Builds an Experiment node from environment factors, grouped by factor type. buildExperimentNode
 * scans the list once for each type code 0, 1 and 2. For each type that has factors, it adds an
 * Environment node labelled with the type string. That node holds one Factor child per factor, in
 * input order, each with start and end Value and Time children.
 */
package support.outlogic;

import zalneren.AbsFactor;
import zalneren.AbsTif;

import java.util.ArrayList;
import java.util.List;

import support.Node;

public class ExperimentNodeBuilder {
	private static final ExperimentNodeBuilder instance = new ExperimentNodeBuilder();

	private ExperimentNodeBuilder() {
	}

	public static ExperimentNodeBuilder getInstance() {
		return instance;
	}

	public Node buildExperimentNode(List<AbsFactor> factors) throws Exception {
		Node result = new Node("Experiment");

		List<AbsFactor> typeList;

		// Factors whose type lies outside 0 to 2 are never output, and types with no factors
		// produce no Environment node.
		for (int type = 0; type < 3; type++) {

			// Collect the factors of the corresponding type
			typeList = new ArrayList<>();
			for (AbsFactor af : factors) {
				if (af.getType() == type) {
					typeList.add(af);
				}
			}

			if (!typeList.isEmpty()) {
				Node environmentNode = buildEnvironmentNode(typeList);
				result.addChild(environmentNode);
			}
		}

		return result;
	}

	private Node buildEnvironmentNode(List<AbsFactor> factors) throws Exception {
		Node result = new Node("Environment");

		// When called from buildExperimentNode the list is non-empty and holds a single type, so
		// the first factor's type labels the whole group.
		int type = factors.get(0).getType();
		String sType = AbsFactor.getTypeString(type);
		result.setAttribute("type", sType);

		for (AbsFactor af : factors) {
			result.addChild(buildFactorNode(af));
		}

		return result;
	}

	private Node buildFactorNode(AbsFactor af) throws Exception {
		Node result = new Node("Factor");

		Node startValNode = new Node("Value");
		startValNode.setAttribute("type", "Start");
		startValNode.setTextContent(String.valueOf(af.getStartVal()));
		result.addChild(startValNode);

		Node endValNode = new Node("Value");
		endValNode.setAttribute("type", "End");
		endValNode.setTextContent(String.valueOf(af.getEndVal()));
		result.addChild(endValNode);

		Node startTimeNode = new Node("Time");
		startTimeNode.setAttribute("type", "Start");
		startTimeNode.setTextContent(AbsTif.getTimeString(af.getStartTime()));
		result.addChild(startTimeNode);

		Node endTimeNode = new Node("Time");
		endTimeNode.setAttribute("type", "End");
		endTimeNode.setTextContent(AbsTif.getTimeString(af.getEndTime()));
		result.addChild(endTimeNode);

		return result;
	}

}

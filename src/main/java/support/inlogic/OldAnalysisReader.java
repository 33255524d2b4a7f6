package support.inlogic;

import zalneren.AbsCalc;
import zalneren.AbsProcImage;

import java.util.ArrayList;
import java.util.List;

import support.DomParser;
import support.Node;

public class OldAnalysisReader {

	private static final DomParser parser = DomParser.getInstance();
	
	/**
	 * Each Photosynthesis node draws from its own copy of possibleInputs, because inputs are
	 * removed as they are used; the caller's list is left whole. Parameters are read in triples
	 * from index 2, so the first two are skipped; 8 parameters give triples 2-4 and 5-7.
	 */
	@SuppressWarnings("unused")
	public static List<AbsCalc> getCalculations(Node oldAnalysisNode, List<AbsProcImage> possibleInputs) throws Exception {
		
		// initialize list of results
		List<AbsCalc> result = new ArrayList<AbsCalc>();
		
		// acquire all photosynthesis nodes
		List<Node> photoNodeList = parser.getNodes(oldAnalysisNode, "Photosynthesis");
		
		// for each...
		for (Node photoNode : photoNodeList) {
			// clone the possible inputs list
			List<AbsProcImage> possibleInputsClone = new ArrayList<>(possibleInputs);
			
			// acquire the Measure -> Name node and its corresponding value
			Node nameNode = parser.getNode(photoNode, "Measure", "Name");
			String typeText = nameNode.getTextContent();

			// if it's not a parseable calc...
			int calcType;
			try {
				calcType = AbsCalc.parseType(typeText);
			} catch (Exception e) {
				// continue to the next node
				continue;
			}
			
			// the processed image types expected as inputs for this calculation type
			int[] inputImageTypes = AbsCalc.getProcessedInputImageTypes(calcType);
			
			// otherwise, acquire the Measure -> Parameter nodes...
			List<Node> paramNodeList = parser.getNodes(photoNode, "Measure", "Parameter");
			
			// generate result list if necessary and add anything to the main list
			List<AbsCalc> toAdd = new ArrayList<AbsCalc>();
			
			// when parsing them...
			for (int i = 2; i+2 < paramNodeList.size(); i+=3) {
				// acquire current node triple
				Node[] nodeTriple = {paramNodeList.get(i), paramNodeList.get(i+1), paramNodeList.get(i+2)};
				// A rejected triple is skipped, but the inputs it had already taken stay used up,
				// which shifts what later triples receive.
				try {
					toAdd.addAll(parseAnalysisTriple(nodeTriple, possibleInputsClone, inputImageTypes));
				} catch (Exception e) {
					
				}
			}

			for (AbsCalc ac : toAdd) {
				// Calculations are built with TYPE_UNKNOWN and get their real type only here.
				ac.setType(calcType);
			}
			result.addAll(toAdd);
		}
		return result;
	}

	/**
	 * A triple (a, b, n) repeats n times. If a is 1, one first-type input is paired with b
	 * second-type inputs. Otherwise b must be 1, and one second-type input is paired with a
	 * first-type inputs. E.g. (1, 3, 2) gives 6 calculations using 2 first-type and 6 second-type
	 * inputs.
	 */
	private static List<AbsCalc> parseAnalysisTriple(Node[] nodeTriple, List<AbsProcImage> possibleInputs, int[] inputImageTypes) throws Exception {
		// first, let's acquire the actual numbers - in other words
		// an array of 3 ints from each of the number from the nodes
		boolean omitted = false;
		List<AbsCalc> result = new ArrayList<AbsCalc>();
		int[] numTriple = new int[3];
		for (int j = 0; j < 3; j++) {
			numTriple[j] = Integer.parseInt(nodeTriple[j].getTextContent());
		}

		// ...if all of these numbers are negative,
		if (numTriple[0]<0 && numTriple[1]<0 && numTriple[2]<0) {
			// If all three are negative, the inputs are consumed as if the numbers were positive
			// but nothing is returned, e.g. (-1, -2, -1) uses up one first-type and two
			// second-type inputs.
			omitted = true;
			// flip their signs and keep going, consuming the inputs,
			// but return an empty list in the end
			for (int i = 0; i < 3; i++) {
				numTriple[i]=-numTriple[i];
			}
		}
		// This check rejects the triple before any input is taken.
		if (numTriple[0] != 1 && numTriple[1] != 1) {
			throw new Exception();
		}
		// the third number gives how many times the set is repeated
		for (int r = 0; r < numTriple[2]; r++) {
			if (numTriple[0] == 1) {
				// start by getting the next first-type input
				AbsProcImage firstInput = getInputOfType(possibleInputs, inputImageTypes[0]);
				if (firstInput==null) {
					throw new Exception("could not find any acceptable inputs of type \""+(AbsProcImage.getTypeString(inputImageTypes[0]))+"\"");
				}
				// pair it with as many second-type inputs as the second number gives
				for (int i = 0; i < numTriple[1]; i++) {
					// add the correct calculation to the list of calculations
					AbsProcImage secondInput = getInputOfType(possibleInputs, inputImageTypes[1]);
					if (secondInput==null) {
						throw new Exception("could not find any acceptable inputs of type \""+(AbsProcImage.getTypeString(inputImageTypes[1]))+"\"");
					}
					result.add(new AbsCalc(AbsCalc.TYPE_UNKNOWN, firstInput, secondInput));
				}
			} else {
				// get the next second-type input
				AbsProcImage secondInput = getInputOfType(possibleInputs, inputImageTypes[1]);
				if (secondInput==null) {
					throw new Exception("could not find any acceptable inputs of type \""+(AbsProcImage.getTypeString(inputImageTypes[1]))+"\"");
				}
				// pair it with as many first-type inputs as the first number gives
				for (int i = 0; i < numTriple[0]; i++) {
					// add the correct calculation to the list of calculations
					AbsProcImage firstInput = getInputOfType(possibleInputs, inputImageTypes[0]);
					if (firstInput==null) {
						throw new Exception("could not find any acceptable inputs of type \""+(AbsProcImage.getTypeString(inputImageTypes[0]))+"\"");
					}
					result.add(new AbsCalc(AbsCalc.TYPE_UNKNOWN, firstInput, secondInput));
				}
			}
		}
		if (omitted) {
			result.clear();
		}
		return result;
	}

	private static AbsProcImage getInputOfType(List<AbsProcImage> possibleInputs, int type) {
		// take the first input of the given type out of the list and return it
		for (AbsProcImage api : possibleInputs) {
			if (api.getType()==type) {
				// Removing during the for-each works only because the method returns right after;
				// continuing the loop would throw ConcurrentModificationException.
				possibleInputs.remove(api);
				return api;
			}
		}
		return null;
	}
}

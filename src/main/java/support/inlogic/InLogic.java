package support.inlogic;

import zalneren.AbsCalc;
import zalneren.AbsFactor;
import zalneren.AbsProcImage;
import zalneren.AbsTif;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.CalculationRules;
import support.Document;
import support.DomParser;
import support.IO;
import support.LocalIO;
import support.Loggable;
import support.Node;
import support.kl_inlogic.ExperimentNodeReader;

/**
 * Singleton that reads factors, images, notes, cameras and calculations out of the parsed document
 * and logs what it found.
 */
public class InLogic extends Loggable {
	
	private static final IO io = LocalIO.getInstance();
	
	private static final InLogic instance = new InLogic();
	
	private final DomParser parser;
	private InLogic() {
		super();
		parser = DomParser.getInstance();
	}
	
	public static InLogic getInstance() {
		return instance;
	}
	
	public List<AbsFactor> getDesignFactors(Document dom) throws Exception {
		
		// generate result list
		List<AbsFactor> result = new ArrayList<>();
		
		// identify the design node as environment nodes
		List<Node> environmentNodeList = parser.getNodes(dom.getHead(), "Design\nEnvironment");
		
		// for each node, invoke the appropriate logic unit to acquire appropriate factor data and add it to the result
		for (Node environmentNode : environmentNodeList) {
			// A failing environment node is dropped silently, so the other nodes' factors are
			// still returned.
			try {
				result.addAll(EnvironmentNodeReader.getEnvironmentFactors(environmentNode));
			} catch (Exception e) {
				
			}
		}
		
		doFoundFactorsLogReport(result, false);
		return result;
	}

	public List<AbsFactor> getRealFactors(Document dom) throws Exception {
		
		// initialize result list
		List<AbsFactor> result = new ArrayList<>();
		
		// acquire the experiment node, if possible
		Node experimentNode = parser.getNode(dom.getHead(), "Experiment");
		
		// if it has sensor nodes...
		if (!parser.getNodes(experimentNode, "Sensor").isEmpty()) {
			// When the experiment has any Sensor node, its Environment children are not read at
			// all.
			result.addAll(ExperimentNodeReader.getInstance().getEnvironmentFactors(experimentNode));
		} else {
			// identify the experiment nodes as environment nodes
			List<Node> environmentNodeList = parser.getNodes(dom.getHead(), "Experiment\nEnvironment");

			// for each node, invoke the appropriate logic unit to acquire appropriate factor data and add it to the result
			for (Node environmentNode : environmentNodeList) {
				try {
					result.addAll(EnvironmentNodeReader.getEnvironmentFactors(environmentNode));
				} catch (Exception e) {
					// Unlike getDesignFactors, a failing node here is reported on the error stream
					// before it is skipped.
					e.printStackTrace();
				}
			}
		}
		
		doFoundFactorsLogReport(result, true);
		return result;
	}

	/**
	 * Types other than light, humidity and temperature count toward the total but toward no category.
	 */
	private void doFoundFactorsLogReport(List<AbsFactor> result, boolean real) {
		// log the results
		if (result.isEmpty()) {
			String m = "failed to retrieve any ";
			if (real) {
				m += "real";
			} else {
				m += "designed";
			}
			m+= " environment factors from the dom";
			log(m);
		} else {
			int hCount=0, lCount=0, tCount=0;
			for (AbsFactor at : result) {
				switch (at.getType()) {
					case AbsFactor.TYPE_LIGHT:
						lCount++;
						break;
					case AbsFactor.TYPE_HUMIDITY:
						hCount++;
						break;
					case AbsFactor.TYPE_TEMPERATURE:
						tCount++;
						break;
				}
			}
			int total = result.size();
			String message = "retrieved a total of "+total+" ";
			if (real) {
				message += "real";
			} else {
				message += "designed";
			}
			message += " environment factors from dom object\n"+hCount+" pertaining to humidity,\n"+lCount+" pertaining to light intensity, and\n"+tCount+" pertaining to temperature";
			log(message);
		}
	}
	
	public String getNotes(Document dom) throws Exception {
		// acquire the notes Node
		Node notesNode = parser.getNode(dom.getHead(), "Experiment\nNotes");
		String notesContent = notesNode.getTextContent();
		log("retrieved the following notes from dom object: \""+notesContent+"\"");
		return notesContent;
	}
	
	public Map<Integer, String> getCameraMap(Document dom) throws Exception {
		Map<Integer, String> result = new HashMap<>();
		Node camInfoNode = parser.getNode(dom.getHead(), "Camera_Info");
		List<Node> camNodeList = parser.getNodes(camInfoNode, "Camera");
		for (Node camNode : camNodeList) {
			String position = camNode.getAttributeValue("position");
			// The text is not trimmed, so whitespace around the id makes parseInt throw and aborts
			// the whole map. A repeated id keeps the last position.
			int id = Integer.parseInt(camNode.getTextContent());
			result.put(id, position);
		}
		return result;
	}
	
	@SuppressWarnings("unused")
	public List<AbsTif> getImages(Document dom, String inputPath, String imageFolderPath, int previewCameraNum) throws Exception {
		
		// initialize result list
		List<AbsTif> result = new ArrayList<AbsTif>();
		
		// acquire all experiment and reserve-experiment nodes
		List<Node> measurementNodeList = parser.getNodes(dom.getHead(), "Measurement");
		List<Node> reserveNodeList = parser.getNodes(dom.getHead(), "Reserve-Measurement");
		// Reserve nodes come after regular ones, so for duplicates (by AbsTif.equals) the image
		// from the regular measurement is kept. A node that fails is skipped after its stack trace
		// is printed.
		measurementNodeList.addAll(reserveNodeList);
		
		// for each node, invoke the appropriate logic unit to acquire appropriate image data and add it to the result list
		for (Node measurementNode : measurementNodeList) {
			try {
				List<AbsTif> toAdd = MeasurementNodeReader.getInstance().getImages(measurementNode, inputPath, imageFolderPath, previewCameraNum);
				for (AbsTif at : toAdd) {
					if (!result.contains(at)) {
						result.add(at);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// log the results
		if (result.isEmpty()) {
			log("failed to find any references to TIF images in dom object");
		} else {
			int f0fmCount = 0;
			int fmppCount = 0;
			int fsfmpCount = 0;
			// Other types count only toward the total.
			for (AbsTif at : result) {
				switch (at.getType()) {
					case AbsTif.TYPE_F0FM:
						f0fmCount++;
						break;
					case AbsTif.TYPE_FMPP:
						fmppCount++;
						break;
					case AbsTif.TYPE_FSFMP:
						fsfmpCount++;
						break;
				}
			}
			int total = result.size();
			log("found a total of "+total+" references to .tif images in dom object\n"+f0fmCount+" of type F0Fm,\n"+fmppCount+" of type Fmpp, and\n"+fsfmpCount+" of type FsFmp");
		}
		
		return result;
	}

	public List<AbsCalc> getCalculations(Document dom, List<AbsProcImage> possibleInputs) throws Exception {
		
		// initialize result list
		List<AbsCalc> result = new ArrayList<AbsCalc>();
		
		// acquire document Analysis nodes
		List<Node> analysisNodeList = parser.getNodes(dom, "Analysis");
		
		// for each node, parse calculations from them and add them to the result
		for (Node analysisNode : analysisNodeList) {
			try {
				// The old format is tried first, and an empty result counts as a failure so that
				// the new reader gets its turn. The old reader's list is added only when it
				// returned normally. If the new reader also throws, the node contributes nothing.
				try {
					List<AbsCalc> toAdd = OldAnalysisReader.getCalculations(analysisNode, possibleInputs);
					if (toAdd.isEmpty()) throw new Exception();
					result.addAll(toAdd);
					log("successfully parsed "+toAdd.size()+" calculations from an old-fashioned analysis node");
				} catch (Exception e) {
					log("unsuccessful when parsing analysis node using old conventions, using new conventions...");
					List<AbsCalc> toAdd = NewAnalysisReader.getCalculations(analysisNode, possibleInputs);
					result.addAll(toAdd);
					log("successfully parsed "+toAdd.size()+" calculations from the analysis node");
				}
			} catch (Exception e) {
				
			}
		}
		
		return result;
	}
	
	/**
	 * A failing calculation is retried with each input order, and the first order that passes is
	 * copied into calc. If none passes, calc is marked invalid with the original failure's
	 * message.
	 */
	public void verify(AbsCalc calc) {
		try {
			CalculationRules.getInstance().checkValidity(calc);
		} catch (Exception e) {
			// try reordering the inputs before declaring the calculation invalid
			boolean reorderFix = false;
			for (AbsCalc perm : calc.getAllPermutations()) {
				try {
					CalculationRules.getInstance().checkValidity(perm);
					calc.setInputsToMatch(perm);
					reorderFix = true;
					break;
				} catch (Exception e1) {
					
				}
			}
			if (!reorderFix) {
				calc.markInvalid(e.getMessage());
				log("marked the new calculation as being invalid");
			}
		}
	}

	/**
	 * If the value at the image's start time can't be had, the factor's start value is used.
	 * Unknown factor types leave the image unchanged.
	 */
	private void applyFactorToImage(AbsFactor af, AbsTif at) {
		// acquire the actual relevant value, or, if that fails, the starting value
		double val;
		try {
			val = af.getValAtTime(at.getStartTime());
		} catch (Exception e) {
			val = af.getStartVal();
		}
		switch (af.getType()) {
			case AbsFactor.TYPE_LIGHT:
				at.setLight(val);
				break;
			case AbsFactor.TYPE_HUMIDITY:
				at.setHumidity(val);
				break;
			case AbsFactor.TYPE_TEMPERATURE:
				at.setTemperature(val);
				break;
		}
	}
	
	/**
	 * An image with an environment key takes only factors with that key. It never falls back to
	 * time ranges, even when no factor matches. Without a key, every factor whose range holds the
	 * image's start time applies. Either way, several factors of one type overwrite each other,
	 * and the last in list order wins.
	 */
	public void applyFactorsToImages(List<AbsFactor> factors, List<AbsTif> images) {
		// first of all, for images with environment keys, apply them with explicit links
		for (AbsTif at : images) {
			int eKey = at.getEnvironmentKey();
			if (eKey != -1) {
				for (AbsFactor af : factors) {
					if (af.getKey() == eKey) applyFactorToImage(af, at);
				}
				continue;
			}
			// however, if that's not possible, then check each image against all possible relevant factor ranges
			for (AbsFactor af : factors) {
				long time = at.getStartTime();
				if (af.containsTime(time)) applyFactorToImage(af, at);
			}
		}
	}

}

package support.outlogic;

import zalneren.AbsCalc;
import zalneren.AbsFactor;
import zalneren.AbsTif;

import java.util.List;

import support.Document;
import support.DomParser;
import support.Loggable;
import support.Node;

/**
 * First stop, outward bound.
 *
 */
public class OutLogic extends Loggable{

	// singleton.
	private static final OutLogic instance = new OutLogic();
	/**
	 * Single shared instance; the class has no state of its own, so callers all act through this
	 * one object.
	 */
	private OutLogic(){}
	public static OutLogic getInstance(){
		return instance;
	}
	
	
	/**
	 * Measurement nodes are sum-module-info, the Job path info and all
	 * tif-file info. filename, start time, end time, processed image info.
	 */
	public void populateMeasurementNodes(Document dom, List<AbsTif> images, String inputPath, String imageFolderPath, String saveDir) throws Exception{
		// build the new list.
		List<Node> newMeas = MeasurementNodeBuilder.buildMeasurementNodes(dom, images, inputPath, imageFolderPath, saveDir);
		
		// dispose of the old measurement nodes.
		List<Node> oldMeas = getChildrenByTagName(dom.getHead(), "Measurement");
		// The new nodes are built before the old ones are removed, so the builder still sees the
		// old Measurement nodes, and if it throws, no old node has been removed yet.
		for(Node om: oldMeas){
			dom.getHead().removeChild(om);
		}
		
		// add the new ones.
		for(Node nm: newMeas){
			dom.getHead().addChild(nm);
		}
	}
	
	
	/**
	 * Remove all tif files from dom that are not used in calcs.
	 */
	public void removeUnusedTifs(Document dom, List<AbsCalc> calcList) throws Exception{
		DomCleaner.removeUnusedTifs(dom, calcList);
	}
	
	
	/**
	 * Cleans up, for example if all of the tifs in a measurement have been 
	 * deleted.
	 */
	public void removeMeasurementNodesWithoutTifs(Document dom) throws Exception{
		DomCleaner.removeMeasurementNodesWithoutTifs(dom);
	}
	
	
	/**
	 * Find the tifs of the images List in the dom and store the index of 
	 * their File node within the Image node in the matching AbsTif.
	 */
	public void indexImages(Document dom, List<AbsTif> images) throws Exception{
		// for each measurement node in the dom.
		List<Node> measurementNodeList = getChildrenByTagName(dom.getHead(), "Measurement");
		for(Node measurementNode: measurementNodeList){
			// for the img node in the measurementnode
			Node imageNode;
			try{
				imageNode = getChildrenByTagName(measurementNode, "Image").get(0);
			}catch(Exception e){
				// no img node. probably no tifs checked. 
				// size of getChildrenByTagName(measurementNode, "Image") = 0;
				continue;
			}
			
			// for all tif-named nodes in the imgnode
			List<Node> fileNodeList = getChildrenByTagName(imageNode, "File");
			// i counts only File nodes, not every child of the Image node, so the stored index is
			// the position among the File siblings.
			for(int i = 0; i < fileNodeList.size(); ++i){
				Node fileNode = fileNodeList.get(i);
				Node filenameNode;
				try{
					filenameNode = getChildrenByTagName(fileNode, "Filename").get(0);
				}catch(Exception e){
					// no filename node, skip it.
					// size of getChildrenByTagName(fileNode, "Filename") = 0;
					continue;
				}
				String filename = filenameNode.getTextContent();
				// find the AbsTif with this filename
				AbsTif match = null;
				// Only the first AbsTif with this filename gets the index. An AbsTif that matches
				// no File node keeps whatever index it had before.
				for(AbsTif at: images){
					if(at.getFilename().equals(filename)){
						match = at;
						break;
					}
				}
				// store the index of the file node in the matching AbsTif.
				if(match != null){
					// If several File nodes across measurements share a filename, the last one
					// visited sets the index.
					match.setIndexInParentNode(i);
				}
			}
		}
	}


	/**
	 * updates every calc and reloads the analysis node in the dom. 
	 */
	public void completeAnalysisSection(Document dom, List<AbsCalc> calcs) throws Exception {
		// update the content of each calc object.
		for(AbsCalc ac: calcs){
			// Calcs are updated before the node is built, so the Analysis node reflects current
			// values.
			ac.update();
		}
		
		// remove the existing analysis nodes.
		List<Node> analysisNodes = getChildrenByTagName(dom.getHead(), "Analysis");
		for(Node n: analysisNodes){
			dom.getHead().removeChild(n);
		}
		
		// add a new and potentially non-empty, up to date analysis node.
		Node newAnalysis = AnalysisNodeBuilder.buildAnalysisNode(dom, calcs);
		// An empty analysis leaves the head with no Analysis node at all, because the old ones are
		// already removed.
		if(newAnalysis.hasChildren()){
			dom.getHead().addChild(newAnalysis);
		}
	}


	/**
	 * Replaces all Reserve-Measurement nodes. The old ones go before the build, so if the build
	 * throws, the head has none. With no images, none are added.
	 */
	public void updateReservedImages(Document dom, List<AbsTif> images, String inputPath, String imageFolderPath) throws Exception {
		// discard existing reserve nodes.
		List<Node> oldReserves = getChildrenByTagName(dom.getHead(), "Reserve-Measurement");
		for(Node or: oldReserves){
			dom.getHead().removeChild(or);
		}
		
		// get new reserve nodes fitting the measurement node pattern.
		List<Node> newReserves = ReserveNodeBuilder.buildReserveNodes(dom, images, inputPath, imageFolderPath);
		
		// overwrite the old nodes.
		for(Node nr: newReserves){
			dom.getHead().addChild(nr);
		}
	}
	
	
	private List<Node> getChildrenByTagName(Node parent, String tagName) throws Exception{
		return DomParser.getInstance().getNodes(parent, tagName);
	}


	/**
	 * Unlike Analysis, the Experiment node is always added, even when built from an empty factor
	 * list.
	 */
	public void replaceExperimentNode(Document dom, List<AbsFactor> realFactors) throws Exception {
		// find existing experiment node.
		List<Node> expNodeList = getChildrenByTagName(dom.getHead(), "Experiment");
		
		// remove/detach all found nodes.
		for(Node expNode: expNodeList){
			dom.getHead().removeChild(expNode);
		}
		
		// add new node, potentially empty if no calcs were made.
		dom.getHead().addChild(ExperimentNodeBuilder.getInstance().buildExperimentNode(realFactors));
	}
}

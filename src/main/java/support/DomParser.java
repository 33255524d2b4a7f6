package support;

import java.util.ArrayList;
import java.util.List;

public class DomParser extends Loggable {

	//fields

	private static final DomParser instance = new DomParser();

	//private constructor
	private DomParser () {
		//nothing to do
	}

	//singleton ptr
	public static DomParser getInstance () {
		return instance;
	}

	public List<Node> getNodes (Document parent, String nodePath) throws Exception {
		return getNodes(parent.getHead(), nodePath);
	}
	
	public String getTypeAttribute (Node n) {
		if (!n.hasAttributes())
			return "";
		return n.getAttributeValue("type");
	}

	//public methods
	public List<Node> getNodes (Node parent, String tagPath) throws Exception {
		return getNodes(parent, tagPath.split("\n"));
	}

	public Node getNode (Node parent, String tagPath) throws Exception {
		return getNodes(parent, tagPath).get(0);
	}

	public List<Node> getNodes (Node parent, String tagPath, String type) throws Exception {
		return getNodes(parent, tagPath.split("\n"), type);
	}

	public Node getNode (Node parent, String tagPath, String type) throws Exception {
		return getNodes(parent, tagPath, type).get(0);
	}
	
	//private methods
	private List<Node> getNodes (Node parent, String [] tagPath, String type) throws Exception {
		List<Node> nodeList = getNodes(parent, tagPath);
		List<Node> result = new ArrayList<Node> ();
		for (Node n : nodeList) {
			String test = getTypeAttribute(n);
			if (type.equals(test))
				result.add(n);
		}
		return result;
	}
	
	private List<Node> getNodes (Node parent, String [] tagPath) throws Exception {
		//avoid messing around with empty arrays
		if (tagPath.length == 0) {
			log("WARNING: recieved empty array as nodePath parameter in getNodes(), returning empty list");
			return new ArrayList<Node> ();
		}

		//first up, filter children of parent according to the first tag
		int nChildren = parent.countChildren();
		List<Node> firstChildren = new ArrayList<Node> ();
		for (int i = 0; i < nChildren; i++) {
			Node child = parent.getChild(i);
			if (child.getName().equals(tagPath[0]))
				firstChildren.add(child);
		}

		//then, if the path is exhausted, return these
		if (tagPath.length == 1)
			return firstChildren;

		//advance the path by one
		String [] aTagPath;
		try {
			aTagPath = advancePath(tagPath);
		} catch (Exception e) { //hope none of these get thrown and log WARNING quietly
			log("WARNING: unexpected exception calling advancePath() from DomParser.getNodes()");
			return firstChildren;
		}

		//gather the nodes matching the now advanced path
		List<Node> result = new ArrayList<Node> ();
		for (Node n : firstChildren)
			result.addAll(getNodes(n, aTagPath));

		return result;
	}

	private String[] advancePath (String [] tagPath) throws Exception {
		if (tagPath == null)
			throw new Exception("cannot advance a null tagPath array");
		if (tagPath.length == 0)
			throw new Exception("cannot advance a tag{Path array of length 0");
		String [] result = new String[tagPath.length-1];
		System.arraycopy(	tagPath, //from
				1, //start with the second element of tagPath
				result,
				0, //into the start of result
				result.length);
		return result;
	}
}

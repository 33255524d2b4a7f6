package support.kl_inlogic;

import zalneren.ErrorReport;

import java.util.ArrayList;
import java.util.List;

import support.DomParser;
import support.Node;

public class Error_LogNodeReader {
	private static final DomParser parser = DomParser.getInstance();
	private static final Error_LogNodeReader instance = new Error_LogNodeReader();

	private Error_LogNodeReader() {
	}

	public static Error_LogNodeReader getInstance() {
		return instance;
	}

	/**
	 * Read through the children of ERROR_LOG, and returned a corresponding ArrayList<ErrorReport>
	 * 
	 * @param errorLogNode
	 * @return ArrayList<ErrorReport>
	 * @throws Exception
	 */
	public List<ErrorReport> getErrorReports(Node errorLogNode) throws Exception {
		List<ErrorReport> result = new ArrayList<>();

		int n = errorLogNode.countChildren();
		for (int i = 0; i < n; i++) {
			Node child = errorLogNode.getChild(i);
			// Every child is read as an error node. One malformed child throws, and no partial
			// list is returned.
			result.add(parseErrorReport(child));
		}

		return result;
	}

	/**
	 * Given a Error_TYPE_0000 node, generate an ErrorReport object modeled after it:
	 * 
	 * Error_TYPE_0000 (Error Node) <br>
	 * |-- Error_Key <br>
	 * |-- Error_Time <br>
	 * |-- Error <br>
	 * `-- Error_Origin (Physical Node / Script Node / Interaction Node)
	 * 
	 * @param errorNode - an Error node
	 * @return An ErrorReport object corresponding to the node that was passed in.
	 * @throws Exception
	 */
	private ErrorReport parseErrorReport(Node errorNode) throws Exception {

		Node keyNode = parser.getNode(errorNode, "Error_Key");
		Node mesNode = parser.getNode(errorNode, "Error");
		Node timNode = parser.getNode(errorNode, "Error_Time");
		// The origin is taken by position as the last child, not by name, so it must stay the
		// final child of the error node. An error node with no children asks for index -1.
		Node origin = errorNode.getChild(errorNode.countChildren() - 1);

		// The origin type comes from the error node's own name, not from the origin child's name.
		int originType = ErrorReport.getOriginType(errorNode.getName());

		int key = Integer.parseInt(keyNode.getTextContent());

		long time = TimeParser.parseTime(timNode);

		// Both comparisons ignore case, so "FATAL" also counts as fatal. Any other type value
		// means non-fatal, and any other origin means not user.
		boolean fatal = mesNode.getAttributeValue("type").toLowerCase().equals("fatal");
		boolean user = mesNode.getAttributeValue("origin").toLowerCase().equals("user");
		String message = mesNode.getTextContent();

		ErrorReport result = new ErrorReport(originType, key, time, fatal, user, message, origin);
		return result;
	}

}

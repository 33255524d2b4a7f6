/*
 * Builds one ActionHistory for each Action-History child of a history node, from its Type text,
 * its Date text and the texts of its Argument children in document order. Dates are parsed with
 * the default locale's date-time format, so a date written in any other format makes parse throw
 * ParseException and the whole call fail.
 */
package support.inlogic;

import zalneren.ActionHistory;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import support.DomParser;
import support.Node;

@Deprecated
public class HistoryNodeReader {

	private static final DomParser parser = DomParser.getInstance();
	private static final DateFormat dateFormat = DateFormat.getDateTimeInstance();
	
	@SuppressWarnings("unused")
	public static List<ActionHistory> getActions(Node historyNode) throws Exception {
		List<ActionHistory> result = new ArrayList<>();
		List<Node> ahNodeList = parser.getNodes(historyNode, "Action-History");
		for (Node ahNode : ahNodeList) {
			Node typeNode = parser.getNode(ahNode, "Type");
			String typeText = typeNode.getTextContent();
			int type = ActionHistory.parseTypeText(typeText);
			Node dateNode = parser.getNode(ahNode, "Date");
			String dateText = dateNode.getTextContent();
			Date date = dateFormat.parse(dateText);
			List<Node> argNodeList = parser.getNodes(ahNode, "Argument");
			// The array is really a String[], so storing a non-String element into args would
			// throw ArrayStoreException.
			Object[] args = new String[argNodeList.size()];
			for (int i = 0; i < args.length; i++) {
				args[i] = argNodeList.get(i).getTextContent();
			}
			result.add(new ActionHistory(type, date, args));
		}
		return result;
	}
	
}

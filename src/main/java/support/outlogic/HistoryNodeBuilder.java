package support.outlogic;

import zalneren.ActionHistory;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import support.Document;
import support.Node;

@Deprecated
class HistoryNodeBuilder {

	private static final int maxActions = 1000;
	private static final DateFormat dateFormat = DateFormat.getDateTimeInstance();


	public static Node buildHistoryNode(Document dom, List<ActionHistory> allActions) throws Exception {
		Node result = new Node("History");

		// Works on a copy, so trimming never changes the caller's list.
		List<ActionHistory> actions = new ArrayList<>(allActions);

		// Remove the oldest actions until we can get the size of the
		// returned array to be equal to the maximum number allowed.
		while (actions.size() > maxActions) {
			ActionHistory earliest = actions.get(0);
			for (ActionHistory ah : actions) {
				if (ah.getDate().before(earliest.getDate())) {
					earliest = ah;
				}
			}
			actions.remove(earliest);
		}

		// Add action nodes that correspond to the date, type, and arguments listed.
		for (ActionHistory ah : actions) {
			Node ahNode = new Node("Action-History");

			Node typeNode = new Node("Type");
			typeNode.setTextContent(ah.getTypeString());
			ahNode.addChild(typeNode);

			Node dateNode = new Node("Date");
			// The default locale's date-time style is used, so the text differs between machines.
			String dateText = dateFormat.format(ah.getDate());
			dateNode.setTextContent(dateText);
			ahNode.addChild(dateNode);

			for (String s : ah.getArgs()) {
				Node argNode = new Node("Argument");
				argNode.setTextContent(s);
				ahNode.addChild(argNode);
			}

			result.addChild(ahNode);
		}

		return result;
	}
}

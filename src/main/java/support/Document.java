package support;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

//a Document is a parsed XML file.
//it has a file path and a head node from which the entire
//XML tree can be reached
public class Document implements Serializable {
	
	//fields
	
	private String filePath;
	private String textContent;
	private Node head;
	private Map<String, String> prefices = new HashMap<String, String> ();
	//constructors

	//wraps up a tree structure under the given head node
	public Document (String filePath, Node head) {
		this.filePath = filePath;
		this.head = head;
	}
	
	//public methods
	
	public String getTree () {
		return head.getTree();
	}

	public Node getHead() {
		return head;
	}
	
	public String getTextContent() {
		return textContent;
	}
	
	public String getFilePath () {
		return filePath;
	}

	public void setPrefixURI(String prefix, String uri) {
		prefices.put(prefix, uri);
	}

	public String[] getPrefices() {
		Set<String> keySet = prefices.keySet();
		String[] result = new String[keySet.size()];
		int i = 0;
		for (String key : keySet)
			result[i++] = key;
		return result;
	}

	public String getPrefixURI(String prefix) {
		return prefices.get(prefix);
	}

	@Override
	public Document clone () {
		Document result = new Document(filePath, head.clone(null));
		result.textContent = textContent;
		result.prefices.putAll(prefices);
		return result;
	}
	
	public static Document buildDefaultDocument () {
		Node head = new Node("Phenomics");
		return new Document(null, head); 
	}
	
}

/*
 * Builds a mutable XML element tree in which each node holds a name, optional text, trailing
 * whitespace, an ordered child list, an attribute map and a back link to its parent. addChild
 * keeps that parent link consistent, clone copies whole subtrees, and getTree renders a readable
 * indented view; DomParser and LocalIO walk the tree through countChildren and getChild.
 */
package support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Node implements Serializable {

	private String name;
	private String textContent;
	private String trailingSpace;
	private Node parent;

	private List<Node> children = new ArrayList<Node> ();
	/**
	 * A HashMap, so attribute keys come out of getAttributeKeys and getTree in hash order, not
	 * insertion order.
	 */
	private Map<String, String> attributes = new HashMap<String, String> ();

	public Node (String name) {
		this (name, null, null, null);
	}
	
	public Node (String name, Node parent) {
		this(name, parent, null, null);
	}
	
	public Node (String name, Node parent, String textContent, String trailingSpace) {
		this.name = name;
		this.parent = parent;
		this.textContent = textContent;
		this.trailingSpace = trailingSpace;
	}
	
	public void setParent (Node parent) {
		this.parent = parent;
	}
	
	public void setTextContent (String content) {
		this.textContent = content;
	}
	
	public void setTrailingSpace (String trailingSpace) {
		this.trailingSpace = trailingSpace;
	}
	
	/**
	 * Example: node a with attribute k="v", text " hi " and one empty child b gives a( k="v" ){,
	 * then a tab and "hi", then a tab and b( ){, a tab and }, then a closing }. With no children,
	 * splitting the empty string yields one empty line, so a tab-only line precedes the closing
	 * brace.
	 */
	public String getTree () {

		String childTrees = "";
		for (Node n : children)
			childTrees += n.getTree();

		String indentedTrees = "";
		for (String line : childTrees.split("\n"))
			indentedTrees += "\t" + line + "\n";

		String result = name + "( ";
		for (Map.Entry<String, String> e : attributes.entrySet())
			result += e.getKey() + "=\"" + e.getValue() + "\" ";
		result += "){\n";

		// Text that is only whitespace is left out; any other text is trimmed.
		if (textContent != null && !textContent.trim().equals(""))
			result += "\t\"" + textContent.trim() + "\"\n";

		result += indentedTrees + "}";
		return result;
	}

	public void setAttribute (String key, String value) {
		attributes.put(key, value);
	}

	public int countAttributes () {
		return attributes.entrySet().size();
	}

	public boolean hasAttributes () {
		return countAttributes() > 0;
	}

	public String[] getAttributeKeys () {

		Set<Map.Entry<String, String>> entries = attributes.entrySet();
		String[] result = new String [entries.size()];

		int i = 0;
		for (Map.Entry<String, String> e : entries)
			result[i++] = e.getKey();

		return result;
	}

	public String getAttributeValue (String key) {
		return attributes.get(key);
	}

	/**
	 * Also points the child's parent at this node, whatever it was before.
	 */
	public void addChild (Node newChild) {
		children.add(newChild);
		newChild.setParent(this);
	}
	
	public void removeChild (Node child) {
		// The removed node keeps its parent reference.
		children.remove(child);
	}

	public int countChildren () {
		return children.size();
	}
	
	public Node getParent () {
		return parent;
	}

	public Node getChild (int index) {

		// Throws IndexOutOfBoundsException unless 0 <= index < countChildren().
		return children.get(index);
	}

	public String getName () {
		return name;
	}
	
	public String getTextContent () {
		return textContent;
	}
	
	public String getTrailingSpace () {
		return trailingSpace;
	}
	
	/**
	 * Deep copies the subtree by recursion, sharing only the immutable strings; each copied
	 * child's parent ends up as its new copy parent, and Document.clone passes null for the head.
	 */
	public Node clone (Node newParent) {
		Node result = new Node (name, newParent, textContent, trailingSpace);
		for (Node child : children)
			result.addChild(child.clone(result));
		for (Map.Entry<String, String> e : attributes.entrySet())
			result.setAttribute(e.getKey(), e.getValue());
		return result;
	}

	public boolean hasChildren() {
		return countChildren() > 0;
	}
}

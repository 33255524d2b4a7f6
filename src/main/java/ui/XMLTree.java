package ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import support.Document;
import support.Node;
import support.SaxLoader;

/**
   The XMLTree class is meant to provide
   a graphical representation of an 
   XML file as a tree.
 */
public class XMLTree {
	/**
	  Demonstrates the use of this class
	  @param args  command-line arguments
	 */
	public static void main(String[] args){
		try{
			// Used only when no path argument is given.
			String initPath = "C:\\users\\sampleuser\\desktop\\testdata\\cam_0\\day_1_camera_0qE.xml";
			if(args.length > 0){
				initPath = args[0];
			}
			JTree tree = buildTree(initPath);
			display(tree);
		}catch(Exception e){
			// On a parse or file error only the stack trace is printed and no frame opens.
			e.printStackTrace();
		}
	}
	
	/**
	  Displays an XML representation
	  @param xmlPath  the path to the xml file of interest
	  @throws Exception if any error occurs
	 */
	public static void represent(String xmlPath) throws Exception{
		JTree tree = buildTree(xmlPath);
		display(tree);
	}
	
	/**
	  Displays a tree structure
	  @param tree  the tree to be displayed
	 */
	private static void display(JTree tree){
		JFrame dispFrame = new JFrame("xml tree representation");
		BorderLayout layout = new BorderLayout();
		dispFrame.setLayout(layout);
		for(String s : new String[] {
					BorderLayout.WEST,
					BorderLayout.EAST,
					BorderLayout.SOUTH,
					BorderLayout.NORTH
				}
		){
			// Empty panels act as margins around the tree.
			dispFrame.add(new JPanel(), s);
		}
		JScrollPane jsp = new JScrollPane(tree);
		dispFrame.add(jsp, BorderLayout.CENTER);
		dispFrame.setSize(new Dimension(400, 400));
		// A null argument centres the frame on the screen.
		dispFrame.setLocationRelativeTo(null); //determined by java
		dispFrame.setVisible(true);
	}
	
	/**
	  Builds a JTree representation of a given XML file
	  @param xmlPath  the path to the xml file of interest
	  @return a tree representation of that file
	  @throws Exception if any error occurs
	 */
	private static JTree buildTree(String xmlPath) throws Exception{
		// parse the data
		Document xmlDoc = SaxLoader.parseDocument(xmlPath);
		// convert to a tree structure
		TreeNode head = convert(xmlDoc.getHead());
		// create the tree
		JTree result = new JTree(head);
		return result;
	}
	
	/**
	  Converts an XML Node into a Node that implements TreeNode
	  @param xmlNode  an XML node, expected to be the head of a document
	  @return a tree representation of that node and its children
	 */
	private static DefaultMutableTreeNode convert(Node xmlNode){
		// The label is the element name followed by its attributes, for example: item id="3".
		String fullName = xmlNode.getName();
		// add all attributes
		for(String key : xmlNode.getAttributeKeys()){
			fullName += (" " + key + "=\"" + xmlNode.getAttributeValue(key) + "\"");
		}
		DefaultMutableTreeNode result = new DefaultMutableTreeNode(fullName);
		// add text content
		String tc = xmlNode.getTextContent();
		// Whitespace-only text is omitted; any other text becomes a quoted first child, placed
		// before the element children.
		if(tc != null && !tc.trim().equals("")){
			result.add(new DefaultMutableTreeNode("\"" + tc + "\""));
		}
		// add all children
		int n = xmlNode.countChildren();
		for(int i = 0; i < n; i++){
			// Recursion depth equals the nesting depth of the document.
			result.add(convert(xmlNode.getChild(i)));
		}
		return result;
	}
}

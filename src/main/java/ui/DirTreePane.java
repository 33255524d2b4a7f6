package ui;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
   The DirTreePane class shows the directories beneath a root
   as a tree, from which one directory may be selected.
   <br>
   A directory's children are only listed once it is expanded,
   so even a large tree opens at once.
   <br><br>
   Each change of the selection is reported as a property change
   named "selectedPath".
 */
public class DirTreePane extends JPanel{
	/** the tree in which the directories are shown */
	private JTree tree;
	/** whether plain files are listed beside the directories */
	private boolean showFiles;
	
	/**
	  Initializes a DirTreePane with the given root directory
	  @param initPath  the root directory, or null to start at the file system roots
	  @param showFiles  whether plain files are listed too
	 */
	public DirTreePane(String initPath, boolean showFiles){
		this.showFiles = showFiles;
		DefaultMutableTreeNode root;
		if(initPath != null){
			root = new FileNode(new File(initPath));
		}else{
			// an invisible root holds the file system roots
			root = new DefaultMutableTreeNode();
			for(File r : File.listRoots()){
				root.add(new FileNode(r));
			}
		}
		tree = new JTree(root);
		tree.setRootVisible(initPath != null);
		tree.setShowsRootHandles(initPath == null);
		tree.addTreeSelectionListener(new TreeSelectionListener(){
			@Override
			public void valueChanged(TreeSelectionEvent e){
				firePropertyChange("selectedPath", pathOf(e.getOldLeadSelectionPath()), pathOf(e.getNewLeadSelectionPath()));
			}
		});
		setLayout(new BorderLayout());
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}
	
	/**
	  Returns the tree in which the directories are shown
	  @return this DirTreePane's tree
	 */
	public JTree getTree(){
		return tree;
	}
	
	/**
	  Returns the absolute path of the selected directory
	  @return the absolute path of the selection
	  @throws Exception if nothing is selected
	 */
	public String getSelectedPath() throws Exception{
		String result = pathOf(tree.getSelectionPath());
		if(result == null){
			throw new Exception("nothing is selected");
		}
		return result;
	}
	
	/**
	  Returns the absolute path of the file at the end of a tree path
	  @param path  a path in the tree, may be null
	  @return the absolute path of its file, or null if it holds none
	 */
	private String pathOf(TreePath path){
		if(path == null || !(path.getLastPathComponent() instanceof FileNode)){
			return null;
		}
		return ((File) ((FileNode) path.getLastPathComponent()).getUserObject()).getAbsolutePath();
	}
	
	/**
	  A tree node holding a file, whose children are listed on first demand
	 */
	private class FileNode extends DefaultMutableTreeNode{
		/** whether the children of this node have been listed */
		private boolean listed = false;
		
		/**
		  Initializes a FileNode for the given file
		  @param file  the file of this node
		 */
		public FileNode(File file){
			super(file);
		}
		
		@Override
		public boolean isLeaf(){
			return !((File) getUserObject()).isDirectory();
		}
		
		@Override
		public int getChildCount(){
			if(!listed){
				// set first, since adding a child asks for the child count again
				listed = true;
				File[] children = ((File) getUserObject()).listFiles();
				if(children != null){
					Arrays.sort(children);
					for(File child : children){
						if(child.isDirectory() || showFiles){
							add(new FileNode(child));
						}
					}
				}
			}
			return super.getChildCount();
		}
		
		@Override
		public String toString(){
			File file = (File) getUserObject();
			// a file system root has no name of its own
			return file.getName().isEmpty() ? file.getPath() : file.getName();
		}
	}
}

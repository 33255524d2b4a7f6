package support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import ui.DirChooser;

public class LocalIO extends Loggable implements IO {

	private static LocalIO instance = new LocalIO ();
	
	private LocalIO () {
		//just to set visibility
	}
	
	public static LocalIO getInstance () {
		return instance;
	}
	
	//reads serialized support object from a file. if it returns null,
	//you should create a new support object
	public Support loadSupport (String serPath) throws Exception {

		try (FileInputStream fis = new FileInputStream(serPath);
				ObjectInputStream ois = new ObjectInputStream (fis)) {
			Object obj = ois.readObject();
			if (!Support.class.isAssignableFrom(obj.getClass()))
				return null;

			Support sup = (Support)obj;
			try {
				sup.reloadDom();
			} catch (Exception e) {
				//a script-loaded session has no originalDom and keeps its default document
			}
			return sup;

		} catch (Exception e) { //log it, and return null
			log("Exception occured while loading support object from file...", e);
			return null;
		}	
	}

	//saves serialized support object to a file
	public void saveSerialized (Support sup, String savePath) throws Exception {

		try (FileOutputStream fos = new FileOutputStream(savePath);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			oos.writeObject(sup);
		} catch (Exception e) { //log it and pass it on to the caller
			log("Exception occured while saving serialized support object...", e);
			throw e;
		}
	}

	//public interface for SaxLoader static method parseDocument(String, boolean)
	public Document getDom(String xmlPath) throws Exception {
		Document doc = SaxLoader.parseDocument(xmlPath, false);
		return doc;
	}

	//writes the document tree to an xml file
	public void saveCompletedXML (Document doc, String savepath) throws Exception {
		try (OutputStream out = new FileOutputStream(new File(savepath))) {
			writeNode(out, doc.getHead());
		}
	}

	//wrapper around recursive writeNode(OutputStream, Node, int)
	private static void writeNode (OutputStream out, Node n) throws Exception {
		writeNode(out, n, 0);
	}
	
	//replaces the characters that xml reserves with their entities
	private static String escape (String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	//creates xml output from a given node and its children.
	//so far it does not handle prefices
	private static void writeNode (OutputStream out, Node n, int indentLevel) throws Exception {

		//indent
		for (int i = 0; i < indentLevel; i++) //indent
			out.write("  ".getBytes());

		//write open tag
		out.write(("<" + n.getName()).getBytes());
		if (n.hasAttributes()) {
			for (String key : n.getAttributeKeys())
				out.write((" "+key + "=\"" + escape(n.getAttributeValue(key)) + "\"").getBytes());
		}
		out.write(">".getBytes());

		//write text content
		String content = n.getTextContent();
		if (content != null) {
			if (n.hasChildren())
				for (int i = 0; i < indentLevel+1; i++) //indent
					out.write("  ".getBytes());
			out.write(escape(content).getBytes());
		}

		//separate from children with a line break
		if (n.hasChildren())
			out.write("\n".getBytes());
		
		//write children
		int nChildren = n.countChildren();
		for (int i = 0; i < nChildren; i++)
			writeNode(out, n.getChild(i), indentLevel+1);
		
		//indent before writing closing tag
		if (n.hasChildren())
			for (int i = 0; i < indentLevel; i++) //indent
				out.write("  ".getBytes());

		//write close tag
		out.write(("</" + n.getName() + ">").getBytes());
		out.write("\n".getBytes());
	}

	//returns the contents of a file
	public String getContentString (String path) throws Exception {

		BufferedReader reader = new BufferedReader(new FileReader(path));
		String line = null;
		StringBuilder stringBuilder = new StringBuilder();
		String ls = System.getProperty("line.separator");

		while( ( line = reader.readLine() ) != null ) {
			stringBuilder.append( line );
			stringBuilder.append( ls );
		}
		reader.close();

		return stringBuilder.toString();
	}
	
	//saves a string to a text file
	public void saveStringToFile (String content, String savePath) throws Exception {
		
		File saveFile = new File(savePath);
		if (saveFile.isDirectory())
			throw new Exception("this savepath already points to a directory!");
		
		if (!saveFile.exists()) {
			saveFile.createNewFile();
		}
		
		PrintWriter out = new PrintWriter(savePath);
	    out.println(content);
	    out.close();
	}
	
	//locates Visual Phenomics and opens the given xml file in it
	public void openInVisualPhenomics (String xmlPath) throws Exception {
		//find visual phenomics executable
		String vpPath = findVP();
		System.out.println("found visual phenomics path:\n" + vpPath);
		openInVisualPhenomics (vpPath, xmlPath);
	}
	
	//used to build a path to the VisualPhenomics jar
	private String findVP () throws Exception {
		
		File grandParent = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
		return findVP(grandParent);
	}
	
	//recursive porton of VP jar finder
	private String findVP (File parent) throws Exception {
		
		for (File child : parent.listFiles()) {
			if (child.isFile() && child.getName().equals("VisualPhenomics.jar"))
				return child.getAbsolutePath();
			else if (child.isDirectory())
				try {
					return findVP(child);
				} catch (Exception e) {
					//fail silently, continue to next child of parent
				}
		}

		throw new Exception();
	}
	
	//invokes java in order to open an xml file in Visual Phenomics
	private void openInVisualPhenomics (String vpPath, String xmlPath) throws Exception {
		
		File test = new File(xmlPath);
		if (!test.exists())
			throw new Exception("the file \"" + xmlPath + "\" does not exist");
		else if (test.isDirectory())
			throw new Exception("found directory instead of file at path \"" + xmlPath + "\"");
		
		ProcessBuilder pb = new ProcessBuilder("java", "-jar", vpPath, xmlPath);
		pb.redirectErrorStream(true);
		pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		pb.start();
	}
	
	//opens a tif image in ImageJ
	//the ImageJ directory path is passed as a parameter
	public void previewTifImage (String ijPath, String tifFilePath) throws Exception {
		
		File test = new File(tifFilePath);
		if (!test.exists())
			throw new Exception("the file \"" + tifFilePath + "\" does not exist");
		else if (test.isDirectory())
			throw new Exception("found directory instead of file at path \"" + tifFilePath + "\"");
		
		String[] command = { ijPath + File.separator + "ImageJ.exe", tifFilePath };
		new ProcessBuilder(command).inheritIO().start();
	}
	
	//a minimal DirectoryChooser
	public String browseForDirectory () throws Exception {
		return browseForDirectory (null, null);
	}
	
	//a minimal DirectoryChooser
	public String browseForDirectory (String startPath, String dialogTitle) throws Exception {
		
		DirChooser dr = new DirChooser (startPath, dialogTitle, null);
		dr.setVisible(true);
		return dr.getSelection();
	}
}

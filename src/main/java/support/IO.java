/*
 * Declares the program's input/output operations: serialized Support sessions, XML Documents, text
 * files, launching external viewers and choosing a directory; LocalIO implements them on the local
 * file system.
 */
package support;

public interface IO {
	
	//public methods
	public void openInVisualPhenomics (String xmlPath) throws Exception;
	/**
	 * LocalIO returns null instead of throwing when the file cannot be read or holds no Support.
	 */
	public Support loadSupport(String serPath) throws Exception;
	public void saveSerialized(Support sup, String savePath) throws Exception;
	public Document getDom(String xmlPath) throws Exception;
	public void saveCompletedXML(Document doc, String savepath) throws Exception;
	public String getContentString(String path) throws Exception;
	public void saveStringToFile(String content, String savePath) throws Exception;
	public void previewTifImage(String ijPath, String tifFilePath) throws Exception;
	public String browseForDirectory(String startPath, String dialogTitle) throws Exception;
	public String browseForDirectory() throws Exception;
}

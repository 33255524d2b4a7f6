package ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import support.LocalIO;

/**
   The FilePreviewer class is a frame that shows
   the text of a file, read only.
   <br>
   The file is read when the FilePreviewer is constructed,
   so the file may be removed once the constructor returns.
 */
public class FilePreviewer extends JFrame{
	/** the default size of a FilePreviewer */
	private static final Dimension defaultSize = new Dimension(800, 600);
	
	/**
	  Initializes a FilePreviewer showing the file at the given path
	  @param path  the path to the file to be shown
	  @throws Exception if the file cannot be read
	 */
	public FilePreviewer(String path) throws Exception{
		JTextArea textArea = new JTextArea(LocalIO.getInstance().getContentString(path));
		textArea.setEditable(false);
		textArea.setFont(UIConstants.logFont);
		setTitle(path);
		setLayout(new BorderLayout());
		add(new JScrollPane(textArea), BorderLayout.CENTER);
		// add the four border areas
		add(new JPanel(), BorderLayout.NORTH);
		add(new JPanel(), BorderLayout.SOUTH);
		add(new JPanel(), BorderLayout.EAST);
		add(new JPanel(), BorderLayout.WEST);
		setSize(defaultSize);
		setLocationRelativeTo(null);
	}
}

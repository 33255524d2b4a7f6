/*
 * Keeps the whole log as one growing string, mirrored into an optional Swing text area and written
 * to the file "log" after every ten lines. Loggable passes each formatted line to logLine on the
 * single shared instance.
 */
package support;

import java.io.Serializable;
import java.util.Date;

import javax.swing.JTextArea;

public class Logger implements Serializable {

	//fields
	
	private static final int saveFreq = 10;
	private static final Logger instance = new Logger ();
	private static final String savePath = "log";
	private static JTextArea viewer = null;
	
	private String logContent;
	/**
	 * Grows to the longest message seen and never shrinks, so shorter lines are padded with spaces
	 * and their timestamps line up in one column.
	 */
	private int maxLineLen = 150;
	/**
	 * Counts down the lines left before the next save.
	 */
	private int saveCounter = saveFreq;
	
	public static void setViewer (JTextArea logArea) {
		viewer = logArea;
		instance.updateViewer();
	}

	private Logger () {
		//load the previous log file at hard path "log"
		try {
			// A missing or unreadable log file starts the log empty; otherwise new lines extend
			// the previous run's log.
			logContent = LocalIO.getInstance().getContentString(savePath);
		} catch (Exception e) {
			logContent = "";
		}
	}
	
	private void updateViewer () {
		if (viewer != null)
			viewer.setText(logContent);
	}
	
	public void logLine (String message) {

		while (message.endsWith("\n"))
			message = message.substring(0, message.length()-1);

		if (message.length() > maxLineLen)
			maxLineLen = message.length();

		while (message.length() < maxLineLen)
			message += " ";

		logContent += message + "\t- " + new Date().toString() + "\n";
		updateViewer();
		
		if (--saveCounter <= 0) {
			try {
				// Appended before save() so the backup notice is itself written to the file.
				logContent += "LOGGER ::: backed up log contents to the file \"" + savePath + "\"";
				save();
			} catch (Exception e) {
				logContent += "LOGGER ::: failed to save log file: " + e.getMessage();
			} finally {
				// Reset even when saving fails, so the next attempt comes after another ten lines.
				saveCounter = saveFreq;
			}
		}
	}
	
	public String getContent () {
		return logContent;
	}
	
	public void save () throws Exception {
		LocalIO.getInstance().saveStringToFile(logContent, savePath);
	}

	public static Logger getInstance() {
		return instance;
	}
}

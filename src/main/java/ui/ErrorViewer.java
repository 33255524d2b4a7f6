package ui;

import zalneren.ErrorReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ui.ext.CoolTable;

/**
   The ErrorViewer class is a graphical representation of a set of ErrorReports
 */
public class ErrorViewer extends JFrame{
	/** the default size of an ErrorViewer */
	private static final Dimension defaultSize = new Dimension(500, 500);
	
	/**
	  Initializes an ErrorViewer with a given set of ErrorReports
	  @param errors  the ErrorReports to display in this frame
	 */
	public ErrorViewer(List<ErrorReport> errors){
		// construct a table to display these errors
		CoolTable errTable = new CoolTable(new String[] {
				"Key",
				"Message",
				"Origin",
				"Time",
				"Fatal",
				"User-Error"
			}
		);
		// add a row for each error
		for(ErrorReport er : errors){
			// Values must stay in the same order as the column headers: key, message, origin,
			// time, fatal, user-error.
			Object[] rowData = new Object[] {
					er.getKey(),
					er.getMessage(),
					er.getOriginTypeString(),
					er.getTime(),
					er.isFatal(),
					er.isUser()
				};
			errTable.addRow(rowData);
		}
		
		// add filler and scroll bar
		setLayout(new BorderLayout());
		// The scroll pane shows the column headers and scrolls long lists; the four empty panels
		// only add margins.
		add(new JScrollPane(errTable), BorderLayout.CENTER);
		add(new JPanel(), BorderLayout.NORTH);
		add(new JPanel(), BorderLayout.SOUTH);
		add(new JPanel(), BorderLayout.EAST);
		add(new JPanel(), BorderLayout.WEST);
		
		setSize(defaultSize);
		// A null argument centres the frame on the screen.
		setLocationRelativeTo(null);
		setTitle("Error list");
	}
	
	/**
	  Demonstrates the use of an ErrorViewer
	  @param args  command-line arguments
	 */
	public static void main(String[] args){
		// testing
		ErrorReport test1 = new ErrorReport(ErrorReport.Camera_Info, 0, 0L, false, false, "message1", null);
		// Sample reports; the second one is marked both fatal and user-caused.
		ErrorReport test2 = new ErrorReport(ErrorReport.Script, 1, 1L, true, true, "message2", null);
		List<ErrorReport> testList = new ArrayList<ErrorReport>();
		testList.add(test1);
		testList.add(test2);
		
		ErrorViewer testViewer = new ErrorViewer(testList);
		testViewer.setVisible(true);
	}
}

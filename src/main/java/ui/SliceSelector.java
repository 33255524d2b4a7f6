package ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ui.ext.CoolTable;

/**
   The SliceSelector allows the user to set the starting and
   ending slice numbers for slice-by-slice image access
   by analysis image type
 */
public class SliceSelector extends JDialog{
	/** the Preferences instance used for storing preferences */
	private static final Preferences prefs = Preferences.getInstance();
	/** the default size of a SliceSelector */
	private static final Dimension defaultSize = new Dimension(600, 400);
	/** the horizontal gap of the layouts in this SliceSelector */
	private static final int hgap = 5;
	/** the vertical gap of the layouts in this SliceSelector */
	private static final int vgap = 5;
	/** the prefix for the starting slice preferences */
	private static final String startPrefix = "slice_start_";
	/** the prefix for the ending slice preferences */
	private static final String endPrefix = "slice_end_";
	
	/** the names of all analysis images */
	private static final String[] aiNames = new String[] {
		"fmm",
		"fmmbk",
		"fsraw",
		"fmpraw",
		"fsbk",
		"fmpbk",
		"f0raw",
		"fmraw",
		"f0bkgd",
		"fmbkgd"
	};
	
	/** the default starting slice numbers, in the order of {@code aiNames} */
	private static final int[] defaultStarts = new int[] {
		6, 21, 1, 6, 16, 21, 1, 9, 16, 24
	};
	
	/** the default ending slice numbers, in the order of {@code aiNames} */
	private static final int[] defaultEnds = new int[] {
		10, 25, 5, 10, 20, 25, 5, 10, 20, 25
	};
	
	/** the index of the analysis image name column of snTable */
	private static final int nameCol = 0;
	/** the index of the starting slice number column of snTable */
	private static final int startSliceCol = 1;
	/** the index of the ending slice number column of snTable */
	private static final int endSliceCol = 2;
	
	/** the table in which slice number data is organized */
	private CoolTable snTable;
	
	/**
	    Makes sure slice preferences exist, storing the defaults where they are missing or invalid
	 */
	public static void makeSurePrefsExist(){
		// Repairs each start and end key on its own. For example, a missing or non-integer
		// "slice_start_fmm" is stored as 6, while a valid end value is left untouched.
		for(String name : aiNames){
			try{
				// default start
				Integer.parseInt(prefs.get(startPrefix + name));
			}catch(Exception e){
				// set swallows its own errors, so a failed write leaves the key missing without
				// any signal.
				prefs.set(startPrefix + name, getDefaultStart(name));
			}
			try{
				// default end
				Integer.parseInt(prefs.get(endPrefix + name));
			}catch(Exception e){
				prefs.set(endPrefix + name, getDefaultEnd(name));
			}
		}
	}
	
	/**
	  Initializes a SliceSelector
	 */
	public SliceSelector(){
		// Modal and without an owner: setVisible(true) blocks until the dialog is disposed.
		super((JFrame) null, true);
		setSize(defaultSize);
		setTitle("slice number preference editor");
		setLocationRelativeTo(null); // determined by java
		BorderLayout layout = new BorderLayout();
		layout.setHgap(hgap);
		layout.setVgap(vgap);
		setLayout(layout);
		// create the main content panel
		JPanel cPanel = new JPanel();
		BorderLayout cLayout = new BorderLayout();
		cLayout.setHgap(hgap);
		cLayout.setVgap(vgap);
		cPanel.setLayout(cLayout);
		add(cPanel, BorderLayout.CENTER);
		// add the four border areas
		add(new JPanel(), BorderLayout.WEST);
		add(new JPanel(), BorderLayout.EAST);
		add(new JPanel(), BorderLayout.NORTH);
		add(new JPanel(), BorderLayout.SOUTH);
		// add the table in which slice numbers are organized
		snTable = new CoolTable(
				new String[] {"Name", "Start Slice", "End Slice"},
				new boolean[] {
					false,
					true,
					true
				}
		);
		// add the value of the slice numbers, as set in preferences
		snTable.setMouseOverColors(Color.WHITE, Color.DARK_GRAY);
		// Values that are missing or unreadable show their defaults but are only written back when
		// Apply is pressed.
		for(String name : aiNames){
			int start;
			try{
				start = Integer.parseInt(prefs.get(startPrefix + name));
			}catch(Exception e){
				start = getDefaultStart(name);
			}
			int end;
			try{
				end = Integer.parseInt(prefs.get(endPrefix + name));
			}catch(Exception e){
				end = getDefaultEnd(name);
			}
			snTable.addRow(
				new Object[]{
					name,
					start,
					end
				}
			);
		}
		JScrollPane jsp = new JScrollPane(snTable);
		cPanel.add(jsp, BorderLayout.CENTER);
		
		// add buttons for save/restore
		JPanel bPane = new JPanel();
		BorderLayout bLayout = new BorderLayout();
		bPane.setLayout(bLayout);
		bPane.add(new JPanel(), BorderLayout.NORTH);
		cPanel.add(bPane, BorderLayout.SOUTH);
		
		JButton applyButton = new JButton("Apply");
			applyButton.addActionListener(
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e){
						apply();
					}
				}
		);
			bPane.add(applyButton, BorderLayout.EAST);
		JButton restoreButton = new JButton("Restore Defaults");
			restoreButton.addActionListener(
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e){
						restoreDefaults();
					}
				}
		);
			bPane.add(restoreButton, BorderLayout.WEST);
	}
	
	/**
	  Puts the default slice numbers into the table, after confirmation
	 */
	private void restoreDefaults(){
		// confirmation
		int rVal = JOptionPane.showConfirmDialog(this,
				"Are you sure you want to restore the default values?\n"
				+ "if you do this and then click \"apply\", any changes will be lost",
				"Confirm Restore Defaults",
				JOptionPane.YES_NO_OPTION
		);
		// With YES_NO_OPTION, "Yes" returns YES_OPTION, which has the same value as OK_OPTION, so
		// only "Yes" continues.
		if(rVal != JOptionPane.OK_OPTION){return;}
		
		// update the table
		for(int row = 0; row < snTable.getRowCount(); row++){
			// The name column is not editable, so it always holds a name from aiNames.
			String name = (String) snTable.getValueAt(row, nameCol);
			int start = getDefaultStart(name);
			int end = getDefaultEnd(name);
			// Changes only the table; nothing is saved until Apply.
			snTable.setValueAt(String.valueOf(start), row, startSliceCol);
			snTable.setValueAt(String.valueOf(end), row, endSliceCol);
		}
	}
	
	/**
	  Sets the current values in the table to preferences,
	  and displays a dialog indicating that the values have been updated
	 */
	private void apply(){
		for(int row = 0; row < snTable.getRowCount(); row++){
			String name = (String) snTable.getValueAt(row, nameCol);
			// set start key/value
			try{
				// A cell that is empty or not an integer leaves the stored value unchanged; start
				// is not checked against end.
				int start = Integer.parseInt((String) snTable.getValueAt(row, startSliceCol));
				prefs.set(startPrefix + name, start);
			}catch(NullPointerException | NumberFormatException e){
				// user has entered something other than an int
			}
			// set end key/value
			try{
				int end = Integer.parseInt((String) snTable.getValueAt(row, endSliceCol));
				prefs.set(endPrefix + name, end);
			}catch(NullPointerException | NumberFormatException e){
				// user has entered something other than an int
			}
		}
		// Reported as saved even when some cells were skipped; the dialog then closes.
		JOptionPane.showMessageDialog(this, "Slice number changes have been saved to preferences");
		dispose();
	}
	
	/**
	  Returns the names of all analysis images
	  @return the names of all analysis images in {@code aiNames}
	 */
	private static List<String> getAINames(){
		// A fixed-size list view of aiNames.
		return Arrays.asList(aiNames);
	}
	
	/**
	  Returns the default starting slice number of the specified analysis image type
	  @param aiName  the name of an analysis image type in {@code aiNames}
	  @return the default slice number of aiName
	 */
	private static int getDefaultStart(String aiName){
		// aiNames, defaultStarts and defaultEnds are parallel arrays and must keep the same length
		// and order. An unknown name gives index -1 and throws here.
		int index = getIndex(aiName);
		return defaultStarts[index];
	}
	
	/**
	  Returns the default ending slice number of the specified analysis image type
	  @param aiName  the name of an analysis image type in {@code aiNames}
	  @return the default slice number of aiName
	 */
	private static int getDefaultEnd(String aiName){
		// Same index rule as getDefaultStart.
		int index = getIndex(aiName);
		return defaultEnds[index];
	}
	
	/**
	  Returns the index of the given name in the list of analysis images
	  @param aiName  the name of an analysis image type
	  @return the index of {@code aiName} in {@code aiNames}, or -1 if absent
	 */
	private static int getIndex(String aiName){
		// Returns -1 when the name is absent.
		return getAINames().indexOf(aiName);
	}
	
	/**
	  Demonstrate by showing a SliceSelector
	  @param args  command-line arguments
	 */
	public static void main(String[] args){
		SliceSelector test = new SliceSelector();
		test.setVisible(true);
	}
}

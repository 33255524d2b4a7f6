package ui;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
   The UIConstants class holds a number
   of constants for use in the user interface
 */
public class UIConstants {
	/** the font used by log components of the interface */
	public static Font logFont = null;
	/** whether the main status area is colored or not */
	public static Boolean colorStatusArea = null;
	/** the list of selection colors, in the order of use */
	public static Color[] selectionCols = null;
	/** the color of the selection borders in DrawTileSelectors
	 when they want a calculation to be reviewed */
	public static Color calcSelectionCol = null;
	/** the color of the selection borders in DrawTileSelectors
	 when invalid calculation selections are made */
	public static Color invalidCalcCol = null;
	/** the preferences reference */
	private static final Preferences pref = Preferences.getInstance();

	/** single instance of this class */
	private static final UIConstants instance = new UIConstants();
	
	/**
	  Constructor for the UIConstants class
	 */
	private UIConstants(){
		// log font
		try{
			// Runs during class initialisation through instance, which is declared after pref and
			// after the public fields. Moving it earlier would leave pref null here, or let the
			// null initialisers overwrite the values set below.
			String logFontName = pref.get("logFontName");
			// If any of the three font keys is missing or not an integer, the whole font falls
			// back to the default.
			int logFontType = Integer.parseInt(pref.get("logFontType"));
			int logFontSize = Integer.parseInt(pref.get("logFontSize"));
			logFont = new Font(logFontName, logFontType, logFontSize);
		}catch(Exception e){
			logFont = new Font("Monospaced", Font.PLAIN, 12);
		}
		// colorStatusArea
		try{
			colorStatusArea = Boolean.parseBoolean(pref.get("colorStatusArea"));
		}catch(Exception e){
			colorStatusArea = true;
		}
		// selectionCols
		try{
			// Fails, and the five default colours are used, when not even "selectionCols_0" is
			// fully stored.
			selectionCols = loadColorArr("selectionCols");
		}catch(Exception e){
			// 'default' selection colors
			selectionCols = toColorArr(
					150, 150, 255,
					100, 255, 100,
					255, 100, 100,
					255, 100, 255,
					255, 255, 100
			);
		}
		// calcSelectionCol
		try{
			calcSelectionCol = loadColor("calcSelectionCol");
		}catch(Exception e){
			calcSelectionCol = new Color(75, 150, 150);
		}
		// invalidCalcCol
		try{
			invalidCalcCol = loadColor("invalidCalcCol");
		}catch(Exception e){
			invalidCalcCol = new Color(255, 100, 100);
		}
		
		// Writes every value back, so on the first run the defaults become stored preferences.
		saveConstants();
	}
	
	/**
	  Save constants in persistent parameters
	 */
	private void saveConstants(){
		pref.set("logFontName", logFont.getFamily());
		pref.set("logFontType", logFont.getStyle());
		pref.set("logFontSize", logFont.getSize());
		pref.set("colorStatusArea", colorStatusArea);
		
		saveColorArr("selectionCols", selectionCols);
		saveColor("calcSelectionCol", calcSelectionCol);
		saveColor("invalidCalcCol", invalidCalcCol);
	}
	
	/**
	  Save a given color to preferences with a given key
	  @param keyPrefix  the prefix, before the _r, _g and _b that are used for complete color keys
	  @param col  the color to be saved
	 */
	private void saveColor(String keyPrefix, Color col){
		pref.set(keyPrefix + "_r", col.getRed());
		pref.set(keyPrefix + "_g", col.getGreen());
		pref.set(keyPrefix + "_b", col.getBlue());
	}
	
	/**
	  Load a color from preferences with a given key
	  @param keyPrefix  the prefix, before the _r, _g and _b that are used for complete color keys
	 */
	private Color loadColor(String keyPrefix) throws Exception{
		// A component outside 0–255 makes the Color constructor throw, so the caller falls back to
		// its default.
		int r = Integer.parseInt(pref.get(keyPrefix + "_r"));
		int g = Integer.parseInt(pref.get(keyPrefix + "_g"));
		int b = Integer.parseInt(pref.get(keyPrefix + "_b"));
		return new Color(r, g, b);
	}
	
	/**
	  Constructs a Color array from a given a variable length argument list of
	  RGB triplets
	  @param rgb  a variable-length argument list of RGB triplets
	  @return a Color array representing {@code rgb}
	 */
	private Color[] toColorArr(int... rgb){
		// Example: 15 ints give 5 colours; a trailing one or two leftover ints are ignored.
		int n = rgb.length / 3;
		Color[] result = new Color[n];
		for(int i = 0; i < n; i++){
			result[i] = new Color(rgb[3 * i], rgb[3 * i + 1], rgb[3 * i + 2]);
		}
		return result;
	}
	
	/**
	  Save an array of Colors to preferences with a given key prefix
	  @param keyPrefix  the prefix, before the _r, _g and _b that are used for complete color keys
	  @param arr  the array of colors to be saved
	 */
	private void saveColorArr(String keyPrefix, Color[] arr){
		int n = arr.length;
		for(int i = 0; i < n; i++){
			// Keys are prefix_i_r, prefix_i_g and prefix_i_b, for i from 0 to n-1.
			saveColor(keyPrefix + "_" + i, arr[i]);
		}
	}
	
	/**
	  loads an array of colors from preferences with a given prefix
	  @param keyPrefix  the prefix, before the _r, _g and _b that are used for complete color keys
	  @return an array of colors stored in preferences
	  @throws Exception if any exception occurs
	 */
	private Color[] loadColorArr(String keyPrefix) throws Exception{
		List<Color> resultList = new ArrayList<Color>();
		int i = 0;
		try{
			while(true){
				// Reads index 0, 1, 2, ... until the first missing key; that exception is the
				// normal way out, so a gap ends the list.
				resultList.add(loadColor(keyPrefix + "_" + i++));
			}
		}catch(Exception e){
			// Zero colours counts as failure, so the caller uses its defaults.
			if(resultList.size() == 0){throw new Exception();}
			int n = resultList.size();
			Color[] result = new Color[n];
			for(i = 0; i < n; i++){
				result[i] = resultList.get(i);
			}
			return result;
		}
	}
}

package ui;

import support.IO;
import support.LocalIO;

/**
   The Preferences class allows generic storage of
   preference data in persistent memory (permanent on disc).
   <br>
   To retrieve an instance of this class, call the getInstance method.
   <br><br>
   The set method allows the storage of a value with a given String key.
   <br>
   The get method allows the retrieval of data that has been stored in a file labeled "prefs",
   under the key that is provided.
 */
public class Preferences {
	/** the width of key Strings, based on the fixed-width required for storage */
	private static final int keyWidth = 30;
	/** the width of values to be written, based on the fixed-width required for storing values */
	private static final int valWidth = 100;
	/** the path to the preference file */
	private static final String savePath = "prefs";
	/** the separator between lines in the preference file */
	private static final String lineSep = "\n";
	/** the separator between key/value pairs in the preference file */
	private static final String sep = "\t";
	/** the IO object used for file operations */
	private static final IO io = LocalIO.getInstance();
	/** single instance of this class */
	private static final Preferences instance = new Preferences();
	
	/**
	  Creates a new Preferences object
	 */
	private Preferences(){}
	
	/**
	  Returns an instance of this Preferences object
	  @return a Preferences instance
	 */
	public static Preferences getInstance(){
		// Created eagerly when the class loads; all callers share the one preference file.
		return instance;
	}
	
	/**
	  Returns an int value from the preferences
	  @param key  the key of the value
	  @return the corresponding int value, if it exists
	  @throws Exception if any error occurs
	 */
	public int getInt(String key) throws Exception{
		return Integer.parseInt(get(key));
	}
	
	/**
	  Returns a double value from the preferences
	  @param key  the key of the value
	  @return the corresponding double value, if it exists
	  @throws Exception if any error occurs
	 */
	public double getDouble(String key) throws Exception{
		return Double.parseDouble(get(key));
	}
	
	/**
	  Returns a long value from the preferences
	  @param key  the key of the value
	  @return the corresponding long value, if it exists
	  @throws Exception if any error occurs
	 */
	public long getLong(String key) throws Exception{
		return Long.parseLong(get(key));
	}
	
	/**
	  Returns a short value from the preferences
	  @param key  the key of the value
	  @return the corresponding short value, if it exists
	  @throws Exception if any error occurs
	 */
	public short getShort(String key) throws Exception{
		return Short.parseShort(get(key));
	}
	
	/**
	  Returns a char value from the preferences
	  @param key  the key of the value
	  @return the corresponding char value, if it exists
	  @throws Exception if any error occurs
	 */
	public char getChar(String key) throws Exception{
		String val = get(key);
		// Values come back trimmed, so a stored single space reads as "" and fails here like any
		// other length.
		if(val.length() != 1){throw new Exception();}
		return val.charAt(0);
	}
	
	/**
	  Returns a boolean value from the preferences
	  @param key  the key of the value
	  @return the corresponding boolean value, if it exists
	  @throws Exception if any error occurs
	 */
	public boolean getBoolean(String key) throws Exception{
		// Never throws on bad text: anything other than "true", ignoring case, reads as false.
		return Boolean.parseBoolean(get(key));
	}
	
	/**
	  Returns a String value from the preferences (this is an unwrapped version)
	  @param key  the key of the value
	  @return the corresponding String value
	  @throws Exception if the key is not found or any other error occurs
	 */
	public String get(String key) throws Exception{
		try{
			// The file is reread on every call; lines are "key<TAB>value", with the key padded to
			// 30 characters and the value to 100.
			String[] prefLines = io.getContentString(savePath).split(lineSep);
			for(String line : prefLines){
				String[] parts = line.split(sep);
				try{
					// The trimmed comparison matches keys stored with padding. Keys are cut to 30
					// characters on save, so a 35-character key can never be found by its full
					// name.
					if(parts[0].equals(key) || parts[0].trim().equals(key)){
						// A line without a tab has no parts[1]; the resulting exception skips that
						// line.
						return parts[1].trim();
					}
				}catch(Exception e){
					// if a problem occurred in this line, jump to the next line
				}
			}
		}catch(Exception e){
			// if an exception at any point occurs that is not trivially caught,
			// rethrow it
			throw e;
		}
		// if the key is not found, throw a new exception
		throw new Exception();
	}
	
	/**
	  Provides a pretty String representation of a given Object,
	  assumed to be an int, double, long, short, boolean, or char,
	  given {@code valWidth} as this Preferences's fixed-width
	  @param val  an Object whose String representation is to be wrapped
	  @return a pretty String representing the given Object
	 */
	public String getValueString(Object val){
		String result = val.toString();
		// Values longer than 100 characters are cut off without warning.
		result = makeLengthString(result, valWidth);
		return result;
	}
	
	/**
	  Creates a fixed-width String from the given String, either by adding spaces or
	  by trimming according to the fixed-width requirement
	  @param original  a String
	  @param length  the width to wrap the String to
	  @return a pretty String representing the original
	 */
	public String makeLengthString(String original, int length){
		// first, if the given String is too small, add spaces until it is the correct width
		while(original.length() < length){original += " ";}
		// next, if the String is too big, remove extra characters until it is the correct width
		while(original.length() > length){
			// Example: "abc" at width 5 becomes "abc  ", and "abcdefg" becomes "abcde".
			original = original.substring(0, original.length() - 1);
		}
		// return the new, correct String
		return original;
	}
	
	/**
	  Sets a preference with the given key and Object
	  @param key  the key to the preference
	  @param valueObj  the data to be stored in association with {@code key}
	 */
	public void set(String key, Object valueObj){
		String value = getValueString(valueObj); // get val, the fixed-length string to be saved in the pref file
		key = makeLengthString(key, keyWidth);
		
		try{
			boolean keyFound = false;
			String[] prefLines = new String[0];
			try{
				// Any read failure is treated as a missing file, and the file is then rewritten
				// holding only this key.
				String prefContent = io.getContentString(savePath);
				prefLines = prefContent.split(lineSep);
				for(int i = 0; i < prefLines.length; i++){
					String line = prefLines[i];
					try{
						String[] parts = line.split(sep);
						// Compares padded keys, so only the first exact padded match is replaced.
						if(parts[0].equals(key)){
							prefLines[i] = key + sep + value;
							keyFound = true;
							break;
						}
					}catch(Exception e){
						// if a problem occurred in this line, jump to the next line
					}
				}
			}catch(Exception e){
				// if an error occurred, assume the prefs file does not yet exist
				
			}
			String newPrefText = "";
			for(String line : prefLines){
				// Blank lines are dropped when the file is rewritten.
				if(!line.trim().isEmpty()){
					newPrefText += line + lineSep;
				}
			}
			if(!keyFound){	
				// A new entry is appended without a trailing line separator; the next rewrite adds
				// one after it.
				newPrefText += key + sep + value;
			}
			
			// The whole file is rewritten on every set.
			io.saveStringToFile(newPrefText, savePath);
		}catch(Exception e){
			// if any error occurs, ignore it
		}
	}
}

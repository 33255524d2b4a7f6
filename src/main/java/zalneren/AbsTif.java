package zalneren;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One source image file: its name and path, times, conditions and the processed image types it
 * yields.
 */
public class AbsTif implements Serializable {
	
	//Many files may represent the same data and get a similar
	//shortname. A numeric index can be derived from this shortname.
	private String shortName;
	private String filename;
	private String fullPath;
	private int index; //taken from the shortName
	private int frames;
	private long startTime; //in milliseconds
	
	private long endTime;
	
	//the absolute date of the image, if known; used for the day and
	//start time strings
	
	private Date absoluteDate = null;
	
	//the type of file. One of these:
	public static final int TYPE_NOTSET = 0;
	public static final int TYPE_FSFMP = 1;
	public static final int TYPE_FMPP = 2;
	public static final int TYPE_F0FM = 3;
	private int type;
	
	//we need to devise a mechanism for storing conditions
	
	public static final String defaultTemperatureKey = "temperature";
	public static final String defaultHumidityKey = "humidity";
	public static final String defaultLightKey = "light";
	public static final String defaultCO2Key = "co2";
	
	/**
	 * Keys are free-form. The light, humidity, temperature and CO2 setters use the same literals
	 * as the default*Key constants.
	 */
	private Map<String,Double> conditions = new HashMap<String,Double>();
	
	//the index of this image in its parent node and its environment key
	
	private int indexInParentNode = -1;
	private int environmentKey = -1;
	
	private List<Integer> processedImageTypes;
	
	//constructor for images with an absolute date
	public AbsTif(String shortName, String fullPath, Date absoluteDate,
			int type, int environmentKey, List<Integer> processedImageTypes){
		// Start and end time both come from the date. The date is cloned, so later changes to the
		// caller's Date don't alter this image.
		this(shortName,fullPath,absoluteDate.getTime(),absoluteDate.getTime(),type,environmentKey,
				processedImageTypes);
		this.absoluteDate = (Date) absoluteDate.clone();
	}
	
	public AbsTif(String shortName, String fullPath, long startTime, long endTime,
			int type, int environmentKey, List<Integer> processedImageTypes) {
		// filename is only the last path component; fullPath keeps the whole path.
		this.filename = new File(fullPath).getName();
		this.shortName = shortName;
		this.index = parseIndex(shortName);
		this.fullPath = fullPath;
		this.startTime = startTime;
		this.endTime = endTime;
		this.type = type;
		// The list is stored as given, and getProcessedImageTypes returns this same list.
		this.processedImageTypes = processedImageTypes;
		this.environmentKey = environmentKey;
	}
	
	/**
	 * Keeps every digit in order and drops leading zeros, e.g. "ab012c3" gives "0123" and then
	 * 123. A name with no digits, or digits beyond int range, makes parseInt throw
	 * NumberFormatException.
	 */
	private static int parseIndex(String shortName) {
		String sResult = "";
		for(char c : shortName.toCharArray()) {
			try {
				Integer.parseInt(String.valueOf(c));
				sResult += c;
			} catch(Exception e) {
				//not a digit, skip it
			}
		}
		if(sResult.equals("0"))
			return 0;
		// The length check keeps the last character, so "000" ends as "0".
		while(sResult.length() > 1 && sResult.startsWith("0"))
			sResult = sResult.substring(1);
		return Integer.parseInt(sResult);
	}
	
	public void setEnvironmentKey(int environmentKey) {
		this.environmentKey = environmentKey;
	}
	
	public void setIndexInParentNode(int newIndex) {
		this.indexInParentNode = newIndex;
	}
	
	public void setCondition(String key, double value) {
		conditions.put(key, value);
	}
	
	public void setLight(double newLight) {
		this.setCondition("light", newLight);
	}
	
	public void setHumidity(double newHumidity) {
		this.setCondition("humidity", newHumidity);
	}
	
	public void setTemperature(double newTemperature) {
		this.setCondition("temperature", newTemperature);
	}
	
	public void setCO2(double newCO2) {
		this.setCondition("co2", newCO2);
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public void setStartTime(long time) {
		this.startTime = time;
	}
	
	public void setFrames(int newFrames) {
		this.frames = newFrames;
	}
	
	public void setEndTime(long time) {
		this.endTime = time;
	}
	
	public void decrementTimes(long amt) {
		this.startTime -= amt;
		this.endTime -= amt;
	}
	
	/**
	 * Equal when the types match and the File paths match. File.equals compares abstract
	 * pathnames, not canonical ones, so "a/b.tif" and "./a/b.tif" differ. A null argument throws.
	 */
	public boolean equals(Object other) {
		if(!AbsTif.class.isAssignableFrom(other.getClass())) return false;
		AbsTif otherImage = (AbsTif) other;
		if(otherImage.type != this.type) return false;
		File thisFile = new File(this.fullPath);
		File otherFile = new File(otherImage.getFullPath());
		if(!thisFile.equals(otherFile)) return false;
		return true;
	}
	
	/**
	 * Decided by the stored processedImageTypes list, not by type.
	 */
	public boolean hasSteadyImage() {
		for(int t : this.processedImageTypes)
			if(AbsProcImage.isSteadyType(t))
				return true;
		return false;
	}
	
	public boolean hasSaturationImage() {
		for(int t : this.processedImageTypes)
			if(AbsProcImage.isSatType(t))
				return true;
		return false;
	}
	
	public int getEnvironmentKey() {
		return this.environmentKey;
	}
	
	public int getIndexInParentNode() {
		return this.indexInParentNode;
	}
	
	public int countProcessedImages() {
		return this.processedImageTypes.size();
	}
	
	public List<String> getAllConditionKeys() {
		List<String> result = new ArrayList<String>();
		for(Map.Entry<String,Double> e:conditions.entrySet())
			result.add(e.getKey());
		return result;
	}
	
	public Double getConditionValue(String key) {
		return conditions.get(key);
	}
	
	public double getLight() throws Exception {
		return this.getConditionValue("light");
	}
	
	public double getHumidity() throws Exception {
		return this.getConditionValue("humidity");
	}
	
	public double getTemperature() throws Exception {
		return this.getConditionValue("temperature");
	}
	
	public double getCO2() throws Exception {
		return this.getConditionValue("co2");
	}
	
	public int getIndex() {
		return this.index;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public String getFilename() {
		return this.filename;
	}
	
	public String getFullPath() {
		return this.fullPath;
	}
	
	public long getStartTime() {
		return this.startTime;
	}
	
	public Date getAbsoluteDate() {
		return this.absoluteDate;
	}
	
	public int getFrames() {
		return this.frames;
	}
	
	//dayStrings are only included for files where there is
	//a definite date
	public String getDayString() {
		if(this.absoluteDate == null) return null;
		return AbsTif.dateOnlyFormat.format(this.absoluteDate);
	}
	
	//uses the absolute date when it is set, otherwise the start time
	public String getStartTimeString() {
		if(this.absoluteDate != null)
			return AbsTif.timeDateFormat.format(this.absoluteDate);
		return AbsTif.getTimeString(this.startTime);
	}
	
	public long getEndTime() {
		return this.endTime;
	}
	
	public String getEndTimeString() {
		if(this.absoluteDate != null)
			return AbsTif.timeDateFormat.format(new Date(this.endTime));
		return AbsTif.getTimeString(this.endTime);
	}
	
	//Here we get a number which represents the type
	public int getType() {
		return type;
	}
	
	//and now we have another function which returns
	//the names for the subtypes.
	
	public String[] getSubtypeStrings() throws Exception {
		return AbsTif.getSubtypeStrings(this.type);
	}
	
	//and obviously we need another function which extracts the processed
	//image types associated with an AbsTif of a given type
	public int[] getSubtypes() throws Exception {
		return AbsTif.getProcessedImageTypes(this.type);
	}
	
	//this function gets a String name for the type
	public String getTypeString() {
		return getTypeString(this.type);
	}
	
	public String toString() {
		return this.filename;
	}
	
	//the processed images of this file, each referring back to this AbsTif
	public List<AbsProcImage> getProcessedImages() {
		List<AbsProcImage> result = new ArrayList<AbsProcImage>();
		for(int t:processedImageTypes)
			result.add(new AbsProcImage(t,this.indexInParentNode,this));
		return result;
	}
	
	/**
	 * An out-of-range index prints a stack trace and returns null instead of throwing.
	 */
	public AbsProcImage getProcessedImage(int which) {
		try {
			return this.getProcessedImages().get(which);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<Integer> getProcessedImageTypes() {
		return this.processedImageTypes;
	}
	
	//formats a time in milliseconds as HH:MM:SS
	public static String getTimeString(long time) {
		// Example: 3725000 ms is 3725 s, which gives "01:02:05". Hours don't wrap at 24, so 100
		// hours prints "100".
		long seconds = time/1000L;
		long minutes = 0;
		long hours = 0;
		while(seconds > 59) {
			seconds -= 60;
			minutes++;
		}
		while(minutes > 59) {
			minutes -= 60;
			hours++;
		}
		String sHours = "" + hours;
		String sMinutes = "" + minutes;
		String sSeconds = "" + seconds;
		if(sHours.length() < 2) sHours = "0" + sHours;
		if(sMinutes.length() < 2) sMinutes = "0" + sMinutes;
		if(sSeconds.length() < 2) sSeconds = "0" + sSeconds;
		return sHours + ":" + sMinutes + 
				":" + sSeconds;
	}
	
	/**
	 * TYPE_NOTSET is not included.
	 */
	public static int[] getAllTypes() {
		return new int[] {TYPE_FSFMP,TYPE_FMPP, TYPE_F0FM};
	}
	
	public static int getType(String typeText) {
		// Case and surrounding whitespace are ignored. Unrecognised text returns TYPE_NOTSET
		// rather than throwing.
		String s = typeText.trim().toUpperCase();
		if(s.equals("FSFMP") || s.equals("FS-FMP") || s.equals("PHI2"))
			return TYPE_FSFMP;
		else if(s.equals("FMPP") || s.equals("F0P-FMPP") ||
				s.equals("F0PFMPP"))
			return TYPE_FMPP;
		else if(s.equals("F0FM") || s.equals("F0-FM"))
			return TYPE_F0FM;
		else return TYPE_NOTSET;
	}
	
	/**
	 * Unknown values also give "NO TYPE SET".
	 */
	public static String getTypeString(int type) {
		switch(type) {
			case TYPE_FSFMP:
				return "FsFmp";
			case TYPE_FMPP:
				return "Fmpp";
			case TYPE_F0FM:
				return "F0Fm";
			case TYPE_NOTSET:
				return "NO TYPE SET";
		}
		return "NO TYPE SET";
		
	}
	
	/**
	 * TYPE_NOTSET and any unknown type throw.
	 */
	public static int[] getProcessedImageTypes(int type) throws Exception {
		switch(type) {
			case TYPE_FSFMP: return new int[] {AbsProcImage.TYPE_FS,
					AbsProcImage.TYPE_FMP};
			case TYPE_FMPP: return new int[] {-1,AbsProcImage.TYPE_FMPP};
			case TYPE_F0FM: return new int[] {AbsProcImage.TYPE_F0,
					AbsProcImage.TYPE_FM};
			default: throw new Exception("not a recognized AbsTif imagetype");
		}
	}
	
	public static List<Integer> getProcessedImageTypesList(int type) throws Exception {
		int[] arr = AbsTif.getProcessedImageTypes(type);
		List<Integer> result = new ArrayList<Integer>();
		for(int i:arr)
			result.add(i);
		return result;
	}
	
	//and even more helpful, because they may need to be accessed separately from the types
	//themselves
	
	public static String[] getSubtypeStrings(int type) throws Exception {
		// One name per processed image type, in the same order.
		int[] subTypes = AbsTif.getProcessedImageTypes(type);
		String[] result = new String[subTypes.length];
		for(int i = 0; i < result.length; ++i) result[i] = AbsProcImage.getTypeString(subTypes[i]);
		return result;
	}
	
	//formats for the time and day strings
	private static final SimpleDateFormat timeDateFormat =
			new SimpleDateFormat ("HH:mm:ss - MM/dd/yy");
	private static final SimpleDateFormat dateOnlyFormat = 
			new SimpleDateFormat("MM/dd/yy");
}

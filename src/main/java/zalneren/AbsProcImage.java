package zalneren;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One processed image of an AbsTif, selected by type.
 */
public class AbsProcImage implements Serializable {
	
	public static final int TYPE_FS = 0;
	public static final int TYPE_FSP = 1;
	public static final int TYPE_FM = 2;
	public static final int TYPE_FMP = 3;
	public static final int TYPE_FMPP = 4;
	public static final int TYPE_F0 = 5;
	@SuppressWarnings("serial")
	private static final Map<Integer,String> typeNameMap = Collections.unmodifiableMap(new HashMap<Integer,String>() {{
		put(TYPE_FS, "Fs");
		put(TYPE_FMP, "Fmp");
		put(TYPE_FMPP, "Fmm");
		put(TYPE_FSP, "Fsp");
		put(TYPE_FM, "Fm");
		put(TYPE_F0, "F0");
	}});
	
	//type of the processed image
	private int type;
	//the index of the processed image, taken from the origin's index in
	//its parent node. A value of -1 means that this is not yet known or set.
	private int index;
	private int indexInOrigin;
	
	//Finally, the origin of the processed image
	private AbsTif origin;
	
	/**
	 * indexInOrigin is read from the origin once, here. index keeps the passed value until update
	 * is called.
	 */
	public AbsProcImage(int type, int index, AbsTif origin) {
		this.type = type;
		this.index = index;
		this.origin = origin;
		this.indexInOrigin = origin.getIndexInParentNode();
	}
	
	//refreshes the index from the origin
	public void update() {
		this.index = this.origin.getIndexInParentNode();
	}
	
	public AbsTif getOrigin() {
		return this.origin;
	}
	
	public int getType() {
		return type;
	}
	
	private String getTypeString() {
		return getTypeString(type);
	}
	
	/**
	 * The origin file name keeps its extension, e.g. "leaf01.tif" with TYPE_FS gives
	 * "leaf01.tif_Fs.tif".
	 */
	public String getFilename() {
		return this.origin.getFilename() +
				"_" + this.getTypeString() + ".tif";
	}
	
	@Override
	public String toString() {
		return this.getFilename();
	}
	
	public static String getTypeString(int type) {
		return typeNameMap.get(type);
	}
	
	/**
	 * Exact, case-sensitive match against the map names.
	 */
	public static int parseType(String typeText) throws Exception {
		for(Map.Entry<Integer,String> e : typeNameMap.entrySet()) {
			if(e.getValue().equals(typeText)) return e.getKey();
		}
		throw new Exception("could not parse processed image type from string \"" + typeText + "\"");
	}
	
	//we have functions designed to specify whether processed images
	//are steady or saturated
	
	public static boolean isSteadyType(int t) {
		return t == AbsProcImage.TYPE_FS || t == AbsProcImage.TYPE_FSP ||
				t == AbsProcImage.TYPE_F0;
	}
	
	public static boolean isSatType(int t) {
		return t == AbsProcImage.TYPE_FMPP || t == AbsProcImage.TYPE_FMP ||
				t == AbsProcImage.TYPE_FM;
	}
	
	/**
	 * Only type and origin are compared; index is ignored. A null argument throws
	 * NullPointerException.
	 */
	public boolean equals(Object other) {
		if(!AbsProcImage.class.isAssignableFrom(other.getClass()))
			return false;
		AbsProcImage oApi = (AbsProcImage) other;
		return this.type == oApi.type && this.origin.equals(oApi.origin);
	}
}

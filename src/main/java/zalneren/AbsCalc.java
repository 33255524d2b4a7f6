/*
 * Describes one calculation as a type code applied to an ordered array of processed images, with
 * static tables that map each type code to a display name, to the file type names its inputs come
 * from, and to the processed image types it needs. An instance can be marked invalid with a
 * report, compared with another by type and ordered inputs, and expanded into every ordering of
 * its inputs. update() forwards a refresh to each input so that their indices follow their
 * origins.
 */
package zalneren;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbsCalc implements Serializable {

	public static final int TYPE_UNKNOWN = -1;
	
	public static final int TYPE_PHI2 = 0;
	public static final int TYPE_QE = 1;
	public static final int TYPE_QI = 2;
	public static final int TYPE_FVFM = 3;
	public static final int TYPE_NPQ = 4;
	public static final int TYPE_QESV = 5; //requires 3 inputs--Fm, Fmp, and Fmpp
	@SuppressWarnings("serial")
	private static final Map<Integer,String> typeNameMap = Collections.unmodifiableMap(new HashMap<Integer,String>() {{
		put(TYPE_PHI2, "Phi2");
		put(TYPE_QE, "qE");
		put(TYPE_QI, "qI");
		put(TYPE_FVFM, "fvfm");
		put(TYPE_NPQ, "NPQ");
		put(TYPE_QESV, "qESV");
	}});
	
	private AbsProcImage[] inputs;
	private int type;
	private boolean isValid = true;
	private String invalidityReport = "";
	
	//score used when sorting the queue of remaining calculations
	public long tempSortScore = 0L;
	
	public AbsCalc(int type, AbsProcImage... inputs) {
		// This is a shallow copy, so reassigning slots in the caller's array later does not affect
		// this calculation. The AbsProcImage objects themselves are still shared.
		this.inputs = Arrays.copyOf(inputs, inputs.length);
		this.type = type;
	}
	
	/**
	 * Compares each input origin's filename with an exact string match. If there are no inputs, it
	 * returns false.
	 */
	public boolean requiresFile(String filename) {
		for(AbsProcImage api : inputs) {
			if(api.getOrigin().getFilename().equals(filename))
				return true;
		}
		return false;
	}
	
	public int countInputs() {
		return inputs.length;
	}
	
	public void markInvalid(String invalidityReport) {
		isValid = false;
		this.invalidityReport = invalidityReport;
	}
	
	//refreshes the index of every input from its origin
	public void update() {
		for(AbsProcImage api : inputs) {
			api.update();
		}
	}
	
	public boolean equals(Object other) {
		if(AbsCalc.class.isAssignableFrom(other.getClass()))
			return equals((AbsCalc) other);
		else return false;
	}
	
	private boolean equals(AbsCalc other) {
		if(type != other.getType()) return false;
		// Order matters here, so inputs [A,B] and [B,A] of the same type are not equal.
		if(inputs.length != other.inputs.length) return false;
		for(int i = 0; i < inputs.length; ++i) {
			if(!inputs[i].equals(other.inputs[i]))
				return false;
		}
		return true;
	}
	
	/**
	 * Returns one file type name per input position. Any unrecognised type falls back to the Phi2
	 * pair, so this method never throws.
	 */
	public static String[] getParameterStrings(int type) {
		switch(type) {
			case TYPE_PHI2:
				return "FsFmp:FsFmp".split(":");
			case TYPE_QE:
				return "FsFmp:Fmpp".split(":");
			case TYPE_QI:
				return "Fmpp:F0Fm".split(":");
			case TYPE_QESV: //also requires Fm
				return "F0Fm:FsFmp:Fmpp".split(":");
			case TYPE_FVFM:
				return "F0Fm:F0Fm".split(":");
			case TYPE_NPQ:
				return "FsFmp:F0Fm".split(":");
			default:
				return "FsFmp:FsFmp".split(":");
		}
	}
	
	public void setInput(int n, AbsProcImage newInput) {
		inputs[n] = newInput;
	}
	
	public void setType(int newType) {
		type = newType;
	}
	
	/**
	 * Builds n! new calculations for n inputs, keeping duplicates; inputs A,B give [A,B] and
	 * [B,A]. The new instances start valid with a tempSortScore of 0.
	 */
	public List<AbsCalc> getAllPermutations() {
		List<AbsCalc> result = new ArrayList<AbsCalc>();
		AbsProcImage[] inputsClone = Arrays.copyOf(this.inputs, this.inputs.length);
		for(AbsProcImage[] perm : getArrayPermutations(inputsClone)) {
			result.add(new AbsCalc(type,perm));
		}
		return result;
	}
	
	private List<AbsProcImage[]> getArrayPermutations(AbsProcImage[] arr) {
		List<AbsProcImage[]> result = new ArrayList<AbsProcImage[]>();
		addPermutations(result, new AbsProcImage[0],arr);
		return result;
	}
	
	/**
	 * Each call fixes suffix[i] as the next element and recurses on the rest. Once the suffix is
	 * empty, the finished prefix is recorded; every prefix is a fresh array, so stored results
	 * never share storage.
	 */
	private void addPermutations(List<AbsProcImage[]> rList, AbsProcImage[] prefix, AbsProcImage[] suffix) {
		if(suffix.length == 0)
			rList.add(prefix);
		else {
			for(int i = 0; i < suffix.length; ++i) {
				addPermutations(rList, append(prefix, suffix[i]), popIndex(suffix, i));
			}
		}
	}
	
	private AbsProcImage[] popIndex(AbsProcImage[] original, int index) {
		// The copy keeps the first length-1 slots, then the loop shifts later elements left over
		// the removed one. For [A,B,C] at index 0, the copy is [A,B], which becomes [B,C].
		AbsProcImage[] result = Arrays.copyOf(original, original.length - 1);
		for(int i = index + 1; i < original.length; ++i) 
			result[i - 1] = original[i];
		return result;
	}
	
	private AbsProcImage[] append(AbsProcImage[] original, AbsProcImage toAdd) {
		AbsProcImage[] result = Arrays.copyOf(original, original.length + 1);
		result[original.length] = toAdd;
		return result;
	}
	
	//copies the inputs of another calculation into this one
	public void setInputsToMatch(AbsCalc ac) {
		inputs = Arrays.copyOf(ac.inputs, ac.inputs.length);
	}
	
	public boolean isValid() {
		return isValid;
	}
	
	public String getInvalidityReport() {
		return invalidityReport;
	}
	
	public AbsTif getInputOrigin(int n) {
		return inputs[n].getOrigin();
	}
	
	public AbsProcImage getProcessedInput(int n) {
		return inputs[n];
	}
	
	public String listProcessedInputs() {
		// With no inputs, this reads inputs[0] and throws ArrayIndexOutOfBoundsException.
		String result = inputs[0].toString();
		for(int i = 1; i < inputs.length; ++i) {
			result = result + ", " + inputs[i].toString();
		}
		return result;
	}
	
	//Here we get a number which represents the type
	public int getType() {
		return type;
	}
	
	//this function gets a String name for the type
	
	public String getTypeString() {
		return getTypeString(type);
	}
	
	@Override
	public String toString() {
		return getTypeString() + " " + listProcessedInputs();
	}
	
	//a static function that generates a list of all the strings associated
	//with the type variable
	
	public static List<String> getTypeStringList() {
		List<String> result = new ArrayList<String>();
		for(int type:getAllTypes()) {
			result.add(getTypeString(type));
		}
		return result;
	}
	
	//how many types are there? pull this info. out of the map
	public static int[] getAllTypes() {
		// The types come back in the map's iteration order, not in the order of the constants.
		int[] result = new int[typeNameMap.size()];
		int i = 0;
		for(Map.Entry<Integer,String> e : typeNameMap.entrySet())
			result[i++] = e.getKey();
		return result;
	}
	
	//and then a function that, given a type, generates the related string name
	
	public static String getTypeString(int type) {
		// A code that is missing from the map returns null.
		return typeNameMap.get(type);
	}
	
	//we have a map to help parse too
	
	public static int parseType(String typeText) throws Exception {
		// The match is exact and case-sensitive, so "qe" does not parse but "qE" does.
		for(Map.Entry<Integer,String> e : typeNameMap.entrySet()) {
			if(e.getValue().equals(typeText)) return e.getKey();
		}
		throw new Exception("could not parse a valid calculation type from text \"" + typeText + "\"");
	}
	
	//the processed image types each calculation type takes as inputs
	public static int[] getProcessedInputImageTypes(int type) throws Exception {
		switch(type) {
			case TYPE_PHI2:
				return new int[] {AbsProcImage.TYPE_FS,AbsProcImage.TYPE_FMP};
			case TYPE_QESV:
				return new int[] {AbsProcImage.TYPE_FM,AbsProcImage.TYPE_FMP,AbsProcImage.TYPE_FMPP};
			case TYPE_QE:
				return new int[] {AbsProcImage.TYPE_FMP,AbsProcImage.TYPE_FMPP};
			case TYPE_QI:
				return new int[] {AbsProcImage.TYPE_FMPP,AbsProcImage.TYPE_FM};
			case TYPE_NPQ:
				return new int[] {AbsProcImage.TYPE_FMP,AbsProcImage.TYPE_FM};
			case TYPE_FVFM:
				return new int[] {AbsProcImage.TYPE_F0,AbsProcImage.TYPE_FM};
			default: throw new Exception("invalid type parameter");
		}
	}
}

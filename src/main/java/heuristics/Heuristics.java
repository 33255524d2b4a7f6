package heuristics;

import support.Support;

/**
 * Base interface for any heuristics
 */
public interface Heuristics {
	/**
	 * Attempt to guess which calculations should be performed in the given support
	 * @param sup : Support to perform calculations on
	 * @throws Exception : if the heuristics cannot be run properly
	 */
	public void guessCalculations(Support sup) throws Exception;

}

/*
 * Gives a numeric sort key from an AbsTif for a table column: columns 1 to 7 pick a field, any
 * other column the index, and any exception yields 0.
 */
package ui.ext;

import zalneren.AbsTif;

public class ATRowScorer {
	public static double getSortScore(AbsTif at, int column) {
		try {
			switch (column) {
			case 1: return at.getStartTime();
			case 2: return at.getType();
			case 3: return at.getLight();
			case 4: return at.getTemperature();
			case 5: return at.getHumidity();
			case 6: return at.getSubtypes()[0];
			case 7: return at.getSubtypes()[1];
			default: return at.getIndex();
			}
		} catch (Exception e) {
		}
		return 0;
	}
}

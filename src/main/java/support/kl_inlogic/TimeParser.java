/*
 * Converts a time node's text and its "signifier" unit attribute into milliseconds.
 * parseTime(Node) reads both values and passes them to parseTime(String, String), which scales the
 * integer by the unit whose alias list contains the signifier. parseAbsoluteTime trims both
 * values, accepts only millisecond units and wraps the result in a Date.
 */
package support.kl_inlogic;

import excepts.BadTimeFormatException;

import java.util.Date;

import support.Node;

public class TimeParser {
	private static final String[] millisecond = { "ms", "millisec", "millisecs", "millisecond", "milliseconds" };
	private static final String[] second = { "s", "sec", "secs", "second", "seconds" };
	private static final String[] minute = { "m", "min", "mins", "minute", "minutes" };
	private static final String[] hour = { "h", "hr", "hs", "hrs", "hour", "hours" };

	/**
	 * @param timeNode
	 * @return Date
	 * @throws BadTimeFormatException
	 */
	public static Date parseAbsoluteTime(Node timeNode) throws Exception {
		String sig = timeNode.getAttributeValue("signifier").trim();
		String cont = timeNode.getTextContent().trim();

		if (contained(millisecond, sig)) {
			return new Date(parseTime(cont, sig));
		}

		throw new BadTimeFormatException();
	}

	/**
	 * Get the total time in milliseconds corresponding to the text that is passed in.
	 * 
	 * @param timeNode
	 * @return long time in milliseconds
	 * @throws Exception
	 */
	public static long parseTime(Node timeNode) throws Exception {
		String sig = timeNode.getAttributeValue("signifier");
		String cont = timeNode.getTextContent();

		return parseTime(cont, sig);
	}

	public static long parseTime(String timeText, String sigText) throws Exception {
		// The text must be a bare integer, and parseTime(Node) does not trim it, so padded text
		// makes Long.parseLong throw.
		long val = Long.parseLong(timeText);

		if (contained(millisecond, sigText)) {
			return val;
		} else if (contained(second, sigText)) {
			return val * 1000;
		} else if (contained(minute, sigText)) {
			// For example, text 3 with signifier "mins" gives 3 * 1000 * 60 = 180000.
			return val * 1000 * 60;
		} else if (contained(hour, sigText)) {
			return val * 1000 * 60 * 60;
		} else {
			throw new Exception("unrecognizeable signifier");
		}
	}

	private static boolean contained(String[] arr, String s) {
		for (String sa : arr) {
			// Only the signifier is lowercased, and the alias arrays hold lowercase entries, so
			// "SEC" matches "sec".
			if (s.toLowerCase().equals(sa)) {
				return true;
			}
		}

		return false;
	}
}

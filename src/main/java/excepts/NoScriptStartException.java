package excepts;

/**
 * empty exception indicating that no start to a script is found
 */
@SuppressWarnings("WeakerAccess")
public class NoScriptStartException extends Exception{
	/**
	 * Calls Exception's constructor
	 */
	public NoScriptStartException() {
		// No message or cause is set. The type alone signals the failure.
		super();
	}

}

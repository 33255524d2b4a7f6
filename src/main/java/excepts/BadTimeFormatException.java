package excepts;

/**
 * Exception thrown when the source file has badly formatted time strings
 */
@SuppressWarnings("WeakerAccess")
public class BadTimeFormatException extends Exception{
    /**
     * Calls Exception's constructor
     */
    public BadTimeFormatException() {
    // No message or cause is set. The type alone signals the failure.
    super();
}
}

package excepts;

/**
 * Thrown when an action history node has nothing in it at all
 */
@SuppressWarnings("WeakerAccess")
public class EmptyActionNodeException extends Exception{
    /**
     * Calls Exception's constructor
     */
    public EmptyActionNodeException() {
    // No message or cause is set. The type alone signals the failure.
    super();
}}

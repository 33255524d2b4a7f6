package excepts;

/**
 * Thrown when the user cancels a necessary step
 */
@SuppressWarnings("WeakerAccess")
public class UserCanceledException extends Exception{
    /**
     * Calls Exception's constructor
     */
    public UserCanceledException() {
    // No message or cause is set. The type alone signals the failure.
    super();
}}

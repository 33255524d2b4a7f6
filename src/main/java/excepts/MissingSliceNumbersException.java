package excepts;

/**
 * Thrown if an action history node is missing a slice number
 */
@SuppressWarnings("WeakerAccess")
public class MissingSliceNumbersException extends Exception{
    //fields
    private String aiName; //name of the processed image which tried to be added into a calculation

    /**
     * creates a new MissingSliceNumbersException for the given image name
     *
     * @param aiName: name of an image which could not be re-added to a calculation
     */
    public MissingSliceNumbersException(String aiName) {
        // No message is set. Callers get the failing image name through getAIName instead.
        super();
        this.aiName = aiName;
    }
    //getters

    /**
     * getter for the aiName field
     *
     * @return : the filename of the processed image which could not be re-added
     */
    public String getAIName() {
        return aiName;
    }
}

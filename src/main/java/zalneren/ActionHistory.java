package zalneren;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import support.Support;

/**
 * Objects containing a string describing an action that occurred in the support
 */
@Deprecated
public class ActionHistory implements Serializable {
    /**
     * These constants are both the keys of typeNameMap and the cases that undo switches on. A new
     * type needs an entry in both places, or getTypeString returns null and undo does nothing for
     * it.
     */
    public final static int TYPE_CALC_ADD = 0;
    public final static int TYPE_CALC_REMOVE = 1;

    //names
    //this map connects ints to strings to describe the type of an action
    //this is actually immutable so we use Collections.unmodifiableMap()
    private static Map<Integer, String> typeNameMap = Collections.unmodifiableMap(new HashMap<Integer, String>() {
        {
            // parseTypeText matches these exact strings, so renaming one stops text produced by
            // getTypeString from parsing back.
            put(TYPE_CALC_ADD, "Calculation-Addition");
            put(TYPE_CALC_REMOVE, "Calculation-Removal");
        }
    });

    //fields
    private int type;  //type of action undertaken
    /**
     * Arguments are kept as strings, so undo has to look the live images and calculations up again
     * by name instead of holding references to them.
     */
    private String[] args;  //args to the action
    private Date date; //time at which action occurred

    /**
     * Creates a new instance of action
     *
     * @param type   : integer representing the action type. 0 for addition, 1 for removal
     * @param date   : Date denoting the time that this action occurred
     * @param argObjs : rest of the arguments needed to describe the action
     */
    public ActionHistory(int type, Date date, Object... argObjs) {
        //set type to given value
        this.type = type;
        //convert all arguments to Strings
        args = new String[argObjs.length];
        int i = 0;
        // Every argument must be non-null because toString is called on each one. With no
        // arguments, args is an empty array.
        for (Object obj : argObjs) {
            args[i++] = obj.toString();
        }

        this.date = date;
    }

    //public methods

    /**
     * Undoes the action by using the type and arguments associated with this instance of ActionHistory
     */
    public void undo(Support sup) throws Exception {
        try {
            // A type value with no case here falls through, and undo returns without changing the
            // support.
            switch (type) {
                //cases dealing with actions performed on calculations
                case TYPE_CALC_ADD: {
                    //get the calculation that best matches our given parameters
                    AbsCalc target = getCalculationByParameters(sup, args);
                    //and remove it from the support
                    sup.removeCalculation(target);
                    break;
                }
                // This case expects args as first input filename, second input filename and
                // calculation type text. Extra entries are ignored. Fewer than three throws an
                // index exception, which is wrapped below.
                case TYPE_CALC_REMOVE: {
                    //get the inputs to the old calculation

                    String firstInputName = args[0];
                    String secondInputName = args[1];
                    String typeText = args[2];

                    //try and find instances of those images in the support
                    AbsProcImage firstInput = getProcessedImageByFilename(sup, firstInputName);
                    // Both inputs are searched among all possible calculation inputs, and each
                    // lookup throws if its name is absent.
                    AbsProcImage secondInput = getProcessedImageByFilename(sup, secondInputName);
                    //convert the calculation type to an int
                    int calcType = AbsCalc.parseType(typeText);

                    //add whatever calculation may be associated with those inputs
                    sup.addCalculation(calcType, firstInput, secondInput);

                    break;
                }
            }
        } catch (Exception e) {
            // The original message is appended, and the original exception is kept as the cause.
            throw new Exception("Could not redo this action...\n" + e.getMessage(), e);
        }
    }

    //getters
    public int getType() {
        return type;
    }  //all getters just return a certain field value

    /**
     * The internal array itself is returned, so a caller that changes it changes this record.
     */
    public String[] getArgs() {
        return args;
    }

    public Date getDate() {
        return date;
    }

    //Methods relating to the action type

    //getters for the actiontype

    /**
     * Simple getter for the type name associated with this Object
     */
    public String getTypeString() {
        return getTypeString(type);
    }

    /**
     * Simple static getter for associating a human readable string with a given int
     * The name is returned simply from the static map initiated in the declaration of static fields
     *
     * @param type : int to associate with a string
     * @return : a string name associated with the given type
     */
    public static String getTypeString(int type) {
        // A type that has no map entry gives null.
        return typeNameMap.get(type);
    };

    /**
     * Static parser for getting an Action History from a string
     *
     * @param typeText : String associated with an ActionHistory instance
     * @return an integer that best matches that string
     * @throws Exception : if we can not parse a valid value from the input
     */
    public static int parseTypeText(String typeText) throws Exception {
        // The match is exact and case-sensitive. If typeText is null, nothing matches and the
        // exception is thrown.
        for (Map.Entry<Integer, String> e : typeNameMap.entrySet()) {
            if (e.getValue().equals(typeText)) {
                return e.getKey();
            }
        }
        throw new Exception("could not parse a valid ActionHistory type from string \"" + typeText + "\" ");
    }

    //Useful methods

    /**
     * Gets an image from a support by it's filename
     * @param sup: Support that we want to check
     * @param filename : filename we want to find
     * @return : an image with that filename
     * @throws Exception : if no image with that filename could be found
     */
    private AbsTif getImageByFilename(Support sup, String filename) throws Exception {
        for (AbsTif at : sup.getImages()) {
            if (at.getFilename().equals(filename)) {
                return at;
            }
        }
        throw new Exception("Could not find image with the filename \"" + filename + "\"");
    }

    /**
     * Does the same thing as getImageByFilename, but for a processed image rather than for a whole image
     *
     * @param sup : Support that we want to check
     * @param filename : filename we want to find
     * @return : a processed image with that filename
     * @throws Exception : if no processed image with that filename could be found
     */
    private AbsProcImage getProcessedImageByFilename(Support sup, String filename) throws Exception {
        // The first input whose filename matches is returned, so later inputs with the same name
        // are never reached.
        for (AbsProcImage api : sup.getAllPossibleCalculationInputs()) {
            if (api.getFilename().equals(filename)) {
                return api;
            }
        }
        throw new Exception("Could not find a processed image with the filename \"" + filename + "\"");
    }

    /**
     * Gets the calculation from the support with the given parameters
     * Will throw exceptions if it cannot find a calculation matching the ones you give
     *
     * @param sup  : support to search
     * @param args : parameters of the calculation.
     *             This method determines which version of getCalculationsByParameters to call based off of the length of the parameters given
     * @return : the calculation that best matches your args
     * @throws Exception : if the instance could not be found, or insufficient parameters were given
     */
    private AbsCalc getCalculationByParameters(Support sup, String... args) throws Exception {
        //version of the method that takes in 5 args gets a calculation using the full details
        if (args.length == 5) {
            // The five-argument order is first origin filename, first part index, second origin
            // filename, second part index, then type text, for example ("a.tif", "1", "b.tif",
            // "0", typeText). A part index that is not an integer throws NumberFormatException.
            String firstOriginName = args[0];
            String secondOriginName = args[2];
            int firstInputPart = Integer.parseInt(args[1]);
            int secondInputPart = Integer.parseInt(args[3]);
            int calcType = AbsCalc.parseType(args[4]);

            //check the whole calculation against the parameters given
            for (AbsCalc ac : sup.getCalculations()) {
                // A calculation matches only if both origin filenames match, each processed input
                // equals the slice at the given index of its origin, and the parsed type is equal.
                if (ac.getInputOrigin(0).getFilename().equals(firstOriginName)
                        && ac.getInputOrigin(1).getFilename().equals(secondOriginName)
                        && ac.getInputOrigin(0).getProcessedImage(firstInputPart).equals(ac.getProcessedInput(0))
                        && ac.getInputOrigin(1).getProcessedImage(secondInputPart).equals(ac.getProcessedInput(1))
                        && ac.getType() == calcType
                ) {
                    return ac;
                }
            }

            throw new Exception("Could not find a calculation matching the following parameters:\n" +
                    "firstOriginName : \"" + firstOriginName + "\"\n" +
                    "secondOriginName: \"" + secondOriginName + "\"\n" +
                    "firstInputPart  : \"" + firstInputPart + "\"\n" +
                    "secondInputPart L \"" + secondInputPart + "\"\n" +
                    "calculationType    : \"" + AbsCalc.getTypeString(calcType) + "\""
            );

    /**
     * Does the same thing as the previous version of the method, but does not include image parts
     */
    } else if (
        args.length == 3 //first input filename, second input filename, calcType
    ) {
        // With three arguments, the processed input filenames are compared instead of the origins.
        // The type is compared as text, not parsed.
        String firstInputFilename = args[0];
        String secondInputFilename = args[1];
        String calcTypeText = args[2];

        //check the whole calculation against the parameters given
        for (AbsCalc ac : sup.getCalculations()) {
            // The first match in getCalculations order is returned.
            if (ac.getProcessedInput(0).getFilename().equals(firstInputFilename)
                    && ac.getProcessedInput(1).getFilename().equals(secondInputFilename)
                    && ac.getTypeString().equals(calcTypeText)
                    ) {
                return ac;
            }
        }

        throw new Exception("Could not find a calculation matching the following parameters:\n" +
                "firstInputFilename : \"" + firstInputFilename + "\"\n" +
                "secondInputFilename: \"" + secondInputFilename + "\"\n" +
                "calculationType    : \"" + calcTypeText + "\""
        );
    } else {
        // Every other count throws here, zero included.
        throw new Exception("cannot get a calculation using " + args.length + " arguments. must use either 3 or 5.");
    }
    }

}

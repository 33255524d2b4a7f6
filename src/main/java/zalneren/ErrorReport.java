/*
 * Holds one error record: an origin category given as one of three int codes, a numeric key, a
 * time, fatal and user-caused flags, a message and an optional Node. The constructor sets every
 * field once, and no method changes them. getSummary joins the fields into one tab-separated line,
 * formatting the time through AbsTif.getTimeString and the origin through getOriginTypeString. The
 * two static methods convert between origin codes and names.
 */
package zalneren;

import support.Node;

@SuppressWarnings("WeakerAccess")
public class ErrorReport {

    //static origin type fields
    public static final int Camera_Info = 0;
    public static final int Script = 1;
    public static final int Measurement = 2;

    private int originType;
    private int key;
    private long time;
    private Node origin; //May be null
    private boolean fatal; //True if we are unable to take a certain measurement, such as running out of memory in-camera
    private boolean user;  //True if the fault lies with the user, such as forgetting to change a filename or cancelling a measurement
    private String message; //Text description of the error

    /**
     * Parameters come in a different order from the fields: origin is last, after message.
     */
    public ErrorReport(int originType, int key, long time, boolean fatal, boolean user, String message, Node origin){
        this.originType = originType;
        this.key = key;
        this.time = time;
        this.origin = origin;
        this.fatal = fatal;
        this.user = user;
        this.message = message;
    }

    public String getSummary(){
        // Every part, the message included, ends with a tab, so the summary line ends in a
        // trailing tab.
        return "" +
                getOriginTypeString() + "\t" +
                "ErrorKey: " + key + "\t" +
                "Time: " + AbsTif.getTimeString(time) + "\t" +
                "Fatal: " + fatal + "\t" +
                "User-Caused: " + user + "\t" +
                "Message: " + message + "\t";
    }


    public String getOriginTypeString(){
        return getOriginTypeString(originType);
    }
    public int getOriginType() {
        return originType;
    }
    public int getKey() {
        return key;
    }
    public long getTime() {
        return time;
    }
    public Node getOrigin() {
        return origin;
    }
    public boolean isFatal() {
        return fatal;
    }
    public boolean isUser() {
        return user;
    }
    public String getMessage() {
        return message;
    }

    /**
     * An unknown code returns a placeholder name instead of throwing, so getSummary still works
     * with a bad origin type.
     */
    public static String getOriginTypeString(int type){
        switch (type){
            case Camera_Info:
                return "Camera_Info";
            case Script:
                return "Script";
            case Measurement:
                return "Measurement";
            default:
                return "UNRECOGNIZED_ERROR_TYPE";
        }
    }

    public static int getOriginType(String sType) throws Exception{
        // Lower-casing makes the match ignore case, so "SCRIPT" gives 1 and every name from
        // getOriginTypeString maps back to its code.
        sType = sType.toLowerCase();
        if (sType.equals("camera_info")){
            return Camera_Info;
        }else if (sType.equals("script")){
            return Script;
        }else if (sType.equals("measurement")){
            return Measurement;
        }else{
            throw new Exception("unrecognized type string");
        }
    }

}

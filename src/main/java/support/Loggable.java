package support;

//this class is used to abstract away the context of logging
//from the task itself. 
//simply extend Loggable, then instead of writing to System.out
//you can call the method 'log' or in the case of an exception
//do: 'catch (Exception e) { log("my log message", e); throw e; }
//two more advantages to extending Loggable instead of System.out:
//	1. this class knows the name of your class, so you dont even have to
//	add name tags to the output anymore
//	2. you can see and save the logs via the App GUI
public class Loggable {

	//fields
	private static final int classNameLen = 35; 

	//methods
	public void log (String message) {

		String [] lines = message.split("\n");
		for (int i = 1; i < lines.length; i++)
			lines[i] = "\t" + lines[i];

		String adjustedClassName = getAdjustedClassName();
		for (String s : lines)
			Logger.getInstance().logLine(adjustedClassName + " - " + s);
	}

	public void log (String message, Exception e) {
		log (message + "\n" + e.getMessage());
	}

	private String getAdjustedClassName () {
		String name = getClass().getCanonicalName();
		while (name.length() > classNameLen)
			name = name.substring(0, name.length() - 1);
		while (name.length() < classNameLen)
			name += " ";
		return name;
	}
}

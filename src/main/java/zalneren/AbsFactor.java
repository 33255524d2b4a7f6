package zalneren;

import java.io.Serializable;

//a change in an environmental condition such as light, humidity or
//temperature, interpolated linearly between a start and an end value.
//factors may carry a key and a signifier taken from the environmental data.

public class AbsFactor implements Serializable {
	
	//the type of the factor, one of the TYPE_ constants below
	private int type;
	private double startVal;
	private double endVal;
	private long startTime;
	private long endTime; //factors built with a key and signifier have an
	//implied endTime of startTime + 5
	private int key;
	private String signifier;
	
	/**
	 * The single value is both start and end value, so the slope is 0 over the window [time, time
	 * + 5]. Only this constructor sets key and signifier; the other leaves key -1 and signifier
	 * null.
	 */
	public AbsFactor(int type, int value, long time, int key, String signifier) {
		this(type,value,value,time,time + 5L);
		this.key = key;
		this.signifier = signifier;
	}
	
	public AbsFactor(int type, double startVal, double endVal, long startTime, long endTime) {
		this.type = type;
		this.startVal = startVal;
		this.endVal = endVal;
		this.startTime = startTime;
		this.endTime = endTime;
		this.key = -1;
		this.signifier = null;
	}
	
	public int getKey() {
		return this.key;
	}
	
	/**
	 * Both ends are inclusive.
	 */
	public boolean containsTime(long t) {
		return t >= this.startTime && t <= this.endTime;
	}
	
	public long getStartTime() {
		return this.startTime;
	}
	
	public long getEndTime() {
		return this.endTime;
	}
	
	public double getStartVal() {
		return this.startVal;
	}
	
	public double getEndVal() {
		return this.endVal;
	}
	
	public double getSlope() {
		return (this.endVal - this.startVal)/(this.endTime - this.startTime);
	}
	
	public int getType() {
		return this.type;
	}
	
	/**
	 * Throws outside [startTime, endTime]. Example: 10 to 20 over times 0..100 gives 15 at t = 50.
	 */
	public double getValAtTime(long t) throws Exception {
		if(!this.containsTime(t))
			throw new Exception("time is outside of range");
		// The endpoint checks come before the slope, so a window with startTime equal to endTime
		// returns startVal without dividing by zero.
		if(t == this.startTime)
			return this.startVal;
		if(t == this.endTime)
			return this.endVal;
		return this.startVal + this.getSlope()*(t - this.startTime);
	}
	
	public static final int TYPE_LIGHT = 0;
	public static final int TYPE_HUMIDITY = 1;
	public static final int TYPE_TEMPERATURE = 2;
	
	/**
	 * Names must match exactly, including case.
	 */
	public static int getType(String typeName) throws Exception {
		if(typeName.equals("Light"))
			return TYPE_LIGHT;
		if(typeName.equals("Humidity"))
			return TYPE_HUMIDITY;
		if(typeName.equals("Temperature"))
			return TYPE_TEMPERATURE;
		throw new Exception(typeName + " is not a valid factor type");
	}
	
	//converts a type back to its name
	
	public static String getTypeString(int type) throws Exception {
		switch(type) {
			case TYPE_LIGHT:
				return "Light";
			case TYPE_HUMIDITY:
				return "Humidity";
			case TYPE_TEMPERATURE:
				return "Temperature";
		}
		throw new Exception("unrecognized type");
	}
}

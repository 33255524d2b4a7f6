package support;

import zalneren.AbsCalc;
import zalneren.AbsProcImage;
import zalneren.AbsTif;

public class CalculationRules extends Loggable {

	//fields
	private static final CalculationRules instance = new CalculationRules();

	//private constructor for singleton
	private CalculationRules () {
		//nothing to do here
	}

	//public method to access singleton
	public static CalculationRules getInstance () {
		return instance;
	}

	//public methods
	public void checkValidity (AbsCalc calc) throws Exception {
		try {
			switch (calc.getType()) {
			case AbsCalc.TYPE_PHI2:
				try {
					//two inputs, both from image of type FsFmp. first should be Fs type, second should be Fmp type
					if (calc.countInputs() != 2)
						throw new Exception("should have exactly two inputs");
					if (calc.getInputOrigin(0) != calc.getInputOrigin(1))
						throw new Exception("both inputs should be from the same file");
					if (calc.getInputOrigin(0).getType() != AbsTif.TYPE_FSFMP)
						throw new Exception("input should come from an image of type FsFmp");
					if (calc.getProcessedInput(0).getType() != AbsProcImage.TYPE_FS)
						throw new Exception("first input should be of type Fs");
					if (calc.getProcessedInput(1).getType() != AbsProcImage.TYPE_FMP)
						throw new Exception("second input should be of type Fmp");
				} catch (Exception e) { throw new Exception(e.getMessage() + " for a valid phi2 calculation"); }
				break;
			case AbsCalc.TYPE_QE:
				try {
					//two inputs, first is of type Fmp, second is of type Fmpp
					if (calc.countInputs() != 2)
						throw new Exception("should have exactly two inputs");
					if (calc.getProcessedInput(0).getType() != AbsProcImage.TYPE_FMP)
						throw new Exception("first input should be of type Fmp");
					if (calc.getProcessedInput(1).getType() != AbsProcImage.TYPE_FMPP)
						throw new Exception("second input should be of type Fmpp");
				} catch (Exception e) { throw new Exception(e.getMessage() + " for a valid qE calculation"); }
				break;
			case AbsCalc.TYPE_QI:
				try {
					//two inputs, only the count is checked
					if (calc.countInputs() != 2)
						throw new Exception("should have exactly two inputs");
				} catch (Exception e) { throw new Exception(e.getMessage() + " for a valid qI calculation"); }
				break;
			case AbsCalc.TYPE_FVFM:
				try {
					//two inputs, first is of type Fm, second is of type F0
					if (calc.countInputs() != 2)
						throw new Exception("should have exactly two inputs");
					if (calc.getProcessedInput(0).getType() != AbsProcImage.TYPE_FM)
						throw new Exception("first input should be of type Fm");
					if (calc.getProcessedInput(1).getType() != AbsProcImage.TYPE_F0)
						throw new Exception("second input should be of type F0");
				} catch (Exception e) { throw new Exception(e.getMessage() + " for a valid FvFm calculation"); }
				break;
			case AbsCalc.TYPE_NPQ:
				try {
					//two inputs, the first from an image of type F0Fm. first is Fm type, second is Fmp type
					if (calc.countInputs() != 2)
						throw new Exception("should have exactly two inputs");
					if (calc.getProcessedInput(0).getType() != AbsProcImage.TYPE_FM)
						throw new Exception("first input should be of type Fm");
					if (calc.getProcessedInput(1).getType() != AbsProcImage.TYPE_FMP)
						throw new Exception("second input should be of type Fmp");
					if (calc.getInputOrigin(0).getType() != AbsTif.TYPE_F0FM)
						throw new Exception("first input should come from an image of type F0Fm");
				} catch (Exception e) { throw new Exception(e.getMessage() + " for a valid NPQ calculation"); }
				break;
			case AbsCalc.TYPE_QESV:
				try {
					//three inputs. one is of type Fm, another of type Fmp and the third of type Fmpp
					if (calc.countInputs() != 3)
						throw new Exception("should have exactly three inputs");
					if (calc.getProcessedInput(0).getType() != AbsProcImage.TYPE_FM)
						throw new Exception("first input should be of type Fm");
					if (calc.getProcessedInput(1).getType() != AbsProcImage.TYPE_FMP)
						throw new Exception("second input should be of type Fmp");
					if (calc.getProcessedInput(2).getType() != AbsProcImage.TYPE_FMPP)
						throw new Exception("third input should be of type Fmpp");
				} catch (Exception e) { throw new Exception(e.getMessage() + " for a valid qESV calculation"); }
				break;
			}
		} catch (Exception e) { log("found the following calculation invalid:\n" + calc, e); throw e; }
	}
}

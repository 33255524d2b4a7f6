package heuristics;

import zalneren.AbsCalc;
import zalneren.AbsTif;

import support.Support;

/**
 * Heuristics for guessing Fv/Fm by looking for an image of type F0/Fm. requires a measurement of type F0/Fm
 */
public class FVFMHeuristics implements Heuristics {
    /**
     * Adds one calculation built from the first image of type F0/Fm in the support
     */
    @Override
    public void guessCalculations(Support sup) throws Exception {
        //use the first F0/Fm image, throwing an exception if we cannot find one
        // Only the first F0Fm image is used. Its processed images 1 and 0 go in that order into
        // one FvFm calculation, and the method returns at once.
        for (AbsTif at : sup.getImages()) {
            if (at.getType() == AbsTif.TYPE_F0FM) {
                sup.addCalculation(AbsCalc.TYPE_FVFM, at.getProcessedImage(1), at.getProcessedImage(0));
                return;
            }
        }
        throw new Exception("one image of type F0Fm is required for NPQ calculations");

    }
}

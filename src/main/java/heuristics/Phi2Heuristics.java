package heuristics;

import zalneren.AbsCalc;
import zalneren.AbsProcImage;
import zalneren.AbsTif;

import java.util.List;

import support.Support;

/**
 * Heuristics for guessing phi2 when it is given to us by the slice names
 */
public class Phi2Heuristics implements Heuristics{
    @Override
    public void guessCalculations(Support sup) {
        //iterate through all images, using the processed slices of each Fs/Fm' image
        List<AbsTif> ats = sup.getImages();
        // Each FsFmp image must have at least two processed images, or get(1) throws. One
        // calculation is added per image, using slices 0 and 1.
        for (AbsTif at : ats) {
            if (at.getType() == AbsTif.TYPE_FSFMP) {
                List<AbsProcImage> pis = at.getProcessedImages();
                sup.addCalculation(AbsCalc.TYPE_PHI2, pis.get(0), pis.get(1));
            }
        }


    }
}

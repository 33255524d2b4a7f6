package heuristics;

import zalneren.AbsCalc;
import zalneren.AbsTif;

import support.Support;

/**
 * Heuristics for guessing NPQ by looking for PIs of type F0/Fm, since this is not established by a script. requires
 * both a measurement of type F0/Fm and a measurement of type Fs/Fm'
 */
public class NPQHeuristics implements Heuristics {
    /**
     * NPQ  (Fm-Fm'/Fm')
     * The first F0/Fm image in the support is used as the base
     *
     * @param sup : Support to perform the heuristics on
     * @throws Exception : If an F0/Fm measurement is not present in the support
     */
    @Override
    public void guessCalculations(Support sup) throws Exception {
        //find the first base image, throwing an exception if we cannot
        AbsTif base = null;
        // The first F0Fm image in getImages order becomes the base, and any later F0Fm images
        // are ignored.
        for (AbsTif at : sup.getImages()) {
            if (at.getType() == AbsTif.TYPE_F0FM) {
                base = at;
                break;
            }
        }
        if (base == null) {
            throw new Exception("one image of type F0Fm is required for NPQ calculations");
        }

        long baseTime = base.getStartTime();

        //pair the base with every Fs/Fm' image taken after it
        for (AbsTif at : sup.getImages()) {
            // Only images that start strictly after the base are paired, so an equal start time is
            // excluded. Each match adds its own NPQ calculation using slice 1 of both images.
            if (at.getType() == AbsTif.TYPE_FSFMP
                    && at.getStartTime() > baseTime) {
                sup.addCalculation(AbsCalc.TYPE_NPQ, base.getProcessedImage(1), at.getProcessedImage(1));
            }
        }

    }
}

package heuristics;

import zalneren.AbsCalc;
import zalneren.AbsProcImage;
import zalneren.AbsTif;

import java.util.ArrayList;
import java.util.List;

import support.Support;

/**
 * Heuristic for establishing Heuristics for qE alpha-effectiveness
 */
public class QIHeuristics implements Heuristics {
    @Override
    public void guessCalculations(Support sup) {
        //lists for the F0/Fm measurements and the Fm'' measurements
        List<AbsTif> f0fmList = new ArrayList<>();
        List<AbsTif> fmppList = new ArrayList<>();
        //fill these two lists from the measurements in the support
        for (AbsTif at : sup.getImages()) {
            if (at.getType() == AbsTif.TYPE_F0FM) {
                f0fmList.add(at);
            } else if (at.getType() == AbsTif.TYPE_FMPP) {
                fmppList.add(at);
            }
        }
        // With no F0Fm image, the method returns quietly instead of throwing.
        if (f0fmList.isEmpty()) {
            //found no f0fm in support
            return;
        }

        //pair each Fm'' measurement with the Fm slice of the first F0/Fm measurement
        AbsProcImage fmProcImage = f0fmList.get(0).getProcessedImage(1);

        for (AbsTif fmpp : fmppList) {
            // Start times play no part here. Every Fmpp image is paired with the same shared
            // slice, and the Fmpp slice is passed first.
            sup.addCalculation(AbsCalc.TYPE_QI, fmpp.getProcessedImage(1), fmProcImage);
        }

    }
}

package heuristics;

import zalneren.AbsProcImage;
import zalneren.AbsTif;

import java.util.ArrayList;
import java.util.List;

import support.Support;

/**
 * Heuristic for establishing Heuristics for qE beta-effectiveness
 */
public class QESVHeuristics implements Heuristics {
    @Override
    public void guessCalculations(Support sup) {
        //lists for the F0/Fm, the Fs/Fm' and the Fm'' measurements
        List<AbsTif> f0fmList = new ArrayList<>();
        List<AbsTif> fsfmpList = new ArrayList<>();
        List<AbsTif> fmppList = new ArrayList<>();
        //fill these three lists from the measurements in the support
        for (AbsTif at : sup.getImages()) {
            if (at.getType() == 1) {
                fsfmpList.add(at);
            } else if (at.getType() == 2) {
                fmppList.add(at);
            } else if (at.getType() == 3) {
                f0fmList.add(at);
            }
        }
        // Without a type 3 image, no calculations are added and no exception is thrown.
        if (f0fmList.isEmpty()) {
            return;
        }

        // Slice 1 of the first type 3 image is shared as the first input of every calculation
        // added below.
        AbsProcImage fmProcImg = f0fmList.get(0).getProcessedImage(1);
        //for each given Fm'' measurement, we find the latest Fs/Fm' measurement taken before it,
        // and treat these as partners
        for (AbsTif fmpp : fmppList) {
            //record this fmppTime for reference
            long fmppTime = fmpp.getStartTime();
            long lateTime = Long.MIN_VALUE;
            AbsTif partner = null;
            //then for every fsfmpMeas, we check whether it is before fmpp, and whether it is later than any we've
            //found yet.
            for (AbsTif at : fsfmpList) {
                long t = at.getStartTime();
                // Pairing follows the same rule as QEHeuristics: the latest type 1 image strictly
                // before fmpp.
                if (t < fmppTime && t > lateTime) {
                    lateTime = t;
                    partner = at;
                }
            }
            //make sure we even found one, then make a calculation:

            if (partner == null) {
                // Unpaired type 2 images are skipped silently.
                continue;
            }
            // The three inputs are ordered as the shared type 3 slice, then the partner slice,
            // then the type 2 slice.
            sup.addCalculation(5, fmProcImg,partner.getProcessedImage(1), fmpp.getProcessedImage(1));

        }

    }
}

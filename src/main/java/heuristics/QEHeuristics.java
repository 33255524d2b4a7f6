package heuristics;

import zalneren.AbsTif;

import java.util.ArrayList;
import java.util.List;

import support.Support;

/**
 * Heuristics for guessing PhiPS2's quantum efficiency measurement. This works contrary to other heuristics, as
 * iterating through calculations will produce a totally incorrect pairing
 */
public class QEHeuristics implements Heuristics {
    @Override
    public void guessCalculations(Support sup) {
        //lists for the Fs/Fm' measurements and the Fm'' measurements
        List<AbsTif> fsfmpList = new ArrayList<>();
        List<AbsTif> fmppList = new ArrayList<>();
        //fill these two lists from the measurements in the support
        for (AbsTif at : sup.getImages()) {
            // Images of any other type are ignored.
            if (at.getType() == 1) {
                fsfmpList.add(at);
            } else if (at.getType() == 2) {
                fmppList.add(at);
            }
        }
        //for each given Fm'' measurement, we find the latest Fs/Fm' measurement taken before it,
        // and treat these as partners
        for (AbsTif fmpp : fmppList) {
            //record this fmppTime for reference
            long fmppTime = fmpp.getStartTime();
            // Starting at Long.MIN_VALUE lets any earlier image win the first comparison. For
            // example, with type 2 at 100 and type 1 at 40 and 90, the partner is the one at 90.
            long lateTime = Long.MIN_VALUE;
            AbsTif partner = null;
            //then for every fsfmpMeas, we check whether it is before fmpp, and whether it is later than any we've
            //found yet.
            for (AbsTif at : fsfmpList) {
                long t = at.getStartTime();
                // Both comparisons are strict. An image taken at the same time as fmpp is skipped,
                // and among equal times the first one found is kept.
                if (t < fmppTime && t > lateTime) {
                    lateTime = t;
                    partner = at;
                }
            }
            //make sure we even found one, then make a calculation:

            if (partner == null) {
                // A type 2 image with no earlier type 1 image is skipped silently. One type 1
                // image may partner several type 2 images.
                continue;
            }
            sup.addCalculation(1, partner.getProcessedImage(1), fmpp.getProcessedImage(1));

        }

    }
}

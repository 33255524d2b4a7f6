package heuristics;

import zalneren.AbsCalc;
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
            if (at.getType() == AbsTif.TYPE_FSFMP) {
                fsfmpList.add(at);
            } else if (at.getType() == AbsTif.TYPE_FMPP) {
                fmppList.add(at);
            }
        }
        //for each given Fm'' measurement, we find the latest Fs/Fm' measurement taken before it,
        // and treat these as partners
        for (AbsTif fmpp : fmppList) {
            //record this fmppTime for reference
            long fmppTime = fmpp.getStartTime();
            // Starting at Long.MIN_VALUE lets any earlier image win the first comparison. For
            // example, with an Fmpp image at 100 and FsFmp images at 40 and 90, the partner is the
            // one at 90.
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
                // An Fmpp image with no earlier FsFmp image is skipped silently. One FsFmp
                // image may partner several Fmpp images.
                continue;
            }
            sup.addCalculation(AbsCalc.TYPE_QE, partner.getProcessedImage(1), fmpp.getProcessedImage(1));

        }

    }
}

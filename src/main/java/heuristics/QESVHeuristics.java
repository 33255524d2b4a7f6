package heuristics;

import zalneren.AbsCalc;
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
            if (at.getType() == AbsTif.TYPE_FSFMP) {
                fsfmpList.add(at);
            } else if (at.getType() == AbsTif.TYPE_FMPP) {
                fmppList.add(at);
            } else if (at.getType() == AbsTif.TYPE_F0FM) {
                f0fmList.add(at);
            }
        }
        // Without an F0Fm image, no calculations are added and no exception is thrown.
        if (f0fmList.isEmpty()) {
            return;
        }

        // Slice 1 of the first F0Fm image is shared as the first input of every calculation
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
                // Pairing follows the same rule as QEHeuristics: the latest FsFmp image strictly
                // before fmpp.
                if (t < fmppTime && t > lateTime) {
                    lateTime = t;
                    partner = at;
                }
            }
            //make sure we even found one, then make a calculation:

            if (partner == null) {
                // Unpaired Fmpp images are skipped silently.
                continue;
            }
            // The three inputs are ordered as the shared F0Fm slice, then the partner slice,
            // then the Fmpp slice.
            sup.addCalculation(AbsCalc.TYPE_QESV, fmProcImg,partner.getProcessedImage(1), fmpp.getProcessedImage(1));

        }

    }
}

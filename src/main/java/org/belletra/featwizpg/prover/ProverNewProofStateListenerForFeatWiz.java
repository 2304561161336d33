/*
 * Passes each detected proof state's goals record to every FeatWizMainView that
 * getInstancesIterator yields.
 */
package org.belletra.featwizpg.prover;

import java.util.Iterator;

import org.belletra.featwizpg.FeatWizMainView;

public class ProverNewProofStateListenerForFeatWiz extends ProverNewProofStateListener {
    @Override
    public void onNewState() {
        // Every view gets the same current record.
        for(final Iterator fmvi=FeatWizMainView.getInstancesIterator(); fmvi.hasNext();) {
            ((FeatWizMainView)fmvi.next()).updateState(getGoalsRecord());
        }
    }
    
}

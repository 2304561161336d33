/*
 * Reports an "even-number" feature when the problem state holds a Number whose value is an even
 * whole number.
 */
package org.belletra.tictactoe;

import org.belletra.feasch.basic.BasicSchema;
import org.belletra.feasch.features.SimpleFeature;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IProblemContext;

public class EvenNumberDetector extends BasicSchema implements IFeatureDetector {

    public EvenNumberDetector() {
        super("even-number-detector");
    }

    public void run(IProblemContext c) {
        if (c.getProblemState().get() instanceof Number) {
            double t = ((Number)c.getProblemState().get()).doubleValue();
            // The value is even when t/2 has no fractional part: 4.0 gives 2.0-2.0=0, while 3.0
            // and 2.5 leave a remainder. The feature carries t truncated to int.
            if (t/2.0-Math.floor(t/2.0)==0)
                c.onFeatureFound(this, new SimpleFeature("even-number", (int)t), null);
        }
    }

}

/*
 * Reports randomly weighted cues for the domain's operator schemas: run chooses the operators, and
 * addCue draws a weight between min and max and passes both a feature and a SchemaWithWeight for
 * that operator to the context's onFeatureFound.
 */
package org.belletra.feasch.weightlist;

import java.util.List;

import org.belletra.feasch.basic.BasicSchema;
import org.belletra.feasch.features.SimpleFeature;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.IProblemContext;

/** adds random weights to the schemas mentioned in its domain */
public class CueOpsRandom extends BasicSchema implements IFeatureDetector {

	double min=0, max=0;
	int num;
	
	public CueOpsRandom(int num, double min, double max) {
		super("cue-ops-random-fd");
		this.num = num;
		this.min = min;
		this.max = max;
	}

	public void run(IProblemContext context) {
		List<IOperatorSchema> ops = context.getDomain().getOperators();
		// With ALL, or with fewer operators than num, every operator is cued once; otherwise num
		// random picks are made.
		if (num==ALL || ops.size() < num) {
			for (IOperatorSchema op : ops) {
				if (Thread.currentThread().isInterrupted()) return;
				addCue(context, op);
			}
		} else {
			for (int i=0; i<num; i++) {
				// Picks are made with replacement, so one operator can be cued more than once and
				// another not at all.
				IOperatorSchema op = ops.get((int)(ops.size()*Math.random()));
				if (Thread.currentThread().isInterrupted()) return;
				addCue(context, op);
			}
		}
	}
	
	public void addCue(IProblemContext context, IOperatorSchema op) {
		// Math.random() lies in [0,1), so with min 0.2 and max 0.6 a draw of 0.5 gives 0.4.
		double d = min + Math.random()*(max-min);
		context.onFeatureFound(this, new SimpleFeature("cue-op-random", op, d), new SchemaWithWeight<IOperatorSchema>(op, d));
	}
	
	public static final int ALL = -1;
	
}

/*
 * Runs as a detector that reports operators of the context's domain as found features. Each
 * feature is named cue-op-random, takes the operator as its argument, and comes with a
 * SchemaListMapping that holds only that operator. With ALL, each operator gets a random weight in
 * a SchemaWeightMultiSorter, and the operators are cued in the order the sorter yields them.
 * Otherwise num draws are made with replacement, so an operator can be cued more than once.
 * Interrupting the thread stops the cueing early.
 */
package org.belletra.feasch.list;

import java.util.List;
import java.util.logging.Level;

import org.belletra.feasch.basic.BasicSchema;
import org.belletra.feasch.features.SimpleFeature;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.feasch.weightlist.SchemaWeightMultiSorter;
import org.belletra.java.data.MultiSorter;
import org.belletra.java.logging.FastLogger;

/** trivial feature detector that cues random operators from the domain,
 * or all of them in random order when num is ALL
 */
public class CueOpsRandomList extends BasicSchema implements IFeatureDetector {

	/**
	 * The number of operators to cue per run, or ALL; zero, or a negative value other than ALL,
	 * cues nothing.
	 */
	int num;
	
	public CueOpsRandomList(int num) {
		super("cue-ops-random-list-fd");
		this.num = num;
	}
	
	public void run(IProblemContext context) {
		List<IOperatorSchema> ops = context.getDomain().getOperators();
		// An empty list is logged and nothing is cued.
		if (ops.size()==0) {
			FastLogger.logcat("tic-tac-toe", Level.WARNING, "no operators for domain ", context.getDomain());
			return;
		}
		
		if (num==ALL) {
			SchemaWeightMultiSorter swms = new SchemaWeightMultiSorter();
			for (IOperatorSchema op: ops)
				swms.addWeightToSchema(op, Math.random());
			
			for (MultiSorter<String, ISchema>.IRecord op: swms.getOperators().get()) {
				if (Thread.currentThread().isInterrupted()) return;
				addCue(context, (IOperatorSchema) op.getElement());
			}
			return ;
		} else
			for (int i=0; i<num; i++) {
				// The index is floor(size * random), which lies in [0, size); with 4 operators and
				// a random value of 0.6 it picks index 2.
				IOperatorSchema op = ops.get((int)(ops.size() * Math.random()));
				if (Thread.currentThread().isInterrupted()) return;
				addCue(context, op);
			}
	}
	
	public void addCue(IProblemContext context,IOperatorSchema op) {
		try {
			context.onFeatureFound(this, new SimpleFeature("cue-op-random", op), new SchemaListMapping(op));
		} catch (RuntimeException e) {
			// ignored if the thread was interrupted
			if (Thread.currentThread().isInterrupted()) return;
			throw e;
		}		
	}
	
	public static final int ALL = -1;
}

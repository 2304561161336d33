package org.belletra.tictactoe;

import java.util.ArrayList;
import java.util.List;

import org.belletra.feasch.basic.BasicContext;
import org.belletra.feasch.basic.BasicProblemState;
import org.belletra.feasch.interfaces.IOperatorCuedListener;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.list.CueOpsRandomList;
import org.belletra.feasch.list.ListExecutor;

public class RandomPlayer extends Game.Player {

	public RandomPlayer(Game.Domain d) {
		super(d);
	}

	/**
	 * Cues this player's schemas in random order, then returns the first one whose run succeeds
	 * against the problem state.
	 */
	@Override
	public IOperatorSchema run(T3Board board) {
		BasicContext context = new BasicContext(new BasicProblemState<T3Board>(board), domain);
		
		//listen to see which ops are cued (and in what order)
		final List<IOperatorSchema> ops = new ArrayList<IOperatorSchema>();
		context.addOperatorCuedListener(new IOperatorCuedListener() {
			public void onOperatorSchemaCued(IOperatorSchema op, Object message, Object param) {
				ops.add(op);
			}
		});
		
		// run until there are no cued ops left
		ListExecutor ex = new ListExecutor(context);
		ex.getQueuedDetectors().add(new CueOpsRandomList(CueOpsRandomList.ALL));
		ex.run();		
		
		// Tries candidates in cue order, so the first legal cued move wins.
		for (IOperatorSchema op: ops) {
			try {
				op.run(context.getProblemState());
				return op;
			} catch (Exception e) {
				// op not allowed
			}
		}
		// no ops possible
		return null;
	}
	
	
}

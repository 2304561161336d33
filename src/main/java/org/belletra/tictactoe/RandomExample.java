/*
 * Demonstrates the operator-cueing framework on tic-tac-toe in three stages run by main.
 * applyRandom sets a fixed board position, registers a placement schema for every cell and records
 * which schemas the list executor cues. setupGame builds a game between two random players.
 * doBattery plays many such games and checks the outcome statistics for balance. The random
 * players cue operators the same way applyRandom does, so the first stage shows the kind of
 * candidate list each move is picked from.
 */
package org.belletra.tictactoe;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.belletra.feasch.basic.BasicContext;
import org.belletra.feasch.basic.BasicDomain;
import org.belletra.feasch.basic.BasicProblemState;
import org.belletra.feasch.interfaces.IOperatorCuedListener;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.list.CueOpsRandomList;
import org.belletra.feasch.list.ListExecutor;
import org.belletra.java.logging.FastLogger;

/**
 * controller to run our example of working with the framework
 */
public class RandomExample {

	
	public static void applyRandom() {
		// O is the side to move; the same token is used for the pre-placed O and for every schema,
		// so every cued op is an O move.
		int my_token = T3Board.O;
		T3Board board = new T3Board();
		// use this to create particular scenarios 
		// which have an opportunity which will cue a different operator than normal
		board.put(1, 1, T3Board.X);
		board.put(1, 0, my_token);
		board.put(0, 0, T3Board.X);
		
		System.out.println("BOARD is\n"+board);

		// add all of the operator schemas
		BasicDomain domain = new BasicDomain("noughts-and-crosses");
		// This gives nine PlayAt schemas, one per cell, and occupied cells get a schema too.
		for (int i=0; i<board.getSize(); i++) {
			for (int j=0; j<board.getSize(); j++) {
				domain.addSchema(new PlayAt(i,j,my_token));
			}
		}
		
		BasicContext context = new BasicContext(new BasicProblemState<T3Board>(board), domain);
		
		//listen to see which ops are cued (and in what order)
		final List<IOperatorSchema> ops = new ArrayList<IOperatorSchema>();
		// The listener must be attached before run(), or the cues are missed and ops stays empty.
		context.addOperatorCuedListener(new IOperatorCuedListener() {
			public void onOperatorSchemaCued(IOperatorSchema op, Object message, Object param) {
				ops.add(op);
			}
		});
		
		// run until there are no cued ops left
		ListExecutor ex = new ListExecutor(context);
		// The CueOpsRandomList detector is queued before run(), so it is what cues the schemas
		// recorded above.
		ex.getQueuedDetectors().add(new CueOpsRandomList(CueOpsRandomList.ALL));
		ex.run();		
		
		// print out cued ops
		System.out.println("found "+ops.size()+" candidate operators:");
		for (IOperatorSchema op: ops)
			System.out.println("  "+op);
	}

	public static Game setupGame() {
		return new Game(
				new RandomPlayer(new Game.Domain("noughts-and-crosses-p1", T3Board.X, 3)),
				new RandomPlayer(new Game.Domain("noughts-and-crosses-p1", T3Board.O, 3)));
	}
	
	public static void doBattery(int NUM_RUNS, int UPDATE_FREQUENCY) {
        // Framework logging drops to WARNING for the long battery; main raised these levels
        // earlier, so this call has to come after the demo stages.
        FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.WARNING);
        FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.WARNING);
        FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.WARNING);

        ManyGames.Result bs;

        bs = ManyGames.runMany(ManyGames.setupTwoRandom(), NUM_RUNS);
		bs.print("random v random");
		// This fails when the mean outcome lies further from zero than its margin of error; e.g.
		// mean 0.02 with margin 0.01 throws, while mean -0.005 with margin 0.01 passes.
		if (Math.abs(bs.stats.getAverage())>bs.stats.getMarginOfError())
			throw new RuntimeException("RANDOM v RANDOM is unfair!");
	}

	public static void main(String[] args) {
        // The verbose levels apply only to the first two stages, because doBattery resets them to
        // WARNING.
        FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.FINE);
        FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.INFO);
        FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.INFO);

		System.out.println("FIRST we show how the random operators are cued:");
		applyRandom();
		
		System.out.println("\nNEXT show a few random games:");
		ManyGames.Result bs = null;
		bs = ManyGames.runMany(setupGame(), 10);
		bs.print("random v random");

		System.out.println("\nLASTLY run a whole bunch of games:");
		doBattery(10000, 1000);
		
	}
	
}

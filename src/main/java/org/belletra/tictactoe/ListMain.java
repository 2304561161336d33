/*
 * Plays tic-tac-toe through feature detectors run by a list executor: each detector scans the
 * board and reports features, and each feature's mapping cues a move operator for one cell. The
 * player then tries the cued operators and returns the first one that runs without throwing.
 * Static flags pick which detectors a player gets when it is constructed, and whether the executor
 * runs to completion or is suspended on every cue. doBattery flips these flags between batches of
 * games, rebuilds the games, and throws if a symmetric match-up averages outside its margin of
 * error. All players' executors share one thread pool.
 */
package org.belletra.tictactoe;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import org.belletra.feasch.basic.BasicContext;
import org.belletra.feasch.basic.BasicProblemState;
import org.belletra.feasch.basic.BasicSchema;
import org.belletra.feasch.features.SimpleFeature;
import org.belletra.feasch.interfaces.IExecutor;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.IOperatorCuedListener;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.list.CueOpsRandomList;
import org.belletra.feasch.list.ListExecutor;
import org.belletra.feasch.list.SchemaListMapping;
import org.belletra.java.logging.FastLogger;
import org.belletra.java.process.ThreadPool;
import org.belletra.java.util.General;

public class ListMain {

	/**
	 * Reads the argument at index arg of a SimpleFeature as "x, y" text and cues the domain's
	 * operator schema for that cell. Any failure, such as another message class, no comma or a
	 * non-number, is logged as a warning and nothing is cued.
	 */
	public static class FeatureToMoveMapping implements IMapping {
		int arg;
		Game.Domain d;
		public FeatureToMoveMapping(Game.Domain d, int arg) {
			super();
			this.arg = arg;
			this.d = d;
		}
		public void cue(IExecutor executor, Object message) {
			try {
				String s = (String)((SimpleFeature)message).getArgs()[arg];
				// "x, y" format
				int x = Integer.parseInt(s.substring(0, s.indexOf(',')).trim());
				// Parsing starts one past the comma, so "2, 0" gives x=2 and, after trim, y=0.
				int y = Integer.parseInt(s.substring(1 + s.indexOf(',')).trim());
				
				executor.onNodeCued(d.getOperatorSchema(x, y), message, null);
			} catch (Exception e) {
				FastLogger.logcat("tictactoe", Level.WARNING, "unexpected class in ListMain.FeatureToMoveMapping--", message);
			}
		}		
	}
	
	/**
	 * Reports each line where every cell but one holds my_token and the remaining cell is blank.
	 * The feature carries the line name and the blank's "x,y", and its mapping goes straight to
	 * that cell's operator.
	 */
	public static class ICanWin extends BasicSchema implements IFeatureDetector {
		int my_token;
		public ICanWin(int my_token) {
			super("i-can-win-detector");
			this.my_token = my_token;
		}
		
		public void run(IProblemContext context) {
			T3Board b = (T3Board)context.getProblemState().get();

			// don't bother unless there are 3 progs on the board
			if (b.count<3) return;

			// For each line, the scan stops at a second blank or at any other piece. Example with
			// size 3 and line [mine, blank, mine]: numMine=1, then blank=1, then numMine=2, so the
			// blank cell is reported.
			for (T3Board.ILine l: b.getLineIterable()) {
				int blank = -1;
				int numMine = 0;
				boolean quit = false;
				for (int i=0; i<b.getSize() && !quit; i++)
					if (l.get(i) == 0) {
						if (blank>=0) quit = true;
						else blank = i;
					} else if (l.get(i) == my_token) numMine++;
					else quit = true;
				if (!quit && blank >= 0) {
					// With no quit and exactly one blank, every other cell scanned held my_token.
					// A count other than size-1 is only logged, and no feature is reported.
					if (numMine != b.getSize()-1) {
						FastLogger.logcat("tic-tac-toe", Level.WARNING, "got ", numMine, " pieces in ", this, " but board size is ", b.getSize());
					} else {
						// If the thread is interrupted, the method returns before reporting,
						// dropping any remaining lines.
						if (Thread.currentThread().isInterrupted()) return;
						context.onFeatureFound(this, new SimpleFeature("i-can-win", l.getName(), l.getPosX(blank) + "," + l.getPosY(blank)), getMapping(context, l, blank));
					}
				}
					
			}
		}

		/**
		 * Wraps the blank cell's operator schema so that the feature cues that move directly.
		 */
		IMapping getMapping(IProblemContext context, T3Board.ILine l, int blank) {
			return new SchemaListMapping( ((Game.Domain)context.getDomain()).getOperatorSchema(l.getPosX(blank), l.getPosY(blank)) );
		}
	}
	/**
	 * Runs the same one-blank line scan as ICanWin, but counts opponent pieces, so the reported
	 * blank is the cell that blocks the opponent's win.
	 */
	public static class OpponentCanWin extends BasicSchema implements IFeatureDetector {
		int my_token, opp_token;
		public OpponentCanWin(int my_token) {
			super("opponent-can-win-detector");
			this.my_token = my_token;
			// Maps token 1 to 2 and token 2 to 1.
			this.opp_token = 3 - my_token;
		}
		
		public void run(IProblemContext context) {
			T3Board b = (T3Board)context.getProblemState().get();

			// don't bother unless there are 3 progs on the board
			if (b.count<3) return;

			for (T3Board.ILine l: b.getLineIterable()) {
				int blank = -1;
				int numOpp = 0;
				boolean quit = false;
				for (int i=0; i<b.getSize() && !quit; i++)
					if (l.get(i) == 0) {
						if (blank>=0) quit = true;
						else blank = i;
					} else if (l.get(i) == opp_token) numOpp++;
					else quit = true;
				if (!quit && blank >= 0) {
					if (numOpp != b.getSize()-1) {
						FastLogger.logcat("tic-tac-toe", Level.WARNING, "got ", numOpp, " pieces in ", this, " but board size is ", b.getSize());
					} else {
						if (Thread.currentThread().isInterrupted()) return;
						context.onFeatureFound(this, new SimpleFeature("opponent-can-win", l.getName(), l.getPosX(blank) + "," + l.getPosY(blank)), getMapping(context, l, blank));
					}
				}
			}
		}

		IMapping getMapping(IProblemContext context, T3Board.ILine l, int blank) {
			return new SchemaListMapping( ((Game.Domain)context.getDomain()).getOperatorSchema(l.getPosX(blank), l.getPosY(blank)) );
		}
	}

	/**
	 * Checks a fixed list of cells and reports each empty one as featureName with an "x,y"
	 * argument. The mapping is null, so moves come from the mappings ListPlayer registers on the
	 * domain for these feature names.
	 */
	public static abstract class CheckPositions extends BasicSchema implements IFeatureDetector {
		int my_token, opp_token;
		String featureName;
		int[][] posns;
		public CheckPositions(String name, int my_token, String featureName, int[][] posns) {
			super(name);
			this.my_token = my_token;
			this.opp_token = 3 - my_token;
			this.featureName = featureName;
			this.posns = posns;
		}
		
		@Override
		public void run(IProblemContext context) {
			T3Board b = (T3Board)context.getProblemState().get();
			// Cells are visited in the index order held in perm rather than the order of posns.
			int[] perm = General.makePermutation(posns.length);
			for (int i=0; i<posns.length; i++) {
				if (Thread.currentThread().isInterrupted()) return;
				// A value of 0 marks an empty cell.
				if (b.get(posns[perm[i]][0], posns[perm[i]][1])==0) {
					context.onFeatureFound(this, new SimpleFeature(featureName, posns[perm[i]][0] + "," + posns[perm[i]][1]), null);
				}
			}
		}

	}
	public static class CentreFree extends CheckPositions {
		public CentreFree(int my_token) {
			// Checks only the centre cell, (1,1).
			super("centre-free-detector", my_token, "centre-free", new int[][] { {1, 1} });
		}
	}
	public static class CornerFree extends CheckPositions {
		public CornerFree(int my_token) {
			super("corner-free-detector", my_token, "corner-free", cornerPositions());
		}
		/**
		 * posns[0] is a fresh zero-filled int[2], which is the corner (0,0).
		 */
		private static int[][] cornerPositions() {
			int[][] posns = new int[4][];
			posns[0] = new int[2];
			posns[1] = new int[] {2, 0};
			posns[2] = new int[] {0, 2};
			posns[3] = new int[] {2, 2};
			return posns;
		}
	}
	public static class EdgeFree extends CheckPositions {
		public EdgeFree(int my_token) {
			// Checks the four edge midpoints.
			super("edge-free-detector", my_token, "edge-free", new int[][] {
					{0, 1}, {2, 1}, {1, 2}, {1, 0}
			});
		}
	}

	
	/**
	 * Reuses the edge-midpoint list, but scans it only when the opponent holds at least one of the
	 * four corners.
	 */
	public static class OpponentHasCorner extends CheckPositions {
		public OpponentHasCorner(int my_token) {
			super("opponent-has-corner-detector", my_token, "opponent-corner-suggests-edge", new int[][] {
					{0, 1}, {2, 1}, {1, 2}, {1, 0}
			});
		}

		@Override
		public void run(IProblemContext context) {
			T3Board b = (T3Board)context.getProblemState().get();
			if (b.get(0,0) == opp_token ||
					b.get(2,0) == opp_token ||
					b.get(2,2) == opp_token ||
					b.get(0,2) == opp_token)
				super.run(context);
		}		
	}
	
	/**
	 * Read on every move by ListPlayer.run. When true, the executor is suspended on each cue so
	 * the operator is tried at once; when false, detection runs to completion first.
	 */
	public static boolean incrementalRun = true;
	
	/**
	 * These flags are read only in the ListPlayer constructor, so a change affects only players
	 * created afterwards; doBattery rebuilds its games after each change for this reason.
	 */
	public static boolean checkICanWin = true;
	public static boolean checkOpponentCanWin = true;
	public static boolean checkCentreFree = true;
	public static boolean checkCornerFree = true;
	public static boolean checkEdgeFree = false;
	public static boolean preferEdgeIfOpponentCorner = false;

	static ThreadPool threadPool = new ThreadPool("tic-tac-toe-thread-pool");

	/**
	 * Each player keeps one executor that is reused across moves, and builds its detector list
	 * once. Each move queues that whole list on the executor again.
	 */
	public static class ListPlayer extends Game.Player {
		final ListExecutor executor = new ListExecutor(null);
		List<IFeatureDetector> detectors = new ArrayList<IFeatureDetector>();
		
		public ListPlayer(Game.Domain d) {
			super(d);
			// create the executor & its context
			executor.useSharedThreadPool(threadPool);
			
			if (checkICanWin) detectors.add(new ICanWin(my_token));
			
			if (checkOpponentCanWin) detectors.add(new OpponentCanWin(my_token));
			
			if (checkCentreFree) {
				detectors.add(new CentreFree(my_token));
				// Registers a mapping on the domain for a feature that its detector reports with a
				// null mapping. Index 0 is used because those features carry only the "x,y"
				// argument.
				domain.addMapping(new SimpleFeature("centre-free"), new FeatureToMoveMapping(domain, 0));
			}
			
			if (preferEdgeIfOpponentCorner) {
				detectors.add(new OpponentHasCorner(my_token));
				domain.addMapping(new SimpleFeature("opponent-corner-suggests-edge"), new FeatureToMoveMapping(domain, 0));
			}
			
			if (checkCornerFree) {
				detectors.add(new CornerFree(my_token));
				domain.addMapping(new SimpleFeature("corner-free"), new FeatureToMoveMapping(domain, 0));
			}
			
			if (checkEdgeFree) {
				detectors.add(new EdgeFree(my_token));
				domain.addMapping(new SimpleFeature("edge-free"), new FeatureToMoveMapping(domain, 0));
			}
			
			// Added unconditionally and last, so a player has at least one detector even when
			// every flag is false.
			detectors.add(new CueOpsRandomList(CueOpsRandomList.ALL));
		}

		@Override
		public IOperatorSchema run(T3Board board) {
			BasicContext context = new BasicContext(new BasicProblemState<T3Board>(board), domain);
			
			executor.errorOnExtraRelease = false;  // when incremental we call release once per selected op; won't always bind
			// A concurrent queue lets the listener add operators while this method polls them.
			Queue<IOperatorSchema> ops = new ConcurrentLinkedQueue<IOperatorSchema>();
			context.addOperatorCuedListener(new IOperatorCuedListener() {
				public void onOperatorSchemaCued(IOperatorSchema op, Object message, Object param) {
					ops.add(op);
					// Suspending stops detection so the loop below can try this operator before
					// more are found.
					if (incrementalRun) executor.suspend();
				}
			});
			
			ops.clear();
			try {
				// The previous move's run must finish before the context is switched. On the first
				// move the status is NOT_STARTED and the wait is skipped.
				if (!executor.getStatus().equals(IExecutor.Status.NOT_STARTED))
					executor.waitForFinish();
			} catch (InterruptedException e1) {
				throw new RuntimeException(e1);
			}
						
			// The context is switched before the detectors are queued, so they read the current
			// board.
			executor.switchContext(context);
			
			executor.getQueuedDetectors().addAll(detectors);
			
			// Non-incremental mode: the executor runs first, then cued operators are tried in
			// queue order. One that throws is skipped, and the first that runs is returned after a
			// single release. If none runs, the method releases and returns null.
			if (!incrementalRun) {
				executor.run();
				for (IOperatorSchema op : ops) {
					try {
						op.run(context.getProblemState());
						executor.release();
						return op;
					} catch (Exception e) {
						// continue
					}
				}
				executor.release();
				return null;
			}

			// incremental operations; suspend whenever something is found, and look at operators
			executor.start();
			IOperatorSchema nextOp;
			try {
				// Operators cued just before the executor finished are still tried.
				while (executor.getStatus().isActive() || ops.size() > 0) {
					// While holding the status lock, and only if nothing is queued, the executor
					// is resumed and this thread waits for a notify. The one-second bound means
					// the loop rechecks the status at least that often.
					synchronized (executor.getStatusLockObject()) {
						if (ops.size()==0) {
							executor.resume();
							executor.getStatusLockObject().wait(1000);  // wait one second							
						}
					}
					
					while (ops.size() > 0) {
						nextOp = ops.poll();
						try {
							// Applies the move to the problem state. An exception drops this
							// operator and tries the next one queued.
							nextOp.run(context.getProblemState());
							executor.release();
							return nextOp;
						} catch (Exception e) {
							// continue
						}
					}
				}
				// Reached when the executor is no longer active and no cued operator remains.
				FastLogger.logcat("tictactoe", Level.WARNING, "nothing found for "+this);
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * X is always a ListPlayer; each player builds its own 3-size domain, so mappings added by one
	 * player do not reach the other.
	 */
	public static Game setupGameVersusRandom() {
		return new Game(
				new ListPlayer(new Game.Domain("noughts-and-crosses-p1-list", T3Board.X, 3)), 
				new RandomPlayer(new Game.Domain("noughts-and-crosses-p1", T3Board.O, 3)));
	}

	public static Game setupGameVersusMyself() {
		return new Game(
				new ListPlayer(new Game.Domain("noughts-and-crosses-p1-list", T3Board.X, 3)), 
				new ListPlayer(new Game.Domain("noughts-and-crosses-p1-list", T3Board.O, 3)));
	}

	public static Game setupGameVersusWeightList() {
		return new Game(
				new ListPlayer(new Game.Domain("noughts-and-crosses-p1-list", T3Board.X, 3)), 
				new WeightListMain.WeightListPlayer(new Game.Domain("noughts-and-crosses-p1-wlist", T3Board.O, 3)));
	}

	/**
	 * Adds detectors back one kind at a time: none, then own wins, opponent wins, centre and
	 * corner. Each stage is played against random, itself and the weighted list. Scores are +1 for
	 * an X win, -1 for an O win and 0 for a draw, so a symmetric pairing with alternating starts
	 * should average within its margin of error.
	 */
	public static void doBattery(int NUM_RUNS, int UPDATE_FREQUENCY) {
		FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.WARNING);
		
		FastLogger.setLoggerLevel("tictactoe", Level.INFO);
		
		FastLogger.setLoggerLevel(ListExecutor.class.getName(), Level.WARNING);
		FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.WARNING);
		
		ManyGames.Result bs;
		
		incrementalRun = true;

		bs = ManyGames.runMany(setupGameVersusRandom(), NUM_RUNS);
		bs.print("list (v random)");

		bs = ManyGames.runMany(setupGameVersusMyself(), NUM_RUNS);
		bs.print("list (v same)");		
		if (Math.abs(bs.stats.getAverage()) > bs.stats.getMarginOfError())
			throw new RuntimeException("LIST V LIST is unfair");

		bs = ManyGames.runMany(setupGameVersusWeightList(), NUM_RUNS);
		bs.print("list (v wlist)");		
		
		
		// With all four flags off, and the edge flags off by default, a ListPlayer has only the
		// CueOpsRandomList detector, which is why "dumb list v random" is checked for fairness.
		checkICanWin = false;
		checkOpponentCanWin = false;
		checkCentreFree = false;
		checkCornerFree = false;
		
		// Set on ManyGames, so it applies to this and every later runMany call.
		ManyGames.UPDATE_FREQUENCY = UPDATE_FREQUENCY;
		bs = ManyGames.runMany(ManyGames.setupTwoRandom(), NUM_RUNS);
		bs.print("random v random");
		if (Math.abs(bs.stats.getAverage()) > bs.stats.getMarginOfError())
			throw new RuntimeException("RANDOM V RANDOM is unfair");
		
		
		bs = ManyGames.runMany(setupGameVersusRandom(), NUM_RUNS);
		bs.print("dumb list (v random)");
		if (Math.abs(bs.stats.getAverage()) > bs.stats.getMarginOfError())
			throw new RuntimeException("DUMB LIST V RANDOM is unfair");

		
		checkICanWin = true;
		

		bs = ManyGames.runMany(setupGameVersusRandom(), NUM_RUNS);
		bs.print("list w my wins (v random)");

		bs = ManyGames.runMany(setupGameVersusMyself(), NUM_RUNS);
		bs.print("list w my wins (v same)");
		if (Math.abs(bs.stats.getAverage()) > bs.stats.getMarginOfError())
			throw new RuntimeException("LIST V LIST is unfair");

		bs = ManyGames.runMany(setupGameVersusWeightList(), NUM_RUNS);
		bs.print("list w my wins (v wlist)");
		

		checkOpponentCanWin = true;

		bs = ManyGames.runMany(setupGameVersusRandom(), NUM_RUNS);
		bs.print("list w my+opp wins (v random)");

		bs = ManyGames.runMany(setupGameVersusMyself(), NUM_RUNS);
		bs.print("list w my+opp wins (v same)");
		if (Math.abs(bs.stats.getAverage()) > bs.stats.getMarginOfError())
			throw new RuntimeException("LIST V LIST is unfair");

		bs = ManyGames.runMany(setupGameVersusWeightList(), NUM_RUNS);
		bs.print("list w my+opp wins (v wlist)");
		
		
		checkCentreFree = true;

		bs = ManyGames.runMany(setupGameVersusRandom(), NUM_RUNS);
		bs.print("list w wins+centre (v random)");

		bs = ManyGames.runMany(setupGameVersusMyself(), NUM_RUNS);
		bs.print("list w wins+centre (v same)");
		if (Math.abs(bs.stats.getAverage()) > bs.stats.getMarginOfError())
			throw new RuntimeException("LIST V LIST is unfair");

		bs = ManyGames.runMany(setupGameVersusWeightList(), NUM_RUNS);
		bs.print("list w wins+centre (v wlist)");
		
		
		checkCornerFree = true;

		bs = ManyGames.runMany(setupGameVersusRandom(), NUM_RUNS);
		bs.print("list w wins+centre+corner (v random)");
		bs = ManyGames.runMany(setupGameVersusMyself(), NUM_RUNS);
		bs.print("list w wins+centre+corner (v same)");
		if (Math.abs(bs.stats.getAverage()) > bs.stats.getMarginOfError())
			throw new RuntimeException("LIST V LIST is unfair");

		bs = ManyGames.runMany(setupGameVersusWeightList(), NUM_RUNS);
		bs.print("list w wins+centre+corner (v wlist)");
		
		
		
		// check in non-incremental mode
		incrementalRun = false;
		// All detector flags set above are still on; only the executor mode has changed.
		bs = ManyGames.runMany(setupGameVersusMyself(), NUM_RUNS);
		bs.print("list v list (non-inc)");		
		if (Math.abs(bs.stats.getAverage()) > bs.stats.getMarginOfError())
			throw new RuntimeException("LIST V LIST is unfair");
				
	}
	
	/**
	 * Plays a short demo of 10 games, then the full battery of 10000 games per match-up.
	 */
	public static void main(String[] args) {
		// levels
		// for full logging possibly set FINER
		FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.FINE);
		FastLogger.setLoggerLevel("tictactoe", Level.FINER);
		FastLogger.setLoggerLevel(ListExecutor.class.getName(), Level.INFO);
		FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.FINER);
		
		ManyGames.Result bs = null;
		System.out.println();		
		System.out.println("FIRST run 10 games of the list against a random player");
		System.out.println();
		
		int NUM_RUNS = 10;
		
		bs = ManyGames.runMany(setupGameVersusRandom(), NUM_RUNS);
		bs.print("list w wins+centre+corner (v random)");
		
		System.out.println();		
		System.out.println("THEN run some big battery tests");
		System.out.println();		
		
		NUM_RUNS = 10000;
		int UPDATE_FREQUENCY = 1000;

		
		doBattery(NUM_RUNS, UPDATE_FREQUENCY);
		
        // Ends the process regardless of any threads still running, such as those of the shared
        // pool.
        System.exit(0);
	}

}

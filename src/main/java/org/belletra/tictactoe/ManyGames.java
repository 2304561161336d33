/*
 * Plays one Game repeatedly and tallies the outcomes, both as counts and as a statistic where an X
 * win scores +1, an O win -1 and a draw 0. runMany alternates the starting argument between games;
 * runManyNoAlt always starts with X and can stop early once every game so far has had the same
 * outcome. Both return a Result that holds the counts, the statistic and the elapsed nanoseconds.
 */
package org.belletra.tictactoe;

import java.util.logging.Level;

import org.belletra.java.logging.FastLogger;
import org.belletra.java.stats.BasicStatistics;
import org.belletra.java.util.General;

public class ManyGames {

	public static class Result {
		public BasicStatistics stats;
		public int numGames;
		public int numWinsX;
		public int numWinsO;
		public int numDraws;
		public long time;
		
		/**
		 * Prints each percentage over numGames; if numGames is 0, the double division yields NaN.
		 * The margin of error is multiplied by 50, so a margin of 0.02 prints as ±1.00.
		 */
		public void print(String prefix) {
			System.out.println(General.makeDateString() +
					" ************************* "+prefix+": "+
					"win "+General.makeRealString(numWinsX*100.0/numGames, 9, 4, 0)+"%, "+
					"loss "+General.makeRealString(numWinsO*100.0/numGames, 9, 4, 0)+"%, "+
					"draw "+General.makeRealString(numDraws*100.0/numGames, 9, 4, 0)+"%, "+
					"(+-"+General.makeRealString(stats.getMarginOfError()*50., 8, 2, 0)+", "+
					"n="+numGames+", "+
					"t="+General.makeTimeStringNano(time)+")");
		}
	}

	/**
	 * A value of 0 or below turns off the periodic update lines.
	 */
	static int UPDATE_FREQUENCY = 1000;

	public static Result runMany(Game g, int NUM_RUNS) {
		return runMany(g, NUM_RUNS, false);
	}
	
	public static Result runMany(Game g, int NUM_RUNS, boolean verbose) {
		int i=0;
		int w=0;
		FastLogger.useSysOutAndErr();
		
		// When verbose, the logger levels are left as they are and every game logs an update.
		if (!verbose) {
			if (NUM_RUNS >= 50)
				FastLogger.setLoggerLevel("tic-tac-toe", Level.INFO);
			else FastLogger.setLoggerLevel("tic-tac-toe", Level.FINER);
		
			FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.WARNING);
		}

		BasicStatistics stats = new BasicStatistics();
		// draw  x  o
		int[] counts = new int[3];
		long timeStart = System.nanoTime();
		while (i < NUM_RUNS) {
			// Game 0 is passed 1, game 1 is passed 2, and so on alternately.
			w = g.run(1+(i%2));
			FastLogger.logcat("tic-tac-toe", Level.FINE, "winner is ", 
					w>0 ? T3Board.getTokenChar(w) : "(draw)", "\n", g.board);
			i++;
			stats.addEntry(
					w<=0 ?  0 : 
					w==T3Board.O ? -1 : 1 );
			// Winners index counts directly, so the X and O tokens must be 1 and 2.
			if (w<=0) counts[0]++;
			else counts[w]++;
			// With a frequency of 1000, updates are logged at games 1000, 2000, and so on.
			if ( (UPDATE_FREQUENCY>0 && i%UPDATE_FREQUENCY==0) || verbose)
				FastLogger.logcat("tic-tac-toe", Level.INFO, 
						"update(",i,")    X: ", counts[1], "  O: ", counts[2], "  draw: "+counts[0]);
		}
		long timeEnd = System.nanoTime();
		Result r = new Result();
		r.time = timeEnd - timeStart;
		r.stats = stats;
		r.numGames = NUM_RUNS;
		r.numWinsX = counts[1];
		r.numWinsO = counts[2];
		r.numDraws = counts[0];
		return r;
	}
	
	public static Game setupTwoRandom() {
		// two random players
		return RandomExample.setupGame();
	}

	public static void main(String[] args) {
			
		int NUM_RUNS = 1000;
		ManyGames.runMany(ManyGames.setupTwoRandom(), NUM_RUNS);
		ManyGames.runMany(ManyGames.setupTwoRandom(), NUM_RUNS);		
		
		int NUM_SMALL_RUNS = 10000;
		ManyGames.runMany(ManyGames.setupTwoRandom(), NUM_SMALL_RUNS);
		ManyGames.runMany(ManyGames.setupTwoRandom(), NUM_SMALL_RUNS);
	}

	/**
	 * The abort check runs only at update points. With a frequency of 1000 and abortOnWinOrLoss
	 * set, 1000 straight draws stop the run there; with the frequency at 0 or below, the run never
	 * stops early.
	 */
	public static Result runManyNoAlt(Game g, int NUM_RUNS, boolean abortOnWinOrLoss) {
		int i=0;
		int w=0;
		FastLogger.useSysOutAndErr();
		
		if (NUM_RUNS >= 50)
			FastLogger.setLoggerLevel("tic-tac-toe", Level.INFO);
		else FastLogger.setLoggerLevel("tic-tac-toe", Level.FINER);
		
		FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.WARNING);

		BasicStatistics stats = new BasicStatistics();
		// draw  x  o
		int[] counts = new int[3];
		long timeStart = System.nanoTime();
		while (i < NUM_RUNS) {
			w = g.run(T3Board.X);
			FastLogger.logcat("tic-tac-toe", Level.FINE, "winner is ", 
					w>0 ? T3Board.getTokenChar(w) : "(draw)", "\n", g.board);
			i++;
			stats.addEntry(
					w<=0 ?  0 : 
					w==T3Board.O ? -1 : 1 );
			if (w<=0) counts[0]++;
			else counts[w]++;			
			if (UPDATE_FREQUENCY>0 && i%UPDATE_FREQUENCY==0) {
				FastLogger.logcat("tic-tac-toe", Level.INFO, 
						"update(",i,")    X: ", counts[1], "  O: ", counts[2], "  draw: "+counts[0]);
				if (abortOnWinOrLoss && (
						counts[0]==i || 
						counts[1]==i || 
						counts[2]==i))
					break;
			}
		}
		long timeEnd = System.nanoTime();
		Result r = new Result();
		r.time = timeEnd - timeStart;
		r.stats = stats;
		// Records the games actually played, which is fewer than NUM_RUNS after an abort.
		r.numGames = i;
		r.numWinsX = counts[1];
		r.numWinsO = counts[2];
		r.numDraws = counts[0];
		return r;
	}
}

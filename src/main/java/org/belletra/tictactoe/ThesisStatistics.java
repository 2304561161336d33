/*
 * Runs batches of tic-tac-toe games between the framework's player types and prints outcome
 * statistics. alternateFirst plays a fixed sequence of matchups built by the various *Main setup
 * methods. tryAll pairs each of five X players with each of five O players and prints a table of
 * wins, draws, error margin and time for each pairing. Both set Game.quitOnError to false, quiet
 * the framework logging and push UPDATE_FREQUENCY into ManyGames before the first run, because
 * those are static settings shared with Game and ManyGames.
 */
package org.belletra.tictactoe;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import org.belletra.java.logging.FastLogger;
import org.belletra.java.util.General;

/**
 * controller to gather stats for my thesis
 */
public class ThesisStatistics {

	/**
	 * Both runners copy this into ManyGames.UPDATE_FREQUENCY; a change here reaches ManyGames only
	 * once one of them runs.
	 */
	private static int UPDATE_FREQUENCY = 1000;
	/**
	 * This is the number of games per matchup, so alternateFirst plays 15 × 10000 games and tryAll
	 * plays 25 × 10000.
	 */
	private static int NUM_RUNS = 10000;

	public static void main(String[] args) {
		alternateFirst();
		// Exits the JVM explicitly once the runs finish, ending it even if non-daemon threads are
		// still alive.
		System.exit(0);
	}
	
	public static void alternateFirst() {
		// This is a static flag on Game shared by every game below, so it is set before the first
		// run.
		Game.quitOnError = false;
		FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.WARNING);
		FastLogger.setLoggerLevel("tic-tac-toe", Level.INFO);
		FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.WARNING);
		FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.WARNING);

		ManyGames.UPDATE_FREQUENCY = UPDATE_FREQUENCY;

		ManyGames.Result bs;
		bs = ManyGames.runMany(WeightListScoreRowsMain.setupGameVersusRandom(), NUM_RUNS);
		bs.print("wlist-rows (v random)");
		
		bs = ManyGames.runMany(NetworkWeightListMain.setupGameVersusRandom(), NUM_RUNS);
		bs.print("nwlist (v random)");
		
		// The nwlist-versus-random matchup is run through runMany just before and after this
		// runManyNoAlt call, giving both drivers' results for the same setup.
		bs = ManyGames.runManyNoAlt(NetworkWeightListMain.setupGameVersusRandom(), NUM_RUNS, true);
		bs.print("nwlist (v random), first");

		bs = ManyGames.runMany(NetworkWeightListMain.setupGameVersusRandom(), NUM_RUNS);
		bs.print("nwlist (v random)");

		bs = ManyGames.runMany(NetworkWeightListMain.setupGameVersusWeightList(), NUM_RUNS);
		bs.print("nwlist (v wlist)");
		
		bs = ManyGames.runMany(NetworkWeightListMain.setupGameVersusList(), NUM_RUNS);
		bs.print("nwlist (v list)");
		
		bs = ManyGames.runMany(NetworkWeightListMain.setupGameVersusWeightListRows(), NUM_RUNS);
		bs.print("nwlist (v wlist-rows)");

		bs = ManyGames.runMany(WeightListMain.setupGameVersusRandom(), NUM_RUNS);
		bs.print("wlist (v random)");
		
		bs = ManyGames.runMany(ListMain.setupGameVersusRandom(), NUM_RUNS);
		bs.print("list (v random)");
		
		bs = ManyGames.runMany(RandomExample.setupGame(), NUM_RUNS);
		bs.print("random (v random)");
		
		bs = ManyGames.runMany(WeightListScoreRowsMain.setupGameVersusRandom(), NUM_RUNS);
		bs.print("wlist-rows (v random)");

		bs = ManyGames.runMany(ListMain.setupGameVersusMyself(), NUM_RUNS);
		bs.print("list (v list)");
		
		bs = ManyGames.runMany(WeightListMain.setupGameVersusList(), NUM_RUNS);
		bs.print("wlist (v list)");
	
		bs = ManyGames.runMany(WeightListScoreRowsMain.setupGameVersusWeightList(), NUM_RUNS);
		bs.print("wlist-rows (v wlist)");
	
		bs = ManyGames.runMany(WeightListScoreRowsMain.setupGameVersusList(), NUM_RUNS);
		bs.print("wlist-rows (v list)");

	}
	
	
	public static void tryAll() {
		Game.quitOnError = false;
		
		FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.WARNING);
		FastLogger.setLoggerLevel("tic-tac-toe", Level.INFO);
		FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.WARNING);
		FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.WARNING);

		ManyGames.UPDATE_FREQUENCY = UPDATE_FREQUENCY;

		List<Game.Player> players1 = new LinkedList<Game.Player>();
		List<Game.Player> players2 = new LinkedList<Game.Player>();
		
		// The lists are index-aligned with results: the order of players1 gives the row x and the
		// order of players2 gives the column y.
		players1.add(new RandomPlayer(new Game.Domain("random", T3Board.X, 3)));
		players1.add(new ListMain.ListPlayer(new Game.Domain("list", T3Board.X, 3)));
		players1.add(new WeightListMain.WeightListPlayer(new Game.Domain("wlist", T3Board.X, 3)));
		players1.add(new WeightListScoreRowsMain.WeightListScoreRowsPlayer(new Game.Domain("wlist-rows", T3Board.X, 3)));
		players1.add(new NetworkWeightListMain.NetworkWeightListPlayer(new Game.Domain("nwlist", T3Board.X, 3)));
		
		players2.add(new RandomPlayer(new Game.Domain("random", T3Board.O, 3)));
		players2.add(new ListMain.ListPlayer(new Game.Domain("list", T3Board.O, 3)));
		players2.add(new WeightListMain.WeightListPlayer(new Game.Domain("wlist", T3Board.O, 3)));
		players2.add(new WeightListScoreRowsMain.WeightListScoreRowsPlayer(new Game.Domain("wlist-rows", T3Board.O, 3)));
		players2.add(new NetworkWeightListMain.NetworkWeightListPlayer(new Game.Domain("nwlist", T3Board.O, 3)));

		ManyGames.Result[][] results = new ManyGames.Result[players1.size()][players2.size()];
		int x = 0;
		for (Game.Player p1 : players1) {
			int y = 0;
			for (Game.Player p2 : players2) {
				// The same player objects are reused for every pairing, so any state a player
				// keeps carries over from one matchup to the next.
				Game g = new Game(p1, p2);
				ManyGames.Result bs;
				bs = ManyGames.runManyNoAlt(g, NUM_RUNS, true);
				bs.print(p1.domain.getName()+" v "+p2.domain.getName());
				results[x][y] = bs;
				y++;
			}
			x++;
		}
		
		System.out.println();

		// The header prints a blank label cell, then "Player 2:", then one name per Player 2
		// column.
		System.out.print(General.makePaddedString("", 20, "", " "));
		System.out.print(General.makePaddedString("Player 2:", 20, "", " "));
		System.out.println();

		System.out.print(General.makePaddedString("", 20, "", " "));
		for (int y=0; y<players2.size(); y++)
			System.out.print(General.makePaddedString(players2.get(y).domain.getName(), 20, " ", ""));
		System.out.println();
		
		System.out.println();
		System.out.println(General.makePaddedString("Player 1", 20, "", " "));
		// Each Player 1 row prints five lines (p1 wins, p2 wins, draws, error, time), and each
		// line holds one label/value pair per Player 2 column.
		for (x=0; x<players1.size(); x++) {
			System.out.print(General.makePaddedString(players1.get(x).domain.getName(), 20, " ", ""));
			for (int y=0; y<players2.size(); y++) {
				System.out.print(General.makePaddedString("p1-win", 10, " ", ""));
				System.out.print(General.makePaddedString(""+results[x][y].numWinsX, 10, " ", ""));
			}
			System.out.println();
			System.out.print(General.makePaddedString("", 20, "", " "));
			for (int y=0; y<players2.size(); y++) {
				System.out.print(General.makePaddedString("p2-win", 10, " ", ""));
				System.out.print(General.makePaddedString(""+results[x][y].numWinsO, 10, " ", ""));
			}
			System.out.println();
			System.out.print(General.makePaddedString("", 20, "", " "));
			for (int y=0; y<players2.size(); y++) {
				System.out.print(General.makePaddedString("draws", 10, " ", ""));
				System.out.print(General.makePaddedString(""+results[x][y].numDraws, 10, " ", ""));
			}
			System.out.println();
			System.out.print(General.makePaddedString("", 20, "", " "));
			for (int y=0; y<players2.size(); y++) {
				System.out.print(General.makePaddedString("error +-", 10, " ", ""));
				// The margin of error is multiplied by the game count to express it in games: with
				// 10000 games and a margin of 0.01, the cell shows about 100.
				System.out.print(General.makePaddedString(
						General.makeRealString(
								results[x][y].stats.getCount() * results[x][y].stats.getMarginOfError(),
								9, 2, 0),
						10, " ", ""));
			}
			System.out.println();
			System.out.print(General.makePaddedString("", 20, "", " "));
			for (int y=0; y<players2.size(); y++) {
				System.out.print(General.makePaddedString("time", 10, " ", ""));
				System.out.print(General.makePaddedString(
						General.makeTimeStringNano(results[x][y].time), 
						10, " ", ""));
			}
			System.out.println();
			System.out.println();
		}
	}
	
	
}

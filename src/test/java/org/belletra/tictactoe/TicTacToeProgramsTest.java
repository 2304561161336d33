/*
 * Plays short series of tic-tac-toe games through each program's own setupGame methods and checks
 * how the games ended. quiet runs once, before any test, to set the shared Game, ManyGames and
 * logger statics. play runs GAMES games of a setup, checks that every game counts as exactly one
 * win or draw, and caps O's wins. Each test then adds its own bound, such as X winning over half
 * the games or every game being drawn.
 */
package org.belletra.tictactoe;

import static org.junit.Assert.*;

import java.util.logging.Level;

import org.belletra.java.logging.FastLogger;
import org.junit.BeforeClass;
import org.junit.Test;

/** A few games of each program's matchups, through the programs' own setup, as their batteries run them. */
public class TicTacToeProgramsTest {

	/**
	 * Twenty games per matchup; the bounds below scale with it, so GAMES / 2 is 10.
	 */
	static final int GAMES = 20;

	@BeforeClass
	public static void quiet() {
		// These statics are shared by every game in the JVM, so they are set once here before any
		// game is played.
		Game.quitOnError = false;
		ManyGames.UPDATE_FREQUENCY = 0;
		FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.WARNING);
		FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.WARNING);
		FastLogger.setLoggerLevel("mapping", Level.SEVERE);
	}

	/** plays the games and checks that X, the program's player, rarely loses to the other side */
	static ManyGames.Result play(Game g, int maxLosses) {
		ManyGames.Result r = ManyGames.runMany(g, GAMES);
		assertEquals(GAMES, r.numGames);
		assertEquals(GAMES, r.numWinsX + r.numWinsO + r.numDraws);
		// maxLosses caps O's wins; passing GAMES sets no cap at all.
		assertTrue("lost " + r.numWinsO + " of " + GAMES, r.numWinsO <= maxLosses);
		return r;
	}

	@Test
	public void listPlayer() {
		// Against random play X may lose at most 3 games and must win at least 11 of the 20.
		assertTrue(play(ListMain.setupGameVersusRandom(), 3).numWinsX > GAMES / 2);
		// Playing itself, all 20 games must be drawn.
		assertEquals(GAMES, play(ListMain.setupGameVersusMyself(), GAMES).numDraws);
	}

	@Test
	public void weightListPlayer() {
		assertTrue(play(WeightListMain.setupGameVersusRandom(), 3).numWinsX > GAMES / 2);
		// Against the list player the weight list may not lose once, and every game must be drawn.
		assertEquals(GAMES, play(WeightListMain.setupGameVersusList(), 0).numDraws);
	}

	@Test
	public void weightListGoodRandomBadList() {
		play(WeightListGoodRandomBadListMain.setupGameVersusRandom(), 3);
		// Against the list player this variant is only held to losing at most 10 of 20.
		play(WeightListGoodRandomBadListMain.setupGameVersusList(), GAMES / 2);
	}

	@Test
	public void weightListScoreRows() {
		assertTrue(play(WeightListScoreRowsMain.setupGameVersusRandom(), 3).numWinsX > GAMES / 2);
		play(WeightListScoreRowsMain.setupGameVersusList(), GAMES / 2);
		play(WeightListScoreRowsMain.setupGameVersusWeightList(), GAMES / 2);
	}

	@Test
	public void networkWeightList() {
		assertTrue(play(NetworkWeightListMain.setupGameVersusRandom(), 3).numWinsX > GAMES / 2);
		play(NetworkWeightListMain.setupGameVersusWeightListRows(), GAMES / 2);
		// The run through runManyNoAlt must let O win no game at all.
		ManyGames.Result first = ManyGames.runManyNoAlt(NetworkWeightListMain.setupGameVersusRandom(), GAMES, true);
		assertEquals(0, first.numWinsO);
	}

	@Test
	public void randomPlayersBothWin() {
		// Over 200 games, two random players must each win more than 40, that is over a fifth of
		// the games.
		ManyGames.Result r = ManyGames.runMany(ManyGames.setupTwoRandom(), 200);
		assertTrue(r.numWinsX > 40 && r.numWinsO > 40);
	}
}

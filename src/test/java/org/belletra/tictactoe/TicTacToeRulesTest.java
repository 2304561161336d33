/*
 * Checks the tic-tac-toe rules: one test walks the eight lines of a board holding a single X, and
 * the other builds boards cell by cell through game and reads haveWinner.
 */
package org.belletra.tictactoe;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TicTacToeRulesTest {

	@Test
	public void boardHasEightLinesOfThreeCells() {
		T3Board b = new T3Board();
		b.put(0, 0, T3Board.X);
		List<String> withX = new ArrayList<String>();
		int lines = 0;
		for (T3Board.ILine l : b.getLineIterable()) {
			lines++;
			for (int i = 0; i < 3; i++)
				if (l.get(i) == T3Board.X) withX.add(l.getPosX(i) + "," + l.getPosY(i));
		}
		assertEquals(8, lines);
		// (0,0) lies on its row, its column and one diagonal, so the one X is seen three times,
		// while getCount still gives 1.
		assertEquals("[0,0, 0,0, 0,0]", withX.toString());
		assertEquals(1, b.getCount());
	}

	/**
	 * Cells are indexed [x][y]; a 0 is left empty and any other value is put as that token.
	 */
	Game game(int[][] cells) {
		Game g = ManyGames.setupTwoRandom();
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 3; y++)
				if (cells[x][y] != 0) g.board.put(x, y, cells[x][y]);
		return g;
	}

	@Test
	public void winnerIsTheTokenOfAFullLineElseZeroOrDraw() {
		// By these cases 1 is X and 2 is O. A full board with no line gives -1, and an unfinished
		// one gives 0.
		assertEquals(T3Board.O, game(new int[][] {{2, 1, 1}, {1, 2, 0}, {0, 0, 2}}).haveWinner());
		assertEquals(T3Board.X, game(new int[][] {{2, 1, 0}, {2, 1, 0}, {0, 1, 0}}).haveWinner());
		assertEquals(0, game(new int[][] {{1, 2, 0}, {0, 0, 0}, {0, 0, 0}}).haveWinner());
		assertEquals(-1, game(new int[][] {{1, 2, 1}, {1, 2, 2}, {2, 1, 1}}).haveWinner());
	}
}

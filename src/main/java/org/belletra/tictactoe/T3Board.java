/*
 * Holds a 3x3 tic-tac-toe grid of int tokens, indexed as [x][y] with x the column, plus a count of
 * put calls. It lets callers walk its eight winning lines through LineIterator. Each Line reads
 * cells live from the board it was created for, so it reflects later puts. clone copies the cells
 * and count into a fresh board. toString prints rows top to bottom using X, O or '.'.
 */
package org.belletra.tictactoe;

import java.util.Iterator;

public class T3Board {

	interface ILine {
		int get(int index);
		int getPosX(int index);
		int getPosY(int index);
		Object getName();
	}
	
	protected static class LineIterator implements Iterator<ILine>, Iterable<ILine> {

		T3Board board;
		class Line implements ILine {
			/**
			 * Index l encodes the line: 0–2 are columns (fixed x), 3–5 are rows (fixed y = l-3), 6
			 * is the main diagonal and 7 the anti-diagonal; e.g. l=4, i=2 reads board.get(2,1).
			 */
			int l, size=3;
			Line(int l) { this.l=l; }
			public int get(int i) {
				if (l<size) return board.get(l,i);
				if (l<2*size) return board.get(i, l-size);
				if (l==2*size) return board.get(i,i);
				// For l=7, i=0..2 visits (0,2), (1,1) and (2,0).
				if (l==2*size+1) return board.get(i, 2-i);
				return -1;
			}
			public int getPosX(int i) {
				if (l<size) return l;
				if (l<2*size) return i;
				if (l==2*size) return i;
				if (l==2*size+1) return i;
				return -1;
			}
			public int getPosY(int i) {
				if (l<size) return i;
				if (l<2*size) return l-size;
				if (l==2*size) return i;
				if (l==2*size+1) return 2-i;
				return -1;
			}
			public Object getName() {
				if (l<size) return "col "+l;
				if (l<2*size) return "row "+(l-size);
				if (l==2*size) return "diag \\";
				if (l==2*size+1) return "diag /";
				return "unknown";
			}
		}
		public LineIterator(T3Board b) { this.board = b; }
		
		/**
		 * The iterator is its own Iterable and never resets, so each instance yields the eight
		 * lines once; getLineIterable makes a fresh one for each pass.
		 */
		int i = 0;
		public boolean hasNext() {
			if (i<8) return true;
			return false;
		}
		public Line next() {
			return new Line(i++);
		}
		public void remove() {
			throw new UnsupportedOperationException();
		}
		public Iterator<ILine> iterator() {
			return this;
		}
		
	}
	
	int[][] board = new int[3][3];
	
	static final int X = 1;
	static final int O = 2;
	
	public int getSize() { return 3; }
	int count = 0;
	
	public static String getTokenChar(int token) {
		return (token==X ? "X" : (token==O ? "O" : "."));
	}

	public int get(int x,int y) { return board[x][y]; }
	public void put(int x,int y, int piece) { 
		board[x][y] = piece; 
		// Every put is counted, including overwrites, so count equals the number of filled cells
		// only when each put targets an empty cell.
		count++; 
	}
	
	public int getCount() { return count; }

	@Override
	public T3Board clone() {
		T3Board b = new T3Board();
		for (int i=0; i<getSize(); i++)
			for (int j=0; j<getSize(); j++) {
				b.board[i][j] = this.board[i][j];
			}
		b.count = count;
		return b;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<getSize(); i++) {
			for (int j=0; j<getSize(); j++) {
				if (j>0) sb.append(" ");
				// Indexing as board[j][i] makes x vary along a printed row.
				sb.append(getTokenChar(board[j][i]));
			}
			sb.append("\n");
		}
		return sb.toString();			
	}
	
	public Iterator<ILine> getLineIterator() { return new LineIterator(this); }
	public Iterable<ILine> getLineIterable() { return new LineIterator(this); } 

}

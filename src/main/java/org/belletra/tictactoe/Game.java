/*
 * Plays one game between two Player objects on a T3Board. Each Domain builds one PlayAt operator
 * per board cell for its token. A Player returns one of these operators for the current board. run
 * loops: it checks for a result, asks the player whose token is to move for an operator, then
 * applies that operator to a problem state wrapping the board, and the result becomes the new
 * board. Static flags choose whether results are logged and whether errors or outcomes end the
 * process.
 */
package org.belletra.tictactoe;

import java.util.logging.Level;

import org.belletra.feasch.basic.BasicDomain;
import org.belletra.feasch.basic.BasicProblemState;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.java.logging.FastLogger;

public class Game {
    Player p1, p2;
    
    public Game(Player p1, Player p2) {
        this.p1 = p1;
        this.p2 = p2;
    }
    
    public static class Domain extends BasicDomain {
        int my_token, opp_token;
        ISchema[][] ops;
        public Domain(String name_, int my_token, int size) {
            super(name_);
            ops = new ISchema[size][size];
            this.my_token = my_token;
            // The opponent's token is 3 minus ours, for example 1 gives 2, so the two tokens must
            // sum to 3.
            opp_token = 3-my_token;
            for (int i=0; i<size; i++)
                for (int j=0; j<size; j++) {
                    // Indexing by cell lets getOperatorSchema return a cell's operator directly.
                    ops[i][j] = new PlayAt(i,j,my_token);
                    addSchema(ops[i][j]);
                }
        }

        public ISchema getOperatorSchema(int i, int j) {
            return ops[i][j];
        }
    }
    
    public abstract static class Player {
        Domain domain;
        int my_token;
        
        public Player(Domain d) {
            this.domain = d;
            this.my_token = d.my_token;
        }
        
        public abstract IOperatorSchema run(T3Board state);
    }
    
    T3Board board = new T3Board();
    
    /**
     * Returns the token that fills a whole line. It returns 0 while any cell is empty and -1 for a
     * full board with no such line. A line counts only if its first cell is nonzero.
     */
    public int  haveWinner() {
        for (T3Board.ILine l: board.getLineIterable()) {
            if (l.get(0)!=0) {
                int i;
                // The loop stops at the first cell differing from cell 0, so i reaching the size
                // means every cell matches.
                for (i=1; i<board.getSize() && l.get(i)==l.get(0); i++);
                if (i>=board.getSize()) return l.get(0);
            }
        }
        for (int i=0; i<board.getSize(); i++)
            for (int j=0; j<board.getSize(); j++) 
                if (board.get(i, j)==0) return 0;
        return -1;
    }
    
    public static boolean printLosingBoards = false;
    public static boolean quitOnLosingBoards = false;
    public static boolean quitOnError = true;
    public static boolean printDrawingBoards = false;
    
    public int run() {
        return run(T3Board.X); }
    public int run(int startWith) {
        // returns the winning player's token, or -1 for a draw
        int w;
        // A fresh board is used for each call, so one Game can be run repeatedly.
        board = new T3Board();
        IOperatorSchema op;
        int pi = startWith;
        while (true) {
            w = haveWinner();
            if (w!=0) w = haveWinner();
            // Only a win for O is logged as a losing board.
            if (w==T3Board.O) {
                if (printLosingBoards)
                    FastLogger.logcat("tic-tac-toe", Level.INFO, "losing board:", "\n", board);
                if (quitOnLosingBoards)
                    System.exit(-1);
            }
            if (w==-1) {
                if (printDrawingBoards)
                    FastLogger.logcat("tic-tac-toe", Level.INFO, "drawing board:", "\n", board);
                // A draw also ends the process when quitOnLosingBoards is set.
                if (quitOnLosingBoards)
                    System.exit(-1);
            }
            if (w!=0) break;
            // If the player throws, op stays null. Applying it then fails, and the catch below
            // ends the game.
            op = null;
            try {
                if (pi==T3Board.X) op = p1.run(board);
                else if (pi==T3Board.O) op = p2.run(board);
            } catch (Exception e) {
                FastLogger.logcat("tic-tac-toe", Level.WARNING, "error running detectors for player ", pi, ": ", e);
                if (quitOnError) { e.printStackTrace(); System.exit(-1); }
            }
            FastLogger.logcat("tic-tac-toe", Level.FINER, "player ", pi, " plays ", op);
            // The turn passes before the move is applied, so 3-pi names the player who just moved.
            pi = 3-pi;
            try {
                // The operator's resulting state holds the next board, which is cast back to
                // T3Board.
                board = (T3Board) op.run(new BasicProblemState<Object>(board)).get();
            } catch (Exception e) {
                FastLogger.logcat("tic-tac-toe", Level.WARNING, "error applying operator ", op, " for player ", 3-pi, ": ", e, "\n", board);
                if (quitOnError) { e.printStackTrace(); System.exit(-1); }
                // When a move cannot be applied and the process keeps running, the opponent of the
                // player who moved is returned as the winner.
                return pi;
            }
        }
        // w is the winning token or -1 for a draw.
        return w;
    }
    
}

/*
 * Plays noughts and crosses on a 3-by-3 board with a weighted-cue player and measures it over many
 * games against a random player and a list-based player. Each WeightListPlayer is built from a set
 * of feature detectors chosen by the static check flags, so those flags must be set before any
 * player is constructed. On each move the player hands its detectors and the current board to one
 * reused WeightListExecutor. It takes the first cued move whose weight record reaches 1, or else
 * the best cued move left when the executor stops. FeatureToMoveMapping and the Cue detectors turn
 * board features into weighted cues for the move at a cell.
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
import org.belletra.feasch.interfaces.IExecutor.Status;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.IOperatorCuedListener;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.weightlist.CueOpsRandom;
import org.belletra.feasch.weightlist.SchemaWeightMultiSorter.ISchemaWeightRecord;
import org.belletra.feasch.weightlist.SchemaWithWeight;
import org.belletra.feasch.weightlist.WeightListExecutor;
import org.belletra.java.logging.FastLogger;
import org.belletra.java.process.ThreadPool;
import org.belletra.tictactoe.Game.Domain;
import org.belletra.tictactoe.Game.Player;
import org.belletra.tictactoe.ListMain.CentreFree;
import org.belletra.tictactoe.ListMain.CornerFree;
import org.belletra.tictactoe.ListMain.EdgeFree;
import org.belletra.tictactoe.ListMain.ICanWin;
import org.belletra.tictactoe.ListMain.ListPlayer;
import org.belletra.tictactoe.ListMain.OpponentCanWin;
import org.belletra.tictactoe.ListMain.OpponentHasCorner;
import org.belletra.tictactoe.ManyGames.Result;
import org.belletra.tictactoe.T3Board.ILine;

public class WeightListGoodRandomBadListMain {

    /**
     * Maps a feature whose argument holds a cell written as "x,y" onto the move for that cell,
     * with a fixed weight given at construction.
     */
    public static class FeatureToMoveMapping implements IMapping {
        int arg;
        Domain d;
        double weight;
        public FeatureToMoveMapping(Domain d, int featureArg, double weight) {
            this.arg = featureArg; this.d = d; this.weight = weight;
        }
        
        @Override
        public void cue(IExecutor executor, Object message) {
            try {
                // For the text "1,2", x is parsed from the part before the comma (1) and y from
                // the part after it (2); spaces around either number are trimmed.
                String s = (String)((SimpleFeature)message).getArgs()[arg];
                int x = Integer.parseInt(s.substring(0, s.indexOf(',')).trim());
                int y = Integer.parseInt(s.substring(1+s.indexOf(',')).trim());
                executor.onNodeCued(d.getOperatorSchema(x,y), message, weight);
            } catch (Exception e) {
                // A message that is not a SimpleFeature, an argument that is not a String, a
                // missing comma or a bad number all land here, so no move is cued and only a
                // warning is logged.
                FastLogger.logcat("tictactoe", Level.WARNING, "unexpected class in ListMain.FeatureToMoveMapping--", message, " (", e, ")");
            }
        }
    }
    
    /** cues blank cells next to the opponent's pieces */
    public static class CueNextToOpponent extends BasicSchema implements IFeatureDetector {
        Domain d;
        int opp_token;
        
        public CueNextToOpponent(Domain d) {
            super("cue-next-to-opponent");
            this.d = d;
            this.opp_token = d.opp_token;
        }

        @Override
        public void run(IProblemContext context) {
            T3Board b = (T3Board) context.getProblemState().get();
            for (int bx = 0; bx < b.getSize(); bx++) {
                for (int by = 0; by < b.getSize(); by++) {
                    if (b.get(bx,by)==opp_token) {
                        // The neighbour range is clamped to the board edges, so a piece in a
                        // corner has three neighbours and a piece in the centre has eight; the
                        // piece's own cell is never blank and is never cued.
                        for (int ix = Math.max(bx-1,0); ix <= Math.min(bx+1,b.getSize()-1); ix++) {
                            for (int iy = Math.max(by-1,0); iy <= Math.min(by+1,b.getSize()-1); iy++) {
                                if (b.get(ix,iy)==0) {
                                    // A blank next to several opponent pieces is reported once per
                                    // piece, so it can collect more than one cue.
                                    if (Thread.currentThread().isInterrupted()) return;
                                    //diagonal neighbours get a slightly higher weight
                                    context.onFeatureFound(this, new SimpleFeature("near-opponent", ""+ix+","+iy), getMapping(context, ix, iy, 
                                        (0.4+0.05*Math.abs((bx-ix)*(by-iy)))
                                        ));
                                }
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * For a diagonal neighbour |dx*dy| is 1, giving 0.4+0.05 = 0.45; for an orthogonal
         * neighbour one difference is 0, giving 0.4.
         */
        IMapping getMapping(IProblemContext context, int ix, int iy, double w) {
            return new SchemaWithWeight(((Domain)context.getDomain()).getOperatorSchema(ix,iy), w);
        }
    }

    /**
     * Gives every blank cell next to one of this player's own pieces a small negative cue of
     * -0.03, once per adjacent piece.
     */
    public static class CueNotNearMine extends BasicSchema implements IFeatureDetector {
        Domain d;
        int my_token;
        
        public CueNotNearMine(Domain d) {
            super("cue-not-near-mine");
            this.d = d;
            this.my_token = d.my_token;
        }

        @Override
        public void run(IProblemContext context) {
            T3Board b = (T3Board) context.getProblemState().get();
            for (int bx = 0; bx < b.getSize(); bx++) {
                for (int by = 0; by < b.getSize(); by++) {
                    if (b.get(bx,by)==my_token) {
                        for (int ix = Math.max(bx-1,0); ix <= Math.min(bx+1,b.getSize()-1); ix++) {
                            for (int iy = Math.max(by-1,0); iy <= Math.min(by+1,b.getSize()-1); iy++) {
                                if (b.get(ix,iy)==0) {
                                    if (Thread.currentThread().isInterrupted()) return;
                                    context.onFeatureFound(this, 
                                        new SimpleFeature("near-mine", ""+ix+","+iy), 
                                        getMapping(context, ix, iy));
                                }
                            }
                        }
                    }
                }
            }
        }
        
        IMapping getMapping(IProblemContext context, int ix, int iy) {
            return new SchemaWithWeight(((Domain)context.getDomain()).getOperatorSchema(ix,iy), -0.03);
        }
    }

    /**
     * Finds lines that already hold both players' tokens, which neither side can complete, and
     * pushes every blank on such a line down by -0.3.
     */
    public static class CueNotWasted extends BasicSchema implements IFeatureDetector {
        Domain d;
        int opp_token;
        int my_token;
        
        public CueNotWasted(Domain d) {
            super("cue-not-wasted");
            this.d = d;
            this.my_token = d.my_token;
            this.opp_token = d.opp_token;
        }
        
        @Override
        public void run(IProblemContext context) {
            T3Board b = (T3Board) context.getProblemState().get();
            for (ILine l : b.getLineIterable()) {
                int numBlanks = 0;
                int numMine = 0;
                int numOpp = 0;
                // Counts each cell of the line as blank, opponent or mine; only the opponent and
                // mine counts decide whether the line is marked.
                for (int i=0; i<b.getSize(); i++) {
                    if (l.get(i)==0) numBlanks++;
                    else if (l.get(i)==opp_token) numOpp++;
                    else if (l.get(i)==my_token) numMine++;
                }
                if (numOpp > 0 && numMine>0) {
                    // weight down blanks on this line
                    for (int i=0; i<b.getSize(); i++) {
                        if (Thread.currentThread().isInterrupted()) return;
                        if (l.get(i)==0) {
                            // The feature records the line's name, its blank count and the cell,
                            // so the same blank crossing two such lines is reported separately for
                            // each line.
                            context.onFeatureFound(this, 
                                new SimpleFeature("in-wasted-line", l.getName(), numBlanks+" blanks", ""+l.getPosX(i)+","+l.getPosY(i)), 
                                new SchemaWithWeight(((Domain)context.getDomain()).getOperatorSchema(l.getPosX(i),l.getPosY(i)), -0.3));
                        }
                    }
                }
            }
        }
        
        IMapping getMapping(IProblemContext context, int ix, int iy) {
            return new SchemaWithWeight(((Domain)context.getDomain()).getOperatorSchema(ix,iy), -0.03);
        }
    }
    
    /**
     * These flags are read only by the WeightListPlayer constructor; changing them later does not
     * alter a player that already exists.
     */
    public static boolean checkICanWin = true;
    public static boolean checkOpponentCanWin = true;
    public static boolean checkCentreFree = true;
    
    public static boolean checkCornerFree = true;
    public static boolean checkNear = false; /* add cue-blanks-near-opponent, wasted-lines */
    
    public static boolean checkEdgeFree = false;
    
    public static boolean preferEdgeIfOpponentCorner = false;
    
    /**
     * Keeps the win, block, centre and corner detectors and leaves out the neighbour and
     * wasted-line detectors.
     */
    public static void setLikeList() {
        checkICanWin = true;
        checkOpponentCanWin = true;
        checkNear = false;
        checkCentreFree = true;
        checkCornerFree = true;
        checkEdgeFree = false;
        preferEdgeIfOpponentCorner = false;
    }
    
    /**
     * Differs from setLikeList only by turning on checkNear, which adds CueNextToOpponent and
     * CueNotWasted.
     */
    public static void setNearStrategy() {
        checkICanWin = true;
        checkOpponentCanWin = true;
        checkNear = true;
        checkCentreFree = true;
        checkCornerFree = true;
        checkEdgeFree = false;
        preferEdgeIfOpponentCorner = false;
    }

    /**
     * One pool shared by the executors of all WeightListPlayers.
     */
    static ThreadPool threadPool = new ThreadPool("tic-tac-toe-thread-pool");
    
    public static class WeightListPlayer extends Player {
        /**
         * A single executor is kept per player and reused for each move; run waits for its
         * previous pass to finish before switching it to the new board.
         */
        final WeightListExecutor executor = new WeightListExecutor(null);
        List<IFeatureDetector> detectors = new ArrayList<IFeatureDetector>();
        public WeightListPlayer(Domain d) {
            super(d);
            executor.useSharedThreadPool(threadPool);
            // Win and block cues carry weight 2.0, the only fixed weight here that reaches the
            // threshold of 1 used in run; on its own such a cue ends the search at once.
            if (checkICanWin) detectors.add(new ICanWin(my_token) {
                @Override IMapping getMapping(IProblemContext context, ILine l, int blank) {
                    return new SchemaWithWeight(((Domain)context.getDomain()).getOperatorSchema(l.getPosX(blank),l.getPosY(blank)), 2.0);
                }
            });
            if (checkOpponentCanWin) detectors.add(new OpponentCanWin(my_token) {
                @Override IMapping getMapping(IProblemContext context, ILine l, int blank) {
                    return new SchemaWithWeight(((Domain)context.getDomain()).getOperatorSchema(l.getPosX(blank),l.getPosY(blank)), 2.0);
                }
            });
            if (checkCentreFree) {
                detectors.add(new CentreFree(my_token));
                // Each addMapping call registers a mapping on the domain the player was built
                // with, so players made from one Domain object would share these mappings.
                domain.addMapping(new SimpleFeature("centre-free"), new FeatureToMoveMapping(domain, 0, 0.5));
            }
            if (preferEdgeIfOpponentCorner) {
                detectors.add(new OpponentHasCorner(my_token));
                domain.addMapping(new SimpleFeature("opponent-corner-suggests-edge"), new FeatureToMoveMapping(domain, 0, 0.2));
            }
            if (checkCornerFree) {
                detectors.add(new CornerFree(my_token));
                domain.addMapping(new SimpleFeature("corner-free"), new FeatureToMoveMapping(domain, 0, 0.2));
            }
            if (checkEdgeFree) {
                detectors.add(new EdgeFree(my_token));
                domain.addMapping(new SimpleFeature("edge-free"), new FeatureToMoveMapping(domain, 0, 0.1));
            }
            if (checkNear) {
                detectors.add(new CueNextToOpponent(d));
                detectors.add(new CueNotWasted(d));
            }
            // Always added last, whatever the flags say.
            detectors.add(new CueOpsRandom(CueOpsRandom.ALL, 0.0, 0.01));
        }
        @Override
        public IOperatorSchema run(T3Board board) {
            BasicContext context = new BasicContext(new BasicProblemState(board), domain);
            // A fresh context wraps the board for this move, while the executor and detector list
            // carry over from earlier moves.
            executor.errorOnExtraRelease = false;
            final Queue<IOperatorSchema> ops = new ConcurrentLinkedQueue<IOperatorSchema>();
            context.addOperatorCuedListener(new IOperatorCuedListener() {
                @Override
                public void onOperatorSchemaCued(IOperatorSchema op, Object from, Object param) {
                    // Only cues whose weight record reaches 1 are queued for immediate play, and
                    // the executor is suspended so the queued move can be tried.
                    if (param instanceof ISchemaWeightRecord && ((ISchemaWeightRecord)param).getWeight()>=1) {
                        ops.add(op);
                        executor.suspend();
                    }
                }
            });
            // Cleared before the executor starts, so the queue holds only cues from this move's
            // context.
            ops.clear();
            try {
                if (!executor.getStatus().equals(Status.NOT_STARTED))
                    executor.waitForFinish();
            } catch (InterruptedException e1) {
                throw new RuntimeException(e1);
            }
            executor.switchContext(context);
            executor.getQueuedDetectors().addAll(detectors);
            executor.start();
            try {
                // While the executor is active and nothing is queued, it is resumed and the thread
                // waits on the status lock for at most 1000 ms, then checks the queue again.
                while (executor.getStatus().isActive()) {
                    synchronized (executor.getStatusLockObject()) {
                        if (ops.size()==0) {
                            executor.resume();
                            executor.getStatusLockObject().wait(1000);
                        }
                    }
                    // Queued moves are tried in order; the first whose run does not throw is
                    // returned after the executor is released, and one that throws is dropped.
                    while (ops.size()>0) {
                        IOperatorSchema op = ops.poll();
                        try {
                            op.run(context.getProblemState());
                            executor.release();
                            return op;
                        } catch (Exception e) {
                            // move could not be applied; try the next one
                        }
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
            // Reached once the executor is no longer active without an accepted queued move; the
            // cued schemas are tried in the order getCuedSchemas returns them, and the first that
            // runs is played.
            for (ISchemaWeightRecord swr : executor.getCuedSchemas()) {
                try {
                    ((IOperatorSchema)swr.getSchema()).run(context.getProblemState());
                    executor.release();
                    return ((IOperatorSchema)swr.getSchema());
                } catch (Exception e) {
                    // keep going
                }
            }
            // Returns null only when no cued move could be applied to the board.
            return null;
        }
    }
    
    /**
     * The weighted player always takes X and moves as the first player given to Game.
     */
    public static Game setupGameVersusRandom() {
        return new Game(
                new WeightListPlayer(new Domain("noughts-and-crosses-p1-list", T3Board.X, 3)), 
                new RandomPlayer(new Domain("noughts-and-crosses-p1", T3Board.O, 3))
            );
    }
    
    public static Game setupGameVersusMyself() {
        return new Game(
                new WeightListPlayer(new Domain("noughts-and-crosses-p1-list", T3Board.X, 3)), 
                new WeightListPlayer(new Domain("noughts-and-crosses-p1-list", T3Board.O, 3))
            );
    }
    
    /**
     * Pits the weighted player as X against ListMain's ListPlayer as O.
     */
    public static Game setupGameVersusList() {
        return new Game(
                new WeightListPlayer(new Domain("noughts-and-crosses-p1-list", T3Board.X, 3)), 
                new ListPlayer(new Domain("noughts-and-crosses-p1-wlist", T3Board.O, 3))
            );
    }
    
    /**
     * Lowers several loggers to WARNING so long runs stay quiet, then plays NUM_RUNS games in each
     * of three match-ups, printing a result after each; UPDATE_FREQUENCY is set on ManyGames as a
     * static value, so it also affects any later runMany call.
     */
    public static void doBattery(int NUM_RUNS, int UPDATE_FREQUENCY) {
        FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.WARNING);
        FastLogger.setLoggerLevel("tic-tac-toe", Level.INFO);
        FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.WARNING);
        FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.WARNING);
        
        Result bs;
        
        ManyGames.UPDATE_FREQUENCY = UPDATE_FREQUENCY;
        bs = ManyGames.runMany(setupGameVersusRandom(), NUM_RUNS); bs.print("wlist (v random)");
        // Runs ListMain's own player against the random player as a baseline next to the weighted
        // results.
        bs = ManyGames.runMany(ListMain.setupGameVersusRandom(), NUM_RUNS); bs.print("list (v random)");
        bs = ManyGames.runMany(setupGameVersusList(), NUM_RUNS); bs.print("wlist (v list)");
    }
    
    public static void main(String[] args) {setNearStrategy();
        
        FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.FINE);
        FastLogger.setLoggerLevel("tic-tac-toe", Level.FINER);
        FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.INFO);
        FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.FINER);

        // Sets the strategy before any game setup is called, because the players read the flags
        // when they are constructed.
        setNearStrategy();

        Result bs = null;
        // A short run of 10 games with verbose logging and printing of losing boards, then a quiet
        // battery, then 1000 games with losing boards printed again.
        Game.printLosingBoards = true;
        bs = ManyGames.runMany(setupGameVersusRandom(), 10, true); bs.print("wlist v random");
        Game.printLosingBoards = false;
        doBattery(5000, 1000);
        Game.printLosingBoards = true;
        bs = ManyGames.runMany(setupGameVersusRandom(), 1000, false); bs.print("wlist v random");
        
        // Exits the process with status 0 once all runs have been printed.
        System.exit(0);
    }
}

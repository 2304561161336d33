/*
 * Plays noughts and crosses by letting detectors attach weights to candidate moves and then
 * running the best executable move. ScoreRows weights every blank cell of each open line by how
 * close that line is to a win for either side. An optional CheckCornerTrap cues one edge cell in
 * one three-piece position, and a random detector adds tiny weights. WeightListScoreRowsPlayer
 * hands these detectors to a WeightListExecutor on a shared thread pool, then tries the cued
 * schemas in order until one runs. main and doBattery pit this player against random, list and
 * weight-list opponents over many games and print the results.
 */
package org.belletra.tictactoe;

import java.util.logging.Level;

import org.belletra.feasch.basic.BasicContext;
import org.belletra.feasch.basic.BasicProblemState;
import org.belletra.feasch.basic.BasicSchema;
import org.belletra.feasch.features.SimpleFeature;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IOperatorCuedListener;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.weightlist.CueOpsRandom;
import org.belletra.feasch.weightlist.SchemaWeightMultiSorter;
import org.belletra.feasch.weightlist.SchemaWithWeight;
import org.belletra.feasch.weightlist.WeightListExecutor;
import org.belletra.java.logging.FastLogger;
import org.belletra.java.process.ThreadPool;
import org.belletra.java.util.General;

/** tries balancing offensive and defensive plays by weighting each line
 * <br/><br/>
 * with an optional corner trap check
 * */

public class WeightListScoreRowsMain {

    /**
     * Static, so every WeightListScoreRowsPlayer points its executor at this same pool through
     * useSharedThreadPool, including both sides of a self-play game.
     */
    static ThreadPool threadPool = new ThreadPool("tic-tac-toe-thread-pool");
    
    /**
     * Detector that cues each blank cell of every line that is not yet full, weighted by
     * getRowWeight from that line's counts of blanks, own tokens and opponent tokens.
     */
    public static class ScoreRows extends BasicSchema implements IFeatureDetector {
        int my_token;
        int opp_token;
        
        public ScoreRows(int my_token) {
            super("score-rows-detector");
            this.my_token = my_token;
            // With tokens numbered 1 and 2, three minus one token yields the other: 1 gives 2 and
            // 2 gives 1.
            opp_token = 3-my_token;
        }

        /**
         * Checks run from most to least urgent and the first match wins: two of mine (a winning
         * move) gives 2.0, two of theirs (a block) 1.0, one of mine .3, one of theirs .2, and an
         * empty line .1. numBlanks is not consulted. A line holding one of each token hits
         * numMine==1 first and gives .3.
         */
        public static double getRowWeight(int numBlanks, int numMine, int numOpp) {
            if (numMine==2) return 2.0;
            if (numOpp==2) return 1.0;
            if (numMine==1) return .3;
            if (numOpp==1) return .2;
            return .1;
        }
        
        public void run(IProblemContext context) {
            T3Board b = (T3Board)context.getProblemState().get();
            
            // A cell lying on several lines is cued once per line, so the same operator can be
            // cued more than once per turn; the FINE listener prints "now" when a record has been
            // updated more than once.
            for (T3Board.ILine l: b.getLineIterable()) {
                int numBlanks = 0;
                int numMine = 0;
                int numOpp = 0;
                // Cells holding neither 0 nor one of the two tokens are not counted in any tally.
                for (int i=0; i<b.getSize(); i++) {
                    if (l.get(i)==0) numBlanks++;
                    else if (l.get(i)==opp_token) numOpp++;
                    else if (l.get(i)==my_token) numMine++;
                }
                // A full line offers no move, so it is skipped without cueing anything.
                if (numBlanks==0) continue;
                
                for (int i=0; i<b.getSize(); i++) {
                    // Returns early if the running thread has been interrupted, keeping whatever
                    // cues were already reported.
                    if (Thread.currentThread().isInterrupted()) return;
                    if (l.get(i)==0) {
                        // The feature records the line name, its blank count and the cell
                        // coordinates; the paired operator is the domain's move for that cell,
                        // carrying the line's weight.
                        context.onFeatureFound(this,
                                new SimpleFeature("active-line", 
                                        l.getName(), 
                                        numBlanks+" blanks", 
                                        l.getPosX(i)+","+l.getPosY(i)),
                                new SchemaWithWeight<IOperatorSchema>(
                                        (IOperatorSchema) ((Game.Domain)context.getDomain()).getOperatorSchema(l.getPosX(i), l.getPosY(i)),
                                        getRowWeight(numBlanks, numMine, numOpp)) 
                        );
                    }
                }
            }
        }
    }
    
    /**
     * Read on every call to run, so changing it affects later moves of all players; when false,
     * the corner-trap detector is not queued.
     */
    public static boolean checkCornerTrap = true;
    
    /**
     * Detector for one three-piece position: one side's tokens sit in two opposite corners and the
     * other side holds the centre. In that case it cues edge cell 0,1 with weight .1.
     */
    public static class CheckCornerTrap extends BasicSchema implements IFeatureDetector {
        int my_token;
        int opp_token;
        
        public CheckCornerTrap(int my_token) {
            super("corner-trap-detector");
            this.my_token = my_token;
            opp_token = 3-my_token;
        }

        
        public void run(IProblemContext context) {
            T3Board b = (T3Board)context.getProblemState().get();
            // Only a board with exactly three placed tokens is examined; any other count returns
            // without cueing.
            if (b.getCount()!=3) return;
            // The first branch tests the main diagonal against this detector's own tokens. The
            // second tests the anti-diagonal for any equal pair of corner tokens with the other
            // token in the centre. Both cue the same cell 0,1.
            if (b.get(0,0)==opp_token && b.get(2,2)==opp_token && b.get(1,1)==my_token) {
                //opponent in opposite corners; move to middle of one edge
                context.onFeatureFound(this,
                        new SimpleFeature("corner-trap", 
                                "\\", 
                                "0,1"),
                        new SchemaWithWeight<IOperatorSchema>(
                                (IOperatorSchema) ((Game.Domain)context.getDomain()).getOperatorSchema(0, 1),
                                .1) 
                );
            } else if (b.get(0,2)>0 && b.get(2,0)==b.get(0,2) && b.get(1,1)==3-b.get(0,2)) {
                //other corner trap
                context.onFeatureFound(this,
                        new SimpleFeature("corner-trap", 
                                "/", 
                                "0,1"),
                        new SchemaWithWeight<IOperatorSchema>(
                                (IOperatorSchema) ((Game.Domain)context.getDomain()).getOperatorSchema(0, 1),
                                .1) 
                );
            }
        }
    }
    
    /**
     * Chooses one move per call by wrapping the board in a fresh context, running the detectors
     * through a weight-list executor and returning the first cued operator that runs.
     */
    public static class WeightListScoreRowsPlayer extends Game.Player {
        public WeightListScoreRowsPlayer(Game.Domain d) {
            super(d);
        }
        
        public IOperatorSchema run(T3Board board) {
            // A new context on each call means no cues or listeners carry over between turns.
            BasicContext context = new BasicContext(new BasicProblemState<T3Board>(board), domain);
            
            // The logging listener is attached only when FINE is enabled, so normal runs skip the
            // per-cue string building.
            if (FastLogger.getLogger("tic-tac-toe").isLoggable(Level.FINE)) {
                context.addOperatorCuedListener(new IOperatorCuedListener() {
                    public void onOperatorSchemaCued(IOperatorSchema op, Object message, Object param) {
                        // The cue parameter is cast to a weight record, which gives the schema,
                        // its update count and the current weight, formatted by makeRealString.
                        SchemaWeightMultiSorter.ISchemaWeightRecord r = ((SchemaWeightMultiSorter.ISchemaWeightRecord)param);
                        FastLogger.logcat("tic-tac-toe", Level.FINE, 
                            "weight of ", r.getSchema() ," is ", ((r.getUpdateCount()>1) ? "now " : ""), General.makeRealString(r.getWeight(), 9, 3, 0));
                    }
                });
            }
            
            WeightListExecutor executor = new WeightListExecutor(context);
            //detectors score moves for this player's token
            executor.getQueuedDetectors().add(new ScoreRows(my_token));
            // Detectors are queued in a fixed order: row scoring, then the optional corner trap,
            // then random weights.
            if (checkCornerTrap) executor.getQueuedDetectors().add(new CheckCornerTrap(my_token));
            //small random weights as a fallback
            executor.getQueuedDetectors().add( new CueOpsRandom(CueOpsRandom.ALL, 0, .01) );
            // The pool must be set and every detector queued before run is called, and
            // getCuedSchemas is read only after run returns.
            executor.useSharedThreadPool(threadPool);
            executor.run();
            
            // Cued schemas are tried in the order the executor returns them. The first whose run
            // on the problem state completes without an exception is returned, so a cued move that
            // throws is passed over. null is returned only if every cued schema throws.
            for (SchemaWeightMultiSorter.ISchemaWeightRecord op: executor.getCuedSchemas()) {
                try {
                    ((IOperatorSchema)op.getSchema()).run(context.getProblemState());
                    return (IOperatorSchema)op.getSchema();
                } catch (Exception e) {
                    //operator not executable; try the next one
                }
            }
            //can't run anything?
            return null;
        }
        
    }
    
    /**
     * In every setup this player takes X, and its opponent takes O through its own domain built
     * with the same third argument, 3.
     */
    public static Game setupGameVersusRandom() {
        return new Game(
                new WeightListScoreRowsPlayer(new Game.Domain("noughts-and-crosses-p1-list", T3Board.X, 3)), 
                new RandomPlayer(new Game.Domain("noughts-and-crosses-p1", T3Board.O, 3)));
    }

    /**
     * Both players here are the same class, so they also share the static corner-trap flag and
     * thread pool.
     */
    public static Game setupGameVersusMyself() {
        return new Game(
                new WeightListScoreRowsPlayer(new Game.Domain("noughts-and-crosses-p1-list", T3Board.X, 3)), 
                new WeightListScoreRowsPlayer(new Game.Domain("noughts-and-crosses-p1-list", T3Board.O, 3)));
    }
    
    public static Game setupGameVersusList() {
        return new Game(
          new WeightListScoreRowsPlayer(new Game.Domain("noughts-and-crosses-p1-list", T3Board.X, 3)), 
          new ListMain.ListPlayer(new Game.Domain("noughts-and-crosses-p1-wlist", T3Board.O, 3)));
    }
    
    public static Game setupGameVersusWeightList() {
        return new Game(
          new WeightListScoreRowsPlayer(new Game.Domain("noughts-and-crosses-p1-list", T3Board.X, 3)), 
          new WeightListMain.WeightListPlayer(new Game.Domain("noughts-and-crosses-p1-wlist", T3Board.O, 3)));
    }
    
    /**
     * Quietens library loggers to WARNING and sets the update interval that ManyGames reads. It
     * then runs NUM_RUNS games against each opponent in turn and prints each result.
     */
    public static void doBattery(int NUM_RUNS, int UPDATE_FREQUENCY) {
        FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.WARNING);
        FastLogger.setLoggerLevel("tic-tac-toe",Level.INFO);
        FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.WARNING);
        FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.WARNING);
        
        ManyGames.UPDATE_FREQUENCY = UPDATE_FREQUENCY;
        
        ManyGames.Result bs = ManyGames.runMany(setupGameVersusRandom(), NUM_RUNS);
        bs.print("wlist-rows (v random)");
        
        bs = ManyGames.runMany(setupGameVersusList(), NUM_RUNS);
        bs.print("wlist-rows (v list)");
        
        bs = ManyGames.runMany(setupGameVersusWeightList(), NUM_RUNS);
        bs.print("wlist-rows (v wlist)");

        // These static switches stay off after the battery, so the last run and any later
        // ListPlayer use a list strategy without the centre and corner checks.
        ListMain.checkCentreFree = false;
        ListMain.checkCornerFree = false;
        
        bs = ManyGames.runMany(setupGameVersusList(), NUM_RUNS);
        bs.print("wlist-rows (v bad list)");
    }

    public static void main(String[] args) {
        FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.FINE);
        FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.INFO);
        FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.INFO);

        ManyGames.Result bs = null;
        // Losing boards are printed only for the short ten-game warm-up and are switched off
        // before the long battery.
        Game.printLosingBoards = true;
        bs = ManyGames.runMany(setupGameVersusRandom(), 10);
        bs.print("wlist-rows v random");
        Game.printLosingBoards = false;

        int NUM_RUNS = 100000;
        // Runs 100000 games per opponent, with ManyGames.UPDATE_FREQUENCY set to 4000.
        doBattery(NUM_RUNS,4000);
        
        // Ends the JVM even if threads of the shared pool are still alive.
        System.exit(0);
    }
    
    
}

/*
 * A tic-tac-toe player picks moves from weighted cues. Feature detectors find board patterns and
 * report them with mappings to move schemas and weights. A WeightListExecutor runs the detectors
 * on a shared thread pool. The player takes the first move cued with weight 1 or more, or else the
 * first cued schema that can still be applied. Static flags choose which detectors a
 * WeightListPlayer installs when it is built, and main and doBattery pit it against random and
 * list players through ManyGames.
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
import org.belletra.feasch.weightlist.CueOpsRandom;
import org.belletra.feasch.weightlist.SchemaWeightMultiSorter.ISchemaWeightRecord;
import org.belletra.feasch.weightlist.SchemaWithWeight;
import org.belletra.feasch.weightlist.WeightListExecutor;
import org.belletra.java.logging.FastLogger;
import org.belletra.java.process.ThreadPool;
import org.belletra.tictactoe.Game.Domain;
import org.belletra.tictactoe.ListMain.CentreFree;
import org.belletra.tictactoe.ListMain.CornerFree;
import org.belletra.tictactoe.ListMain.EdgeFree;
import org.belletra.tictactoe.ListMain.ICanWin;
import org.belletra.tictactoe.ListMain.ListPlayer;
import org.belletra.tictactoe.ListMain.OpponentCanWin;
import org.belletra.tictactoe.ListMain.OpponentHasCorner;
import org.belletra.tictactoe.T3Board.ILine;

/** Using the weight approaches, recreates a similar set of logic to the one in the list example */
public class WeightListMain {

    /**
     * Sets the flags to mirror the list player's checks; it only affects players constructed
     * afterwards, because the flags are read in the WeightListPlayer constructor.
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
     * Same as setLikeList but with checkNear on, which adds the neighbour and wasted-line
     * detectors to each new player.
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
     * Static initialisation runs these field initialisers first and then the static block below,
     * so checkNear starts true despite its false default here.
     */
    public static boolean checkICanWin = true;
    public static boolean checkOpponentCanWin = true;
    public static boolean checkCentreFree = true;
    public static boolean checkCornerFree = true;
    public static boolean checkNear = false;
    public static boolean checkEdgeFree = false;
    public static boolean preferEdgeIfOpponentCorner = false;

    static { setNearStrategy(); }
    /**
     * One pool shared by every WeightListPlayer's executor, so several players' detectors compete
     * for the same threads.
     */
    static ThreadPool threadPool = new ThreadPool("tic-tac-toe-thread-pool");
    
    public static class WeightListPlayer extends Game.Player {
        /**
         * Built with no context; each move supplies its own context through switchContext in run,
         * and the same executor is reused move after move.
         */
        final WeightListExecutor executor = new WeightListExecutor(null); 

        /**
         * Filled once in the constructor and queued again on the executor at every move.
         */
        List<IFeatureDetector> detectors = new ArrayList<IFeatureDetector>();
        
        {
            // An instance initialiser runs before the constructor body, so the pool is attached
            // before any detector is added.
            executor.useSharedThreadPool(threadPool);
        }
        
        /**
         * The win and block detectors override getMapping to cue the blank cell of the line with
         * weight 2.0, which reaches the threshold of 1 in run and is taken at once; the positional
         * cues use 0.5 for centre, 0.4 for corner, 0.2 for edge after an opponent corner and 0.1
         * for edge, so they only rank the fallback choices.
         */
        public WeightListPlayer(Domain d) {
            super(d);
            if (checkICanWin)
                detectors.add(new ICanWin(my_token) {
                    IMapping getMapping(IProblemContext context, ILine l, int blank) { 
                        return new SchemaWithWeight<IOperatorSchema>(
                            (IOperatorSchema) ((Domain)context.getDomain()).getOperatorSchema(l.getPosX(blank), l.getPosY(blank)), 2.0);
                    } });
            if (checkOpponentCanWin)
                detectors.add(new OpponentCanWin(my_token) { 
                    IMapping getMapping(IProblemContext context, ILine l, int blank) { 
                        return new SchemaWithWeight<IOperatorSchema>(
                            (IOperatorSchema) ((Domain)context.getDomain()).getOperatorSchema(l.getPosX(blank), l.getPosY(blank)), 2.0);
                    } });
            if (checkCentreFree) {
                detectors.add(new CentreFree(my_token));
                // Feature-name mappings are registered on the shared domain; argument index 0
                // tells FeatureToMoveMapping which feature argument holds the "x,y" cell.
                domain.addMapping(new SimpleFeature("centre-free"), new FeatureToMoveMapping(domain, 0, 0.5));
            }
            if (preferEdgeIfOpponentCorner) {
                detectors.add(new OpponentHasCorner(my_token));
                domain.addMapping(new SimpleFeature("opponent-corner-suggests-edge"), new FeatureToMoveMapping(domain, 0, 0.2));
            }
            if (checkCornerFree) {  
                detectors.add(new CornerFree(my_token));
                domain.addMapping(new SimpleFeature("corner-free"), new FeatureToMoveMapping(domain, 0, 0.4));
            }
            if (checkEdgeFree) {
                detectors.add(new EdgeFree(my_token));
                domain.addMapping(new SimpleFeature("edge-free"), new FeatureToMoveMapping(domain, 0, 0.1));
            }
            if (checkNear) {
                detectors.add(new CueNextToOpponent(d));
                detectors.add(new CueNotWasted(d));
            }
            detectors.add(new CueOpsRandom(CueOpsRandom.ALL, 0, 0.01));
        }
        /**
         * Each call gets a fresh context on the given board. It waits for any earlier executor run
         * to end, then switches context, queues the detectors and starts. The calling thread loops
         * until a move applies, falling back to the cued schema list when the executor stops.
         */
        public IOperatorSchema run(T3Board board) {
            final BasicContext context = new BasicContext(new BasicProblemState<T3Board>(board), domain);
            executor.errorOnExtraRelease = false;
            
            // operators cued with a weight of at least 1 are taken straight away
            final Queue<IOperatorSchema> ops = new ConcurrentLinkedQueue<IOperatorSchema>();
            // The listener can fire on pool threads, hence the concurrent queue; it suspends the
            // executor so this thread can try the move before more cues arrive. Cues without a
            // weight record, or below 1, only count in the fallback below.
            context.addOperatorCuedListener(new IOperatorCuedListener() {
                public void onOperatorSchemaCued(IOperatorSchema op, Object message, Object param) {
                    if (param instanceof ISchemaWeightRecord) {
                        if (((ISchemaWeightRecord)param).getWeight()>=1) {
                            ops.add(op);
                            executor.suspend();
                        }
                    }
                }
            });
            ops.clear();
            try {
                // The previous move's run may still be active, and switching context under it
                // would mix two boards; an interrupt while waiting becomes an unchecked exception.
                if (!executor.getStatus().equals(IExecutor.Status.NOT_STARTED)) {
                    executor.waitForFinish();
                }
            } catch (InterruptedException e1) {
                throw new RuntimeException(e1);
            }
            // Order matters: the context must be set before detectors are queued and started, or
            // they would read the old board.
            executor.switchContext(context);
            executor.getQueuedDetectors().addAll(detectors);
            executor.start();
            
            try {
                // need to synchronize in case of waits
                while (executor.getStatus().isActive()) {
                    // Resume and wait only when nothing is queued; the one-second timeout makes
                    // the loop recheck isActive even if no notify comes.
                    synchronized (executor.getStatusLockObject()) {
                        if (ops.size()==0) {
                            executor.resume();
                            executor.getStatusLockObject().wait(1000);
                        }
                    }
                    // op.run applies the move to the board; an exception means the cell could not
                    // be taken, so the next queued move is tried.
                    while (ops.size()>0) {
                        IOperatorSchema op = ops.poll();
                        try {
                            op.run(context.getProblemState());
                            // Releases the executor after a move succeeds so the next call's
                            // waitForFinish can proceed.
                            executor.release();
                            return op;
                        } catch (Exception e) {
                            // caused by a 'collision', check again
                        }                            
                    }
                }
            } catch (Exception e) {
                // may be interrupted or other error, but ignore for now
                e.printStackTrace();
            }
            // otherwise take the first cued operator that can still be applied
            for (ISchemaWeightRecord swr: executor.getCuedSchemas()) {
                // Reached when the executor stops without a weight-1 cue applying; schemas are
                // tried in the order getCuedSchemas gives them, skipping any that throw.
                try {
                    ((IOperatorSchema)swr.getSchema()).run(context.getProblemState());
                    executor.release();
                    return (IOperatorSchema)swr.getSchema();
                } catch (Exception e) {
                    // caused by a 'collision', check again
                }                            
            }
            // Null when no cued schema could be applied, for example on a full board.
            return null;
        }
    }

    /**
     * The weight-list player takes X and moves against a random O player.
     */
    public static Game setupGameVersusRandom() {
        return new Game(
            new WeightListPlayer(new Game.Domain("noughts-and-crosses-p1-wlist", T3Board.X, 3)),
            new RandomPlayer(new Game.Domain("noughts-and-crosses-p1", T3Board.O, 3))
        );
    }
    
    /**
     * Both sides use weight-list players, each with its own domain, so their mappings do not share
     * a domain.
     */
    public static Game setupGameVersusMyself() {
        return new Game(
            new WeightListPlayer(new Game.Domain("noughts-and-crosses-p1-wlist", T3Board.X, 3)),
            new WeightListPlayer(new Game.Domain("noughts-and-crosses-p2-wlist", T3Board.O, 3))
        );
    }

    public static Game setupGameVersusList() {
        return new Game(
            new WeightListPlayer(new Game.Domain("noughts-and-crosses-p1-wlist", T3Board.X, 3)),
            new ListPlayer(new Game.Domain("noughts-and-crosses-p2-list", T3Board.O, 3))
        );
    }


    /**
     * Plays NUM_RUNS games in each of three match-ups; UPDATE_FREQUENCY is stored in ManyGames'
     * static field before any run, so it applies to all three.
     */
    public static void doBattery(int NUM_RUNS, int UPDATE_FREQUENCY) {
        // make all except tic-tac-toe logger quiet
        FastLogger.setLoggerLevel( "org.belletra.feasch.features", Level.WARNING );
        FastLogger.setLoggerLevel( "tic-tac-toe", Level.INFO );
        FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.WARNING);
        FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.WARNING);
    
        ManyGames.UPDATE_FREQUENCY = UPDATE_FREQUENCY;
        
        ManyGames.Result bs = ManyGames.runMany(setupGameVersusRandom(), NUM_RUNS);
        bs.print("wlist (v random)");
        // The list player against random is run here only as a baseline next to the weight-list
        // result above.
        bs = ManyGames.runMany(ListMain.setupGameVersusRandom(), NUM_RUNS);
        bs.print("list (v random)");
        
        bs = ManyGames.runMany(setupGameVersusList(), NUM_RUNS);
        bs.print("wlist (v list)");
    }

    /**
     * Runs 10 verbose games against random printing losing boards, then the quieter battery, then
     * 1000 games against the list player printing losing boards; System.exit ends the process
     * regardless of pool threads still running.
     */
    public static void main(String[] args) {
        setNearStrategy();
        FastLogger.setLoggerLevel( "org.belletra.feasch.features", Level.FINE );
        FastLogger.setLoggerLevel( "tic-tac-toe", Level.FINER );
        FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.INFO);
        FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.FINER);

        setNearStrategy();
        
        ManyGames.Result bs = null;
        Game.printLosingBoards = true;
        bs = ManyGames.runMany(setupGameVersusRandom(), 10, true);
        bs.print("wlist v random");
        Game.printLosingBoards = false;
        doBattery(5000, 1000);

        Game.printLosingBoards = true;
        bs = ManyGames.runMany(setupGameVersusList(), 1000, false);
        bs.print("wlist look for losing");
        
        System.exit(0);
    }
        
    /**
     * Turns a SimpleFeature whose chosen argument is a cell "x,y" into a cue for that cell's move
     * at a fixed weight.
     */
    public static class FeatureToMoveMapping implements IMapping {
        int arg;
        Domain d;
        double weight;
        public FeatureToMoveMapping(Domain d, int arg, double weight) { this.arg=arg; this.d=d; this.weight = weight; }
        /**
         * Any failure, such as a message that is not a SimpleFeature, a missing comma or a
         * non-numeric part, is logged at WARNING and nothing is cued.
         */
        public void cue(IExecutor executor, Object message) {
            try {
                String s = (String)((SimpleFeature)message).getArgs()[arg];
                // For s = "1, 2" the comma is at index 1, so x parses "1" and y parses " 2"
                // trimmed to 2; with no comma, indexOf gives -1 and substring(0, -1) throws, which
                // lands in the catch.
                int x = Integer.parseInt(s.substring(0, s.indexOf(',')).trim());
                int y = Integer.parseInt(s.substring(1+s.indexOf(',')).trim());
                executor.onNodeCued(d.getOperatorSchema(x, y), message, weight);
            } catch (Exception e) {
                FastLogger.logcat( "tictactoe", Level.WARNING, "unexpected class in ListMain.FeatureToMoveMapping--", message, " (", e, ")");
            }
        }
    }
    
    /**
     * For every opponent cell, cues each blank cell in the surrounding 3x3 block, clipped to the
     * board. A blank next to several opponent cells is cued once per such cell.
     */
    public static class CueNextToOpponent extends BasicSchema implements IFeatureDetector {
        int opp_token;
        Domain d;
        public CueNextToOpponent(Domain d) { super("cue-next-to-opponent"); this.d=d; opp_token = d.opp_token; }
        public void run(IProblemContext context) {
            T3Board b = (T3Board) context.getProblemState().get();
            for (int bx=0; bx<b.getSize(); bx++)
                for (int by=0; by<b.getSize(); by++) {
                    if (b.get(bx,by)==opp_token) {
                        // The bounds clip the block at the edges; for bx = 0 the range is 0 to 1.
                        // The opponent cell itself is never blank, so it is never cued.
                        for (int ix=Math.max(bx-1, 0), iy; ix<=Math.min(bx+1, b.getSize()-1); ix++)
                            for (iy=Math.max(by-1, 0); iy<=Math.min(by+1, b.getSize()-1); iy++) {
                                if (b.get(ix,iy)==0) {
                                    // Returns as soon as the thread is interrupted, letting the
                                    // executor stop this detector mid-scan.
                                    if (Thread.currentThread().isInterrupted()) return;
                                    // diagonal neighbours get a higher weight
                                    context.onFeatureFound(this, new SimpleFeature("near-opponent", ix+","+iy), getMapping(context, ix, iy, 0.4+0.2*Math.abs((bx-ix)*(by-iy))));
                                }
                            }
                    }
                }
            
        }
        IMapping getMapping(IProblemContext context, int ix, int iy, double w) {
            return new SchemaWithWeight<IOperatorSchema>( (IOperatorSchema) ((Domain)context.getDomain()).getOperatorSchema(ix, iy), w );
        }
    }

    /**
     * Cues every blank cell next to one of this player's own tokens with a small negative weight
     * of -0.03, once per neighbouring own token.
     */
    public static class CueNotNearMine extends BasicSchema implements IFeatureDetector {
        int my_token;
        Domain d;
        public CueNotNearMine(Domain d) { super("cue-not-near-mine"); this.d=d; my_token = d.my_token; }
        public void run(IProblemContext context) {
            T3Board b = (T3Board) context.getProblemState().get();
            for (int bx=0; bx<b.getSize(); bx++)
                for (int by=0; by<b.getSize(); by++) {
                    if (b.get(bx,by)==my_token) {
                        for (int ix=Math.max(bx-1, 0), iy; ix<=Math.min(bx+1, b.getSize()-1); ix++)
                            for (iy=Math.max(by-1, 0); iy<=Math.min(by+1, b.getSize()-1); iy++) {
                                if (b.get(ix,iy)==0) {
                                    if (Thread.currentThread().isInterrupted()) return;
                                    context.onFeatureFound(this, new SimpleFeature("near-mine", ix+","+iy), getMapping(context, ix, iy));
                                }
                            }
                    }
                }
            
        }
        IMapping getMapping(IProblemContext context, int ix, int iy) {
            return new SchemaWithWeight<IOperatorSchema>( (IOperatorSchema) ((Domain)context.getDomain()).getOperatorSchema(ix, iy), -0.03 );
        }
    }

    /**
     * Finds lines holding both players' tokens, which neither side can complete, and cues each
     * blank in them at -0.3 to push moves away from dead lines.
     */
    public static class CueNotWasted extends BasicSchema implements IFeatureDetector {
        int my_token, opp_token;
        Domain d;
        public CueNotWasted(Domain d) { super("cue-not-wasted"); this.d=d; my_token = d.my_token; opp_token = d.opp_token; }
        public void run(IProblemContext context) {
            T3Board b = (T3Board) context.getProblemState().get();
            for (ILine l: b.getLineIterable()) {
                int numBlanks = 0, numMine = 0, numOpp = 0;
                // Counts blanks, opponent and own tokens along the line; any other value is
                // counted in none of them.
                for (int i=0; i<b.getSize(); i++) 
                    if (l.get(i)==0) numBlanks++;
                    else if (l.get(i)==opp_token) numOpp++;
                    else if (l.get(i)==my_token) numMine++;
                if (numOpp>0 && numMine>0) {
                    for (int i=0; i<b.getSize(); i++) {
                        if (Thread.currentThread().isInterrupted()) return;
                        if (l.get(i)==0)
                            context.onFeatureFound(this, new SimpleFeature("in-wasted-line", l.getName(), numBlanks+" blanks", l.getPosX(i)+","+l.getPosY(i)), new SchemaWithWeight<IOperatorSchema>( 
                                (IOperatorSchema) ((Domain)context.getDomain()).getOperatorSchema(l.getPosX(i), l.getPosY(i)), -0.3));
                    }
                }
            }
        }
        IMapping getMapping(IProblemContext context, int ix, int iy) {
            return new SchemaWithWeight<IOperatorSchema>( (IOperatorSchema) ((Domain)context.getDomain()).getOperatorSchema(ix, iy), -0.03 );
        }
    }

}

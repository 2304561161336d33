/*
 * Builds a tic-tac-toe player that drives a NetworkWeightListExecutor with weighted
 * feature-detecting schemas, plus setup code that plays it against other players. The player's
 * constructor fills one MultiMapping, `initial`, with detectors chosen by the static strategy
 * flags. Each move, run() cues that mapping into a fresh context, starts the executor and waits
 * until a SuspendingSchema feature suspends it or the executor goes quiet. The opening detectors
 * return a move suggestion and a SuspendingSchema in the same mapping, so a move and the signal to
 * stop arrive together. The first cued operator that applies to the board becomes the move, and
 * the flags must be set before a player is built because the constructor reads them only once.
 */
package org.belletra.tictactoe;

import java.util.logging.Level;

import org.belletra.feasch.basic.BasicContext;
import org.belletra.feasch.basic.BasicProblemState;
import org.belletra.feasch.basic.BasicSchema;
import org.belletra.feasch.basic.EmptyMapping;
import org.belletra.feasch.features.SimpleFeature;
import org.belletra.feasch.interfaces.IExecutor;
import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IFeatureFoundListener;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.feasch.weightlist.CueOpsRandom;
import org.belletra.feasch.weightlist.MultiMapping;
import org.belletra.feasch.weightlist.NetworkWeightListExecutor;
import org.belletra.feasch.weightlist.SchemaWeightMultiSorter;
import org.belletra.feasch.weightlist.SchemaWithWeight;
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
import org.belletra.tictactoe.WeightListMain.CueNextToOpponent;
import org.belletra.tictactoe.WeightListMain.CueNotWasted;
import org.belletra.tictactoe.WeightListMain.FeatureToMoveMapping;
import org.belletra.tictactoe.WeightListMain.WeightListPlayer;
import org.belletra.tictactoe.WeightListScoreRowsMain.ScoreRows;
import org.belletra.tictactoe.WeightListScoreRowsMain.WeightListScoreRowsPlayer;

public class NetworkWeightListMain {

    /**
     * Counts the number of moves already played in a board.
     */
    public static class CheckNumMoves extends BasicSchema implements IFeatureDetector {

        Domain d;
        public CheckNumMoves(Domain d) {
            super("check-num-moves");
            this.d = d;
        }

        /**
         * Counts every non-empty cell over the getSize() by getSize() grid; for example, an X in
         * the centre and an O in a corner gives n=2, reported as feature "num-moves" with value 2
         * along with the mapping from getMapping(2).
         */
        public void run(IProblemContext context) {
            T3Board b = (T3Board) context.getProblemState().get();
            int n=0;
            for (int bx=0; bx<b.getSize(); bx++)
                for (int by=0; by<b.getSize(); by++)
                    if (b.get(bx, by)!=0) n++;

            context.onFeatureFound(this,
                new SimpleFeature( "num-moves", n ),
                getMapping(n));
        }

        /**
         * The base version supplies no mapping; the player's anonymous subclass overrides it to
         * pick opening moves or the next detector by move count.
         */
        public IMapping getMapping(int numMoves) {
            return null;
        }

    }

    /**
     * Checks if the opponent opened in the centre or elsewhere and suggests, if in the centre, a corner,
     * if not in the centre the centre.
     */
    public static class CheckOpponentOpening extends BasicSchema implements IFeatureDetector {
        Domain d;
        public CheckOpponentOpening(Domain d) {
            super("check-opponent-opening");
            this.d = d;
        }
        /**
         * Only cell (1,1) is tested, for any token: this detector is cued only when one piece is
         * on the board, so an occupied centre must hold the opponent's opening move.
         */
        public void run(IProblemContext context) {
            T3Board b = (T3Board) context.getProblemState().get();

            // opponent took the centre: suggest a corner
            if (b.get(1, 1)!=0) {
                context.onFeatureFound(this,
                        new SimpleFeature( "opponent-opened-centre" ),
                        mapCornerAndStop());
            } else {
                // otherwise suggest the centre
                context.onFeatureFound(this,
                        new SimpleFeature( "opponent-opened-not-centre" ),
                        mapCentreAndStop());
            }
        }
        private IMapping mapCentreAndStop() {
            MultiMapping m = new MultiMapping();
            // The weight is 0.8 plus a random term below 0.01, so repeated games vary. The
            // SuspendingSchema is added next to the move so that, when it runs, its feature makes
            // the player's listener suspend the executor.
            m.add(d.getOperatorSchema(1,1), 0.8+Math.random()*.01);

            m.add( new SuspendingSchema(), 1.0 );
            return m;
        }

        private IMapping mapCornerAndStop() {
            MultiMapping m = new MultiMapping();
            // All four corners get nearly equal weights, so the random term decides which one is
            // preferred; for example, 0.8043 ranks above 0.8017.
            m.add(d.getOperatorSchema(0,0), 0.8+Math.random()*.01);
            m.add(d.getOperatorSchema(0,2), 0.8+Math.random()*.01);
            m.add(d.getOperatorSchema(2,0), 0.8+Math.random()*.01);
            m.add(d.getOperatorSchema(2,2), 0.8+Math.random()*.01);

            m.add( new SuspendingSchema(), 1.0 );
            return m;
        }
    }

    /**
     * Checks for situations where a corner opener can be done, returns a feature indicating what there is to play,
     * and mappings to the best moves and then suspends it.
     * <p>
     * See {@link CheckCornerTrapAttempted} for the related case where this only has to block the opponent.
     */
    public static class CheckCornerTrapPossible extends BasicSchema implements IFeatureDetector {
        Domain d;
        public CheckCornerTrapPossible(Domain d) {
            super("check-corner-traps-possible");
            this.d = d;
        }
        public void run(IProblemContext context) {
            T3Board b = (T3Board) context.getProblemState().get();
            // Cued when two pieces are on the board. With the opponent in the centre, the loop
            // visits corners (2x,2y) and suggests the opposite corner (2-2x,2-2y); for example,
            // our piece at (0,2) suggests (2,0). If the centre holds our own token, nothing is
            // reported.
            if (b.get(1, 1)==d.opp_token) {
                // centre,  then we are on a corner - suggest the opposite
                for (int x=0; x<=1; x++) {
                    for (int y=0; y<=1; y++) {
                        if (b.get(2*x, 2*y)==d.my_token)
                            context.onFeatureFound(this,
                                new SimpleFeature( "corner-trap-possible-line", (2*x)+","+(2*y) ),
                                mapPosAndStop(2-2*x, 2-2*y));
                    }
                }
            } else if (b.get(1, 1)==0) {
                // centre empty: look for our corner and the opponent's corner

                int mx = -1, my=-1, ox=-1, oy=-1;
                // mx,my and ox,oy hold half-coordinates (0 or 1) and keep the last matching corner
                // found for each token. They are doubled when reported, and -1 means no corner was
                // found.
                for (int x=0; x<=1; x++) {
                    for (int y=0; y<=1; y++) {
                        if (b.get(2*x, 2*y)==d.my_token) {
                            mx = x; my = y;
                        } else if (b.get(2*x, 2*y)==d.opp_token) {
                            ox = x; oy = y;
                        }
                    }
                }
                // Both sides hold a corner, so every empty corner is suggested and the diagonal
                // trap stays open.
                if (mx>=0 && ox>=0) {
                    // make sure we don't give the trap away -- e.g. T . O
                    //                                          . . .
                    //                                          X . T

                    context.onFeatureFound(this,
                        new SimpleFeature( "corner-trap-possible-two-corners", (2*mx)+","+(2*my), (2*ox)+","+(2*oy) ),
                        mapEmptyCornerAndStop(b));
                } else if (mx>=0) {
                    // opponent took an edge, no suggestions
                } else {
                    // Reached whenever we hold no corner, whatever the opponent holds; only a log
                    // line results and no suggestion is made.
                    FastLogger.logcat("tic-tac-toe", Level.INFO, "NetworkWeightListPlayer played an edge on first move? board is ", b);
                    // could play corner? for now don't try to trap
                }
            }
        }

        private IMapping mapPosAndStop(int x, int y) {
            MultiMapping m = new MultiMapping();
            m.add(d.getOperatorSchema(x,y), 0.8+Math.random()*.01);

            m.add( new SuspendingSchema(), 1.0 );
            return m;
        }

        /**
         * When no corner is empty, the mapping holds only the SuspendingSchema.
         */
        private IMapping mapEmptyCornerAndStop(T3Board b) {
            // suggest every empty corner
            MultiMapping m = new MultiMapping();
            if (b.get(0, 0)==0)
                m.add(d.getOperatorSchema(0,0), 0.8+Math.random()*.01);
            if (b.get(0, 2)==0)
                m.add(d.getOperatorSchema(0,2), 0.8+Math.random()*.01);
            if (b.get(2, 0)==0)
                m.add(d.getOperatorSchema(2,0), 0.8+Math.random()*.01);
            if (b.get(2, 2)==0)
                m.add(d.getOperatorSchema(2,2), 0.8+Math.random()*.01);

            m.add( new SuspendingSchema(), 1.0 );
            return m;
        }
    }

    /**
     * Checks for situations where a corner trap can be blocked / cut off, and tries to suspend.
     * See {@link CheckCornerTrapPossible} for attempting such a trap rather than blocking an opponent attempt.
     */
    public static class CheckCornerTrapAttempted extends BasicSchema implements IFeatureDetector {
        Domain d;
        public CheckCornerTrapAttempted(Domain d) {
            super("check-corner-trap-attempted");
            this.d = d;
        }
        /**
         * Cued when three pieces are on the board. For x=0 the test is (0,0) with (2,2), and for
         * x=1 it is (0,2) with (2,0). The feature value names the first corner of the matching
         * diagonal, either "0,0" or "0,2".
         */
        public void run(IProblemContext context) {
            T3Board b = (T3Board) context.getProblemState().get();
            if (b.get(1, 1)==d.my_token) {

                // if i am in centre and they have two opposite corners, play 0,1  1,0  2,1  or 1,2
                for (int x=0; x<=1; x++) {
                    if (b.get(0, 2*x)==d.opp_token && b.get(2, 2-2*x)==d.opp_token)
                        context.onFeatureFound(this,
                            new SimpleFeature( "corner-trap-attempted", "0,"+(2*x) ),
                            mapEdgeAndStop());
                }
            }
        }

        /**
         * All four edge cells are suggested; with our piece in the centre and the opponent on a
         * diagonal, an edge forces a reply instead of letting a corner set up two threats.
         */
        private IMapping mapEdgeAndStop() {
            MultiMapping m = new MultiMapping();
            m.add(d.getOperatorSchema(1,0), 0.8+Math.random()*.01);
            m.add(d.getOperatorSchema(0,1), 0.8+Math.random()*.01);
            m.add(d.getOperatorSchema(2,1), 0.8+Math.random()*.01);
            m.add(d.getOperatorSchema(1,2), 0.8+Math.random()*.01);

            m.add( new SuspendingSchema(), 1.0 );
            return m;
        }
    }

    /**
     * A schema which detects a good time to suspend (once a promising move has been found).
     */
    public static class SuspendingSchema extends BasicSchema implements IFeatureDetector {
        /**
         * The player's listener matches features by this exact name to decide when to suspend.
         */
        public static final String featureName = "good-time-to-suspend";

        public SuspendingSchema() {
            super("suspending-schema");
        }

        @Override
        public void run(IProblemContext context) {

            // EmptyMapping cues nothing further, so finding this feature has an effect only
            // through context listeners.
            context.onFeatureFound(this,
                    new SimpleFeature( featureName ),
                    EmptyMapping.getSharedInstance());
        }

    }

    /**
     * These strategy flags are shared by every player, and each NetworkWeightListPlayer
     * constructor reads them once.
     */
    public static boolean checkICanWin = true;
    public static boolean checkOpponentCanWin = true;
    public static boolean checkCentreFree = true;
    public static boolean checkCornerFree = true;
    public static boolean checkNear = false;
    public static boolean doScoreRows = false;
    public static boolean checkEdgeFree = false;
    public static boolean preferEdgeIfOpponentCorner = false;

    /**
     * Every player's executor runs on this one pool, which the static initializer creates.
     */
    static ThreadPool threadPool;
    static {
        // The score-rows strategy is the default until a setter is called, and main switches to
        // setLikeList before building games.
        setScoreRowsStrategy();
        threadPool = new ThreadPool("tic-tac-toe-thread-pool");
    }

    /**
     * Each preset assigns all eight flags, so no setting carries over from an earlier preset.
     */
    public static void setLikeList() {
        checkICanWin = true;
        checkOpponentCanWin = true;
        checkNear = false;
        checkCentreFree = true;
        checkCornerFree = true;
        doScoreRows = false;
        checkEdgeFree = false;
        preferEdgeIfOpponentCorner = false;
    }

    /**
     * Matches setLikeList except that checkNear adds the CueNextToOpponent and CueNotWasted cues.
     */
    public static void setNearStrategy() {
        checkICanWin = true;
        checkOpponentCanWin = true;
        checkNear = true;
        checkCentreFree = true;
        checkCornerFree = true;
        doScoreRows = false;
        checkEdgeFree = false;
        preferEdgeIfOpponentCorner = false;
    }

    /**
     * Turns off every rule-style check and leaves only ScoreRows, besides the opening stages and
     * the random cue that the player always adds.
     */
    public static void setScoreRowsStrategy() {
        checkICanWin = false;
        checkOpponentCanWin = false;
        checkNear = false;
        checkCentreFree = false;
        checkCornerFree = false;
        doScoreRows = true;
        checkEdgeFree = false;
        preferEdgeIfOpponentCorner = false;
    }

    public static class NetworkWeightListPlayer extends Game.Player {

        /**
         * Root mapping, built once per player and cued again at the start of every move.
         */
        MultiMapping initial = new MultiMapping();

        /**
         * One executor is reused across all of this player's moves; run() waits for the previous
         * run to finish before switching context.
         */
        final NetworkWeightListExecutor executor = new NetworkWeightListExecutor(null);

        public NetworkWeightListPlayer(Domain d) {
            super(d);

            executor.useSharedThreadPool(threadPool);


            // The number of pieces on the board picks the stage: 0 suggests the four corners and
            // suspends; 1, 2 and 3 cue the opening, corner-trap and trap-block detectors; from 4
            // on, the mapping is empty. Weight 1.0 is the largest in `initial`.
            initial.add( new CheckNumMoves(d) {
                public IMapping getMapping(int numMoves){
                    MultiMapping m = new MultiMapping();
                    if (numMoves==0) {
                        m.add(d.getOperatorSchema(0,0), 0.8+Math.random()*.01);
                        m.add(d.getOperatorSchema(0,2), 0.8+Math.random()*.01);
                        m.add(d.getOperatorSchema(2,0), 0.8+Math.random()*.01);
                        m.add(d.getOperatorSchema(2,2), 0.8+Math.random()*.01);

                        m.add( new SuspendingSchema(), 1.0 );
                    } else if (numMoves==1) {
                        m.add(new CheckOpponentOpening(d), 1.0);
                    } else if (numMoves==2) {
                        m.add(new CheckCornerTrapPossible(d), 1.0);
                    } else if (numMoves==3) {
                        m.add(new CheckCornerTrapAttempted(d), 1.0);
                    }
                    return m;
                }
            }, 1.0);

            // Each enabled detector takes w*=.9, so earlier checks weigh more. With the
            // setLikeList flags, ICanWin gets 0.72, OpponentCanWin 0.648, CentreFree 0.5832,
            // CornerFree 0.52488 and the random cue 0.052488; with score rows, ScoreRows gets 0.72
            // and the random cue 0.072.
            double w = 0.8;
            if (checkICanWin)
                initial.add( new ICanWin(my_token) {
                    IMapping getMapping(IProblemContext context, T3Board.ILine l, int blank) {
                        // Maps to the operator at the line's blank cell with weight 2.0, well
                        // above the opening suggestions of about 0.8.
                        return new SchemaWithWeight<IOperatorSchema>((IOperatorSchema) ((Domain)context.getDomain()).getOperatorSchema(l.getPosX(blank), l.getPosY(blank)), 2.0);
                    }
                }, w*=.9);
            if (checkOpponentCanWin)
                initial.add( new OpponentCanWin(my_token) {
                    IMapping getMapping(IProblemContext context, T3Board.ILine l, int blank) {
                        return new SchemaWithWeight<IOperatorSchema>((IOperatorSchema) ((Domain)context.getDomain()).getOperatorSchema(l.getPosX(blank), l.getPosY(blank)), 2.0);
                    }
                }, w*=.9);
            if (checkCentreFree) {
                initial.add( new CentreFree(my_token), w*=.9);
                // The feature-to-move mapping is registered on this player's domain rather than in
                // `initial`, so a "centre-free" feature is translated into a move by the domain.
                domain.addMapping(new SimpleFeature("centre-free"), new FeatureToMoveMapping(domain, 0, 0.5));
            }
            if (preferEdgeIfOpponentCorner) {
                initial.add( new OpponentHasCorner(my_token), w*=.9);
                domain.addMapping(new SimpleFeature("opponent-corner-suggests-edge"), new FeatureToMoveMapping(domain, 0, 0.2));
            }
            if (checkCornerFree) {
                initial.add( new CornerFree(my_token), w*=.9);
                domain.addMapping(new SimpleFeature("corner-free"), new FeatureToMoveMapping(domain, 0, 0.4));
            }
            if (checkEdgeFree) {
                initial.add( new EdgeFree(my_token), w*=.9);
                domain.addMapping(new SimpleFeature("edge-free"), new FeatureToMoveMapping(domain, 0, 0.1));
            }
            if (checkNear) {
                initial.add( new CueNextToOpponent(d), w*=.9);
                initial.add( new CueNotWasted(d), w*=.9);
            }
            if (doScoreRows) {
                initial.add( new ScoreRows(d.my_token), w*=.9);
            }
            // Fallback cue at the lowest weight (w times 0.1), so that some operator can still be
            // cued when no detector suggests one.
            initial.add( new CueOpsRandom(CueOpsRandom.ALL, 0.0, .01), w*=.1);
        }

        public IOperatorSchema run(T3Board board) {
            // A fresh context is made for each move, wrapping the current board.
            final BasicContext context = new BasicContext(new BasicProblemState(board), domain);

            executor.errorOnExtraRelease = false;
            // Only the suspend feature is acted on: it is marked "handled" on the blackboard and
            // then the executor is suspended; this listener ignores every other feature.
            context.addFeatureFoundListener(new IFeatureFoundListener() {
                public void onFeatureFound(ISchema fd, IFeature f, IMapping map) {
                    if (f.getName().equals(SuspendingSchema.featureName)) {
                        // once we have a promising move, pause
                        context.getBlackboard().put(f, "handled");
                        FastLogger.log("tic-tac-toe", Level.FINE, "context found feature to suspend");
                        executor.suspend();
                    }
                }
            });

            // let previous game finish running
            try {
                // On the first move the status is NOT_STARTED and there is nothing to wait for; an
                // interrupt is rethrown as a RuntimeException.
                if (!executor.getStatus().equals(IExecutor.Status.NOT_STARTED))
                    executor.waitForFinish();
            } catch (InterruptedException e1) { throw new RuntimeException(e1); }
            // The context is switched only after the previous run has finished, so that run's work
            // never sees the new board.
            executor.switchContext(context);

            // pre-load switch context with schemas
            initial.cue(executor, "starting");

            // Starting after the cue means the executor begins with the schemas in `initial`
            // already queued.
            executor.start();

            try {
                // Under the status lock: if the executor is quiet and already has cued operators,
                // the loop goes straight to trying them; otherwise it resumes the executor and
                // waits up to 10 seconds for a status change.
                while (executor.getStatus().isActive()) {
                    synchronized (executor.getStatusLockObject()) {
                        if (executor.getStatus().isQuiet() && executor.getCuedOperators().size()!=0) {
                            FastLogger.logcat("tic-tac-toe", Level.FINER, "not waiting");
                        } else {
                            executor.resume();
                            executor.getStatusLockObject().wait(10000);
                        }
                    }

                    // clear out bad ones
                    while (executor.getCuedOperators().size()>0) {
                        // Takes the first cued operator, flags it in filter slot 0 of the sorter
                        // and then test-runs it on the board.
                        SchemaWeightMultiSorter.SchemaWeightRecord op = (SchemaWeightMultiSorter.SchemaWeightRecord) executor.getCuedOperators().iterator().next();
                        executor.getCuedSchemas().updateFilterValue(op, 0, Boolean.TRUE);
                        // A successful test run releases the executor and returns that schema as
                        // the move; an operator that does not apply, such as one for an occupied
                        // cell, throws, and the loop tries again.
                        try {
                            FastLogger.logcat("tic-tac-toe", Level.FINE, "trying operator ", op);
                            ((IOperatorSchema)op.getSchema()).run(context.getProblemState());
                            executor.release();
                            return (IOperatorSchema) op.getSchema();
                        } catch (Exception e) {
                            // ignore and use next
                        }
                    }
                    // Reached once the cued operators run out without a move; the outer loop
                    // continues while the executor stays active.
                    FastLogger.logcat("tic-tac-toe", Level.INFO, "executor found no operators when suspended");
                }
            } catch (Exception e) {
                // Any exception from the waiting loop ends it, and the fallback below takes over.
                e.printStackTrace();
            }

            // use someone if no-one else available
            for (SchemaWeightMultiSorter.ISchemaWeightRecord swr: executor.getCuedOperators()) {
                // After the executor stops, each remaining cued operator is tried in order; null
                // is returned if none applies, for example on a full board.
                try {
                    ((IOperatorSchema)swr.getSchema()).run(context.getProblemState());
                    executor.release();
                    return (IOperatorSchema) swr.getSchema();
                } catch (Exception e) {
                    // ignore and use next
                }
            }
            return null;
        }

    }

    /**
     * The network player always plays X on a 3x3 domain, and the opponent plays O on its own
     * domain.
     */
    public static Game setupGameVersusRandom() {
        return new Game(new NetworkWeightListPlayer(new Domain("noughts-and-crosses-p1-nwlist", T3Board.X, 3)), new RandomPlayer(new Domain("noughts-and-crosses-p2", T3Board.O, 3)));
    }

    public static Game setupGameVersusList() {
        return new Game(new NetworkWeightListPlayer(new Domain("noughts-and-crosses-p1-nwlist", T3Board.X, 3)), new ListPlayer(new Domain("noughts-and-crosses-p2-list", T3Board.O, 3)));
    }

    public static Game setupGameVersusWeightList() {
        return new Game(new NetworkWeightListPlayer(new Domain("noughts-and-crosses-p1-nwlist", T3Board.X, 3)), new WeightListPlayer(new Domain("noughts-and-crosses-p2-wlist", T3Board.O, 3)));
    }

    public static Game setupGameVersusWeightListRows() {
        return new Game(new NetworkWeightListPlayer(new Domain("noughts-and-crosses-p1-nwlist", T3Board.X, 3)), new WeightListScoreRowsPlayer(new Domain("noughts-and-crosses-p2-wlist-rows", T3Board.O, 3)));
    }

    /**
     * Lowers the library log levels to WARNING, passes UPDATE_FREQUENCY to ManyGames through a
     * static field and runs NUM_RUNS games against the random player only.
     */
    public static void doBattery(int NUM_RUNS, int UPDATE_FREQUENCY) {

        FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.WARNING);
        FastLogger.setLoggerLevel("tic-tac-toe", Level.INFO);
        FastLogger.setLoggerLevel("org.belletra.feasch.executor", Level.WARNING);
        FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.WARNING);
        FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.WARNING);

        ManyGames.UPDATE_FREQUENCY = UPDATE_FREQUENCY;

        ManyGames.Result bs;

        bs = ManyGames.runMany(setupGameVersusRandom(), NUM_RUNS );
        bs.print("nwlist (v random)");

    }

    /**
     * Turns on detailed logging, selects the like-list preset, plays 3 games against the random
     * player with losing boards printed, then runs a battery of 10000 games. System.exit ends the
     * process even if pool threads are still running.
     */
    public static void main(String[] args) {

        FastLogger.setLoggerLevel("mapping", Level.FINER);

        FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.FINE);
        FastLogger.setLoggerLevel("tic-tac-toe", Level.FINER);
        FastLogger.setLoggerLevel("org.belletra.feasch.executor", Level.FINER);
        FastLogger.setLoggerLevel("org.belletra.feasch.list.ListExecutor", Level.INFO);
        FastLogger.setLoggerLevel("org.belletra.feasch.basic.BasicExecutor", Level.FINER);

        ManyGames.Result bs = null;


        setLikeList();
        Game.printLosingBoards = true;
        bs = ManyGames.runMany(setupGameVersusRandom(), 3, true);
        bs.print("nwlist v random");

        Game.printLosingBoards = true;
        doBattery(10000, 1000);

        System.exit(0);
    }

}

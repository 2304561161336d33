/*
 * Operator that places one token at a fixed cell: run rejects a state that is not a T3Board or
 * whose cell is occupied by throwing OperatorSchemaDoesNotApplyException, and otherwise returns a
 * new state.
 */
package org.belletra.tictactoe;

import org.belletra.feasch.basic.BasicProblemState;
import org.belletra.feasch.basic.BasicSchema;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.IProblemState;

public class PlayAt extends BasicSchema implements IOperatorSchema {
    int x, y;
    int token;
    public PlayAt(int x, int y, int token) {
        super("ttt-play-"+T3Board.getTokenChar(token)+"-at-"+x+","+y,
                "ttt-play-"+T3Board.getTokenChar(token)+"-at-"+x+","+y);
        this.x = x;
        this.y = y;
        this.token = token;
    }

    public BasicProblemState<T3Board> run(IProblemState state) throws OperatorSchemaDoesNotApplyException {
        if (!(state.get() instanceof T3Board)) throw new OperatorSchemaDoesNotApplyException("wrong class; expected T3Board but got "+state.get());
        T3Board b = (T3Board)state.get();
        if (b.get(x, y)!=0) throw new OperatorSchemaDoesNotApplyException("board already has piece at "+x+","+y);
        // Cloning before put leaves the caller's board unchanged, which lets the player test-run
        // operators on the live state.
        b = b.clone();
        b.put(x, y, token);
        return new BasicProblemState<T3Board>(b);
    }
}

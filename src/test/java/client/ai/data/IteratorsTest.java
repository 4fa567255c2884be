/*
 * Checks the two generators the AI search steps through: every tile insertion for a board and
 * spare type, and the walk targets of a player, with reachable own objectives first.
 */
package client.ai.data;

import static core.TileType.*;
import static org.junit.Assert.*;

import core.Position;
import core.TileMove;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class IteratorsTest {

    @Test
    public void tileMovesAreEveryInsertionInEveryRotation() {
        Set<String> moves = new HashSet<>();
        for (TileMove move : new TileMoveIterator(3, 2, LR)) {
            moves.add(move.toString());
        }
        // 20 is 10 insertion places times the 2 distinct rotations of a straight tile; the T shape
        // LTR has 4, so the same places give 40.
        assertEquals(20, moves.size());
        assertTrue(moves.contains(TileMove.left(1, LR).toString()));
        assertTrue(moves.contains(TileMove.bottom(2, TB).toString()));

        int count = 0;
        for (TileMove move : new TileMoveIterator(3, 2, LTR)) {
            count++;
        }
        assertEquals(40, count);
    }

    @Test
    public void playerMovesYieldReachableObjectivesFirst() throws Exception {
        GameInfo info = new GameInfo(FastBoardTest.start(Set.of(0, 1)));
        FastBoard board = new FastBoard(FastBoardTest.start(Set.of(0, 1)).createBoard(), info);

        List<Position> targets = new ArrayList<>();
        for (Position pos : new PlayerMoveIterator(board, 0, info)) {
            targets.add(pos);
        }
        // From (2, 1) player 0 reaches its objectives at (2, 1) and (1, 1) first, in either order,
        // then the other reachable cell (1, 2).
        assertEquals(Set.of(new Position(2, 1), new Position(1, 1)), new HashSet<>(targets.subList(0, 2)));
        assertEquals(List.of(new Position(1, 2)), targets.subList(2, targets.size()));
    }
}

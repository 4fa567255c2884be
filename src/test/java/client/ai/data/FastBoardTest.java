/*
 * Checks that FastBoard, the board the AI searches on, stays in step with the rules board
 * LufBoard. It applies the same insertions to both and compares them cell by cell. It also checks
 * that undoMove reverses each kind of makeMove, that a FastBoard rebuilt from a LufBoard or copied
 * equals one updated step by step, and that isValidMove judges a walk on the board after the
 * insertion without leaving it changed. The start helper is the shared 3x3 game that the AI,
 * GameInfo and iterator tests build on.
 */
package client.ai.data;

import static core.TileType.*;
import static org.junit.Assert.*;

import core.LufBoard;
import core.Position;
import core.TileMove;
import core.TileType;

import interfaces.Board;

import java.util.Set;

import network.MessageGameStart;

import org.junit.Test;

public class FastBoardTest {

    /**
     * The game start of player 0 on a 3x3 board with spare LT: players 0 at (2, 1) and 1 at (0, 0),
     * objectives 0 to 3 at (2, 1), (1, 1), (0, 2), (1, 0). From (2, 1) player 0 reaches (1, 1) and
     * (1, 2).
     */
    public static MessageGameStart start(Set<Integer> ownObjectives) {
        // Indexed as tiles[x][y], so each inner array is one column read from y 0 downwards.
        TileType[][] tiles = {{LTRB, TB, LR}, {LR, LTRB, TB}, {RB, LR, LT}};
        // Objective positions are listed by objective id and player positions by player id; the
        // empty last array means no tile is unmovable.
        return new MessageGameStart(0, ownObjectives, tiles, LT,
                new Position[]{new Position(2, 1), new Position(1, 1), new Position(0, 2), new Position(1, 0)},
                new Position[]{new Position(2, 1), new Position(0, 0)}, new Position[0]);
    }

    /**
     * Compares type, players and objectives of every cell, but only type and objectives of the
     * spare tile.
     */
    private static void assertSameBoard(Board expected, Board actual) {
        for (int x = 0; x < expected.getWidth(); x++) {
            for (int y = 0; y < expected.getHeight(); y++) {
                String cell = "(" + x + ", " + y + ")";
                assertEquals(cell, expected.getTile(x, y).getType(), actual.getTile(x, y).getType());
                assertEquals(cell, expected.getTile(x, y).getPlayers(), actual.getTile(x, y).getPlayers());
                assertEquals(cell, expected.getTile(x, y).getObjectives(), actual.getTile(x, y).getObjectives());
            }
        }
        assertEquals(expected.getFreeTile().getType(), actual.getFreeTile().getType());
        assertEquals(expected.getFreeTile().getObjectives(), actual.getFreeTile().getObjectives());
    }

    @Test
    public void insertionsAgreeWithLufBoard() throws Exception {
        MessageGameStart msg = start(Set.of(0, 1));
        LufBoard luf = msg.createBoard();
        FastBoard fast = new FastBoard(luf, new GameInfo(msg));

        // Pushes out player 0 and objective 0, then puts objective 0 back in and pushes out 2.
        for (TileMove move : new TileMove[]{TileMove.left(1, LT), TileMove.top(0, TR)}) {
            luf.insertTile(move);
            fast.insertTile(move);
            assertSameBoard(luf, fast);
        }
        // Traced: left(1) moves objective 1 from (1, 1) to (2, 1) and pushes player 0 and
        // objective 0 out, player 0 riding to (0, 1); top(0) then inserts the spare carrying
        // objective 0 at (0, 0), shifts players 1 and 0 down to (0, 1) and (0, 2), and pushes
        // objective 2 out onto the spare.
        assertEquals(new Position(0, 2), luf.getPlayerPosition(0));
        assertEquals(new Position(0, 1), luf.getPlayerPosition(1));
        assertEquals(new Position(0, 0), luf.getObjectivePosition(0));
        assertEquals(new Position(2, 1), luf.getObjectivePosition(1));
        assertNull(luf.getObjectivePosition(2));
        assertEquals(Set.of(2), luf.getFreeTile().getObjectives());

        // A BLANK tile takes no player: the tile pushed out goes in again and takes player 0.
        luf.insertTile(TileMove.right(2, BLANK));
        fast.insertTile(TileMove.right(2, BLANK));
        assertSameBoard(luf, fast);
        assertEquals(new Position(2, 2), luf.getPlayerPosition(0));
        assertEquals(BLANK, luf.getTile(1, 2).getType());
    }

    @Test
    public void undoRestoresTheBoard() throws Exception {
        MessageGameStart msg = start(Set.of(0, 1));
        GameInfo info = new GameInfo(msg);
        FastBoard fast = new FastBoard(msg.createBoard(), info);
        // A second board from a fresh LufBoard serves as the untouched reference for the equality
        // checks.
        FastBoard before = new FastBoard(msg.createBoard(), info);

        // One makeMove of each kind: an insertion alone, a walk alone, and a full Move of
        // insertion plus walk for player 1 to (0, 0).
        fast.makeMove(TileMove.left(1, LT));
        fast.makeMove(0, new Position(2, 1), info);
        // The walk ends on (2, 1), where the first push moved objective 1, so FastBoard records it
        // as collected by player 0.
        assertTrue(fast.getCollectedObjectives()[0].contains(1));
        fast.makeMove(new Move(TileMove.bottom(2, TB), 1, 0, 0), info);
        assertNotEquals(before, fast);

        // One undo for each of the three makes, so equality also covers the recorded collection
        // being taken back.
        fast.undoMove();
        fast.undoMove();
        fast.undoMove();
        assertEquals(before, fast);
    }

    @Test
    public void aCopiedObjectiveOnTheSpareTileIsOffTheBoard() throws Exception {
        MessageGameStart msg = start(Set.of(0, 1));
        GameInfo info = new GameInfo(msg);
        LufBoard luf = msg.createBoard();
        FastBoard fast = new FastBoard(luf, info);

        luf.insertTile(TileMove.left(1, LT));
        fast.insertTile(TileMove.left(1, LT));
        // After the push objective 0 lies on the spare tile; the rebuilt board and the copy must
        // both treat it as off the board, as the step-by-step board does.
        assertEquals(fast, new FastBoard(luf, info));
        assertEquals(fast, fast.copy());
    }

    @Test
    public void aMoveIsValidWhenItsWalkIsOpenAfterTheInsertion() throws Exception {
        MessageGameStart msg = start(Set.of(0, 1));
        GameInfo info = new GameInfo(msg);
        FastBoard fast = new FastBoard(msg.createBoard(), info);

        // Pushed in at the left of row 1, player 0 rides to (0, 1): (1, 0) opens and (1, 1) closes.
        assertTrue(fast.isValidMove(new Move(TileMove.left(1, LT), 0, 1, 0)));
        assertFalse(fast.isValidMove(new Move(TileMove.left(1, LT), 0, 1, 1)));
        // Equality with a fresh board shows both isValidMove calls left no trace of their trial
        // insertion.
        assertEquals(new FastBoard(msg.createBoard(), info), fast);
    }
}

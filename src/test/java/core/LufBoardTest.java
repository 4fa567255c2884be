/*
 * Checks LufBoard's own rules: which insertions are legal, including the ban on pushing the last
 * tile straight back, when two tiles connect, and the checks setBoard makes on its input.
 */
package core;

import static core.TileType.*;
import static org.junit.Assert.*;

import exceptions.IllegalBoardSettingsException;
import exceptions.IllegalMoveException;

import org.junit.Test;

public class LufBoardTest {

    private static final Position[] NONE = new Position[0];

    /**
     * 3x3 with an unmovable centre: row 1 and column 1 cannot be shifted.
     */
    private static LufBoard board() throws IllegalBoardSettingsException {
        LufBoard board = new LufBoard();
        TileType[][] tiles = {{RB, TB, TR}, {LR, LTRB, B}, {LB, TB, LT}};
        // No objectives, player 0 at (0, 0), and only the centre tile (1, 1) unmovable.
        board.setBoard(tiles, LR, NONE, new Position[]{new Position(0, 0)}, new Position[]{new Position(1, 1)});
        return board;
    }

    @Test
    public void isMoveLegalRefusesUnmovableLinesReversalsAndOffBoardLines() throws Exception {
        LufBoard board = board();
        assertFalse(board.isMoveLegal(TileMove.left(1, LR)));
        assertFalse(board.isMoveLegal(TileMove.bottom(1, LR)));
        assertFalse(board.isMoveLegal(TileMove.top(3, LR)));
        assertFalse(board.isMoveLegal(TileMove.right(-1, LR)));

        board.insertTile(TileMove.left(0, LR));
        // Right of row 0 would push the tile just inserted at the left straight back out, so it is
        // refused.
        assertFalse(board.isMoveLegal(TileMove.right(0, LR)));
        assertTrue(board.isMoveLegal(TileMove.left(0, LR)));
        assertTrue(board.isMoveLegal(TileMove.right(2, LR)));
        // insertTile enforces the same rule by throwing rather than only reporting it.
        assertThrows(IllegalMoveException.class, () -> board.insertTile(TileMove.right(0, LR)));
    }

    @Test
    public void isReachableNeedsFacingSidesOpenOnBothTiles() throws Exception {
        LufBoard board = board();
        // (0,0) opens right, (1,0) left and right, (2,0) left and bottom, (2,1) top.
        assertTrue(board.isReachable(new Position(0, 0), new Position(2, 1)));
        // A tile counts as reachable from itself.
        assertTrue(board.isReachable(new Position(0, 0), new Position(0, 0)));
        // (1,2) opens only at the bottom, towards no tile.
        assertFalse(board.isReachable(new Position(0, 0), new Position(1, 2)));
        // A cell off the board gives false rather than an exception.
        assertFalse(board.isReachable(new Position(0, 0), new Position(3, 0)));
    }

    @Test
    public void setBoardRefusesSettingsThatDoNotFit() {
        LufBoard board = new LufBoard();
        Position[] off = {new Position(0, 2)};
        // In turn: an empty grid, ragged columns, and a player at (0, 2) on a board whose single
        // column only has y 0 and 1.
        assertThrows(IllegalBoardSettingsException.class, () -> board.setBoard(new TileType[0][0], LR, NONE, NONE, NONE));
        assertThrows(IllegalBoardSettingsException.class, () -> board.setBoard(new TileType[][]{{LR, LR}, {LR}}, LR, NONE, NONE, NONE));
        assertThrows(IllegalBoardSettingsException.class, () -> board.setBoard(new TileType[][]{{LR, LR}}, LR, NONE, off, NONE));
    }
}

/*
 * Describes one insertion as a mutable, serializable value that NetworkController sends to the
 * server. The factory methods name the edge, and LufBoard checks the move and applies it.
 */
package core;

import java.io.Serializable;

/**
 * An insertion: orientation is pushed in at boardEdge into the row (LEFT, RIGHT) or column (TOP,
 * BOTTOM) given by position.
 */
public class TileMove implements Serializable {

    /**
     * Row or column index, counted from 0; LufBoard.isMoveLegal rejects values below 0 and values
     * at or past the height for rows or the width for columns.
     */
    public int position;
    public BoardEdge boardEdge;
    public TileType orientation;

    public TileMove(int position, BoardEdge boardEdge, TileType orientation) {
        this.position = position;
        this.boardEdge = boardEdge;
        this.orientation = orientation;
    }

    /**
     * LufBoard keeps a copy like this as its last move, so later changes to the caller's object do
     * not alter it.
     */
    public TileMove(TileMove other) {
        this(other.position, other.boardEdge, other.orientation);
    }

    public static TileMove left(int row, TileType orientation) {
        return new TileMove(row, BoardEdge.LEFT, orientation);
    }

    public static TileMove right(int row, TileType orientation) {
        return new TileMove(row, BoardEdge.RIGHT, orientation);
    }

    public static TileMove top(int column, TileType orientation) {
        return new TileMove(column, BoardEdge.TOP, orientation);
    }

    public static TileMove bottom(int column, TileType orientation) {
        return new TileMove(column, BoardEdge.BOTTOM, orientation);
    }

    @Override
    public String toString() {
        return "TileMove{" + "position=" + position + ", boardEdge=" + boardEdge + ", orientation=" + orientation + '}';
    }
}

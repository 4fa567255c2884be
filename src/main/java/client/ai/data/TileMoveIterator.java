/*
 * Enumerates every insertion of the free tile: for each orientation, each edge in the order left,
 * top, right, bottom, and each index along that edge, so a board yields orientations times 2 times
 * (width + height) moves. TileMoveIterator only keeps the size and tile, and each iterator() call
 * starts a fresh TileMoveIter. That iterator advances one TileMove in place as a cursor and hands
 * out copies, so moves already returned stay unchanged.
 */
package client.ai.data;

import core.BoardEdge;
import core.TileMove;
import core.TileType;

import java.util.Iterator;

import tools.TileTools;

public class TileMoveIterator implements Iterable<TileMove> {

    private final int width, height;
    private final TileType tile;

    public TileMoveIterator(FastBoard board) {
        this(board.getWidth(), board.getHeight(), board.getFreeTile().getType());
    }

    public TileMoveIterator(int width, int height, TileType tile) {
        this.width = width;
        this.height = height;
        this.tile = tile;
    }

    @Override
    public Iterator<TileMove> iterator() {
        return new TileMoveIter(width, height, tile);
    }

    private static final class TileMoveIter implements Iterator<TileMove> {

        private final BoardEdge[] edges = new BoardEdge[]{
            BoardEdge.LEFT, BoardEdge.TOP, BoardEdge.RIGHT, BoardEdge.BOTTOM
        };

        private final int[] dimensions;
        private final TileType[] orientations;

        private int currentEdge = 0;
        private int currentOrientation = 0;

        private TileMove nextMove;

        public TileMoveIter(int width, int height, TileType tile) {
            // The first round uses the tile exactly as passed in; each later round takes the next
            // entry of orientations, from index 1 onward.
            orientations = TileTools.getTrace(tile);
            nextMove = new TileMove(0, edges[0], tile);

            // Largest position on each edge, in the order of edges: left and right run along the
            // height, top and bottom along the width.
            dimensions = new int[]{
                height - 1, width - 1,
                height - 1, width - 1
            };
        }

        @Override
        public boolean hasNext() {
            return nextMove != null;
        }

        @Override
        public TileMove next() {
            TileMove res = new TileMove(nextMove);
            int max = dimensions[currentEdge];

            // Three cases: step along the edge; at the end of the bottom edge, start the next
            // orientation on the left edge or finish; otherwise move to the next edge at position
            // 0.
            if (nextMove.position < max)
                nextMove.position++;
            else if (currentEdge == 3) {
                if (currentOrientation < orientations.length - 1) {
                    currentOrientation++;

                    currentEdge = 0;
                    nextMove.boardEdge = edges[0];
                    nextMove.position = 0;
                    nextMove.orientation = orientations[currentOrientation];
                } else
                    nextMove = null;
            } else {
                currentEdge++;

                nextMove.position = 0;
                nextMove.boardEdge = edges[currentEdge];
            }

            return res;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Operation not supported.");
        }
    }

    /**
     * Prints the moves for a 3 by 2 board: per orientation left 0 to 1, top 0 to 2, right 0 to 1
     * and bottom 0 to 2, ten moves each.
     */
    public static void main(String[] args) {
        TileMoveIterator iter = new TileMoveIterator(3, 2, TileType.LR);

        for (TileMove move : iter) {
            System.out.println(move);
        }
    }
}

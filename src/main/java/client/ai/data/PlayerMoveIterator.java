/*
 * Lists the cells a player can reach on a FastBoard, objectives first: the reachable positions of
 * the player's remaining objectives, then every other reachable cell in row-major order.
 * PlayerMoveIterator only holds the board, player and GameInfo, and each iterator() call builds a
 * fresh PlayerMoveIter that computes the objective set once. The inner iterator looks one step
 * ahead: pos holds the value the next call returns, and null means exhausted.
 */
package client.ai.data;

import core.Position;

import java.util.Iterator;
import java.util.Set;

public class PlayerMoveIterator implements Iterable<Position> {

    private final FastBoard board;
    private final int player;
    private final GameInfo info;

    public PlayerMoveIterator(FastBoard board, int player, GameInfo info) {
        this.board = board;
        this.player = player;
        this.info = info;
    }

    @Override
    public Iterator<Position> iterator() {
        return new PlayerMoveIter(board, player, info);
    }

    private static final class PlayerMoveIter implements Iterator<Position> {

        /**
         * The position the next call returns, or null when done; during the grid scan it is
         * changed in place.
         */
        private Position pos;

        private final FastBoard board;
        private final Position playerPos;
        private final Set<Position> objectives;
        private final Iterator<Position> it;
        private final int width;
        private final int height;

        /**
         * 0 while walking the objective positions, 1 while scanning the grid row by row.
         */
        private int stage = 0;

        public PlayerMoveIter(FastBoard board, int player, GameInfo info) {
            this.board = board;
            pos = Position.create(0, 0);
            width = board.getWidth();
            height = board.getHeight();

            playerPos = board.getPlayerPosition(player);
            assert playerPos.x != -1 && playerPos.y != -1;

            // For the own player the candidates are the positions of its own uncollected
            // objectives, narrowed to those the board also lists as remaining for it; opponents
            // use the board's list directly.
            if (player == info.ownId) {
                objectives = board.getObjectivePositions(info.getOwnRemainingObjectives());
                objectives.retainAll(board.getRemainingObjectives(player, info));
            } else {
                objectives = board.getRemainingObjectives(player, info);
            }

            // (-1, -1) is not a board cell and is dropped from the candidates.
            objectives.remove(Position.create(-1, -1));
            
            it = objectives.iterator();

            // Primes the lookahead: the initial (0, 0) is returned and thrown away, and pos moves
            // to the first real result.
            next();
        }

        @Override
        public boolean hasNext() {
            return pos != null;
        }

        @Override
        public Position next() {
            // A copy, because pos is mutated in place during the grid scan.
            Position res = pos.copy();

            if (stage == 0) {
                pos = null;

                while (pos == null && it.hasNext()) {
                    pos = it.next();
                    
                    if (!board.isConnected(playerPos.x, playerPos.y, pos.x, pos.y))
                        pos = null;
                }

                // No reachable objective is left: the scan starts just before (0, 0) and falls
                // through into stage 1 in the same call, so pos already holds the first reachable
                // grid cell.
                if (pos == null) {
                    pos = Position.create(-1, 0);
                    stage = 1;
                }
            } 
            
            if (stage == 1) {
                // Cells in the objective set are skipped, so no position is produced twice.
                do {
                    pos.x++;

                    if (pos.x >= width) {
                        pos.x = 0;

                        pos.y++;
                    }
                    
                    // -- PositionSet eventuell sinnvoll, wenn Kontains viele
                    // -- elemente hat :-/
                } while (pos.y < height && (objectives.contains(pos) || !board.isConnected(playerPos.x, playerPos.y, pos.x, pos.y)));

                // Running past the last row means no cell is left; on a 3 by 2 board the scan ends
                // after (2, 1).
                if (pos.y >= height) {
                    pos = null;
                }
            } 

            return res;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Not supported.");
        }
    } 
}

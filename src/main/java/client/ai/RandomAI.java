/*
 * Picks a move at random. It draws a legal tile insertion using one of the tile types
 * TileTools.getTrace gives for the free tile. Then, on a copy of the board with that insertion
 * applied, it targets the first of the player's remaining objectives that is reachable from the
 * player's position, or else a random reachable field.
 */
package client.ai;

import client.ai.data.GameInfo;
import client.ai.data.Move;

import core.LufBoard;
import core.Position;
import core.TileMove;
import core.TileType;

import gnu.trove.iterator.TIntIterator;
import gnu.trove.set.hash.TIntHashSet;

import java.util.Random;

import tools.TileTools;

public class RandomAI implements AI {

    private Random rnd = null;

    public RandomAI() {
        this.rnd = new Random();
    }

    @Override
    public Move calculateNextMove(LufBoard board, int player, GameInfo info) {
        TileMove tileMove = null;
        TileType freeTile = board.getFreeTile().getType();
        TileType[] trace = TileTools.getTrace(freeTile);
        // The free tile's type is replaced by a random entry of its trace before the insertion is
        // chosen.
        freeTile = trace[rnd.nextInt(trace.length)];

        do {
            int width = board.getWidth();
            int height = board.getHeight();
            // Edge and index are drawn at random and redrawn until the board reports the insertion
            // legal.
            int dir = rnd.nextInt(4);
            if (dir == 1) {
                tileMove = TileMove.left(rnd.nextInt(width), freeTile);
            } else if (dir == 2) {
                tileMove = TileMove.right(rnd.nextInt(width), freeTile);
            } else if (dir == 3) {
                tileMove = TileMove.top(rnd.nextInt(height), freeTile);
            } else {
                tileMove = TileMove.bottom(rnd.nextInt(height), freeTile);
            }
        } while (!board.isMoveLegal(tileMove));

        // Reachability is checked on a copy of the board after the chosen insertion.
        LufBoard next = board.copy();
        next.insertTile(tileMove);
        Position currentPosition = next.getPlayerPosition(player);
        Position targetPosition = null;

        // Objectives are tried in the hash set's iteration order and the first reachable one wins;
        // objectives with no position on the board are skipped.
        TIntHashSet objectives = info.getOwnRemainingObjectives();
        TIntIterator it = objectives.iterator();
        while (it.hasNext()) {
            int objective = it.next();
            Position objPosition = next.getObjectivePosition(objective);
            if (objPosition != null && next.isReachable(currentPosition, objPosition)) {
                targetPosition = objPosition;
                break;
            }
        }

        if (targetPosition == null) {
            // No objective reachable: pick a random reachable field.
            do {
                // Random fields are drawn until one is reachable from the current position on the
                // board after the insertion.
                targetPosition = Position.create(rnd.nextInt(board.getWidth()), rnd.nextInt(board.getHeight()));
            } while (!next.isReachable(currentPosition, targetPosition));
        }

        return new Move(tileMove, player, targetPosition.x, targetPosition.y);
    }

    @Override
    public String getName() {
        return "Random";
    }
}

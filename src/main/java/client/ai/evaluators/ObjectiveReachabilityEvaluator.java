/*
 * Scores a board by the fraction of the own player's outstanding objectives whose positions are
 * connected to the own player's position.
 */
package client.ai.evaluators;

import client.ai.data.FastBoard;
import client.ai.data.GameInfo;

import core.Position;

import java.util.Set;

public class ObjectiveReachabilityEvaluator implements Evaluator {

    @Override
    public double evaluate(FastBoard board, GameInfo info) {
        Set<Position> positions = board.getObjectivePositions(info.getOwnRemainingObjectives());
        positions.retainAll(board.getRemainingObjectives(info.ownId, info));
        positions.remove(Position.create(-1, -1));
        
        Position playerPos = board.getPlayerPosition(info.ownId);
        
        int numReachable = 0;
        
        // Each remaining position counts once if board.isConnected links it to the player's cell.
        for (Position pos : positions) {
            if (board.isConnected(pos.x, pos.y, playerPos.x, playerPos.y))
                numReachable++;
        }
        
        double numRemaining = info.objectivesPerPlayer - info.playerCollected[info.ownId];
        // Fraction of outstanding objectives that are reachable, for example 1 of 3 gives 0.333.
        // With nothing outstanding nothing is reachable.
        if (numRemaining == 0)
            return 0;
        // numRemaining is a double, so the division is not truncated.
        return numReachable / numRemaining;
    }
}

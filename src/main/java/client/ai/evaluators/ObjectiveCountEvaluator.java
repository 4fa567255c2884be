/*
 * Scores a board by how many objectives the own player has collected on it, as reported by
 * board.getCollectedObjectives.
 */
package client.ai.evaluators;

import client.ai.data.FastBoard;
import client.ai.data.GameInfo;

import gnu.trove.iterator.TIntIterator;
import gnu.trove.set.hash.TIntHashSet;

public class ObjectiveCountEvaluator implements Evaluator {

    @Override
    public double evaluate(FastBoard board, GameInfo info) {
        TIntHashSet[] collected = board.getCollectedObjectives();
        float[] playerScores = new float[info.numPlayers];
        float max = 0;

        for (int p = 0; p < info.numPlayers; p++) {
            TIntIterator it = collected[p].iterator();

            while (it.hasNext()) {
                int obj = it.next();
                playerScores[p] += info.ownershipMatrix[p][obj];
            }

            if (playerScores[p] > max && p != info.ownId)
                max = playerScores[p];
        }

        // The result is the own player's count alone; a board where that player has collected
        // three objectives scores 3.0.
        return collected[info.ownId].size();
    }
}

package client.ai.evaluators;

import client.ai.data.FastBoard;
import client.ai.data.GameInfo;

/**
 * Common contract for scoring a FastBoard together with the GameInfo belief state.
 */
public interface Evaluator {

    public double evaluate(FastBoard board, GameInfo info);
}

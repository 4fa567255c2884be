/*
 * Scores any board with a uniform random number in [0, 1), ignoring both arguments.
 */
package client.ai.evaluators;

import client.ai.data.FastBoard;
import client.ai.data.GameInfo;

public class DumbEvaluator implements Evaluator {

    @Override
    public double evaluate(FastBoard board, GameInfo info) {
        return Math.random();
    }
}

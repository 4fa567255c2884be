/*
 * Collects evaluator and weight pairs in order and builds an AlphaBeta search of the given depth
 * whose evaluator is their weighted sum.
 */
package client.ai;

import client.ai.data.FastBoard;
import client.ai.data.GameInfo;
import client.ai.evaluators.Evaluator;

import java.util.ArrayList;

import tools.ArrayTools;

public class AIBuilder {

    /**
     * Parallel lists: the weight at index i belongs to the evaluator at index i, and addEvaluator
     * keeps both the same length.
     */
    private ArrayList<Evaluator> evaluators = new ArrayList<Evaluator>();
    private ArrayList<Float> weights = new ArrayList<Float>();
    private int maxDepth;

    public AIBuilder(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    public AIBuilder addEvaluator(float weight, Evaluator evaluator) {
        evaluators.add(evaluator);
        weights.add(weight);
        return this;
    }

    public AI build() {
        return new AlphaBeta(
                new MetaEvaluator(evaluators.toArray(new Evaluator[0]), ArrayTools.floatArray(weights)),
                maxDepth);
    }

    /**
     * Rates a board as the sum of weight times rating over all evaluators; for example, weights 1
     * and 1 with ratings 3 and 0.5 give 3.5.
     */
    private static class MetaEvaluator implements Evaluator {

        private final Evaluator[] evaluators;
        private final float[] weights;

        public MetaEvaluator(Evaluator[] evaluator, float[] weights) {
            assert evaluator.length == weights.length;
            this.evaluators = evaluator;
            this.weights = weights;
        }

        @Override
        public double evaluate(FastBoard board, GameInfo info) {
            double res = 0;
            for (int i = 0; i < evaluators.length; i++) {
                res += weights[i] * evaluators[i].evaluate(board, info);
            }
            return res;
        }
    }
}

package client.ai;

import static org.junit.Assert.*;

import client.ai.data.FastBoardTest;
import client.ai.data.GameInfo;
import client.ai.data.Move;
import client.ai.evaluators.ObjectiveCountEvaluator;

import core.LufBoard;
import core.Position;

import java.util.Arrays;
import java.util.Set;

import network.MessageGameStart;

import org.junit.Test;

import tools.TileTools;

public class AITest {

    private static final MessageGameStart START = FastBoardTest.start(Set.of(0, 1));

    @Test
    public void randomAIInsertsLegallyAndWalksToAReachableObjective() throws Exception {
        LufBoard board = START.createBoard();
        Move move = new RandomAI().calculateNextMove(board, 0, new GameInfo(START));

        assertTrue(board.isMoveLegal(move.tileMove));
        assertTrue(Arrays.asList(TileTools.getTrace(board.getFreeTile().getType())).contains(move.tileMove.orientation));
        assertTrue(Set.of(new Position(2, 1), new Position(1, 1)).contains(move.getTargetPosition()));
    }

    @Test
    public void alphaBetaFollowsTheWeightedEvaluators() throws Exception {
        for (int weight : new int[]{1, -1}) {
            LufBoard board = START.createBoard();
            Move move = new AIBuilder(1).addEvaluator(weight, new ObjectiveCountEvaluator()).build()
                    .calculateNextMove(board, 0, new GameInfo(START));

            board.insertTile(move.tileMove);
            Position target = move.getTargetPosition();
            assertTrue(board.isReachable(board.getPlayerPosition(0), target));
            boolean collects = target.equals(board.getObjectivePosition(0)) || target.equals(board.getObjectivePosition(1));
            assertEquals("weight " + weight, weight > 0, collects);
        }
    }
}

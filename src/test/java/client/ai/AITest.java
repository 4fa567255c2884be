/*
 * Checks the AIs that pick player 0's move in the small 3x3 game built by FastBoardTest.start: the
 * random AI, the alpha-beta search assembled with AIBuilder from weighted evaluators, and
 * ObjectiveReachabilityEvaluator. Most tests build a board from the game-start message, ask the AI
 * for a move, then apply the move's insertion to that board themselves. They then check that the
 * insertion was legal and that the walk target is reachable after it. The reachability and
 * reversal tests share afterLeft1, which moves the board and the GameInfo forward by the same
 * push.
 */
package client.ai;

import static org.junit.Assert.*;

import client.ai.data.FastBoard;
import client.ai.data.FastBoardTest;
import client.ai.data.GameInfo;
import client.ai.data.Move;
import client.ai.evaluators.ObjectiveCountEvaluator;
import client.ai.evaluators.ObjectiveReachabilityEvaluator;

import core.LufBoard;
import core.Position;
import core.TileMove;
import core.TileType;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import network.MessageGameStart;

import org.junit.Test;

import tools.TileTools;

public class AITest {

    /**
     * Player 0 owns objectives 0 and 1, which FastBoardTest.start places at (2, 1) and (1, 1).
     */
    private static final MessageGameStart START = FastBoardTest.start(Set.of(0, 1));

    @Test
    public void randomAIInsertsLegallyAndWalksToAReachableObjective() throws Exception {
        // The insertion is random, so several draws are checked.
        for (int i = 0; i < 50; i++) {
            LufBoard board = START.createBoard();
            Move move = new RandomAI().calculateNextMove(board, 0, new GameInfo(START));

            // Legality is asked before insertTile, so it judges the move against the board the AI
            // was given.
            assertTrue(board.isMoveLegal(move.tileMove));
            // The orientation must be one of the rotations of the spare tile's type, so the AI may
            // turn the spare but not change its shape.
            assertTrue(Arrays.asList(TileTools.getTrace(board.getFreeTile().getType())).contains(move.tileMove.orientation));
            // The walk is judged after the insertion, and it takes an own objective when one is reachable.
            board.insertTile(move.tileMove);
            Position player = board.getPlayerPosition(0);
            List<Position> objectives = Arrays.asList(board.getObjectivePosition(0), board.getObjectivePosition(1));
            assertTrue(board.isReachable(player, move.getTargetPosition()));
            // The null check is needed because an objective pushed onto the spare tile has no
            // position on the board.
            boolean objectiveReachable = objectives.stream().anyMatch(o -> o != null && board.isReachable(player, o));
            // Both ways at once: if an own objective is reachable the target must be one, and if
            // none is, the target must be no own objective.
            assertEquals(objectiveReachable, objectives.contains(move.getTargetPosition()));
        }
    }

    @Test
    public void alphaBetaFollowsTheWeightedEvaluators() throws Exception {
        // The sign of the weight flips the evaluator, so weight 1 must lead to collecting and
        // weight -1 must avoid it.
        for (int weight : new int[]{1, -1}) {
            LufBoard board = START.createBoard();
            Move move = new AIBuilder(1).addEvaluator(weight, new ObjectiveCountEvaluator()).build()
                    .calculateNextMove(board, 0, new GameInfo(START));

            board.insertTile(move.tileMove);
            Position target = move.getTargetPosition();
            assertTrue(board.isReachable(board.getPlayerPosition(0), target));
            boolean collects = target.equals(board.getObjectivePosition(0)) || target.equals(board.getObjectivePosition(1));
            // The weight is in the message so a failure shows which sign broke.
            assertEquals("weight " + weight, weight > 0, collects);
        }
    }

    /**
     * Player 0 owns objectives 0 and 3; LT has been pushed in at the left of row 1, so player 0
     * stands on it at (0, 1), objective 0 lies on the spare tile and objective 3 at (1, 0) is
     * reachable.
     */
    private static LufBoard afterLeft1(GameInfo info) throws Exception {
        LufBoard board = FastBoardTest.start(Set.of(0, 3)).createBoard();
        board.insertTile(TileMove.left(1, TileType.LT));
        // GameInfo is given the same insertion as the board, so the last-move test sees the push
        // that a straight reversal would undo.
        info.setLastMove(TileMove.left(1, TileType.LT));
        return board;
    }

    @Test
    public void reachabilityIsTheShareOfOwnObjectivesOnTheBoardAndReachable() throws Exception {
        GameInfo info = new GameInfo(FastBoardTest.start(Set.of(0, 3)));
        FastBoard board = new FastBoard(afterLeft1(info), info);
        // Of the two own objectives, 0 is on the spare tile and 3 is on the board and reachable,
        // so the share is 1 of 2, 0.5.
        assertEquals(0.5, new ObjectiveReachabilityEvaluator().evaluate(board, info), 1e-9);

        // Nothing outstanding counts as nothing reachable.
        info.collect(0, 0);
        info.collect(0, 3);
        assertEquals(0, new ObjectiveReachabilityEvaluator().evaluate(board, info), 1e-9);
    }

    @Test
    public void alphaBetaPassesOverKickedPlayers() throws Exception {
        GameInfo info = new GameInfo(START);
        LufBoard board = START.createBoard();
        // Player 1 leaves the board and is marked kicked in the info, so both views agree that
        // only player 0 is still playing.
        board.removePlayer(1);
        info.playerKicked[1] = true;
        Move move = new AIBuilder(2).addEvaluator(1, new ObjectiveCountEvaluator()).build().calculateNextMove(board, 0, info);
        assertTrue(board.isMoveLegal(move.tileMove));
    }

    @Test
    public void alphaBetaDoesNotPushTheLastTileStraightBack() throws Exception {
        GameInfo info = new GameInfo(START);
        LufBoard board = afterLeft1(info);
        // Only pushing in at the right of row 1 brings objective 0 from the spare tile to (2, 1).
        AI ai = new AlphaBeta((fast, i) -> fast.getTile(2, 1).getObjectives().contains(0) ? 1 : 0, 1);
        Move move = ai.calculateNextMove(board, 0, info);
        // The message is the chosen insertion, so a failure shows which move was picked.
        assertTrue(move.tileMove.toString(), board.isMoveLegal(move.tileMove));
    }
}

/*
 * Chooses a move by alpha-beta minimax over a FastBoard copy of the board. One ply is one player's
 * full turn, a tile insertion followed by that player's move, and every player other than the
 * searching one is treated as a minimizer. iterativeDeepening searches depths 1 to maxDepth in
 * turn and keeps the root move from the last depth. The recursive search records the best root
 * move in a shared holder and applies and undoes moves on the one board, so every makeMove is
 * matched by an undoMove in reverse order.
 */
package client.ai;

import client.ai.data.FastBoard;
import client.ai.data.GameInfo;
import client.ai.data.Move;
import client.ai.data.PlayerMoveIterator;
import client.ai.data.TileMoveIterator;
import client.ai.evaluators.Evaluator;

import core.BoardEdge;
import core.LufBoard;
import core.Position;
import core.TileMove;
import core.TileType;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.Holder;

public class AlphaBeta implements AI {

    private Evaluator evaluator;
    private int maxDepth;

    public AlphaBeta(Evaluator evaluator, int maxDepth) {
        this.evaluator = evaluator;
        this.maxDepth = maxDepth;
    }

    private static void log(String msg) {
        Logger logger = Logger.getLogger("ai");
        logger.log(Level.INFO, "ai: {0}", new Object[]{msg});
    }

    /**
     * Each depth starts from scratch with a fresh holder; with maxDepth below 1 the loop never
     * runs and null is returned.
     */
    public static Move iterativeDeepening(Evaluator evaluator, LufBoard originalBoard, int player, int maxDepth, GameInfo info) {
        int myself = player;
        FastBoard board = new FastBoard(originalBoard, info);
        Move res = null;
        for (int depth = 1; depth <= maxDepth; depth++) {

            Holder<ChosenMove> move = new Holder<ChosenMove>(new ChosenMove());
            // player is passed as both the mover and myself, so the root is always a maximizing
            // ply.
            alphaBeta(depth, depth, evaluator, board, move, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, player, info, myself);

            res = move.value.move;
        }
        return res;
    }

    private static double alphaBeta(int depth, int maxDepth, Evaluator evaluator, FastBoard board,
            Holder<ChosenMove> move, double alpha, double beta, int player, GameInfo info, int myself) {

        // Leaves and finished games are rated by the evaluator, whatever depth is left.
        if (depth == 0 || board.isGameFinished()) {
            return evaluator.evaluate(board, info);
        }

        // Each player in playerOrder that is not kicked takes a ply, so with more opponents the
        // same depth looks fewer own turns ahead.
        int nextPlayer = nextPlayer(player, info.playerOrder);
        while (info.playerKicked[nextPlayer]) {
            nextPlayer = nextPlayer(nextPlayer, info.playerOrder);
        }
        TileMoveIterator moveIterator = new TileMoveIterator(board);

        // Maximizer
        if (player == myself) {

            for (TileMove tileMove : moveIterator) {
                // Insertions the board rejects are skipped before anything is applied, so no undo
                // is needed for them.
                if (!board.isValidTileInsertion(tileMove)) {
                    continue;
                }

                board.makeMove(tileMove);

                PlayerMoveIterator playerMoveIterator = new PlayerMoveIterator(board, player, info);
                for (Position pos : playerMoveIterator) {
                    // The two moves are undone in reverse order: the player move right after its
                    // subtree, and the insertion after all of its player moves.
                    board.makeMove(player, pos, info);

                    double res = alphaBeta(depth - 1, maxDepth, evaluator, board, move,
                            alpha, beta, nextPlayer, info, myself);

                    board.undoMove();

                    // Only the top ply records moves, and only on a strict improvement, so among
                    // equal ratings the first one found is kept.
                    if (depth == maxDepth) {
                        if (res > move.value.rating) {
                            move.value.move.player = player;
                            move.value.move.tileMove = new TileMove(tileMove);
                            move.value.move.x = pos.x;
                            move.value.move.y = pos.y;
                            log("Found better move ("+move.value.rating+" vs. "+res+") \t" +move.value.move);
                            move.value.rating = res;
                        }
                    }
                    if (alpha < res) {
                        alpha = res;
                    }

                    // Cutoff: once alpha reaches beta, the minimizer above would never allow this
                    // line. Breaking the inner loop still reaches the undo of the insertion below.
                    if (beta <= alpha) {
                        break;
                    }
                }
                board.undoMove();

                // The same test ends the tile loop after the insertion is undone. At the root beta
                // is positive infinity, so no cutoff happens there.
                if (beta <= alpha) {
                    break;
                }
            }

            // If no insertion is valid, the incoming alpha is returned unchanged.
            return alpha;

            // Minimizer
        } else {
            for (TileMove tileMove : moveIterator) {
                if (!board.isValidTileInsertion(tileMove)) {
                    continue;
                }

                board.makeMove(tileMove);

                PlayerMoveIterator playerMoveIterator = new PlayerMoveIterator(board, player, info);
                for (Position pos : playerMoveIterator) {
                    board.makeMove(player, pos, info);

                    double res = alphaBeta(depth - 1, maxDepth, evaluator, board, move,
                            alpha, beta, nextPlayer, info, myself);

                    board.undoMove();

                    // The minimizer lowers beta and cuts off the same way the maximizer raises
                    // alpha, and it never records a root move.
                    if (beta > res) {
                        beta = res;
                    }

                    if (beta <= alpha) {
                        break;
                    }
                }
                board.undoMove();

                if (beta <= alpha) {
                    break;
                }
            }

            return beta;
        }
    }

    /**
     * Returns the player after the given one in playerOrder, wrapping to the start: with order {3,
     * 1, 2}, player 2 is at index 2 and (2 + 1) % 3 = 0 gives player 3. A player missing from the
     * order throws.
     */
    private static int nextPlayer(int player, int[] playerOrder) {
        int len = playerOrder.length;
        for (int i = 0; i < len; i++) {
            int currentPlayer = playerOrder[i];
            if (currentPlayer == player) {
                return playerOrder[(i + 1) % len];
            }
        }
        throw new RuntimeException("The player was not found in the player list.");
    }

    /**
     * Best root move so far and its rating. The rating starts at negative infinity, so any root
     * rating above it replaces the placeholder move with -1 fields.
     */
    private static class ChosenMove {

        public double rating = Double.NEGATIVE_INFINITY;
        public Move move = new Move(new TileMove(-1, BoardEdge.LEFT, TileType.BLANK), -1, -1, -1);
    }

    @Override
    public Move calculateNextMove(LufBoard board, int player, GameInfo info) {
        return iterativeDeepening(evaluator, board, player, maxDepth, info);
    }

    @Override
    public String getName() {
        return "AlphaBeta";
    }
}

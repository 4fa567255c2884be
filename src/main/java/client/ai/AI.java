/*
 * Interface for move choosers: compute a player's next move from the board and GameInfo, and
 * report a name.
 */
package client.ai;

import client.ai.data.GameInfo;
import client.ai.data.Move;

import core.LufBoard;

public interface AI {

    Move calculateNextMove(LufBoard board, int player, GameInfo info);

    String getName();
}

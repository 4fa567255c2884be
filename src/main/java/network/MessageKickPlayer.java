package network;

import java.io.Serializable;

/**
 * The player has left the game.
 */
public class MessageKickPlayer implements Serializable {

    public final int playerId;

    public MessageKickPlayer(int playerId) {
        this.playerId = playerId;
    }
}

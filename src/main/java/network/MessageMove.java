package network;

import core.Position;
import core.TileMove;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * A move of any player: the insertion, the cell the player ends on, and the objectives collected,
 * by player id.
 */
public class MessageMove implements Serializable {

    private final TileMove tileMove;
    private final int player;
    private final Position playerMove;
    private final Map<Integer, Set<Integer>> collectionEvents;

    public MessageMove(TileMove tileMove, int player, Position playerMove, Map<Integer, Set<Integer>> collectionEvents) {
        this.tileMove = tileMove;
        this.player = player;
        this.playerMove = playerMove;
        this.collectionEvents = collectionEvents;
    }

    public TileMove getTileMove() {
        return tileMove;
    }

    public int getPlayer() {
        return player;
    }

    public Position getPlayerMove() {
        return playerMove;
    }

    public Map<Integer, Set<Integer>> getCollectionEvents() {
        return collectionEvents;
    }
}

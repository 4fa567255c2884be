/*
 * Bundles a whole turn for the search: the tile insertion, the player id and the cell that player
 * walks to; getTargetPosition returns that cell as a new Position.
 */
package client.ai.data;

import core.Position;
import core.TileMove;

/**
 * A whole turn: the insertion, then player walks to (x, y).
 */
public class Move {

    public TileMove tileMove;
    public int player;
    public int x;
    public int y;

    public Move(TileMove tileMove, int player, int x, int y) {
        this.tileMove = tileMove;
        this.player = player;
        this.x = x;
        this.y = y;
    }

    public Position getTargetPosition() {
        return new Position(x, y);
    }

    @Override
    public String toString() {
        return "Move{" + "tileMove=" + tileMove + ", player=" + player + ", x=" + x + ", y=" + y + '}';
    }
}

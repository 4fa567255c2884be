package interfaces;

import core.TileType;

import java.util.Set;

/**
 * A tile of the board or the spare tile, with the ids of the players and objectives on it.
 */
public interface Tile {

    TileType getType();

    boolean isMovable();

    Set<Integer> getPlayers();

    Set<Integer> getObjectives();

    void addObjective(int objective);
}

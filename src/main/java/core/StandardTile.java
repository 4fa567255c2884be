/*
 * Holds one tile's shape, whether it can move, and the ids of the players and objectives on it.
 * copy gives a tile with sets of its own, while the getters hand out the live sets that LufBoard
 * edits directly.
 */
package core;

import interfaces.Tile;

import java.util.Set;
import java.util.TreeSet;

/**
 * A tile of a given shape; movable unless set otherwise. getPlayers and getObjectives return the
 * tile's own sets, so changes to them change the tile.
 */
public class StandardTile implements Tile {

    /**
     * LufBoard gives x + y * width to the dealt tiles, and width * height to the spare tile and to
     * every inserted tile.
     */
    private final int id;
    private final TileType type;
    private boolean movable = true;
    private final Set<Integer> players = new TreeSet<>();
    private final Set<Integer> objectives = new TreeSet<>();

    public StandardTile(int id, TileType type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Builds new TreeSets holding the same ids, so later changes to the copy's players or
     * objectives leave this tile unchanged.
     */
    public StandardTile copy() {
        StandardTile res = new StandardTile(id, type);
        res.movable = movable;
        res.players.addAll(players);
        res.objectives.addAll(objectives);
        return res;
    }

    @Override
    public TileType getType() {
        return type;
    }

    @Override
    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    @Override
    public Set<Integer> getPlayers() {
        return players;
    }

    public void addPlayer(int player) {
        players.add(player);
    }

    @Override
    public Set<Integer> getObjectives() {
        return objectives;
    }

    @Override
    public void addObjective(int objective) {
        objectives.add(objective);
    }

    @Override
    public String toString() {
        return "StandardTile{" + "id=" + id + ", type=" + type + ", movable=" + movable + ", players=" + players + ", objectives=" + objectives + '}';
    }
}

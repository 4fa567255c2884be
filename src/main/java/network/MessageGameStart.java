package network;

import core.LufBoard;
import core.Position;
import core.TileType;

import exceptions.IllegalBoardSettingsException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Set;

/**
 * The dealt board, as LufBoard.setBoard takes it, and the receiver's id and objectives.
 */
public class MessageGameStart implements Serializable {

    private final int playerId;
    private final Set<Integer> playerObjectives;
    private final TileType[][] tiles;
    private final TileType freeTile;
    private final Position[] objectives;
    private final Position[] players;
    private final Position[] unmovableTiles;

    public MessageGameStart(int playerId, Set<Integer> playerObjectives, TileType[][] tiles, TileType freeTile,
            Position[] objectives, Position[] players, Position[] unmovableTiles) {
        this.playerId = playerId;
        this.playerObjectives = playerObjectives;
        this.tiles = tiles;
        this.freeTile = freeTile;
        this.objectives = objectives;
        this.players = players;
        this.unmovableTiles = unmovableTiles;
    }

    /**
     * A new board each call; a dealt board that does not fit throws IOException.
     */
    public LufBoard createBoard() throws IOException {
        LufBoard board = new LufBoard();
        try {
            board.setBoard(tiles, freeTile, objectives, players, unmovableTiles);
        } catch (IllegalBoardSettingsException ex) {
            throw new IOException("The dealt board is not valid.", ex);
        }
        return board;
    }

    public int getPlayerId() {
        return playerId;
    }

    public Set<Integer> getPlayerObjectives() {
        return playerObjectives;
    }

    /**
     * The players' start positions, indexed by player id.
     */
    public Position[] getPlayers() {
        return players;
    }

    /**
     * The objectives' positions, indexed by objective id.
     */
    public Position[] getObjectives() {
        return objectives;
    }
}

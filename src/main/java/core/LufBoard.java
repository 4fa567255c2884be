package core;

import core.help.PosIterator;

import exceptions.IllegalBoardSettingsException;
import exceptions.IllegalMoveException;

import interfaces.Board;
import interfaces.Tile;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;
import java.util.TreeSet;

import tools.TileTools;

/**
 * The game's board: tiles indexed [x][y], each carrying its players and objectives, and the spare
 * tile. client.ai.data.FastBoard is its fast copy for the search and follows the same rules move
 * for move.
 */
public class LufBoard implements Board {

    private StandardTile[][] tiles;
    private StandardTile freeTile;
    private int width;
    private int height;
    /**
     * The previous insertion, whose exact reversal is not legal; null before the first one.
     */
    private TileMove lastMove;

    /**
     * Objective and player ids are the indices of their position arrays.
     */
    public void setBoard(TileType[][] tileMatrix, TileType freeTile, Position[] objectivePositions,
            Position[] playerPositions, Position[] unmovableTiles) throws IllegalBoardSettingsException {
        if (tileMatrix.length == 0 || tileMatrix[0].length == 0) {
            throw new IllegalBoardSettingsException("The board is empty.");
        }
        width = tileMatrix.length;
        height = tileMatrix[0].length;
        tiles = new StandardTile[width][height];
        for (int x = 0; x < width; x++) {
            if (tileMatrix[x].length != height) {
                throw new IllegalBoardSettingsException("Column " + x + " is not " + height + " tiles high.");
            }
            for (int y = 0; y < height; y++) {
                tiles[x][y] = new StandardTile(x + y * width, tileMatrix[x][y]);
            }
        }
        this.freeTile = new StandardTile(width * height, freeTile);
        for (int o = 0; o < objectivePositions.length; o++) {
            tileAt(objectivePositions[o]).addObjective(o);
        }
        for (int p = 0; p < playerPositions.length; p++) {
            tileAt(playerPositions[p]).addPlayer(p);
        }
        for (Position pos : unmovableTiles) {
            tileAt(pos).setMovable(false);
        }
        lastMove = null;
    }

    /**
     * A copy with tiles of its own, to try an insertion on.
     */
    public LufBoard copy() {
        LufBoard res = new LufBoard();
        res.width = width;
        res.height = height;
        res.lastMove = lastMove;
        res.tiles = new StandardTile[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                res.tiles[x][y] = tiles[x][y].copy();
            }
        }
        res.freeTile = freeTile.copy();
        return res;
    }

    private StandardTile tileAt(Position pos) throws IllegalBoardSettingsException {
        if (pos == null || pos.x < 0 || pos.y < 0 || pos.x >= width || pos.y >= height) {
            throw new IllegalBoardSettingsException("Position " + pos + " is not on the board.");
        }
        return tiles[pos.x][pos.y];
    }

    /**
     * True when position is a line of the board, no tile of that line is unmovable, and the move
     * does not push the tile of the previous insertion straight back.
     */
    public boolean isMoveLegal(TileMove move) {
        boolean isRow = move.boardEdge == BoardEdge.LEFT || move.boardEdge == BoardEdge.RIGHT;
        if (move.position < 0 || move.position >= (isRow ? height : width)) {
            return false;
        }
        if (lastMove != null && lastMove.position == move.position && lastMove.boardEdge.other() == move.boardEdge) {
            return false;
        }
        PosIterator it = lineFromExit(move);
        while (it.hasNext()) {
            Position pos = it.next();
            if (!tiles[pos.x][pos.y].isMovable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cells of the move's line, from the one whose tile is pushed out to the insertion edge.
     */
    private PosIterator lineFromExit(TileMove move) {
        Position exitPos;
        if (move.boardEdge == BoardEdge.LEFT) {
            exitPos = new Position(width - 1, move.position);
        } else if (move.boardEdge == BoardEdge.RIGHT) {
            exitPos = new Position(0, move.position);
        } else if (move.boardEdge == BoardEdge.TOP) {
            exitPos = new Position(move.position, height - 1);
        } else {
            exitPos = new Position(move.position, 0);
        }
        return new PosIterator(exitPos, -move.boardEdge.mx, -move.boardEdge.my, width, height);
    }

    /**
     * Pushes move.orientation in, carrying the spare tile's objectives, and shifts the line by one
     * cell. The tile pushed out becomes the spare tile with its objectives; its players land on the
     * tile pushed in. A BLANK tile takes no players: the tile that came out is pushed in again at
     * the same edge, until no player is left over.
     */
    public void insertTile(TileMove move) throws IllegalMoveException {
        if (!isMoveLegal(move)) {
            throw new IllegalMoveException("Illegal insertion " + move);
        }
        lastMove = new TileMove(move);

        StandardTile insert = new StandardTile(width * height, move.orientation);
        insert.getObjectives().addAll(freeTile.getObjectives());
        Set<Integer> spillOver = new TreeSet<>();
        do {
            PosIterator it = lineFromExit(move);
            Position last = it.next();
            StandardTile exit = tiles[last.x][last.y];
            while (it.hasNext()) {
                Position current = it.next();
                tiles[last.x][last.y] = tiles[current.x][current.y];
                last = current;
            }
            tiles[last.x][last.y] = insert;

            spillOver.addAll(exit.getPlayers());
            exit.getPlayers().clear();
            if (insert.getType() != TileType.BLANK) {
                insert.getPlayers().addAll(spillOver);
                spillOver.clear();
            }
            freeTile = exit;
            insert = exit;
        } while (!spillOver.isEmpty());
    }

    public void movePlayer(int player, Position pos) {
        removePlayer(player);
        tiles[pos.x][pos.y].addPlayer(player);
    }

    public void removePlayer(int player) {
        for (StandardTile[] column : tiles) {
            for (StandardTile tile : column) {
                tile.getPlayers().remove(player);
            }
        }
    }

    /**
     * The collected objectives leave the board, the spare tile included.
     */
    public void collectObjectives(int player, Set<Integer> objectives) {
        for (StandardTile[] column : tiles) {
            for (StandardTile tile : column) {
                tile.getObjectives().removeAll(objectives);
            }
        }
        freeTile.getObjectives().removeAll(objectives);
    }

    /**
     * Null when the player is not on the board.
     */
    public Position getPlayerPosition(int player) {
        return find(player, true);
    }

    /**
     * Null when the objective is not on the board: on the spare tile, or collected.
     */
    public Position getObjectivePosition(int objective) {
        return find(objective, false);
    }

    private Position find(int id, boolean player) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                Tile tile = tiles[x][y];
                if ((player ? tile.getPlayers() : tile.getObjectives()).contains(id)) {
                    return new Position(x, y);
                }
            }
        }
        return null;
    }

    /**
     * A walk from one cell to its neighbour needs the sides facing each other open on both tiles.
     * A target off the board is never reached.
     */
    public boolean isReachable(Position from, Position to) {
        boolean[][] seen = new boolean[width][height];
        Deque<Position> todo = new ArrayDeque<>();
        todo.add(from);
        seen[from.x][from.y] = true;
        while (!todo.isEmpty()) {
            Position pos = todo.poll();
            if (pos.equals(to)) {
                return true;
            }
            int x = pos.x;
            int y = pos.y;
            TileType tile = tiles[x][y].getType();
            if (x + 1 < width && TileTools.hasExitRight(tile) && TileTools.hasExitLeft(tiles[x + 1][y].getType())) {
                visit(x + 1, y, seen, todo);
            }
            if (x > 0 && TileTools.hasExitLeft(tile) && TileTools.hasExitRight(tiles[x - 1][y].getType())) {
                visit(x - 1, y, seen, todo);
            }
            if (y + 1 < height && TileTools.hasExitBottom(tile) && TileTools.hasExitTop(tiles[x][y + 1].getType())) {
                visit(x, y + 1, seen, todo);
            }
            if (y > 0 && TileTools.hasExitTop(tile) && TileTools.hasExitBottom(tiles[x][y - 1].getType())) {
                visit(x, y - 1, seen, todo);
            }
        }
        return false;
    }

    private static void visit(int x, int y, boolean[][] seen, Deque<Position> todo) {
        if (!seen[x][y]) {
            seen[x][y] = true;
            todo.add(new Position(x, y));
        }
    }

    @Override
    public Tile getTile(int x, int y) {
        return tiles[x][y];
    }

    @Override
    public Tile getFreeTile() {
        return freeTile;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}

/*
 * Keeps a mutable maze board for AI search: tile types, fixed tiles, player and objective
 * positions and the free tile, all copied once from any Board. Changes go through insertTile,
 * movePlayer and collectObjectives, which log each change as an Operation in a Memento before
 * making it. makeMove pushes one Memento per move and undoMove pops the newest one, so moves and
 * undos must pair up last-in first-out. After every insertion or undo, the union-find array is
 * rebuilt from the tile exits, and isConnected answers reachability from it. isValidMove ties
 * these together: it applies the insertion, tests the walk, then undoes the insertion.
 */
package client.ai.data;

import core.BoardEdge;
import core.LufBoard;
import core.Position;
import core.StandardTile;
import core.TileMove;
import core.TileType;
import core.help.PosIterator;

import exceptions.IllegalBoardSettingsException;
import exceptions.IllegalMoveException;

import gnu.trove.iterator.TIntIterator;
import gnu.trove.set.hash.TIntHashSet;

import interfaces.Board;
import interfaces.Tile;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import tools.TileTools;

public class FastBoard implements Board {

    /**
     * Tile types are indexed [x][y], so the first dimension is the width; unionFind, getTile and
     * toString all rely on this layout.
     */
    private TileType[][] board;
    private boolean[][] isMovable;
    /**
     * isMovableCol[x] is false when any tile in column x is fixed, and isMovableRow[y] likewise
     * for row y; isMovable reads these flags to allow or refuse an insertion.
     */
    private boolean[] isMovableCol;
    private boolean[] isMovableRow;
    private Position[] playerPos;    // The i'th player has playerPos[i] = (x, y)
    private Position[] objectivePos; // The i'th objective has objectivePos[i] = (x, y);
    private int width;
    private int height;
    private Tile freeTile;
    private Stack<Memento> mementoStack = new Stack<>();
    /**
     * Objectives each player has picked up through makeMove calls on this board, kept apart from
     * the game's own objectivesCollected; setBoard starts every set empty.
     */
    private TIntHashSet[] collectedObjectives;

    /**
     * Union-find parent array over the tile ids from getPosID; an entry equal to its own index is
     * a root. unionFind rebuilds it from scratch, and no Operation ever restores it.
     */
    private int[] UFPositions;
    /**
     * The reverse of the last insertion, which isValidTileInsertion rejects; its position is -1
     * when there is none, which matches no row or column index.
     */
    private TileMove forbiddenMove;

    /**
     * A null board leaves every array field unset, because setBoard returns at once.
     */
    public FastBoard(Board board, GameInfo gameInfo) {
        setBoard(board, gameInfo);
    }

    /**
     * LufBoard takes the raw settings and assembles a board, and any IllegalBoardSettingsException
     * comes from there; the result is then copied without game info, so array sizes follow the ids
     * found.
     */
    public void setBoard(TileType[][] tileMatrix, TileType freeTile, Position[] objectivePositions,
            Position[] playerPositions, Position[] unmovableTiles) throws IllegalBoardSettingsException {
        LufBoard lufBoard = new LufBoard();
        lufBoard.setBoard(tileMatrix, freeTile, objectivePositions, playerPositions, unmovableTiles);
        setBoard(lufBoard, null);
    }

    /**
     * Copies tiles, positions and the free tile from any Board, and works only while no move has
     * been recorded. With info, the array sizes and the forbidden move come from the game; without
     * it, sizes come from the ids found, and player ids must then run 0..n-1.
     */
    private void setBoard(Board board, GameInfo info) {
        // Pending mementos index into the arrays by position, so undoing them after a rebuild
        // would write stale values into the new arrays.
        assert (mementoStack.isEmpty());
        if (board == null) {
            return;
        }
        if (info != null && info.lastMove != null) {
            // The game's last insertion, entered from the opposite edge, is the one move not
            // allowed next; only its edge and position are compared later, so the type is just
            // BLANK.
            forbiddenMove = new TileMove(info.lastMove.position, info.lastMove.boardEdge.other(), TileType.BLANK);
        } else {
            forbiddenMove = new TileMove(-1, BoardEdge.LEFT, TileType.BLANK);
        }

        width = board.getWidth();
        height = board.getHeight();
        this.board = new TileType[width][height];
        UFPositions = new int[width * height];
        isMovable = new boolean[width][height];
        isMovableCol = new boolean[width];
        Arrays.fill(isMovableCol, true);
        isMovableRow = new boolean[height];
        Arrays.fill(isMovableRow, true);
        freeTile = board.getFreeTile();
        // Maps from id to position; an id seen on several tiles keeps the last one scanned.
        HashMap<Integer, Position> players = new HashMap<>();
        HashMap<Integer, Position> objectives = new HashMap<>();

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                Tile tile = board.getTile(x, y);
                this.board[x][y] = tile.getType();
                this.isMovable[x][y] = tile.isMovable();
                for (Integer player : tile.getPlayers()) {
                    players.put(player, new Position(x, y));
                }
                for (Integer objective : tile.getObjectives()) {
                    objectives.put(objective, new Position(x, y));
                }
                // A single fixed tile blocks shifting its whole row and its whole column.
                if (!tile.isMovable()) {
                    isMovableCol[x] = false;
                    isMovableRow[y] = false;
                }
            }
        }

        if (!players.isEmpty()) {
            if (info != null) {
                playerPos = new Position[info.numPlayers];
            }
            else {
                playerPos = new Position[players.size()];
            }
            for (int i = 0; i < playerPos.length; i++) {
                playerPos[i] = new Position(-1, -1);
            }
            for (Map.Entry<Integer, Position> entry : players.entrySet()) {
                // Ids are used directly as indexes, so an id at or past the array length throws
                // ArrayIndexOutOfBoundsException, and a missing id keeps its (-1, -1) placeholder,
                // which the asserts below reject.
                playerPos[entry.getKey()] = entry.getValue();
            }
            for (int i = 0; i < playerPos.length; i++) {
                assert (playerPos[i].x != -1 && playerPos[i].y != -1);
            }
        } else {
            playerPos = new Position[0];
        }
        // One empty set per player, so a rebuilt or copied board forgets earlier search
        // collections.
        collectedObjectives = new TIntHashSet[playerPos.length];
        for (int i = 0; i < collectedObjectives.length; i++) {
            collectedObjectives[i] = new TIntHashSet();
        }

        if (!objectives.isEmpty()) {
            if (info != null) {
                objectivePos = new Position[info.objectivesTotal];
            }
            else {
                // Sized by the highest id on the tiles or the free tile, so an id missing below it
                // keeps the placeholder.
                TreeSet<Integer> ids = new TreeSet<>(objectives.keySet());
                ids.addAll(freeTile.getObjectives());
                // For ids 0, 1 and 4 on the tiles and 2 on the free tile, the array gets 5 slots,
                // and slot 3 stays (-1, -1).
                objectivePos = new Position[ids.last() + 1];
            }
            for (int i = 0; i < objectivePos.length; i++) {
                objectivePos[i] = new Position(-1, -1);
            }
            for (Map.Entry<Integer, Position> entry : objectives.entrySet()) {
                objectivePos[entry.getKey()] = entry.getValue();
            }
            // Objectives on the free tile are off the board, marked with (-1, -1).
            for (Integer objective : freeTile.getObjectives()) {
                objectivePos[objective] = new Position(-1, -1);
            }
        } else {
            objectivePos = new Position[0];
        }

        // Connectivity has to match the copied tiles before isConnected can be used.
        unionFind();
    }

    public void insertTile(TileMove move) throws IllegalMoveException {
        // No memento is pushed onto the stack, so undoMove cannot revert this insertion.
        insertTile(move, new DummyMemento());
    }

    /**
     * Shifts one row or column by one tile. The tile at the far end leaves and becomes the free
     * tile, every other tile steps one place toward that end, and the old free tile fills the slot
     * at the inserting edge, carrying its players and objectives. Each change is logged into
     * memento before it is made, and connectivity is rebuilt at the end.
     */
    public void insertTile(TileMove move, Memento memento) throws IllegalMoveException {
        
        // The next insertion may not push the tile straight back.
        memento.addOperation(new SetForbiddenMoveOperation(this, forbiddenMove));
        // Stored as the same row or column entered from the other edge, which is the form
        // isValidTileInsertion compares against.
        forbiddenMove = new TileMove(move.position, move.boardEdge.other(), TileType.BLANK);

        // Find the initial exitPos position.
        Position exitPos;
        if (move.boardEdge == BoardEdge.LEFT) {
            // The leaving tile sits at the edge opposite the insertion; a LEFT insertion in row 3
            // of a 7-wide board ejects (6, 3).
            exitPos = new Position(width - 1, move.position);
        } else if (move.boardEdge == BoardEdge.RIGHT) {
            exitPos = new Position(0, move.position);
        } else if (move.boardEdge == BoardEdge.TOP) {
            exitPos = new Position(move.position, height - 1);
        } else {
            assert (move.boardEdge == BoardEdge.BOTTOM);
            exitPos = new Position(move.position, 0);
        }

        // Stumble through the board.
        TileType insertTile = move.orientation;
        // Players on an ejected tile wait here until a non-BLANK tile is inserted to carry them.
        Set<Integer> spillOver = new TreeSet<>();
        do {
            // The exit tile is save.
            TileType exitTile = board[exitPos.x][exitPos.y];

            // Players and objectives on the ejected tile are taken off first and marked (-1, -1),
            // so the walk below cannot match them and move them again.
            spillOver.addAll(removePlayers(exitPos.x, exitPos.y, memento));
            Set<Integer> intoFreeTile = new TreeSet<>();
            intoFreeTile.addAll(removeObjectives(exitPos.x, exitPos.y, memento));
            // Stumble through until we hit an immovable tile.
            PosIterator it = new PosIterator(exitPos, -move.boardEdge.mx, -move.boardEdge.my, width, height);
            Position last = it.next();
            while (it.hasNext()) {
                Position current = it.next();
                TileType currentTile = board[current.x][current.y];

                // We have to switch players and objectives that are on the current tile with ones on the last tile.
                for (int i = 0; i < playerPos.length; i++) {
                    if (playerPos[i].x == current.x && playerPos[i].y == current.y) {
                        // Found a player.
                        memento.addOperation(new SetPlayerPositionOperation(this, i));
                        assert (last.x != -1 && last.y != -1);
                        playerPos[i].x = last.x;
                        playerPos[i].y = last.y;
                    }
                }
                for (int i = 0; i < objectivePos.length; i++) {
                    if (objectivePos[i].x == current.x && objectivePos[i].y == current.y) {
                        // Found an objective.
                        memento.addOperation(new SetObjectivePositionOperation(this, i));
                        objectivePos[i].x = last.x;
                        objectivePos[i].y = last.y;
                    }
                }

                // Logged with the type about to be overwritten, so undo puts it back.
                memento.addOperation(new SetBoardPositionOperation(this, last.x, last.y, board[last.x][last.y]));
                board[last.x][last.y] = currentTile;
                last = current;
            }
            // last is now the slot at the inserting edge, whose tile was pulled one step inward.
            memento.addOperation(new SetBoardPositionOperation(this, last.x, last.y));
            board[last.x][last.y] = insertTile;

            // Players and objectives on the free tile enter the board with it.
            addPlayers(freeTile.getPlayers(), last.x, last.y, memento);
            addObjectives(freeTile.getObjectives(), last.x, last.y, memento);
            // A BLANK tile cannot hold the pushed-out players, so they stay in spillOver and the
            // do loop runs again. The next pass inserts the just-ejected tile from the same edge,
            // and that tile carries them.
            if (insertTile != TileType.BLANK) {
                addPlayers(spillOver, last.x, last.y, memento);
                spillOver.clear();
            }
            // The old free tile object is kept for undo and then replaced rather than changed, so
            // it still holds its old type and objectives.
            memento.addOperation(new SetFreeTileOperation(this, freeTile));

            // The new free tile gets id width * height, one past the last board id; on a 7 by 7
            // board that is 49.
            freeTile = new StandardTile(width * height, exitTile);
            for (Integer objective : intoFreeTile) {
                freeTile.addObjective(objective);
            }
            
            // Now repeat this with the tile that came out on the other side.
            insertTile = exitTile;
        } while (!spillOver.isEmpty());

        for (int p = 0; p < playerPos.length; p++) {
            assert (playerPos[p].x != -1 && playerPos[p].y != -1) : "Bad position " + playerPos[p] + " for player " + p;
        }

        // The tiles changed, so the components are recomputed.
        unionFind();
    }

    /**
     * Takes every player off (x, y), logging the old spot explicitly before clearing it, and
     * returns their ids.
     */
    private Collection<? extends Integer> removePlayers(int x, int y, Memento memento) {
        HashSet<Integer> res = new HashSet<>();
        for (int player = 0; player < playerPos.length; player++) {
            Position pos = playerPos[player];
            if (pos.x == x && pos.y == y) {
                memento.addOperation(new SetPlayerPositionOperation(this, player, x, y));
                pos.x = -1;
                pos.y = -1;
                res.add(player);
            }
        }
        return res;
    }

    private Collection<? extends Integer> removeObjectives(int x, int y, Memento memento) {
        HashSet<Integer> res = new HashSet<>();
        for (int objective = 0; objective < objectivePos.length; objective++) {
            Position pos = objectivePos[objective];
            if (pos.x == x && pos.y == y) {
                memento.addOperation(new SetObjectivePositionOperation(this, objective, x, y));
                pos.x = -1;
                pos.y = -1;
                res.add(objective);
            }
        }
        return res;
    }

    /**
     * Places players that were taken off the board; the assert expects each one to be at (-1, -1)
     * beforehand.
     */
    private void addPlayers(Set<Integer> players, int x, int y, Memento memento) {
        for (Integer player : players) {
            memento.addOperation(new SetPlayerPositionOperation(this, player));
            assert (playerPos[player].x == -1 && playerPos[player].y == -1);
            assert (x != -1 && y != -1);
            playerPos[player].x = x;
            playerPos[player].y = y;
        }
    }

    /**
     * Unlike addPlayers, an objective may already hold a position; the old one is logged before it
     * is overwritten.
     */
    private void addObjectives(Set<Integer> objectives, int x, int y, Memento memento) {
        for (Integer objective : objectives) {
            assert (objective < objectivePos.length);
            memento.addOperation(new SetObjectivePositionOperation(this, objective));
            objectivePos[objective].x = x;
            objectivePos[objective].y = y;
        }
    }

    public void movePlayer(int player, Position pos) throws IllegalMoveException {
        movePlayer(player, pos, new DummyMemento());
    }

    /**
     * Sets the position without any reachability check; isValidMove is where reachability is
     * tested.
     */
    public void movePlayer(int player, Position pos, Memento memento) {
        memento.addOperation(new SetPlayerPositionOperation(this, player));
        assert (pos.x != -1 && pos.y != -1);
        playerPos[player].x = pos.x;
        playerPos[player].y = pos.y;
    }

    /**
     * An objective counts for player p only if p stands on its tile, p owns it in the ownership
     * matrix, and it was not collected in the game or earlier in this search. Objectives on the
     * free tile sit at (-1, -1), a spot the asserts keep players out of, so they are never
     * collected.
     */
    private void collectObjectives(Memento memento, GameInfo info) {
        for (int o = 0; o < objectivePos.length; o++) {
            Position position = objectivePos[o];
            for (int p = 0; p < playerPos.length; p++) {
                if (playerPos[p].x == position.x
                        && playerPos[p].y == position.y
                        && !collectedObjectives[p].contains(o)
                        && !info.objectivesCollected[o]
                        && info.ownershipMatrix[p][o] > 0) {
                    memento.addOperation(new CollectedObjectiveOperation(p, o));
                    collectedObjectives[p].add(o);
                }
            }
        }
    }

    @Override
    public Tile getTile(int posX, int posY) throws IllegalMoveException {
        // Builds a fresh tile by scanning every player and objective position, so changes to the
        // returned Tile do not reach this board.
        StandardTile res = new StandardTile(getPosID(posX, posY), board[posX][posY]);
        for (int player = 0; player < playerPos.length; player++) {
            Position pos = playerPos[player];
            if (pos.x == posX && pos.y == posY) {
                res.addPlayer(player);
            }
        }
        for (int objective = 0; objective < objectivePos.length; objective++) {
            Position pos = objectivePos[objective];
            if (pos.x == posX && pos.y == posY) {
                res.addObjective(objective);
            }
        }
        res.setMovable(isMovable[posX][posY]);
        return res;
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

    /**
     * Insertion only, with no objectives collected; isValidMove relies on this because it only
     * needs the shifted board.
     */
    public void makeMove(TileMove tileMove) {
        Memento memento = new Memento();
        insertTile(tileMove, memento);
        pushMemento(memento);
    }

    public void makeMove(int player, Position pos, GameInfo info) {
        Memento memento = new Memento();
        // The move and the collection share one memento, so a single undoMove reverts both.
        movePlayer(player, pos, memento);
        collectObjectives(memento, info);
        pushMemento(memento);
    }

    public void makeMove(Move nextMove, GameInfo info) {
        Memento memento = new Memento();
        // The tile is inserted first, so the player's target is read on the shifted board.
        insertTile(nextMove.tileMove, memento);
        movePlayer(nextMove.player, new Position(nextMove.x, nextMove.y), memento);
        collectObjectives(memento, info);
        pushMemento(memento);
    }

    public void undoMove() {
        for (int p = 0; p < playerPos.length; p++) {
            assert (playerPos[p].x != -1 && playerPos[p].y != -1) : "Bad position " + playerPos[p] + " for player " + p;
        }
        // Pops the newest memento; with an empty stack, java.util.Stack throws
        // EmptyStackException.
        Memento memento = mementoStack.pop();
        memento.undo(this);
        // The operations restore tiles, positions, the free tile and collections but not the
        // union-find array, so it is rebuilt here.
        unionFind();
        for (int p = 0; p < playerPos.length; p++) {
            assert (playerPos[p].x != -1 && playerPos[p].y != -1) : "Bad position " + playerPos[p] + " for player " + p + "after undo " + memento;
        }
    }

    public TIntHashSet[] getCollectedObjectives() {
        return collectedObjectives;
    }

    public boolean isGameFinished() {
        return false;
    }

    private void pushMemento(Memento memento) {
        mementoStack.push(memento);
    }

    public FastBoard copy() {
        // The copy starts with an empty undo stack, empty collected sets and no forbidden move,
        // because setBoard runs without game info.
        return new FastBoard(this, null);
    }

    private void makeSet(int x) {
        UFPositions[x] = x;
    }

    /**
     * Follows parent links up to the root, with no path compression.
     */
    private int find(int x) {
        if (UFPositions[x] == x) {
            return x;
        } else {
            return find(UFPositions[x]);
        }
    }

    /**
     * Hangs x's root under y's root; when both roots are the same, it just sets that root to
     * itself.
     */
    private void union(int x, int y) {
        int xRoot = find(x);
        int yRoot = find(y);
        UFPositions[xRoot] = yRoot;
    }

    public boolean isConnected(int x1, int y1, int x2, int y2) {
        assert (x1 >= 0 && y1 >= 0 && x1 < width && y1 < height) : "Illegal start pos " + x1 + ", " + y1;
        assert (x2 >= 0 && y2 >= 0 && x2 < width && y2 < height) : "Illegal start pos " + x2 + ", " + y2;

        // Two tiles are connected when their ids share a root, which holds only after unionFind
        // has run on the current tiles.
        return find(getPosID(x1, y1)) == find(getPosID(x2, y2));
    }

    private int getPosID(int x, int y) {
        // Row-major id: on a 7-wide board, (2, 3) gives 2 + 3 * 7 = 23.
        return x + y * width;
    }

    // Rebuilds the connected components of the maze.
    private void unionFind() {
        for (int i = 0; i < height * width; i++) {
            makeSet(i);
        }

        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[0].length; j++) {
                // Each tile checks only its bottom and right neighbours, which covers every
                // adjacent pair once; both tiles need facing exits to be joined.
                if (j + 1 < board[0].length && TileTools.hasExitBottom(board[i][j]) && TileTools.hasExitTop(board[i][j + 1])) {
                    union(getPosID(i, j), getPosID(i, j + 1));
                }
                if (i + 1 < board.length && TileTools.hasExitRight(board[i][j]) && TileTools.hasExitLeft(board[i + 1][j])) {
                    union(getPosID(i, j), getPosID(i + 1, j));
                }
            }
        }
    }

    public boolean isValidMove(Move nextMove) {
        if (!isValidTileInsertion(nextMove.tileMove)) {
            return false;
        }

        // The walk is judged on the board after the insertion, which is then undone.
        makeMove(nextMove.tileMove);
        // Uses the player's position after the shift, because a player on the moved row or column
        // travels with it.
        boolean reachable = isConnected(playerPos[nextMove.player].x, playerPos[nextMove.player].y, nextMove.x, nextMove.y);
        undoMove();
        if (!reachable) {
            return false;
        }

        return true;
    }

    public boolean isValidTileInsertion(TileMove tileMove) {
        // Only edge and position are compared, so the reversing insertion is refused in every
        // orientation.
        if (forbiddenMove.boardEdge == tileMove.boardEdge && forbiddenMove.position == tileMove.position) {
            return false;
        }

        return isMovable(tileMove.position, tileMove.boardEdge);
    }

    public boolean isMovable(int pos, BoardEdge edge) {
        if (edge == BoardEdge.LEFT || edge == BoardEdge.RIGHT) {
            // LEFT and RIGHT insertions shift a row, so pos is a row index; TOP and BOTTOM
            // insertions shift a column.
            return isMovableRow[pos];
        } else {
            return isMovableCol[pos];
        }
    }

    public Set<Position> getRemainingObjectives(int player, GameInfo info) {
        Set<Position> res = new HashSet<>();
        TIntHashSet collected = collectedObjectives[player];
        for (int o = 0; o < objectivePos.length; o++) {
            // Uses the same ownership and collection tests as collectObjectives; an objective
            // lying on the free tile comes back as (-1, -1).
            if (!collected.contains(o) && !info.objectivesCollected[o] && info.ownershipMatrix[player][o] > 0) {
                res.add(objectivePos[o].copy());
            }
        }
        return res;
    }

    public Set<Position> getObjectivePositions(TIntHashSet objectives) {
        Set<Position> res = new HashSet<>();
        TIntIterator it = objectives.iterator();
        while (it.hasNext()) {
            // Adds the board's own Position objects, not copies, so they follow later insertions
            // and undos.
            res.add(objectivePos[it.next()]);
        }
        return res;
    }

    public Position getPlayerPosition(int player) {
        // Returns a copy, so callers cannot move the player through it.
        return playerPos[player].copy();
    }

    /**
     * Writes the saved values into whichever TileMove forbiddenMove holds at undo time; values are
     * saved instead of the object because insertTile replaces that object. Like every operation
     * here, undo uses the board given at construction and ignores its argument.
     */
    private static class SetForbiddenMoveOperation implements Operation {

        final private int position;
        final private BoardEdge edge;
        final private FastBoard board;

        public SetForbiddenMoveOperation(FastBoard board, TileMove forbiddenMove) {
            this.board = board;
            this.position = forbiddenMove.position;
            this.edge = forbiddenMove.boardEdge;
        }

        @Override
        public void undoOperation(FastBoard board) {
            this.board.forbiddenMove.boardEdge = edge;
            this.board.forbiddenMove.position = position;
        }

        @Override
        public String toString() {
            return "SetForbiddenMoveOperation{" + "position=" + position + ", edge=" + edge + '}';
        }
    }

    /**
     * Removes the objective from the player's search set; collectObjectives logs this only when it
     * actually adds the objective.
     */
    private static class CollectedObjectiveOperation implements Operation {

        final private int objective;
        final private int player;

        public CollectedObjectiveOperation(int player, int objective) {
            this.objective = objective;
            this.player = player;
        }

        @Override
        public void undoOperation(FastBoard board) {
            board.collectedObjectives[player].remove(objective);
        }

        @Override
        public String toString() {
            return "CollectedObjectiveOperation{" + "objective=" + objective + ", player=" + player + '}';
        }
    }

    /**
     * The 4-argument form takes the old type from the caller; the 3-argument form reads it from
     * the board, so it has to be built before the write.
     */
    private class SetBoardPositionOperation implements Operation {

        final private FastBoard board;
        final private int x;
        final private int y;
        final private TileType oldTileType;

        public SetBoardPositionOperation(FastBoard fastBoard, int x, int y, TileType oldTileType) {
            this.board = fastBoard;
            this.x = x;
            this.y = y;
            this.oldTileType = oldTileType;
        }

        public SetBoardPositionOperation(FastBoard fastBoard, int x, int y) {
            this.board = fastBoard;
            this.x = x;
            this.y = y;
            this.oldTileType = board.board[x][y];
        }

        @Override
        public void undoOperation(FastBoard board) {
            this.board.board[x][y] = oldTileType;
        }

        @Override
        public String toString() {
            return "SetBoardPositionOperation{" + "x=" + x + ", y=" + y + ", oldTileType=" + oldTileType + '}';
        }
    }

    /**
     * The 2-argument form reads the current position, so it has to be created before playerPos
     * changes; removePlayers passes the old spot in explicitly instead.
     */
    private class SetPlayerPositionOperation implements Operation {

        final private FastBoard board;
        final private int player;
        final private int oldX;
        final private int oldY;

        public SetPlayerPositionOperation(FastBoard fastBoard, int player, int oldX, int oldY) {
            this.board = fastBoard;
            this.player = player;
            assert (oldX != -1 && oldY != -1);
            this.oldX = oldX;
            this.oldY = oldY;
        }

        private SetPlayerPositionOperation(FastBoard fastBoard, int player) {
            this.board = fastBoard;
            this.player = player;
            this.oldX = board.playerPos[this.player].x;
            this.oldY = board.playerPos[this.player].y;
        }

        @Override
        public void undoOperation(FastBoard board) {
            this.board.playerPos[player].x = oldX;
            this.board.playerPos[player].y = oldY;
        }

        @Override
        public String toString() {
            return "SetPlayerPositionOperation{" + "player=" + player + ", oldX=" + oldX + ", oldY=" + oldY + '}';
        }
    }

    /**
     * Has the same two forms as the player operation; the saved position may be (-1, -1) for an
     * objective coming in on the free tile.
     */
    private class SetObjectivePositionOperation implements Operation {

        final private FastBoard board;
        final private int objective;
        final private int oldX;
        final private int oldY;

        public SetObjectivePositionOperation(FastBoard fastBoard, int objective, int oldX, int oldY) {
            this.board = fastBoard;
            this.objective = objective;
            this.oldX = oldX;
            this.oldY = oldY;
        }

        private SetObjectivePositionOperation(FastBoard fastBoard, int objective) {
            this.board = fastBoard;
            this.objective = objective;
            this.oldX = board.objectivePos[this.objective].x;
            this.oldY = board.objectivePos[this.objective].y;
        }

        @Override
        public void undoOperation(FastBoard board) {
            this.board.objectivePos[objective].x = oldX;
            this.board.objectivePos[objective].y = oldY;
        }

        @Override
        public String toString() {
            return "SetObjectivePositionOperation{" + "objective=" + objective + ", oldX=" + oldX + ", oldY=" + oldY + '}';
        }
    }

    /**
     * Restores the free tile by putting back the earlier object reference.
     */
    private class SetFreeTileOperation implements Operation {

        final private FastBoard board;
        final private Tile oldTile;

        public SetFreeTileOperation(FastBoard fastBoard, Tile tile) {
            this.board = fastBoard;
            this.oldTile = tile;
        }

        @Override
        public void undoOperation(FastBoard board) {
            this.board.freeTile = oldTile;
        }

        @Override
        public String toString() {
            return "SetFreeTileOperation{" + "oldTile=" + oldTile + '}';
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares board content and the search collections. Undo history, the forbidden move and
        // the union-find array are left out, and the free tile is compared only by type and
        // objectives.
        if (!(o instanceof FastBoard)) {
            return false;
        }
        FastBoard other = (FastBoard) o;
        if (width != other.width || height != other.height) {
            return false;
        }
        if (!Arrays.deepEquals(board, other.board)) {
            return false;
        }
        if (!Arrays.deepEquals(isMovable, other.isMovable)) {
            return false;
        }
        if (!Arrays.equals(isMovableCol, other.isMovableCol)) {
            return false;
        }
        if (!Arrays.equals(isMovableRow, other.isMovableRow)) {
            return false;
        }
        if (!Arrays.deepEquals(objectivePos, other.objectivePos)) {
            return false;
        }
        if (!Arrays.deepEquals(playerPos, other.playerPos)) {
            return false;
        }
        if (!Arrays.deepEquals(collectedObjectives, other.collectedObjectives)) {
            return false;
        }
        if (freeTile.getType() != other.freeTile.getType()
                || !freeTile.getObjectives().equals(other.getFreeTile().getObjectives())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 83 * hash + Arrays.deepHashCode(this.board);
        hash = 83 * hash + Arrays.deepHashCode(this.isMovable);
        hash = 83 * hash + Arrays.hashCode(this.isMovableCol);
        hash = 83 * hash + Arrays.hashCode(this.isMovableRow);
        hash = 83 * hash + Arrays.deepHashCode(this.playerPos);
        hash = 83 * hash + Arrays.deepHashCode(this.objectivePos);
        hash = 83 * hash + Arrays.deepHashCode(this.collectedObjectives);
        hash = 83 * hash + this.width;
        hash = 83 * hash + this.height;
        hash = 83 * hash + (this.freeTile != null ? this.freeTile.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append("\n     ");
        // Column labels are single characters: 0 to 9, then letters, so x = 10 shows as A and x =
        // 11 as B.
        for (int x = 0; x < width; x++) {
            if (x < 10) {
                res.append(x);
            } else {
                res.append((char) ('A' + x - 10));
            }
        }
        res.append("\n");
        for (int y = 0; y < height; y++) {
            // Row labels take five characters to line up under the header: y = 7 gets two spaces
            // on each side, and y = 42 gets one space before and two after.
            if (y < 10) {
                res.append("  ").append(y).append("  ");
            } else if (y < 100) {
                res.append(" ").append(y).append("  ");
            } else {
                res.append(y).append("  ");
            }
            for (int x = 0; x < width; x++) {
                res.append(TileTools.toCharacter(board[x][y], isMovable[x][y]));
            }
            res.append("\n");
        }
        // The free tile is always drawn as movable.
        res.append("Free: ").append(TileTools.toCharacter(freeTile.getType(), true));        
        res.append("\n");
        return res.toString();
    }
}

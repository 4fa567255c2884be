/*
 * A stand-in for the game's server, which is another program and not part of this project. It
 * deals a 7x7 board, takes the players' names, runs the turns with the project's own rules
 * (core.LufBoard), kicks illegal moves and ends the game, printing a line an event. It writes and
 * reads the wire as network.NetworkController does.
 *
 * Run with the built classes: java -cp target/classes stubs/GameServer.java PORT PLAYERS [SEED]
 */

import core.LufBoard;
import core.Position;
import core.TileMove;
import core.TileType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessageKickPlayer;
import network.MessageMove;
import network.MessagePlayerInfo;
import network.MessageYourTurn;

import tools.TileTools;

public class GameServer {

    private static final int SIZE = 7;
    private static final int OBJECTIVES_PER_PLAYER = 3;
    private static final int MAX_ROUNDS = 100;
    private static final TileType[] SHAPES = {TileType.LR, TileType.LT, TileType.LTR};

    private final List<String> names = new ArrayList<>();
    private final List<Socket> sockets = new ArrayList<>();
    private final List<ObjectOutputStream> outs = new ArrayList<>();
    private final List<ObjectInputStream> ins = new ArrayList<>();
    private final List<Set<Integer>> remaining = new ArrayList<>();
    private final boolean[] kicked;
    private final LufBoard board = new LufBoard();

    private GameServer(int players) {
        kicked = new boolean[players];
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        int players = Integer.parseInt(args[1]);
        Random rnd = args.length > 2 ? new Random(Long.parseLong(args[2])) : new Random();
        if (players < 1 || players > 4) {
            System.err.println("PLAYERS must be 1 to 4, one a corner.");
            return;
        }
        GameServer server = new GameServer(players);
        MessageGameStart[] starts = server.deal(players, rnd);
        server.accept(port, players);
        for (int p = 0; p < players; p++) {
            server.send(p, starts[p]);
            server.send(p, new MessagePlayerInfo(server.names.toArray(new String[0])));
        }
        server.play();
    }

    /**
     * Random shapes and rotations, the tiles at even x and even y unmovable, players on the
     * corners and the objectives on distinct other cells, dealt to the players at random.
     */
    private MessageGameStart[] deal(int players, Random rnd) throws Exception {
        TileType[][] tiles = new TileType[SIZE][SIZE];
        List<Position> unmovable = new ArrayList<>();
        List<Position> cells = new ArrayList<>();
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                tiles[x][y] = randomTile(rnd);
                if (x % 2 == 0 && y % 2 == 0) {
                    unmovable.add(new Position(x, y));
                }
                cells.add(new Position(x, y));
            }
        }
        Position[] corners = {new Position(0, 0), new Position(SIZE - 1, 0), new Position(SIZE - 1, SIZE - 1), new Position(0, SIZE - 1)};
        Position[] playerPositions = Arrays.copyOf(corners, players);
        cells.removeAll(Arrays.asList(corners));
        Collections.shuffle(cells, rnd);
        Position[] objectives = cells.subList(0, players * OBJECTIVES_PER_PLAYER).toArray(new Position[0]);
        List<Integer> ids = new ArrayList<>();
        for (int o = 0; o < objectives.length; o++) {
            ids.add(o);
        }
        Collections.shuffle(ids, rnd);

        TileType freeTile = randomTile(rnd);
        Position[] unmovableTiles = unmovable.toArray(new Position[0]);
        board.setBoard(tiles, freeTile, objectives, playerPositions, unmovableTiles);
        MessageGameStart[] starts = new MessageGameStart[players];
        for (int p = 0; p < players; p++) {
            remaining.add(new TreeSet<>(ids.subList(p * OBJECTIVES_PER_PLAYER, (p + 1) * OBJECTIVES_PER_PLAYER)));
            starts[p] = new MessageGameStart(p, new TreeSet<>(remaining.get(p)), tiles, freeTile, objectives, playerPositions, unmovableTiles);
            System.out.println("Player " + p + " starts at " + playerPositions[p] + " and must collect " + remaining.get(p));
        }
        return starts;
    }

    /**
     * A straight, corner or T shape in a random rotation.
     */
    private static TileType randomTile(Random rnd) {
        TileType[] rotations = TileTools.getTrace(SHAPES[rnd.nextInt(SHAPES.length)]);
        return rotations[rnd.nextInt(rotations.length)];
    }

    /**
     * Takes connections until all names are in; an empty name or one already taken is answered no.
     */
    private void accept(int port, int players) throws IOException {
        try (ServerSocket serverSocket = new ServerSocket(port)) {
            System.out.println("Waiting for " + players + " players on port " + port);
            while (names.size() < players) {
                Socket socket = serverSocket.accept();
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                out.flush();
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                String name = in.readUTF();
                boolean accepted = !name.isEmpty() && !names.contains(name);
                out.writeBoolean(accepted);
                out.flush();
                if (!accepted) {
                    System.out.println("Refused the name '" + name + "'");
                    socket.close();
                    continue;
                }
                System.out.println("Player " + names.size() + " is " + name);
                names.add(name);
                sockets.add(socket);
                outs.add(out);
                ins.add(in);
            }
        }
    }

    private void play() throws IOException {
        Set<Integer> winners = new TreeSet<>();
        for (int round = 1; round <= MAX_ROUNDS && winners.isEmpty(); round++) {
            for (int p = 0; p < kicked.length && winners.isEmpty(); p++) {
                if (!kicked[p]) {
                    turn(p);
                    if (remaining.get(p).isEmpty()) {
                        winners.add(p);
                    }
                }
            }
        }
        if (winners.isEmpty()) {
            // After the last round the players still in with most objectives win; with nobody
            // left, nobody does.
            int least = OBJECTIVES_PER_PLAYER;
            for (int p = 0; p < kicked.length; p++) {
                if (!kicked[p]) {
                    least = Math.min(least, remaining.get(p).size());
                }
            }
            for (int p = 0; p < kicked.length; p++) {
                if (!kicked[p] && remaining.get(p).size() == least) {
                    winners.add(p);
                }
            }
        }
        System.out.println("Game over, winners: " + winners);
        for (int p = 0; p < kicked.length; p++) {
            send(p, new MessageGameEnd(winners));
            sockets.get(p).close();
        }
    }

    private void turn(int player) {
        TileMove tileMove;
        TileType spareType;
        Position target;
        try {
            send(player, new MessageYourTurn());
            ObjectInputStream in = ins.get(player);
            tileMove = (TileMove) in.readObject();
            spareType = (TileType) in.readObject();
            in.readInt();
            target = (Position) in.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            System.out.println("Player " + player + " sent no move: " + ex);
            kick(player);
            return;
        }
        TileType spare = board.getFreeTile().getType();
        if (!board.isMoveLegal(tileMove) || spareType != spare
                || !Arrays.asList(TileTools.getTrace(spare)).contains(tileMove.orientation)) {
            System.out.println("Player " + player + " tried the illegal insertion " + tileMove + " of spare " + spareType);
            kick(player);
            return;
        }
        board.insertTile(tileMove);
        Position end = board.getPlayerPosition(player);
        boolean reachable = board.isReachable(end, target);
        Set<Integer> collected = new TreeSet<>();
        if (reachable) {
            end = target;
            board.movePlayer(player, end);
            for (int objective : remaining.get(player)) {
                if (end.equals(board.getObjectivePosition(objective))) {
                    collected.add(objective);
                }
            }
            board.collectObjectives(player, collected);
            remaining.get(player).removeAll(collected);
        }
        Map<Integer, Set<Integer>> events = new HashMap<>();
        if (!collected.isEmpty()) {
            events.put(player, collected);
        }
        System.out.println("Player " + player + " inserted " + tileMove + ", moved to " + end + " and collected " + collected);
        for (int p = 0; p < kicked.length; p++) {
            if (!kicked[p]) {
                send(p, new MessageMove(tileMove, player, end, events));
            }
        }
        if (!reachable) {
            System.out.println("Player " + player + " cannot reach " + target);
            kick(player);
        }
    }

    private void kick(int player) {
        System.out.println("Player " + player + " is kicked");
        for (int p = 0; p < kicked.length; p++) {
            send(p, new MessageKickPlayer(player));
        }
        kicked[player] = true;
        board.removePlayer(player);
    }

    /**
     * A player whose connection is gone misses the message.
     */
    private void send(int player, Object msg) {
        try {
            ObjectOutputStream out = outs.get(player);
            out.writeObject(msg);
            out.flush();
            out.reset();
        } catch (IOException ex) {
            // Nobody listens any more.
        }
    }
}

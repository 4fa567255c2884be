/*
 * Runs one game player over the network: run() connects to a local server on its own thread and
 * keeps reading messages, which NetworkController dispatches to the handleMessage overloads. Those
 * handlers keep a local LufBoard, a GameInfo and this client's remaining objectives in step with
 * the server's messages. On its turn the client asks its AI for a move and announces it through
 * the controller. The isRunning flag is the shared stop signal: stop() clears it and both loops in
 * run() end.
 */
package client;

import client.ai.AI;
import client.ai.AIBuilder;
import client.ai.RandomAI;
import client.ai.data.GameInfo;
import client.ai.data.Move;
import client.ai.evaluators.ObjectiveCountEvaluator;
import client.ai.evaluators.ObjectiveReachabilityEvaluator;

import core.LufBoard;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import network.MalformedMessageException;
import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessageKickPlayer;
import network.MessageMove;
import network.MessagePlayerInfo;
import network.MessageYourTurn;
import network.NetworkController;

public class LufClient implements Runnable, NetworkController.Listener {

    private boolean isRunning = false;
    private int knockPort;
    /**
     * Stays -1 until the game start message assigns this client's player id.
     */
    private int clientId = -1;
    private String name;
    private NetworkController controller = null;
    /**
     * Holds only this client's objectives not yet collected; entries are removed as move messages
     * report them collected.
     */
    private Set<Integer> objectives = null;
    private LufBoard board = null;
    private GameInfo gameInfo = null;
    private AI ai;
    private Random rnd;

    public LufClient(String name, int knockPort) {
        this.name = name;
        this.knockPort = knockPort;
        this.rnd = new Random();
        this.ai = new RandomAI();
    }

    public LufClient(String name, int knockPort, AI ai) {
        this(name, knockPort);
        this.ai = ai;
    }

    /**
     * NAME PORT [DEPTH]: plays with RandomAI, or with DEPTH with an AlphaBeta search to that depth.
     */
    public static void main(String[] args) {
        // NAME and PORT are required; with fewer arguments nothing starts.
        if (args.length < 2) {
            System.err.println("Usage: NAME PORT [DEPTH]");
            return;
        }
        LufClient client;
        // A third argument is the search depth; both evaluators are added with the same weight of
        // 1.
        if (args.length > 2) {
            client = new LufClient(args[0], Integer.parseInt(args[1]), new AIBuilder(Integer.parseInt(args[2]))
                    .addEvaluator(1, new ObjectiveCountEvaluator())
                    .addEvaluator(1, new ObjectiveReachabilityEvaluator())
                    .build());
        } else {
            client = new LufClient(args[0], Integer.parseInt(args[1]));
        }
        client.start();
    }

    public void start() {
        // start is meant to be called once; the assertion only runs when the JVM has assertions
        // enabled.
        assert !isRunning;
        isRunning = true;
        log("Starting.");
        // The game loop runs on a new thread, so start returns at once.
        new Thread(this).start();
    }

    private void log(String msg) {
        Logger logger = Logger.getLogger("client");
        logger.log(Level.INFO, "{0}: {1}", new Object[]{name, msg});
    }

    @Override
    public void run() {
        try {
            // Keep trying to connect until it succeeds or the client is stopped.
            boolean connected = false;
            // A ConnectException is swallowed and the attempt repeats immediately, so this spins
            // until the server accepts or stop is called.
            while (isRunning && !connected) {
                try {
                    controller = NetworkController.connect("localhost", knockPort, name);
                    if (controller == null) {
                        // A null controller stops the client; continue re-tests isRunning, which
                        // is now false, so both loops are skipped.
                        stop();
                        continue;
                    }
                    connected = true;
                } catch (ConnectException ex) {
                    // Server not available
                }
            }
            // Read messages ...and repeat.
            while (isRunning) {
                // Each call hands received messages to the handlers below; the loop only ends when
                // a handler or fail() calls stop.
                controller.readMessages(this);
            }
        } catch (UnknownHostException ex) {
            // Any of these exceptions ends run and the thread after logging.
            Logger.getLogger(LufClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(LufClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (MalformedMessageException ex) {
            Logger.getLogger(LufClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void handleMessage(MessageGameStart msg) throws IOException {
        // board, clientId, objectives and gameInfo stay null or -1 until this message, and the
        // other handlers use them, so game start must come first.
        board = msg.createBoard();
        clientId = msg.getPlayerId();
        objectives = new TreeSet<Integer>();
        objectives.addAll(msg.getPlayerObjectives());
        gameInfo = new GameInfo(msg);
        log("Got game start message, my objectives are (" + objectives.size() + "): " + objectives);
        log("Current game state: \n\n" + gameInfo.toString());
    }

    @Override
    public void handleMessage(MessageGameEnd msg) throws IOException {
        // The client may be one of several winners; membership in the winners set decides the log
        // line.
        if (msg.getWinners().contains(clientId)) {
            log("Game ended. I won.");
        } else {
            log("Game ended. I lost.");
        }
        stop();
    }

    @Override
    public void handleMessage(MessageYourTurn msg) throws IOException {
        log("My turn! I currently sit at " + board.getPlayerPosition(clientId));
        log("Current game state: \n\n" + gameInfo.toString());

        // The AI gets the live board, the client's id and the shared game info; the board is not
        // changed here.
        Move move = this.ai.calculateNextMove(this.board, this.clientId, gameInfo);
        log("Inserting tile " + move.tileMove + " and moving from " + board.getPlayerPosition(clientId) + " to " + move.getTargetPosition());
        // The free tile type comes from the board before any local update.
        controller.announceMove(move.tileMove, board.getFreeTile().getType(), clientId, move.getTargetPosition());
    }

    @Override
    public void handleMessage(MessagePlayerInfo msg) throws IOException {
        // ignore it, we don't really care.
    }

    @Override
    public void handleMessage(MessageKickPlayer msg) throws IOException {
        // Being kicked ends the read loop; other players' kicks only update local state.
        if (msg.playerId == clientId) {
            log("Oh shit, I was kicked!");
            stop();
            return;
        }
        log("Player " + msg.playerId + " was kicked.");
        board.removePlayer(msg.playerId);
        // gameInfo.playerKicked is indexed directly by player id.
        gameInfo.playerKicked[msg.playerId] = true;
    }

    @Override
    public void handleMessage(MessageMove msg) throws IOException {
        // The tile is inserted first, then the player is moved on the board that results.
        board.insertTile(msg.getTileMove());
        board.movePlayer(msg.getPlayer(), msg.getPlayerMove());
        // Every player's collections update the board and gameInfo; only this client's also shrink
        // objectives.
        for (Map.Entry<Integer, Set<Integer>> entry : msg.getCollectionEvents().entrySet()) {
            int playerId = entry.getKey();
            Set<Integer> collected = entry.getValue();

            board.collectObjectives(playerId, collected);
            for (Integer objective : collected) {
                gameInfo.collect(playerId, objective);
            }

            if (playerId == clientId) {
                // Collected objectives should all be ones this client still held.
                assert objectives.containsAll(collected);
                objectives.removeAll(collected);
                log("I collected objectives " + collected + ", only " + objectives.size() + " remain.");
            }
        }
        // Recorded after the collections, once the whole move is applied.
        gameInfo.setLastMove(msg.getTileMove());
    }

    @Override
    public void fail() {
        // A network failure stops the client the same way a game end does.
        stop();
    }

    private void stop() {
        isRunning = false;
    }
}

/*
 * Tests LufClient by acting as the server on a local socket: each test reads the client's name and
 * answers the handshake. The first test deals a game and checks the move the client announces,
 * then follows the game to its end through the client logger's messages. The second test refuses
 * the name and checks that the client does not connect again.
 */
package client;

import static org.junit.Assert.*;

import client.ai.AIBuilder;
import client.ai.data.FastBoardTest;
import client.ai.evaluators.ObjectiveCountEvaluator;

import core.LufBoard;
import core.Position;
import core.TileMove;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessageKickPlayer;
import network.MessageMove;
import network.MessagePlayerInfo;
import network.MessageYourTurn;

import org.junit.Test;

public class LufClientTest {

    /**
     * Held here, since the logging system keeps loggers only weakly, with the handlers added.
     */
    private static final Logger CLIENT_LOGGER = Logger.getLogger("client");

    /**
     * Binding port 0 lets the system pick an unused port; the probe socket is closed so that the
     * test's own server can bind that port afterwards.
     */
    private static int freePort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    @Test
    public void playsATurnAndStopsAtTheGameEnd() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        CLIENT_LOGGER.addHandler(new Handler() {
            public void publish(LogRecord record) {
                log.add(new SimpleFormatter().formatMessage(record));
            }

            public void flush() {
            }

            public void close() {
            }
        });
        int port = freePort();
        // Started before the server listens, so it has to keep trying.
        new LufClient("ann", port, new AIBuilder(1).addEvaluator(1, new ObjectiveCountEvaluator()).build()).start();

        try (ServerSocket server = new ServerSocket(port); Socket socket = server.accept()) {
            // The client writes its stream header and name before it opens its input stream, so
            // the server side reads first and only then opens its output, as
            // NetworkController.connect expects.
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            assertEquals("ann", in.readUTF());
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeBoolean(true);
            MessageGameStart start = FastBoardTest.start(Set.of(0, 1));
            out.writeObject(start);
            out.writeObject(new MessagePlayerInfo(new String[]{"ann", "bob"}));
            out.writeObject(new MessageYourTurn());
            out.flush();

            // Reads the four values that announceMove writes, in its order: the insertion, the
            // spare type, the player id and the target.
            TileMove move = (TileMove) in.readObject();
            LufBoard board = start.createBoard();
            assertEquals(board.getFreeTile().getType(), in.readObject());
            assertEquals(0, in.readInt());
            Position target = (Position) in.readObject();
            // Replays the insertion on a fresh board, then checks that the target can be walked to
            // from player 0's cell after the insertion.
            board.insertTile(move);
            assertTrue(board.isReachable(board.getPlayerPosition(0), target));

            Set<Integer> collected = new TreeSet<>();
            for (int objective : start.getPlayerObjectives()) {
                if (target.equals(board.getObjectivePosition(objective))) {
                    collected.add(objective);
                }
            }
            assertFalse(collected.isEmpty());
            // Echoes the move back as the server would, with the collected objectives filed under
            // player 0. It then kicks player 1 and ends the game with player 0 as the winner.
            out.writeObject(new MessageMove(move, 0, target, Map.of(0, collected)));
            out.writeObject(new MessageKickPlayer(1));
            out.writeObject(new MessageGameEnd(Set.of(0)));
            out.flush();

            // Polls up to 100 times at 100 ms for the client to log the end, because the client
            // handles the messages while this test keeps running.
            for (int i = 0; i < 100 && !log.contains("ann: Game ended. I won."); i++) {
                Thread.sleep(100);
            }
            assertTrue(log.toString(), log.contains("ann: Game ended. I won."));
            // The expected count assumes two objectives for the receiver: collecting one of them
            // gives "only 1 remain".
            assertTrue(log.contains("ann: I collected objectives " + collected + ", only " + (2 - collected.size()) + " remain."));
            assertTrue(log.contains("ann: Player 1 was kicked."));
        }
    }

    @Test
    public void stopsWhenTheNameIsRefused() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            new LufClient("ann", server.getLocalPort()).start();
            try (Socket socket = server.accept()) {
                new ObjectInputStream(socket.getInputStream()).readUTF();
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                out.writeBoolean(false);
                out.flush();
            }
            // After the refusal the client must not connect again, so a further accept is expected
            // to time out after one second.
            server.setSoTimeout(1000);
            assertThrows(SocketTimeoutException.class, server::accept);
        }
    }
}

/*
 * Runs NetworkController against a hand-written server on a local socket. The server thread
 * refuses the first connection's name and accepts the second. It then sends a kick message
 * followed by an object that is no message, and records what the client announces. The client side
 * checks that a refused connect gives null, that messages reach a Listener, and that an unknown
 * object raises MalformedMessageException. It also checks the order in which announceMove writes a
 * move, and that fail is called once the server has closed the connection.
 */
package network;

import static org.junit.Assert.*;

import core.Position;
import core.TileMove;
import core.TileType;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class NetworkControllerTest {

    /**
     * Keeps every handled message in arrival order and notes whether fail was called.
     */
    private static class Recorder implements NetworkController.Listener {

        final List<Object> messages = new ArrayList<>();
        boolean failed = false;

        public void handleMessage(MessageGameStart msg) {
            messages.add(msg);
        }

        public void handleMessage(MessageGameEnd msg) {
            messages.add(msg);
        }

        public void handleMessage(MessageYourTurn msg) {
            messages.add(msg);
        }

        public void handleMessage(MessagePlayerInfo msg) {
            messages.add(msg);
        }

        public void handleMessage(MessageKickPlayer msg) {
            messages.add(msg);
        }

        public void handleMessage(MessageMove msg) {
            messages.add(msg);
        }

        public void fail() {
            failed = true;
        }
    }

    @Test
    public void roundTripOverALocalSocket() throws Exception {
        // Port 0 lets the system choose a free port, read back for the client below.
        try (ServerSocket server = new ServerSocket(0)) {
            Future<List<Object>> announced = Executors.newSingleThreadExecutor().submit(() -> {
                try (Socket socket = server.accept()) {
                    // The refused connection is answered false and then closed by the try block.
                    new ObjectInputStream(socket.getInputStream()).readUTF();
                    ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                    out.writeBoolean(false);
                    out.flush();
                }
                try (Socket socket = server.accept()) {
                    // new ObjectInputStream blocks until the peer's stream header arrives, so the
                    // client has to create its output stream before it waits on an input stream,
                    // or both sides would wait.
                    ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                    String name = in.readUTF();
                    ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                    out.writeBoolean(true);
                    out.writeObject(new MessageKickPlayer(3));
                    out.writeObject("no message");
                    out.flush();
                    // Reads in the order announceMove writes: the tile move, the spare type, an
                    // int and the target position; the move is compared as text.
                    return List.of(name, in.readObject().toString(), in.readObject(), in.readInt(), in.readObject());
                }
            });
            int port = server.getLocalPort();

            assertNull(NetworkController.connect("localhost", port, "refused"));
            NetworkController controller = NetworkController.connect("localhost", port, "ann");
            Recorder recorder = new Recorder();
            // The first call returns after the kick; had it gone on reading, it would have hit the
            // string and thrown.
            controller.readMessages(recorder);
            assertEquals(3, ((MessageKickPlayer) recorder.messages.get(0)).playerId);
            assertThrows(MalformedMessageException.class, () -> controller.readMessages(recorder));

            TileMove move = TileMove.top(1, TileType.TB);
            controller.announceMove(move, TileType.LR, 2, new Position(1, 2));
            // The 10-second bound on the server thread's result makes a stuck exchange fail
            // instead of hanging the test.
            assertEquals(List.of("ann", move.toString(), TileType.LR, 2, new Position(1, 2)),
                    announced.get(10, TimeUnit.SECONDS));

            // The server has closed the connection.
            controller.readMessages(recorder);
            assertTrue(recorder.failed);
            assertEquals(1, recorder.messages.size());
        }
    }
}

package network;

import core.Position;
import core.TileMove;
import core.TileType;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * The client's end of the wire: one socket carrying serialized Java objects. The client sends its
 * name (UTF) and reads the server's yes or no (a boolean); then the server sends messages, and the
 * client answers each MessageYourTurn with the four values of announceMove.
 */
public class NetworkController {

    /**
     * Gets each message that readMessages reads, and fail() when the server closes the connection.
     */
    public interface Listener {

        void handleMessage(MessageGameStart msg) throws IOException;

        void handleMessage(MessageGameEnd msg) throws IOException;

        void handleMessage(MessageYourTurn msg) throws IOException;

        void handleMessage(MessagePlayerInfo msg) throws IOException;

        void handleMessage(MessageKickPlayer msg) throws IOException;

        void handleMessage(MessageMove msg) throws IOException;

        void fail();
    }

    private final ObjectInputStream in;
    private final ObjectOutputStream out;

    private NetworkController(ObjectInputStream in, ObjectOutputStream out) {
        this.in = in;
        this.out = out;
    }

    /**
     * Returns null when the server refuses the name; throws ConnectException while nobody listens
     * on port.
     */
    public static NetworkController connect(String host, int port, String name) throws IOException {
        Socket socket = new Socket(host, port);
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.writeUTF(name);
        out.flush();
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        if (!in.readBoolean()) {
            socket.close();
            return null;
        }
        return new NetworkController(in, out);
    }

    /**
     * Reads the next message and hands it to the listener.
     */
    public void readMessages(Listener listener) throws IOException, MalformedMessageException {
        Object msg;
        try {
            msg = in.readObject();
        } catch (EOFException ex) {
            listener.fail();
            return;
        } catch (ClassNotFoundException ex) {
            throw new MalformedMessageException("Unknown class " + ex.getMessage());
        }
        if (msg instanceof MessageGameStart) {
            listener.handleMessage((MessageGameStart) msg);
        } else if (msg instanceof MessageGameEnd) {
            listener.handleMessage((MessageGameEnd) msg);
        } else if (msg instanceof MessageYourTurn) {
            listener.handleMessage((MessageYourTurn) msg);
        } else if (msg instanceof MessagePlayerInfo) {
            listener.handleMessage((MessagePlayerInfo) msg);
        } else if (msg instanceof MessageKickPlayer) {
            listener.handleMessage((MessageKickPlayer) msg);
        } else if (msg instanceof MessageMove) {
            listener.handleMessage((MessageMove) msg);
        } else {
            throw new MalformedMessageException("Not a message: " + msg);
        }
    }

    public void announceMove(TileMove tileMove, TileType spareType, int player, Position target) throws IOException {
        out.writeObject(tileMove);
        out.writeObject(spareType);
        out.writeInt(player);
        out.writeObject(target);
        out.flush();
        // Forgets the objects sent, so a changed one is sent again in full next time.
        out.reset();
    }
}

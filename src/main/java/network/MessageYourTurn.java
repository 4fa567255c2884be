package network;

import java.io.Serializable;

/**
 * Asks the receiver for its move.
 */
public class MessageYourTurn implements Serializable {
}

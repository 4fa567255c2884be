package network;

import java.io.Serializable;

/**
 * The players' names, indexed by player id.
 */
public class MessagePlayerInfo implements Serializable {

    public final String[] names;

    public MessagePlayerInfo(String[] names) {
        this.names = names;
    }
}

/*
 * Announces the end of the game, with the ids of the winners as the server sent them.
 */
package network;

import java.io.Serializable;
import java.util.Set;

public class MessageGameEnd implements Serializable {

    private final Set<Integer> winners;

    public MessageGameEnd(Set<Integer> winners) {
        this.winners = winners;
    }

    public Set<Integer> getWinners() {
        return winners;
    }
}

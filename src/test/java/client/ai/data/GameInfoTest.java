/*
 * Checks the beliefs in GameInfo's ownershipMatrix, where each row is a player, each column an
 * objective, and each entry how likely that player owns it. It also checks the collected counts
 * and that the copy constructor gives an independent copy.
 */
package client.ai.data;

import static org.junit.Assert.*;

import java.util.Set;

import org.junit.Test;

public class GameInfoTest {

    private static final float DELTA = 1e-6f;

    @Test
    public void collectNeglectAndDecayMoveTheBeliefs() {
        GameInfo info = new GameInfo(FastBoardTest.start(Set.of(0, 1)));

        info.collect(1, 2);
        // Collecting makes the collector's entry certain and zeroes every other player's entry in
        // that column.
        assertEquals(1f, info.ownershipMatrix[1][2], DELTA);
        assertEquals(0f, info.ownershipMatrix[0][2], DELTA);
        assertEquals(1, info.playerCollected[1]);

        info.neglect(1, 3);
        assertEquals(0f, info.ownershipMatrix[1][3], DELTA);

        // Full decay resets each open entry to the player's outstanding count over all outstanding.
        info.decayBelief(1f);
        // Three objectives stay outstanding, two for player 0 and one for player 1, giving 2/3 and
        // 1/3; the neglected zero is overwritten, while the collected column stays certain.
        assertEquals(2f / 3, info.ownershipMatrix[0][1], DELTA);
        assertEquals(1f / 3, info.ownershipMatrix[1][3], DELTA);
        assertEquals(1f, info.ownershipMatrix[1][2], DELTA);
    }

    @Test
    public void ownRowIsCertain() {
        GameInfo info = new GameInfo(FastBoardTest.start(Set.of(0, 2)));
        // Player 0 knows its own objectives 0 and 2 for certain and that it owns neither of the
        // others.
        assertArrayEquals(new float[]{1, 0, 1, 0}, info.ownershipMatrix[0], DELTA);
    }

    @Test
    public void ownCollectionKeepsTheOtherOwnBeliefs() {
        GameInfo info = new GameInfo(FastBoardTest.start(Set.of(0, 1)));
        info.collect(0, 0);
        info.collect(1, 2);
        assertEquals(1f, info.ownershipMatrix[0][1], DELTA);
        // Objective 1 is player 0's own, so player 1's belief in it stays zero.
        assertEquals(0f, info.ownershipMatrix[1][1], DELTA);

        // The last own objective, certain, leaves the other columns as they were.
        float before = info.ownershipMatrix[1][3];
        info.collect(0, 1);
        assertEquals(before, info.ownershipMatrix[1][3], DELTA);
    }

    @Test
    public void aCopyCollectsWithoutTouchingTheOriginal() {
        GameInfo info = new GameInfo(FastBoardTest.start(Set.of(0, 1)));
        GameInfo copy = new GameInfo(info);
        copy.collect(0, 0);
        // The copy's collection changes neither the original's remaining set nor its count.
        assertArrayEquals(new int[]{1}, copy.getOwnRemainingObjectives().toArray());
        assertEquals(2, info.getOwnRemainingObjectives().size());
        assertEquals(0, info.playerCollected[0]);
    }
}

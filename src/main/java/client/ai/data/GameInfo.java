/*
 * Tracks a probabilistic belief about which player owns each objective, along with per-player
 * collection counts, the last move and the own player's still-open objectives. ownershipMatrix
 * holds one row per player and one column per objective. collect and neglect feed evidence through
 * updateBelief, which rescales rows and columns, and decayBelief pulls uncollected entries back
 * toward an even spread. The copy constructor lets search code branch a state without sharing
 * arrays, while the evaluators read the matrix, the counts and the remaining set.
 */
package client.ai.data;

import core.TileMove;

import gnu.trove.set.hash.TIntHashSet;

import network.MessageGameStart;

public class GameInfo {

    private static final float ϵ = 0.0000000001f;

    public final int ownId;
    public final int numPlayers;

    /**
     * ownershipMatrix[p][o] is the belief that player p holds objective o; after
     * initializeBeliefMatrix each column sums to 1 and each row to objectivesPerPlayer.
     */
    public float[][] ownershipMatrix;

    public final int[] playerOrder;
    public final boolean[] playerKicked;
    public final int[] playerCollected;

    public final int objectivesPerPlayer;
    public final int objectivesTotal;

    public final boolean[] objectivesCollected;
    public int objectivesNumCollected;

    public TileMove lastMove;

    private TIntHashSet ownRemainingObjectives;

    public GameInfo(MessageGameStart msg) {
        // --- Players & Objectives
        ownId = msg.getPlayerId();
        
        numPlayers = msg.getPlayers().length;
        playerOrder = new int[numPlayers];
        playerKicked = new boolean[numPlayers];
        playerCollected = new int[numPlayers];
        
        for (int i = 0; i < numPlayers; i++) {
            playerOrder[i] = i;
            playerKicked[i] = false;
            playerCollected[i] = 0;
        }
        
        objectivesTotal = msg.getObjectives().length;
        // Integer division: 12 objectives over 3 players gives 4; the assert, checked only when
        // assertions are enabled, requires the objectives to split evenly.
        objectivesPerPlayer = objectivesTotal / numPlayers;
        objectivesCollected = new boolean[objectivesTotal];
        objectivesNumCollected = 0;
        assert objectivesTotal == objectivesPerPlayer * numPlayers;
        
        // --- Assumptions on objectives
        initializeBeliefMatrix();
        
        // The own row is cleared because the own objectives are known exactly; the next loop sets
        // those to 1 and removes them from every other player's column.
        for (int o = 0; o < objectivesTotal; o++) {
            ownershipMatrix[ownId][o] = 0f;
        }
        
        ownRemainingObjectives = new TIntHashSet();
        
        for (Integer o : msg.getPlayerObjectives()) {
            for (int p = 0; p < numPlayers; p++)
                ownershipMatrix[p][o] = 0f;
            ownershipMatrix[ownId][o] = 1f;
            ownRemainingObjectives.add(o);
        }
    }

    /**
     * Deep copy of the arrays, the matrix, lastMove and the own remaining objectives, so a search
     * can change the copy without touching this instance.
     */
    public GameInfo(GameInfo other) {
        ownId = other.ownId;
        lastMove = other.lastMove == null ? null : new TileMove(other.lastMove);
        ownRemainingObjectives = new TIntHashSet(other.ownRemainingObjectives);

        numPlayers = other.numPlayers;
        objectivesNumCollected = other.objectivesNumCollected;
        objectivesPerPlayer = other.objectivesPerPlayer;
        objectivesTotal = other.objectivesTotal;

        int len = other.objectivesCollected.length;
        objectivesCollected = new boolean[len];
        System.arraycopy(other.objectivesCollected, 0, objectivesCollected, 0, len);

        len = other.playerCollected.length;
        playerCollected = new int[len];
        System.arraycopy(other.playerCollected, 0, playerCollected, 0, len);

        len = other.playerOrder.length;
        playerOrder = new int[len];
        System.arraycopy(other.playerOrder, 0, playerOrder, 0, len);

        len = other.playerKicked.length;
        playerKicked = new boolean[len];
        System.arraycopy(other.playerKicked, 0, playerKicked, 0, len);

        len = other.ownershipMatrix.length;
        // Row 0's length is taken as the width of every row, so the matrix needs at least one
        // player.
        int len2 = other.ownershipMatrix[0].length;

        ownershipMatrix = new float[len][len2];
        for (int x = 0; x < len; x++) {
            System.arraycopy(other.ownershipMatrix[x], 0, ownershipMatrix[x], 0, len2);
        }
    }

    private void initializeBeliefMatrix() {
        ownershipMatrix = new float[numPlayers][objectivesTotal];
        
        for (int p = 0; p < numPlayers; p++) {
            for (int o = 0; o < objectivesTotal; o++) {
                ownershipMatrix[p][o] = 1.f / numPlayers;
            }
        }
    }

    /**
     * Sets player's belief for objective to newBelief. If the player's uncollected entries summed
     * to remaining and each column to 1, both sums still hold afterward: alpha scales the player's
     * other entries so they absorb the change, and beta scales each column so the other players
     * share what is left. Example with 3 players, 2 objectives each, all entries 1/3: collect(1,
     * 1) gives alpha = (2 - 1) / (2 - 1/3) = 0.6, so player 1's other entries become 0.2; beta =
     * 0.8 / (2/3) = 1.2 lifts the others to 0.4; and column 1 becomes 0, 1, 0.
     */
    public void updateBelief(int player, int objective, float newBelief) {
        float oldBelief = ownershipMatrix[player][objective];
        int remaining = objectivesPerPlayer - playerCollected[player];
        // ϵ keeps a player's last objective, when it is certain, from giving 0 / 0.
        float alpha = (remaining - newBelief) / (remaining - oldBelief + ϵ);
        
        for (int o = 0; o < objectivesTotal; o++) {
            // Collected objectives are settled and keep their values.
            if (objectivesCollected[o])
                continue;
            
            float oldValue = ownershipMatrix[player][o];
            float newValue = ownershipMatrix[player][o] * alpha;
            
            if (o == objective)
                newValue = newBelief;
            
            // Every entry in the column is scaled by beta, the player's too, but the line after that
            // loop then overwrites the player's entry with newValue. ϵ keeps a certain column
            // (oldValue 1) from giving 0 / 0, which made the whole column NaN.
            float beta = (1 - newValue) / (1 - oldValue + ϵ);
            
            for (int p = 0; p < numPlayers; p++)
                ownershipMatrix[p][o] *= beta;
            
            ownershipMatrix[player][o] = newValue;
        }
    }

    /**
     * Blends each uncollected entry toward neutral, which is the player's still-uncollected count
     * divided by all uncollected objectives, with decay as the weight: 0 leaves the matrix
     * unchanged and 1 replaces it with neutral. After player 1 of 3 (2 objectives each) collects
     * one, remaining is 5, so neutral is 0.4 for players 0 and 2 and 0.2 for player 1. When
     * everything is collected every column is skipped, so the zero divisor is never reached.
     */
    public void decayBelief(float decay) {
        int remaining = objectivesTotal - objectivesNumCollected;
        float neutral;
        
        for (int o = 0; o < objectivesTotal; o++) {
            if (objectivesCollected[o])
                continue;
            
            for (int p = 0; p < numPlayers; p++) {
                neutral = (float) (objectivesPerPlayer - playerCollected[p]) / remaining;
                ownershipMatrix[p][o] = ownershipMatrix[p][o] * (1 - decay) + neutral * decay;
            }
        }
    }

    /**
     * updateBelief must run before the counters and flag change. It reads the player's
     * pre-collection remaining count and skips columns already marked collected, so reversing the
     * order would leave this objective's column unset.
     */
    public void collect(int player, int object) {
        assert !objectivesCollected[object];
        
        updateBelief(player, object, 1.f);
        
        playerCollected[player]++;
        objectivesCollected[object] = true;
        objectivesNumCollected++;
        
        if (player == ownId)
            ownRemainingObjectives.remove(object);
    }

    /**
     * Records evidence that player does not hold object; updateBelief shifts that belief onto the
     * player's other uncollected objectives and, for this objective, onto the other players.
     */
    public void neglect(int player, int object) {
        updateBelief(player, object, 0.f);
    }
    
    private void printMatrix() {
        for (int p = 0; p < numPlayers; p++) {
            System.out.print("P" + p + "\t");
            float sum = 0;
            for (int o = 0; o < objectivesTotal; o++) {
                System.out.format("%.3f  ", ownershipMatrix[p][o]);
                sum += ownershipMatrix[p][o];
            }
            System.out.format("\t | %.1f%n", sum);

        }
        System.out.println("");
    }

    /**
     * Test-only setup for main: ownId is 0, no objective is marked as known, and playerKicked,
     * playerOrder and the own remaining set stay unset.
     */
    private GameInfo(int numPlayers, int objectivesPerPlayer) {
        this.numPlayers = numPlayers;
        this.objectivesPerPlayer = objectivesPerPlayer;
        this.objectivesTotal = objectivesPerPlayer * numPlayers;
        this.objectivesCollected = new boolean[objectivesTotal];

        this.ownId = 0;
        this.objectivesNumCollected = 0;

        this.playerKicked = null;
        this.playerOrder = null;
        
        this.playerCollected = new int[numPlayers];
        initializeBeliefMatrix();
    }

    public void setLastMove(TileMove tileMove) {
        // Stores a new TileMove built from the argument rather than the caller's reference.
        this.lastMove = new TileMove(tileMove);
    }

    public TIntHashSet getOwnRemainingObjectives() {
        // Returns a separate set, so callers may change it without touching this state.
        return new TIntHashSet(ownRemainingObjectives);
    }
    
    @Override
    public String toString() {
        // Same layout as printMatrix: each player's row followed by its sum.
        StringBuilder res = new StringBuilder();
        
        res.append("To collect: ").append(ownRemainingObjectives.toString()).append("\n");
        res.append("Beliefs: \n");

        for (int p = 0; p < numPlayers; p++) {
            res.append("P").append(p).append("\t");
            float sum = 0;
            
            for (int o = 0; o < objectivesTotal; o++) {
                res.append(String.format("%.3f  ", ownershipMatrix[p][o]));
                sum += ownershipMatrix[p][o];
            }
            
            res.append(String.format("\t | %.1f%n", sum));
        }
        
        res.append("\n");
        return res.toString();
    }

    public static void main(String[] args) {
        // Three players with two objectives each; printing after collect and neglect shows the row
        // and column sums being kept.
        GameInfo info = new GameInfo(3, 2);

        info.printMatrix();

        info.collect(1, 1);

        info.printMatrix();

        info.neglect(1, 2);

        info.printMatrix();
    }
}

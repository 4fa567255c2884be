package tools;

import core.TileType;

import java.util.ArrayList;
import java.util.List;

/**
 * Shape helpers for TileType, whose ordinal is the mask of its open sides: left 1, top 2, right 4,
 * bottom 8.
 */
public class TileTools {

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8;

    /**
     * One character a tile, indexed by the side mask: light lines for movable tiles, heavy ones for
     * unmovable tiles.
     */
    private static final String MOVABLE_CHARACTERS = " ╴╵┘╶─└┴╷┐│┤┌┬├┼";
    private static final String UNMOVABLE_CHARACTERS = " ╸╹┛╺━┗┻╻┓┃┫┏┳┣╋";

    /**
     * The distinct rotations of the tile, the tile itself first, each turned a quarter clockwise
     * from the one before: LR gives LR, TB.
     */
    public static TileType[] getTrace(TileType tile) {
        List<TileType> trace = new ArrayList<>();
        for (TileType t = tile; !trace.contains(t); t = rotate(t)) {
            trace.add(t);
        }
        return trace.toArray(new TileType[0]);
    }

    private static TileType rotate(TileType tile) {
        int mask = tile.ordinal();
        return TileType.values()[((mask << 1) | (mask >> 3)) & 15];
    }

    public static boolean hasExitLeft(TileType tile) {
        return (tile.ordinal() & LEFT) != 0;
    }

    public static boolean hasExitTop(TileType tile) {
        return (tile.ordinal() & TOP) != 0;
    }

    public static boolean hasExitRight(TileType tile) {
        return (tile.ordinal() & RIGHT) != 0;
    }

    public static boolean hasExitBottom(TileType tile) {
        return (tile.ordinal() & BOTTOM) != 0;
    }

    public static char toCharacter(TileType tile, boolean movable) {
        return (movable ? MOVABLE_CHARACTERS : UNMOVABLE_CHARACTERS).charAt(tile.ordinal());
    }
}

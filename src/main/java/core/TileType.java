package core;

/**
 * Tile shapes named by their open sides: L(eft), T(op), R(ight), B(ottom). They are declared in
 * the order of their side bits (left 1, top 2, right 4, bottom 8), so a type's ordinal is that
 * mask; tools.TileTools relies on it.
 */
public enum TileType {

    BLANK, L, T, LT, R, LR, TR, LTR, B, LB, TB, LTB, RB, LRB, TRB, LTRB
}

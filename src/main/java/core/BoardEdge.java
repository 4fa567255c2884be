package core;

/**
 * The side a tile is pushed in at; (mx, my) is the step every tile of the line takes, so a tile
 * pushed in at LEFT moves right.
 */
public enum BoardEdge {

    LEFT(1, 0), TOP(0, 1), RIGHT(-1, 0), BOTTOM(0, -1);

    public final int mx;
    public final int my;

    private BoardEdge(int mx, int my) {
        this.mx = mx;
        this.my = my;
    }

    /**
     * The opposite edge, where a tile pushed in at this one comes out.
     */
    public BoardEdge other() {
        return values()[(ordinal() + 2) % 4];
    }
}

package interfaces;

/**
 * A width x height grid of tiles, indexed [x][y], and the spare tile.
 */
public interface Board {

    Tile getTile(int x, int y);

    Tile getFreeTile();

    int getWidth();

    int getHeight();
}

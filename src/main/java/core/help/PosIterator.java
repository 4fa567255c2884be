package core.help;

import core.Position;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks from start in steps of (dx, dy) while the position lies on a width x height board; every
 * position returned is a new object.
 */
public class PosIterator implements Iterator<Position> {

    private final Position pos;
    private final int dx, dy;
    private final int width, height;

    public PosIterator(Position start, int dx, int dy, int width, int height) {
        this.pos = start.copy();
        this.dx = dx;
        this.dy = dy;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean hasNext() {
        return pos.x >= 0 && pos.y >= 0 && pos.x < width && pos.y < height;
    }

    @Override
    public Position next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Position res = pos.copy();
        pos.x += dx;
        pos.y += dy;
        return res;
    }
}

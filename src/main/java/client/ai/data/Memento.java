/*
 * Collects the reversible operations of one FastBoard move in the order they were recorded, and
 * undo replays them backwards onto a board.
 */
package client.ai.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The operations of one move, undone newest first.
 */
public class Memento {

    private final List<Operation> operations = new ArrayList<>();

    public void addOperation(Operation operation) {
        operations.add(operation);
    }

    public void undo(FastBoard board) {
        // Newest first, so each operation is reverted against the state that followed it.
        for (int i = operations.size() - 1; i >= 0; i--) {
            operations.get(i).undoOperation(board);
        }
    }

    @Override
    public String toString() {
        return "Memento{" + "operations=" + operations + '}';
    }
}

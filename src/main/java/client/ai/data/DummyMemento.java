package client.ai.data;

/**
 * Keeps nothing, for the moves FastBoard makes without undo.
 */
public class DummyMemento extends Memento {

    @Override
    public void addOperation(Operation operation) {
    }
}

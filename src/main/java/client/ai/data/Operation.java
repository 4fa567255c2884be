package client.ai.data;

/**
 * One recorded change of a FastBoard that can be reverted.
 */
public interface Operation {

    void undoOperation(FastBoard board);
}

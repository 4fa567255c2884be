package exceptions;

/**
 * A move that the rules do not allow.
 */
public class IllegalMoveException extends RuntimeException {

    public IllegalMoveException(String message) {
        super(message);
    }
}

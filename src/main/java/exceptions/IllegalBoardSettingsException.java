package exceptions;

/**
 * Board settings that do not make a board.
 */
public class IllegalBoardSettingsException extends Exception {

    public IllegalBoardSettingsException(String message) {
        super(message);
    }
}

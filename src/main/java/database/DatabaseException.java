/*
 * Carries a message as an unchecked exception, so callers need not declare it.
 */
package database;

/**
 * Unchecked failure to install or open a bundled database.
 */
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}

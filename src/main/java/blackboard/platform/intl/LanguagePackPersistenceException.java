/*
 * Checked exception for failed language pack persistence; the no-argument form uses a fixed
 * default message, the others take a message and an optional cause.
 */
package blackboard.platform.intl;

public class LanguagePackPersistenceException extends Exception {
    static String DEF_MESSAGE = "Persistence of Language pack failed";

    public LanguagePackPersistenceException() {
        super(DEF_MESSAGE);
    }

    public LanguagePackPersistenceException(String msg) {
        super(msg);
    }

    public LanguagePackPersistenceException(String msg, Exception nestedException) {
        super(msg, nestedException);
    }
}

/*
 * Checked exception for failed language pack installs or copies; the no-argument form uses a fixed
 * default message, the others take a message and an optional cause.
 */
package blackboard.platform.intl;

public class LanguagePackInstallationException extends Exception {
    static String DEF_MESSAGE = "Installation of Language pack failed";

    public LanguagePackInstallationException() {
        super(DEF_MESSAGE);
    }

    public LanguagePackInstallationException(String msg) {
        super(msg);
    }

    public LanguagePackInstallationException(String msg, Exception nestedException) {
        super(msg, nestedException);
    }
}

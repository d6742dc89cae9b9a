/*
 * Each getInstance call creates a new, separate PersonalInformationAccessManager.
 */
package blackboard.platform.user;

public class PersonalInformationAccessManagerFactory {
    public static PersonalInformationAccessManager getInstance() {
        return new PersonalInformationAccessManager();
    }
}

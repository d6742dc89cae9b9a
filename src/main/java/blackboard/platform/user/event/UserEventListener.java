/*
 * Callback for logout notifications, with the extension point name for logout listeners.
 */
package blackboard.platform.user.event;

public interface UserEventListener {

   /** logout extension point */
   public static final String LOGOUT_EXTENSION_POINT = "blackboard.platform.logoutEventListener";

   public void logout(UserEvent userEvent);

}

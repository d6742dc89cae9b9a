package blackboard.platform.user.event;

import blackboard.platform.extension.service.ExtensionRegistry;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

/**
 * A factory used to obtain an instance of a class implementing the {@link UserEventHandler} interface.
 */
public class UserEventHandlerFactory 
{
    /**
     * A factory to get the logout {@link UserEventHandler}.
     * 
     * @return The configured logout {@link UserEventHandler} extension, or null if no extension registry is available.
     * @throws ExtensionInstantiationException  If the extension cannot be instantiated.
     */
    public static UserEventHandler getLogoutHandlerInstance()
    {
        // The registry may be null, in which case this method returns null instead of failing.
        ExtensionRegistry er = ExtensionRegistryFactory.getInstance();
        UserEventHandler ueh = null;
        
        if(er != null)
        {
            // The extension is cast to UserEventHandler, so an extension registered under this key
            // with any other type throws ClassCastException.
            ueh = (UserEventHandler) er.getExtension("blackboard.platform.logoutEventHandler");
        }
        
        return ueh;
    }
}

package blackboard.util;

import blackboard.data.registry.SystemRegistryUtil;

/**
 * This class performs various utility functions.
 * 
 */
public class GeneralUtil
{
    /** String key for the system installation id registry entry.*/
    private static final String SYSTEM_INSTALLATION_ID_KEY = "blackboard.util.GeneralUtil.SYSTEM_INSTALLATION_ID";

    /**
     * Return the system installation's unique ID.  If the ID hasn't already been
     * generated and stored within the registry, it is generated and stored.
     *
     * @return String -- the unique ID for the system's installation.
     */
    public static synchronized String getSystemInstallationId()
    {
        // Synchronized so two threads in this JVM cannot both generate and store different IDs.
        // This gives no guard across separate processes.
        String systemId = SystemRegistryUtil.getRawString(SYSTEM_INSTALLATION_ID_KEY, null);
        
        if (systemId == null)
        {
            systemId = UuidFactory.createUuid();
            SystemRegistryUtil.setString(SYSTEM_INSTALLATION_ID_KEY, systemId);
        }
        
        return systemId;
    }
}

/*
 * Passes a new AnnouncementManagerImpl to TransactionInterfaceFactory and returns the result typed
 * as AnnouncementManager, so callers see only the interface.
 */
package blackboard.platform.announcement.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.announcement.service.impl.AnnouncementManagerImpl;

/**
 * Factory for AnnouncementManager implementation
 */
public class AnnouncementManagerFactory
{
    /**
     * Creates an instance of AnnouncementManager
     */
    public static AnnouncementManager getInstance()
    {
        // Creates a new implementation instance on every call.
        return TransactionInterfaceFactory.getInstance
                (
                        AnnouncementManager.class,
                        new AnnouncementManagerImpl()
                );
    }
}

/*
 * Passes a new AnnouncementManagerExImpl to TransactionInterfaceFactory and returns the result
 * typed as AnnouncementManagerEx, so callers depend only on the interface.
 */
package blackboard.platform.announcement.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.announcement.service.impl.AnnouncementManagerExImpl;

/**
 * Factory implementation for AnnouncementManagerEx
 */
public class AnnouncementManagerExFactory
{
    /**
     * Creates an instance of AnnouncementManagerEx
     */
    public static AnnouncementManagerEx getInstance()
    {
        // Builds a new implementation object on each call.
        return TransactionInterfaceFactory.getInstance
                (
                        AnnouncementManagerEx.class,
                        new AnnouncementManagerExImpl()
                );
    }
}

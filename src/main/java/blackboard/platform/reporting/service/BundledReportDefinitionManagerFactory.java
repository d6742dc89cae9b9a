package blackboard.platform.reporting.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.reporting.service.impl.BundledReportDefinitionManagerImpl;

/**
 * Factory used to access the implementation of the
 * {@code BundledReportDefinitionManager} interface.
 *
 * @see BundledReportDefinitionManager
 *
 */
public class BundledReportDefinitionManagerFactory {
    /**
     * Factory method used to get an instance of the
     * {@code BundledReportDefinitionManager} implementation.
     *
     * @return an instance for the {@code BundledReportDefinitionManager}
     */
    public static BundledReportDefinitionManager getInstance() {
        // A fresh implementation is proxied on each call so that @Transaction methods get
        // transaction handling.
        return TransactionInterfaceFactory.getInstance( BundledReportDefinitionManager.class, 
                new BundledReportDefinitionManagerImpl() );
    }
}

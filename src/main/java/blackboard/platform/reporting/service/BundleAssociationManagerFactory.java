package blackboard.platform.reporting.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.reporting.service.impl.BundleAssociationManagerImpl;

/**
 * Factory used to access the implementation of the 
 * <code>blackboard.platform.reporting.service.BundleAssociationManager</code> 
 * interface.
 * 
 * @see BundleAssociationManager
 * 
 */
public class BundleAssociationManagerFactory {

    /**
     * Factory method used to get an instance of the BundleAssociationManager
     * implementation.
     * 
     * @return
     */
    public static BundleAssociationManager getInstance() {
        // Each call wraps a new implementation in a transaction-aware proxy, so methods annotated
        // with @Transaction run transactionally.
        return TransactionInterfaceFactory.getInstance(BundleAssociationManager.class,
            new BundleAssociationManagerImpl());
    }
}

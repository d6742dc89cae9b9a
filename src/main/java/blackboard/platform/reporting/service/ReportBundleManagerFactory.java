package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportBundleManagerImpl;

/**
 * Factory used to access the implementation of the {@code ReportBundleManager}
 * interface.
 * 
 * @see ReportBundleManager
 * 
 */
public class ReportBundleManagerFactory {

    /**
     * Get an instance of a {@code ReportBundleManager}
     * 
     * @return
     */
    public static ReportBundleManager getInstance() {
        // A new manager is built on every call; unlike other factories here it is not wrapped in a
        // transaction proxy.
        return new ReportBundleManagerImpl();
    }
}

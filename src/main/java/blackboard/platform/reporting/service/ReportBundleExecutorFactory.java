package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportBundleExecutorImpl;

/**
 * Factory used to get an instance of the {@code ReportBundleExecutor}.
 * 
 * @see ReportBundleExecutor
 * 
 */
public class ReportBundleExecutorFactory {

    /**
     * Get an instance of a {@code ReportBundleExecutor}.
     * 
     * @return
     */
    public static ReportBundleExecutor getInstance() {
        // A new executor on each call; no instance is shared and there is no transaction proxy
        // here.
        return new ReportBundleExecutorImpl();
    }
}

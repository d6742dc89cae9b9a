package blackboard.platform.monitor.db;

import blackboard.platform.monitor.Monitor;

/**
 * Monitors database usage.
 */
public interface ConnectionMonitor extends Monitor<ConnectionMonitorListener>, DatabaseInfo {
    // Inherits javadocs
}

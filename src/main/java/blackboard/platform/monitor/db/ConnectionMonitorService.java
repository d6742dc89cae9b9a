package blackboard.platform.monitor.db;

import blackboard.platform.monitor.MonitorService;

import java.util.List;

/**
 * Pseudo service to collect database connection monitors (as they get installed).
 *
 */
public interface ConnectionMonitorService extends MonitorService<ConnectionMonitor>
{
    /**
     * Collects the names of available databases. Same as calling
     * {@link ConnectionMonitor#getDatabaseName()} on all registered monitors.
     *
     * @return list of database names as strings
     */
    List<String> getDatabaseNames();


    /**
     * Collects the available databases, one per registered monitor.
     *
     * @return list of database objects
     */
    List<DatabaseInfo> getDatabases();


    /**
     * Provides the connection monitor for the specified database. Identifies
     * the database via the name.
     *
     * @param  databaseName name of the requested database
     * @return the connection monitor object
     * @throws IllegalArgumentException if no monitor is registered for the database
     */
    ConnectionMonitor getMonitor(String databaseName) throws IllegalArgumentException;
}

package blackboard.platform.reporting.service.birt.jdbc;

import java.sql.SQLException;

/**
 * MS SQL Server driver wrapper.
 */
public class MssqlDriver extends AbstractDriverWrapper {

    /**
     * Create and register new MS SQL Server driver.
     * @throws SQLException if an error occurs
     */
    public MssqlDriver()
            throws SQLException {
        // The class name is passed to the superclass, which loads and registers that driver, so
        // the driver must be on the classpath.
        super("com.inet.tds.TdsDriver");
    }

}

package blackboard.platform.reporting.service.birt.jdbc;

import java.sql.SQLException;

/**
 * Oracle driver wrapper.
 */
public class OracleDriver extends AbstractDriverWrapper {

    /**
     * Create and register new Oracle driver.
     * @throws SQLException if an error occurs
     */
    public OracleDriver()
            throws SQLException {
        // The class name is passed to the superclass, which loads and registers that driver, so
        // the driver must be on the classpath.
        super("oracle.jdbc.driver.OracleDriver");
    }

}

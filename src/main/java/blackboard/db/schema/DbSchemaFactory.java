package blackboard.db.schema;

import blackboard.db.schema.impl.MSSqlSchema;
import blackboard.db.schema.impl.OracleSchema;
import blackboard.platform.vxi.data.VirtualInstallation;

/**
 * Returns the correct DbSchema object based on the VirtualInstallation. 
 *
 */
public class DbSchemaFactory 
{
  private static final String ORACLE = "oracle";
  
  /**
   * Creates a DbSchema object.
   * 
   * @param vi
   * @return
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws ClassNotFoundException
   */
  public static DbSchema getSchema(VirtualInstallation vi) throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    // Any database type other than "oracle", compared ignoring case, selects SQL Server.
    if(vi.getDbType().equalsIgnoreCase(ORACLE))
    {
      // The Bb user id is passed for both the user and the schema owner arguments.
      return new OracleSchema(vi.getDbHost(), String.valueOf(vi.getDbPort()), vi.getDbInstance(), 
                                       vi.getBbUid(), vi.getDbPass(), vi.getBbUid());
    }
    else
    {
      // The SQL Server schema takes the Bb user id in three argument positions as well as the
      // password.
      return new MSSqlSchema(vi.getDbHost(), String.valueOf(vi.getDbPort()), vi.getDbInstance(), 
                                   vi.getBbUid(), vi.getBbUid(), vi.getDbPass(), vi.getBbUid());
    }
  }
}

/*
 * Holds one virtual installation as a BbObject: the connection settings of its main database and
 * of its statistics database, its online and remote flags, and its connection pool bounds. Each
 * attribute name matches a key in VirtualInstallationDbMap, so loading a row fills them in, and
 * renaming a key on one side alone breaks the mapping. Every getter and setter reads or writes one
 * attribute with no checks.
 */
package blackboard.platform.vxi.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * A virtual installation: one hosted installation with its own main and statistics database,
 * kept as a row of bb_instance in the administration database.
 */
public class VirtualInstallation extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(VirtualInstallation.class);

  public VirtualInstallation()
  {
    // Strings start null and ports start at 0 until set or loaded.
    _bbAttributes.setString("BbUid", null);
    _bbAttributes.setBoolean("OnlineIndicator", true);
    _bbAttributes.setString("DbType", null);
    _bbAttributes.setString("DbHost", null);
    _bbAttributes.setInteger("DbPort", 0);
    _bbAttributes.setString("DbInstance", null);
    _bbAttributes.setString("DbUser", null);
    _bbAttributes.setString("DbPass", null);
    _bbAttributes.setString("StatDbHost", null);
    _bbAttributes.setInteger("StatDbPort", 0);
    _bbAttributes.setString("StatDbPass", null);
    _bbAttributes.setString("StatisticDbInstance", null);
    // a negative size means "not set": the pool sizes of the database template apply
    _bbAttributes.setInteger("MinConnPoolSize", -1);
    _bbAttributes.setInteger("MaxConnPoolSize", -1);
    // New installations start online and not remote.
    _bbAttributes.setBoolean("IsRemote", false);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Stored as given and filled from column bbuid when loaded.
   */
  public String getBbUid()
  {
    return _bbAttributes.getSafeString("BbUid");
  }

  public void setBbUid(String bbUid)
  {
    _bbAttributes.setString("BbUid", bbUid);
  }

  public boolean getOnlineIndicator()
  {
    return _bbAttributes.getSafeBoolean("OnlineIndicator");
  }

  public void setOnlineIndicator(boolean online)
  {
    _bbAttributes.setBoolean("OnlineIndicator", online);
  }

  /**
   * Type of the main database as kept in db_type; its value is not checked here.
   */
  public String getDbType()
  {
    return _bbAttributes.getSafeString("DbType");
  }

  public void setDbType(String dbType)
  {
    _bbAttributes.setString("DbType", dbType);
  }

  public String getDbHost()
  {
    return _bbAttributes.getSafeString("DbHost");
  }

  public void setDbHost(String dbHost)
  {
    _bbAttributes.setString("DbHost", dbHost);
  }

  /**
   * 0 until set or loaded; the value is taken as stored, with no port range check.
   */
  public int getDbPort()
  {
    return _bbAttributes.getSafeInteger("DbPort");
  }

  public void setDbPort(int dbPort)
  {
    _bbAttributes.setInteger("DbPort", dbPort);
  }

  public String getDbInstance()
  {
    return _bbAttributes.getSafeString("DbInstance");
  }

  public void setDbInstance(String dbInstance)
  {
    _bbAttributes.setString("DbInstance", dbInstance);
  }

  public String getDbUser()
  {
    return _bbAttributes.getSafeString("DbUser");
  }

  public void setDbUser(String dbUser)
  {
    _bbAttributes.setString("DbUser", dbUser);
  }

  public String getDbPass()
  {
    return _bbAttributes.getSafeString("DbPass");
  }

  public void setDbPass(String dbPass)
  {
    _bbAttributes.setString("DbPass", dbPass);
  }

  /**
   * The statistics database has its own host, port, password and instance, each kept apart from
   * the fields of the main database.
   */
  public String getStatDbHost()
  {
    return _bbAttributes.getSafeString("StatDbHost");
  }

  public void setStatDbHost(String statDbHost)
  {
    _bbAttributes.setString("StatDbHost", statDbHost);
  }

  public int getStatDbPort()
  {
    return _bbAttributes.getSafeInteger("StatDbPort");
  }

  public void setStatDbPort(int statDbPort)
  {
    _bbAttributes.setInteger("StatDbPort", statDbPort);
  }

  public String getStatDbPass()
  {
    return _bbAttributes.getSafeString("StatDbPass");
  }

  public void setStatDbPass(String statDbPass)
  {
    _bbAttributes.setString("StatDbPass", statDbPass);
  }

  public String getStatisticDbInstance()
  {
    return _bbAttributes.getSafeString("StatisticDbInstance");
  }

  public void setStatisticDbInstance(String statisticDbInstance)
  {
    _bbAttributes.setString("StatisticDbInstance", statisticDbInstance);
  }

  /**
   * Stays -1 until set or loaded, per the constructor default.
   */
  public int getMinConnPoolSize()
  {
    return _bbAttributes.getSafeInteger("MinConnPoolSize");
  }

  /**
   * Any int is stored, including negatives and a minimum above the maximum; no bound is checked.
   */
  public void setMinConnPoolSize(int size)
  {
    _bbAttributes.setInteger("MinConnPoolSize", size);
  }

  public int getMaxConnPoolSize()
  {
    return _bbAttributes.getSafeInteger("MaxConnPoolSize");
  }

  public void setMaxConnPoolSize(int size)
  {
    _bbAttributes.setInteger("MaxConnPoolSize", size);
  }

  /**
   * Filled from remote_ind through the map.
   */
  public boolean getIsRemote()
  {
    return _bbAttributes.getSafeBoolean("IsRemote");
  }

  public void setIsRemote(boolean isRemote)
  {
    _bbAttributes.setBoolean("IsRemote", isRemote);
  }
}

package blackboard.platform.datasource;

import blackboard.platform.datasource.impl.DataSourceManagerImpl;

/**
 * Factory class to be used to access the DataSourceManager.
 *
 */
public class DataSourceManagerFactory
{
  /**
   * One instance is built when the class loads and every caller shares it, so the implementation
   * must hold no per-call state.
   */
  private static DataSourceManager _dMgr = null;
  static 
  {
    _dMgr = new DataSourceManagerImpl();
  }
  
  /**
   * Static method to get the instance of the DataSourceManager
   * @return the shared DataSourceManager
   */
  public static DataSourceManager getInstance()
  {
    return _dMgr;
  }

}

package blackboard.platform.listmanager.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.platform.listmanager.EMailMLMember;

import java.sql.Connection;
import java.util.List;

/**
 * Provides access to EMailMLMember objects based on their DB persisted state.
 */
public interface EMailMLMemberDbLoader extends Loader
{
  /** A unique String constant used by LoaderFactory to find this Loader */
  public static final String TYPE = "EMailMLMemberDbLoader";

  /** The default loader factory. */
  public static final DbLoaderFactory<EMailMLMemberDbLoader> Default =
      DbLoaderFactory.newInstance(EMailMLMemberDbLoader.class, TYPE);

  /**
   * Loads all MLMember objects for the specified materialized list
   * 
   * @param mlId
   *          Materialized List Id
   * @param connection
   *          the Connection object
   * @return all EMailMLMember objects for the specified materialized list
   */
  public List<EMailMLMember> loadByMLId(Id mlId, Connection connection);

}

package blackboard.platform.listmanager.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.platform.listmanager.ListCriterion;

import java.sql.Connection;
import java.util.List;

/**
 * Provides DB access to ListCriterion objects
 */
public interface ListCriterionDbLoader extends Loader
{
  /** A unique String constant used by LoaderFactory to find this Loader */
  public static final String TYPE = "ListCriterionDbLoader";

  /** The default factory */
  public static final DbLoaderFactory<ListCriterionDbLoader> Default = 
    DbLoaderFactory.newInstance(ListCriterionDbLoader.class, TYPE);

  /**
   * Loads all ListCriterion rows associated with the specified ListDefinitionId
   *     
   * @param listDefinitionId The ListDefinitionId associated with the criteria
   * @param connection      The Connection object to use.
   * @return all ListCriterion associated with the specified ListDefinitionId
   */
  public List<ListCriterion> loadByListDefinitionId(Id listDefinitionId, Connection connection);

}

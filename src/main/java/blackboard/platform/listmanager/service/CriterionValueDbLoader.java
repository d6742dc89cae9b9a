package blackboard.platform.listmanager.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.platform.listmanager.CriterionValue;

import java.sql.Connection;
import java.util.List;

/**
 * Provides DB access to CriterionValue objects
 */
public interface CriterionValueDbLoader extends Loader
{
  /** A unique String constant used by LoaderFactory to find this Loader */
  public static final String TYPE = "CriterionValueDbLoader";

  /** The default factory */
  public static final DbLoaderFactory<CriterionValueDbLoader> Default =
      DbLoaderFactory.newInstance(CriterionValueDbLoader.class, TYPE);

  /**
   * Loads all CriterionValue rows associated with the specified ListCriterionId
   * 
   * @param criterionId
   *          The ListCriterionId associated with the values
   * @param connection
   *          The Connection object to use.
   * @return all CriterionValues associated with the specified ListCriterionId
   */
  public List<CriterionValue> loadByListCriterionId(Id criterionId, Connection connection);

}

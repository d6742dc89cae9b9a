package blackboard.persist.rubric;

import blackboard.data.rubric.RubricRow;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * RubricRowDbLoader loads rubric row data access objects from the data source.
 */
public interface RubricRowDbLoader extends Loader
{
  /**
   * TYPE Identifier for RubricRowDbLoader.
   */
  String TYPE = "RubricRowDbLoader";

  /**
   * Loader factory for RubricRowDbLoader.
   */
  DbLoaderFactory<RubricRowDbLoader> Default = DbLoaderFactory.newInstance(RubricRowDbLoader.class,
      RubricRowDbLoader.TYPE);

  /**
   * Loads a rubric row data access object by id.
   *
   * @param rowId row id
   * @return rubric row data access object
   * @throws KeyNotFoundException a rubric row with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  public RubricRow loadById(Id rowId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a rubric row data access object by id within a pre-existing database connection.
   *
   * @param rowId      row id
   * @param connection connection
   * @return rubric row data access object
   * @throws KeyNotFoundException a rubric row with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  public RubricRow loadById(Id rowId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of rubric row data access objects by rubric id.
   *
   * @param rubricId rubric id
   * @return list of rubric row data access objects
   * @throws KeyNotFoundException a rubric row with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  public List<RubricRow> loadAllByRubricId(Id rubricId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of rubric row data access objects by rubric id within a pre-existing database connection.
   *
   * @param rubricId   rubric id
   * @param connection connection to be used for the read operation
   * @return list of rubric row data access objects
   * @throws KeyNotFoundException a rubric row with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  public List<RubricRow> loadAllByRubricId(Id rubricId, Connection connection)
      throws KeyNotFoundException, PersistenceException;
}

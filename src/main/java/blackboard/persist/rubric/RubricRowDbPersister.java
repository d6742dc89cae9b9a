package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * RubricRowDbPersister persist rubric row data access objects to the data source.
 */
public interface RubricRowDbPersister extends Persister
{
  /**
   * TYPE Identifier for RubricRowDbPersister.
   */
  public static final String TYPE = "RubricRowDbPersister";

  /**
   * Persister factory for RubricRowDbPersister.
   */
  public static final DbPersisterFactory<RubricRowDbPersister> Default = DbPersisterFactory.newInstance(
      RubricRowDbPersister.class, RubricRowDbPersister.TYPE);

  /**
   * Deletes a rubric row data access object by id.
   *
   * @param rowId row id
   * @throws KeyNotFoundException    a rubric row with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during delete
   */
  public void deleteById(Id rowId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a rubric row data access object by id within a pre-existing database connection.
   *
   * @param rowId      row id
   * @param connection connection
   * @throws KeyNotFoundException    a rubric row with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during delete
   */
  public void deleteById(Id rowId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes all rubric row data access objects by rubric id.
   *
   * @param rubricId rubric id
   * @throws KeyNotFoundException    a rubric row with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during delete
   */
  public void deleteAllByRubricId(Id rubricId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes all rubric row data access objects by rubric id within a pre-existing database connection.
   *
   * @param rubricId   rubric id
   * @param connection connection
   * @throws KeyNotFoundException    a rubric row with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during delete
   */
  public void deleteAllByRubricId(Id rubricId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Persists a rubric row data access object.
   *
   * @param rubricRow rubric row to persist
   * @throws ValidationException validation error has occurred
   * @throws PersistenceException    a persistence error occurred during save
   */
  public void persist(RubricRow rubricRow)
      throws ValidationException, PersistenceException;

  /**
   * Persists a rubric row data access object within a pre-existing database connection.
   *
   * @param rubricRow  rubric row to persist
   * @param connection connection
   * @throws ValidationException validation error has occurred
   * @throws PersistenceException    a persistence error occurred during save
   */
  public void persist(RubricRow rubricRow, Connection connection)
      throws ValidationException, PersistenceException;
}

/*
 * Declares read access to OutcomeDefinitionCategory: one by Id, one by course Id and title, or all
 * of a course as a List, plus an isInUse check on a category Id. Each call has a twin taking the
 * caller's Connection. Default is built by DbLoaderFactory from this interface and TYPE.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * OutcomeDefinitionCategoryDbLoader interface.
 */
public interface OutcomeDefinitionCategoryDbLoader extends Loader
{
  /**
   * The type of this loader object.
   */
  public static final String TYPE = "OutcomeDefinitionCategoryDbLoader";

  /**
   * A singleton that can be used to load this loader.
   */
  public static final DbLoaderFactory<OutcomeDefinitionCategoryDbLoader> Default = DbLoaderFactory.newInstance(OutcomeDefinitionCategoryDbLoader.class,
                                                                                                               TYPE);

  public OutcomeDefinitionCategory loadById(Id id) throws KeyNotFoundException, PersistenceException;

  public OutcomeDefinitionCategory loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Course Id plus title yields a single category, not a list.
   */
  public OutcomeDefinitionCategory loadByCourseIdAndTitle(Id course_id, String title) throws KeyNotFoundException, PersistenceException;

  public OutcomeDefinitionCategory loadByCourseIdAndTitle(Id course_id, String title, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns all categories of one course as a List.
   */
  public List<OutcomeDefinitionCategory> loadByCourseId(Id course_id) throws KeyNotFoundException, PersistenceException;

  public List<OutcomeDefinitionCategory> loadByCourseId(Id course_id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns only a boolean for the given category Id rather than the category itself, yet still
   * declares KeyNotFoundException alongside PersistenceException.
   */
  public boolean isInUse(Id id) throws KeyNotFoundException, PersistenceException;

  public boolean isInUse(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}

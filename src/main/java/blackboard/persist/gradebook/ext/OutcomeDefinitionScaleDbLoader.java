/*
 * Declares read-only lookups for outcome definition scales: by id, by course id plus title, all of
 * a course's scales, and a check whether a scale is in use. Every lookup has a twin taking a JDBC
 * Connection so it can run on a connection the caller already holds. Implementations come from the
 * Default factory registered under TYPE.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface OutcomeDefinitionScaleDbLoader
  extends Loader
{
  public static final String TYPE = "OutcomeDefinitionScaleDbLoader";
  public static final DbLoaderFactory<OutcomeDefinitionScaleDbLoader> Default = DbLoaderFactory.newInstance(OutcomeDefinitionScaleDbLoader.class, TYPE);

  public abstract OutcomeDefinitionScale loadById(Id paramId)
    throws KeyNotFoundException, PersistenceException;

  public abstract OutcomeDefinitionScale loadById(Id paramId, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The Id is a course id and the String a scale title; together they pick out a single scale.
   */
  public abstract OutcomeDefinitionScale loadByCourseIdAndTitle(Id paramId, String paramString)
    throws KeyNotFoundException, PersistenceException;

  public abstract OutcomeDefinitionScale loadByCourseIdAndTitle(Id paramId, String paramString, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<OutcomeDefinitionScale> loadByCourseId(Id paramId)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<OutcomeDefinitionScale> loadByCourseId(Id paramId, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Answers only whether the scale with this id is in use, as a boolean, without returning what
   * uses it.
   */
  public abstract boolean isInUse(Id paramId)
    throws KeyNotFoundException, PersistenceException;

  public abstract boolean isInUse(Id paramId, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;
}

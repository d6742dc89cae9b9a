/*
 * Declares read access to Lineitem records: one by its Id, all of a course by course Id, or those
 * of a course matching a line item name. Every lookup has a twin that takes the caller's own
 * Connection. The interface class and TYPE are handed to DbLoaderFactory to build the shared
 * Default.
 */
package blackboard.persist.gradebook;

import blackboard.base.BbList;
import blackboard.data.gradebook.Lineitem;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface LineitemDbLoader extends Loader
{
  /**
   * The type of this loader object.
   */
  public static final String TYPE = "LineitemDbLoader";

  /**
   * A singleton that can be used to load this loader.
   */
  public static final DbLoaderFactory<LineitemDbLoader> Default = DbLoaderFactory.newInstance(LineitemDbLoader.class,
                                                                                              TYPE);

  /**
   * Single-result lookup, while the course forms below return a BbList instead.
   */
  public Lineitem loadById(Id id)  throws KeyNotFoundException,
                                          PersistenceException;
  public Lineitem loadById(Id id, Connection con)  throws KeyNotFoundException,
                                                          PersistenceException;
  public BbList<Lineitem> loadByCourseId(Id courseId)  throws KeyNotFoundException,
                                                              PersistenceException;
  public BbList<Lineitem> loadByCourseId(Id courseId, Connection con)  throws KeyNotFoundException,
                                                                              PersistenceException;
  /**
   * The name lookup still returns a BbList rather than one Lineitem, so callers should be ready
   * for more than one match under the same name.
   */
  public BbList<Lineitem> loadByCourseIdAndLineitemName(Id courseId, String lineitemName)  throws KeyNotFoundException,
                                                                                                PersistenceException;
  /**
   * Connection-taking twin of the name lookup.
   */
  public BbList<Lineitem> loadByCourseIdAndLineitemName(Id courseId, String lineitemName, Connection con)
                                                                                              throws KeyNotFoundException,
                                                                                                     PersistenceException;
}

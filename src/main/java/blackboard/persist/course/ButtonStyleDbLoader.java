/*
 * Declares reads of ButtonStyle records by id, by name and shape (optionally with type), by type
 * and shape (optionally with a description filter), and in full. Every read has a form without a
 * connection and one taking the caller's Connection. The nested Default class finds the registered
 * implementation by TYPE through the database persistence manager.
 */
package blackboard.persist.course;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import java.sql.Connection;
import java.util.List;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.persist.Loader;

/**
 * The ButtonStyleDbLoader API, as ButtonStyleDbLoaderImpl implements it.
 */
public interface ButtonStyleDbLoader extends Loader
{
  public static final String TYPE = "ButtonStyleDbLoader";

  /**
   * The form without a Connection leaves the connection to the implementation; the db overload
   * runs on the caller's.
   */
  public ButtonStyle loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public ButtonStyle loadById(Id id, Connection db) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns one style, so name and shape are expected to pick at most one row; no match is
   * reported through KeyNotFoundException.
   */
  public ButtonStyle loadByNameAndShape(String strName, ButtonStyle.Shape eShape) throws KeyNotFoundException, PersistenceException;
  public ButtonStyle loadByNameAndShape(String strName, ButtonStyle.Shape eShape, Connection db) throws KeyNotFoundException, PersistenceException;
  /**
   * Adds the type to the name and shape, narrowing the lookup to one style of that type.
   */
  public ButtonStyle loadByNameAndShapeAndType(String strName, ButtonStyle.Shape eShape, ButtonStyle.Type eType) throws KeyNotFoundException, PersistenceException;
  public ButtonStyle loadByNameAndShapeAndType(String strName, ButtonStyle.Shape eShape, ButtonStyle.Type eType, Connection db) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a list, so many styles can share one type and shape.
   */
  public List<ButtonStyle> loadByTypeAndShape(ButtonStyle.Type eType, ButtonStyle.Shape eShape) throws KeyNotFoundException, PersistenceException;
  public List<ButtonStyle> loadByTypeAndShape(ButtonStyle.Type eType, ButtonStyle.Shape eShape, Connection db) throws KeyNotFoundException, PersistenceException;
  /**
   * Narrows the type-and-shape list with descriptionFilter; how the filter is matched is set by
   * the implementation.
   */
  public List<ButtonStyle> loadByTypeAndShapeAndDescriptionFilter(ButtonStyle.Type eType, ButtonStyle.Shape eShape, String descriptionFilter) throws KeyNotFoundException, PersistenceException;
  public List<ButtonStyle> loadByTypeAndShapeAndDescriptionFilter(ButtonStyle.Type eType, ButtonStyle.Shape eShape, String descriptionFilter, Connection db) throws KeyNotFoundException, PersistenceException;
  /**
   * loadButtonStyles and loadAll both return full lists; which rows each includes is decided by
   * the implementation.
   */
  public List<ButtonStyle> loadButtonStyles() throws KeyNotFoundException, PersistenceException;
  public List<ButtonStyle> loadButtonStyles(Connection db) throws KeyNotFoundException, PersistenceException;
  public List<ButtonStyle> loadAll() throws KeyNotFoundException, PersistenceException;
  public List<ButtonStyle> loadAll(Connection db) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    /**
     * Fetches the manager on every call; the cast throws ClassCastException if TYPE is bound to
     * another loader type.
     */
    public static ButtonStyleDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return ((ButtonStyleDbLoader) pm.getLoader(TYPE));
    }
  }
}

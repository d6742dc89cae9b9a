/*
 * Declares lookups of content links by link id, by course, by referrer id and type, or by
 * referred-to id and type. Most come in pairs, with and without a caller's connection. Default
 * returns the loader registered under TYPE in the database persistence manager.
 */
package blackboard.persist.content;

import blackboard.base.BbList;
import blackboard.data.content.Link;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public interface LinkDbLoader extends Loader
{
  public static final String TYPE = "LinkDbLoader";

  Link loadById(Id id) throws KeyNotFoundException, PersistenceException;

  Link loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  BbList<Link> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  BbList<Link> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * A referrer id and type yield a single Link. The referred-to lookup below returns a BbList, so
   * several links can share one target.
   */
  Link loadByReferrerIdAndType(Id id, Link.ReferrerType eReferrerType) throws KeyNotFoundException, PersistenceException;

  Link loadByReferrerIdAndType(Id id, Link.ReferrerType eReferrerType, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * These course-wide lookups also declare ConnectionNotAvailableException and SQLException, so
   * callers must handle more than PersistenceException.
   */
  List<Link> loadByReferrerTypeAndCourseId(Id courseId, Link.ReferrerType eReferrerType) throws KeyNotFoundException, PersistenceException, ConnectionNotAvailableException, SQLException;

  List<Link> loadByReferrerTypeAndCourseId(Id courseId, Link.ReferrerType eReferrerType, Connection con) throws KeyNotFoundException, PersistenceException, ConnectionNotAvailableException, SQLException;

  /**
   * Narrows the result to the listed link ids within one course.
   */
  List<Link> loadByLinkIdsAndCourseId(List<Id> linkIds,Id courseId, Connection con) throws KeyNotFoundException, PersistenceException, ConnectionNotAvailableException, SQLException;

  List<Link> loadByLinkIdsAndCourseId(List<Id> linkIds,Id courseId) throws KeyNotFoundException, PersistenceException, ConnectionNotAvailableException, SQLException;

  BbList<Link> loadByReferredToIdAndType(Id id, Link.ReferredToType eReferredToType) throws KeyNotFoundException, PersistenceException;

  BbList<Link> loadByReferredToIdAndType(Id id, Link.ReferredToType eReferredToType, Connection con) throws KeyNotFoundException, PersistenceException;

  List<Link> loadByReferredToTypeAndCourseId(Id courseId, Link.ReferredToType eReferredToType) throws KeyNotFoundException, PersistenceException, ConnectionNotAvailableException, SQLException;

  List<Link> loadByReferredToTypeAndCourseId(Id courseId, Link.ReferredToType eReferredToType, Connection con) throws KeyNotFoundException, PersistenceException, ConnectionNotAvailableException, SQLException;

  public static final class Default
  {
    public static LinkDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Fetched from the persistence manager on every call and cast to LinkDbLoader.
      return (LinkDbLoader)bbPm.getLoader(TYPE);
    }
  }
}

/*
 * Declares reads of forum-scoped registry entries: one by Id, every entry for a key as a List, one
 * by key within a forum, a forum's whole Registry, and one by a key and a value. All but the last
 * have a Connection overload. Default is the DbLoaderFactory for the implementation bound under
 * TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.registry.ForumRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Loader of ForumRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface ForumRegistryEntryDbLoader extends Loader
{
  public static final String TYPE = "ForumRegistryEntryDbLoader";

  /**
   * Built once, at interface initialization, from the interface class and TYPE.
   */
  public static final DbLoaderFactory<ForumRegistryEntryDbLoader> Default = DbLoaderFactory.newInstance(ForumRegistryEntryDbLoader.class, TYPE);

  public ForumRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public ForumRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * A key alone returns a List, since it is not tied to one forum here.
   */
  public List<ForumRegistryEntry> loadByKey(String strKey) throws KeyNotFoundException, PersistenceException;
  public List<ForumRegistryEntry> loadByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Adding the forum Id narrows the key to one entry.
   */
  public ForumRegistryEntry loadByKeyAndForumId(String strKey, Id forumId) throws KeyNotFoundException, PersistenceException;
  public ForumRegistryEntry loadByKeyAndForumId(String strKey, Id forumId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a Registry for one forum rather than a list.
   */
  public Registry loadRegistryByForumId(Id forumId) throws KeyNotFoundException, PersistenceException;
  public Registry loadRegistryByForumId(Id forumId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The only read with no Connection overload, and it declares only PersistenceException; both of
   * its arguments are Strings.
   */
  public ForumRegistryEntry loadByLinkRefIdAndKey(String strKey, String strValue) throws PersistenceException;
}

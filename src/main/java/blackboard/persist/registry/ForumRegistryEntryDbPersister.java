/*
 * Declares writes of forum-scoped registry entries: save, delete by Id, and delete by key within a
 * forum, each with and without a caller's Connection. Default is the DbPersisterFactory for the
 * implementation bound under TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.ForumRegistryEntry;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import java.sql.Connection;

/**
 * Persister of ForumRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface ForumRegistryEntryDbPersister extends Persister
{
  public static final String TYPE = "ForumRegistryEntryDbPersister";

  /**
   * Created once, when the interface initializes, from the interface class and TYPE.
   */
  public static final DbPersisterFactory<ForumRegistryEntryDbPersister> Default = DbPersisterFactory.newInstance(ForumRegistryEntryDbPersister.class, TYPE);

  public void persist(ForumRegistryEntry target) throws ValidationException, PersistenceException;
  public void persist(ForumRegistryEntry target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The forum is given as a String here, while the loader's loadByKeyAndForumId takes an Id.
   */
  public void deleteByKeyAndForumId(String strKey, String forumId) throws KeyNotFoundException, PersistenceException;
  public void deleteByKeyAndForumId(String strKey, String forumId, Connection con) throws KeyNotFoundException, PersistenceException;
}

/*
 * Declares saving tab layouts, creating a user's own layout for a tab, and deleting the
 * personalized layouts of a family. Default.getInstance gives out the persister the manager
 * returns for TYPE.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Layout;
import java.sql.Connection;

/**
 * Saves tab layouts, copies the default layout of a tab for a user, and drops the personal copies of a layout family.
 */
public interface LayoutDbPersister extends Persister
{
  public static final String TYPE = "LayoutDbPersister";

  void persist(Layout target) throws ValidationException, PersistenceException;
  void persist(Layout target, Connection con) throws ValidationException, PersistenceException;
  /**
   * Has no Connection form and, like persist, declares ValidationException; the user id comes
   * before the tab id.
   */
  void createUserTabLayout(Id userId, Id tabId) throws ValidationException, PersistenceException;
  /**
   * Declares only PersistenceException, not KeyNotFoundException, and takes the family id rather
   * than a layout id.
   */
  void deletePersonalizedByLayoutFamilyId(Id layoutFamilyId) throws PersistenceException;

  public static final class Default
  {
    public static LayoutDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LayoutDbPersister) pm.getPersister(TYPE);
    }
  }
}

/*
 * Runs the observer link end to end on the started platform. A helper loads or creates the two
 * users, and the test first clears any link an earlier run left. It then links them and checks the
 * link from the observer's side through the association manager factory and from the student's
 * side as DTOs. Last, it removes the link and checks that the observer's list is empty again.
 */
package blackboard.persist.user.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.persist.user.observer.impl.ObserverManagerImpl;
import blackboard.platform.PlatformTestSupport;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An observer linked to a student (observer_user_cr), found on both sides of the link, listed as a DTO, and
 * unlinked again (observer_user_rm).
 */
public class ObserverManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Returns the stored user of this name, or persists a new one when the loader throws
   * KeyNotFoundException. Reruns on the same database therefore reuse the row, and the role only
   * takes effect when the user is created.
   */
  private static User user(String userName, User.SystemRole role) throws Exception
  {
    try
    {
      return UserDbLoader.Default.getInstance().loadByUserName(userName);
    }
    catch (KeyNotFoundException e)
    {
      User user = new User();
      user.setUserName(userName);
      user.setGivenName(userName);
      user.setFamilyName("Observer test");
      user.setSystemRole(role);
      UserDbPersister.Default.getInstance().persist(user);
      return user;
    }
  }

  @Test
  public void associateAndDissociate() throws Exception
  {
    User observer = user("p3-observer", User.SystemRole.OBSERVER);
    User student = user("p3-observee", User.SystemRole.NONE);
    ObserverManagerImpl manager = new ObserverManagerImpl();
    // Clearing first keeps the exact counts of 1 below true when a previous run stopped before its
    // own dissociate.
    manager.dissociateObservee(observer, student);

    manager.associateObservee(observer, student);
    List<User> observed = ObserverAssociationManagerFactory.getInstance().loadUsersByAllStatus(observer);
    assertEquals(1, observed.size());
    assertEquals(student.getId(), observed.get(0).getId());
    // From the student's side, each DTO's id is the observer's user id.
    List<ObserverDTO> dtos = manager.loadAssociationsAsDTOByAvailableStatus(student);
    assertEquals(1, dtos.size());
    assertEquals(observer.getId(), dtos.get(0).getId());

    manager.dissociateObservee(observer, student);
    assertTrue(ObserverAssociationManagerFactory.getInstance().loadUsersByAllStatus(observer).isEmpty());
  }
}

/*
 * Stores a settings string for a fresh user id and forces the system avatar type to "system". It
 * then reads the settings and the avatar decision back through MyPlacesUtil. The system entry is
 * deleted both before and after, so the test does not depend on a prior value and does not leave
 * one. The user's registry row is also removed in the finally block.
 */
package blackboard.platform.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;
import blackboard.persist.registry.UserRegistryEntryDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.security.authentication.UserRegistryDbUtil;

/**
 * A user's "My Places" settings, stored in the user registry as key=value pairs, read back over
 * the defaults; the user's avatar is shown when the system avatar type is "system" and the user chose
 * to show it.
 */
public class MyPlacesUtilTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void settingsOverDefaultsAndAvatar() throws Exception
  {
    // Example: a nanoTime whose remainder modulo 1,000,000 is 123456 gives pk 3123456, keeping
    // separate runs on separate user ids.
    Id userId = Id.generateId(User.DATA_TYPE, (int) (System.nanoTime() % 1000000) + 3000000);
    // my_organizations is left out of the stored string, so the "true" asserted for it must come
    // from the defaults; orgs_cutoff= stores an empty value, which is expected back as "".
    UserRegistryDbUtil.insertUserRegistryEntry(userId, MyPlacesUtil.MY_PLACES_SETTINGS_KEY,
        "my_courses=false,courses_cutoff=30,orgs_cutoff=,avatar_show_sysdef=true,");
    SystemRegistryEntryDbPersister sysPersister = SystemRegistryEntryDbPersister.Default.getInstance();
    try
    {
      // deleteByKey throws KeyNotFoundException when no entry exists, which is the normal case on
      // a first run.
      sysPersister.deleteByKey(MyPlacesUtil.SYS_AVATAR_TYPE_KEY);
    }
    catch (KeyNotFoundException e)
    {
      // not set
    }
    sysPersister.persist(new SystemRegistryEntry(MyPlacesUtil.SYS_AVATAR_TYPE_KEY, "system"));
    try
    {
      Map<String, String> settings = MyPlacesUtil.getMyPlacesUserData(userId);
      assertEquals("false", settings.get("my_courses"));
      assertEquals("true", settings.get("my_organizations"));
      assertEquals("30", settings.get("courses_cutoff"));
      assertEquals("", settings.get("orgs_cutoff"));
      assertTrue(MyPlacesUtil.displayAvatar(userId));
    }
    finally
    {
      sysPersister.deleteByKey(MyPlacesUtil.SYS_AVATAR_TYPE_KEY);
      UserRegistryEntryDbPersister.Default.getInstance().deleteByKeyAndUserId(MyPlacesUtil.MY_PLACES_SETTINGS_KEY, userId);
    }
  }
}

package blackboard.data.registry;

import static org.junit.Assert.*;

import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system registry through its loader and persister (release check, SystemRegistryUtil).
 */
public class SystemRegistryUtilTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void releaseNumberIsSeeded() throws Exception
  {
    // The value seeded in the registry, read straight through the loader.
    assertEquals("9.1.40071.3",
                 SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("release_number").getValue());
  }

  @Test
  public void valuesAreStoredAndReadBackAsYesNo() throws Exception
  {
    // A new key on each run, so it is unset at first and the default true is returned.
    String key = "test.registry." + System.nanoTime();
    assertTrue(SystemRegistryUtil.getBoolean(key, true));
    SystemRegistryUtil.setBoolean(key, false);
    assertFalse(SystemRegistryUtil.getBoolean(key, true));
    // The boolean is stored as the raw string "N".
    assertEquals("N", SystemRegistryUtil.getRawString(key, null));
    SystemRegistryEntryDbPersister.Default.getInstance().deleteByKey(key);
    // Once the entry is deleted, the raw read falls back to the given default, null.
    assertNull(SystemRegistryUtil.getRawString(key, null));
  }
}

package blackboard.platform.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P3-51: a domain of delegated administration saved with its (empty) collections (domain_cr), found
 * by batch uid, renamed, and removed (domain_rm).
 */
public class DomainManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void domainSavedFoundRemoved() throws Exception
  {
    DomainManager manager = DomainManagerFactory.getInstance();
    if (manager.domainExists("p3-domain"))
    {
      manager.removeDomain(manager.getDomainByBatchUid("p3-domain"));
    }

    Domain domain = manager.saveDomain("", "Science faculty", "p3-domain", "Courses of the science faculty");
    Domain loaded = manager.getDomainByBatchUid("p3-domain");
    assertEquals(domain.getId(), loaded.getId());
    assertEquals("Science faculty", loaded.getName());

    loaded.setName("Sciences");
    manager.saveDomain(loaded);
    assertEquals("Sciences", manager.getDomainByBatchUid("p3-domain").getName());
    assertTrue(manager.domainExists("p3-domain"));

    manager.removeDomain(loaded);
    assertFalse(manager.domainExists("p3-domain"));
  }
}

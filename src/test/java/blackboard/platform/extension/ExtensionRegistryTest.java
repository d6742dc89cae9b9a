package blackboard.platform.extension;

import static org.junit.Assert.*;

import blackboard.platform.PlatformTestSupport;
import blackboard.platform.email.EMailDistributorImpl;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.listmanager.EMailList;
import blackboard.platform.listmanager.service.impl.EMailMLMemberManagerImpl;
import blackboard.platform.nautilus.service.impl.DistributorFactory;
import blackboard.platform.session.CookieKiller;
import blackboard.platform.session.impl.PlatformCookieKiller;

import java.util.Collection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P2-18 (and P2-16's cookie killer): extensions declared in the module files are found by point.
 */
public class ExtensionRegistryTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void cookieKillerExtensionIsRegistered()
  {
    Collection<?> killers = ExtensionRegistryFactory.getInstance().getExtensions(CookieKiller.EXTENSION_POINT);
    assertEquals(1, killers.size());
    assertTrue(killers.iterator().next() instanceof PlatformCookieKiller);
  }

  /** an extension is found by the namespace of its module and its id, whatever module its point lies in */
  @Test
  public void extensionsAreFoundByTheirOwnId()
  {
    assertTrue(ExtensionRegistryFactory.getInstance().getExtension(EMailList.EMAIL_TYPE_KEY) instanceof EMailMLMemberManagerImpl);
    assertTrue(DistributorFactory.getDistributor("EM") instanceof EMailDistributorImpl);
  }
}

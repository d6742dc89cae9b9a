package blackboard.platform.extension;

import static org.junit.Assert.*;

import blackboard.data.course.Course;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.impl.AttributeDefinitionCache;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.email.EMailDistributorImpl;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.integration.service.impl.IntegrationSessionInvalidationFilter;
import blackboard.platform.listmanager.EMailList;
import blackboard.platform.listmanager.service.impl.EMailMLMemberManagerImpl;
import blackboard.platform.nautilus.service.impl.DistributorFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.session.CookieKiller;
import blackboard.platform.session.SessionInvalidationFilter;
import blackboard.platform.session.impl.PlatformCookieKiller;
import blackboard.platform.telephony.impl.SmsDistributorImpl;
import blackboard.platform.telephony.impl.VoiceDistributorImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Extensions declared in the module files, the cookie killer among them, are found by point.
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
    // Exactly one cookie killer must be declared. A second declaration at this point would fail
    // here.
    assertEquals(1, killers.size());
    assertTrue(killers.iterator().next() instanceof PlatformCookieKiller);
  }

  /** an extension is found by the namespace of its module and its id, whatever module its point lies in */
  @Test
  public void extensionsAreFoundByTheirOwnId()
  {
    // Each lookup goes by the extension's own id, whatever point it belongs to.
    assertTrue(ExtensionRegistryFactory.getInstance().getExtension(EMailList.EMAIL_TYPE_KEY) instanceof EMailMLMemberManagerImpl);
    // Each distributor code must resolve to its own implementation.
    assertTrue(DistributorFactory.getDistributor("EM") instanceof EMailDistributorImpl);
    assertTrue(DistributorFactory.getDistributor("TM") instanceof SmsDistributorImpl);
    assertTrue(DistributorFactory.getDistributor("TV") instanceof VoiceDistributorImpl);
    assertTrue(ExtensionRegistryFactory.getInstance().getExtension(SessionInvalidationFilter.EXTENSION_INTEGRATION)
               instanceof IntegrationSessionInvalidationFilter);
  }

  /**
   * the viCacheListener extensions are registered on the installation's persistence manager at the
   * start (after the entity-type registry): a signal on an entity type's attribute definitions
   * empties their cache
   */
  @Test
  public void attributeDefinitionCacheHearsSignals() throws Exception
  {
    AttributeDefinitionCache cache = AttributeDefinitionCache.getInstance();
    String type = Course.DATA_TYPE.getName();
    // Even an empty list is cached, so the lookup below is non-null.
    cache.putDefinitionsInCache(new ArrayList<PropertyAttributeDefinition>(), Course.DATA_TYPE);
    assertNotNull(cache.getDefinitionsByDataType(type));
    // The signal names the cache's listener and a token built from the entity type.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().notifyCache(
        AttributeDefinitionCache.getCacheListenerName(), AttributeDefinitionCache.generateCacheToken(type));
    // After the signal the definitions for this type are gone from the cache.
    assertNull(cache.getDefinitionsByDataType(type));
  }
}

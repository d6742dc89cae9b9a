package blackboard.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.platform.PlatformTestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The db-config XML that BbDatabase reads: stores, default, driver properties, templates.
 */
public class DataStoreDescriptorTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void shippedConfigurationNamesTheMySqlStoresAndTemplates() throws Exception
  {
    Map<String, DataStoreDescriptor> stores = new HashMap<String, DataStoreDescriptor>();
    // The path is relative, so it resolves against the working directory, which must be the
    // project root.
    for (DataStoreDescriptor d : DataStoreDescriptor.parseConfigFile("src/main/blackboard/config/db-config.xml"))
    {
      // Keyed by store key; a later store with the same key would replace an earlier one.
      stores.put(d.getKey(), d);
    }
    DataStoreDescriptor dflt = stores.get("bb_bb60");
    assertTrue(dflt.isDefault());
    assertFalse(stores.get("bbadmin").isDefault());
    assertEquals("mysql", dflt.getAppVersion().getType());
    assertEquals("org.mariadb.jdbc.Driver", dflt.getDriver());
    assertEquals(3316, dflt.getDbPort());
    assertEquals("20", dflt.getDriverProps().getProperty("max-pool-size"));
    // This store is not to use LOB handling.
    assertFalse(dflt.supportsLob());
    // Templates are virtual; they describe stores rather than being stores.
    assertTrue(stores.get("mysql-template").isVirtualTemplate());
    assertTrue(stores.get("stats-mysql-template").isVirtualTemplate());
  }
}

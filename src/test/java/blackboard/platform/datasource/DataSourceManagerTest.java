/*
 * Creates a data source with a batch uid unique to the run, reads it back by id and by batch uid,
 * then removes it. After removal, isExistingDataSource turns false and getDataSourceId throws
 * KeyNotFoundException. A second test expects an empty batch uid to be refused with
 * IllegalArgumentException.
 */
package blackboard.platform.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SIS data sources, through the generic DAO and the plain SQL layer.
 */
public class DataSourceManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void createdDataSourceIsFoundByIdAndBatchUidUntilRemoved() throws Exception
  {
    DataSourceManager mgr = DataSourceManagerFactory.getInstance();
    String uid = "p1-ds-" + System.nanoTime();
    Id id = mgr.createDataSource(uid, "SIS feed");

    // The data comes back as a map keyed by name; the description given at creation sits under
    // DATA_SOURCE_DESCRIPTION.
    assertEquals("SIS feed", mgr.getDataSourceData(id).get(DataSourceManager.DATA_SOURCE_DESCRIPTION));
    assertEquals(id, mgr.getDataSourceId(uid));
    assertTrue(mgr.isExistingDataSource(uid));

    mgr.removeDataSource(id);
    // After removal the existence check answers false, while lookup by uid throws, as the next
    // block expects.
    assertFalse(mgr.isExistingDataSource(uid));
    try
    {
      mgr.getDataSourceId(uid);
      fail("a removed data source must not be found");
    }
    catch (KeyNotFoundException expected)
    {
    }
  }

  @Test(expected = IllegalArgumentException.class)
  public void emptyBatchUidIsRefused() throws Exception
  {
    DataSourceManagerFactory.getInstance().createDataSource("", "none");
  }
}

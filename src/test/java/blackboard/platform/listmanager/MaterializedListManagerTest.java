/*
 * Drives MaterializedListManager, taken from its factory, over one fresh list definition and the
 * materialised list stored under it with two recipients. The list is loaded by name and by
 * definition. Its dependency state is read before a deployment mapping exists, while it exists,
 * and again after the mapping is removed. A second list with no parent is created, orphans are
 * purged, and the first list is deleted. Both ids must then fail to load with
 * ListManagementException.
 */
package blackboard.platform.listmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.internal.DeploymentDbPersister;
import blackboard.platform.listmanager.service.ListDefRecordDbPersister;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.listmanager.service.MaterializedListDbPersister;
import blackboard.platform.listmanager.service.MaterializedListManager;
import blackboard.platform.listmanager.service.MaterializedListManagerFactory;
import blackboard.platform.listmanager.service.RecipientDbPersister;
import blackboard.platform.listmanager.service.RecipientImpl;
import blackboard.platform.listmanager.service.RecipientListMappingDbPersister;
import blackboard.platform.listmanager.service.impl.ListDefRecord;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A materialised list of a list definition, found by name with its recipient count (read
 * from material_list_mem_count_vw), its dependency check, an orphan list deleted, then the list.
 * getNumberOfRecipients selects from the table function material_list_mem_count, which MariaDB
 * cannot have: it is followed through the code only.
 */
public class MaterializedListManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // Runs once before the test, so the factories and persisters below find the platform started.
    PlatformTestSupport.start();
  }

  /**
   * Stores the list through the manager itself and returns the same object, whose id the callers
   * read; parentDefId may be null, which is how the orphan below is made.
   */
  private static MaterializedList newList(Id parentDefId, String name)
  {
    MaterializedList ml = new MaterializedList();
    ml.setParentListDefinitionId(parentDefId);
    ml.setName(name);
    ml.setTimestamp(Calendar.getInstance());
    MaterializedListManagerFactory.getInstance().persist(ml, null);
    return ml;
  }

  @Test
  public void listIsFoundCountedCheckedAndDeleted() throws Exception
  {
    ListDefRecord def = new ListDefRecord();
    def.setName("Def " + System.nanoTime());
    def.setType(ListDefRecord.ListType.EMAIL);
    // The type key is stored as given; this test only reads the list back by definition id and
    // name.
    def.setTypeKey("blackboard.platform.EMailMLMemberManager");
    ListDefRecordDbPersister.Default.getInstance().persist(def, null);
    MaterializedListManager mgr = MaterializedListManagerFactory.getInstance();
    MaterializedList ml = newList(def.getId(), "v1");
    for (String email : new String[] { "r1@example.com", "r2@example.com" })
    {
      RecipientImpl r = new RecipientImpl();
      r.setParentListId(ml.getId());
      r.setEmailAddress(email);
      RecipientDbPersister.Default.getInstance().persist(r, null);
    }

    // Loaded with the third argument true; the expected count of 2 is the two recipients stored in
    // the loop above.
    MaterializedList byName = mgr.loadByName(def.getId(), "v1", true, null);
    assertEquals(ml.getId(), byName.getId());
    assertEquals(2, byName.getNumberOfRecipients());
    assertEquals(1, mgr.loadByListDefinitionId(def.getId(), null, null).size());

    // NONE while the list has no mapping, DEPLOYMENT once one exists; the mapping is deleted again
    // so that deleteById below runs with no dependency left.
    assertEquals(MaterializedListManager.MLDependencyType.NONE, mgr.checkDependencies(ml.getId(), null));
    Deployment deployment = new Deployment();
    deployment.setName("Mapped " + System.nanoTime());
    DeploymentDbPersister.Default.getInstance().persist(deployment, null);
    Id deploymentId = deployment.getId();
    RecipientListMappingDbPersister.Default.getInstance().persist(new RecipientListMapping(ml.getId(), deploymentId), null);
    assertEquals(MaterializedListManager.MLDependencyType.DEPLOYMENT, mgr.checkDependencies(ml.getId(), null));
    RecipientListMappingDbPersister.Default.getInstance().delete(deploymentId, ml.getId(), null);

    // Created with a null parent definition, unlike ml, so deleteOrphans targets it while ml still
    // loads by id afterwards.
    MaterializedList orphan = newList(null, "orphan");
    MaterializedListDbPersister.Default.getInstance().deleteOrphans(null);
    assertEquals(ml.getId(), mgr.loadById(ml.getId(), null).getId());
    mgr.deleteById(ml.getId(), null);
    // Each id must make loadById throw ListManagementException; a list that still loads reaches
    // fail.
    for (Id id : new Id[] { orphan.getId(), ml.getId() })
    {
      try
      {
        mgr.loadById(id, null);
        fail("deleted list still loads");
      }
      catch (ListManagementException expected)
      {
      }
    }
  }
}

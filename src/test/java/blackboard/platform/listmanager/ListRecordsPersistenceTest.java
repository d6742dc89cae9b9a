/*
 * Stores a chain of linked list-manager rows through their DbPersisters, reads each one back
 * through the matching DbLoader, then deletes them and checks that nothing is left. Each row's id
 * is read from its object after persist and becomes the parent key of the next row, so the
 * creation order is fixed: definition, criterion, criterion values, recipient list, recipient,
 * member, deployment, mapping. Removal runs in the other direction. The last checks combine
 * loaders, which return empty lists, with direct COUNT queries for the tables no loader here
 * reads.
 */
package blackboard.platform.listmanager;

import static blackboard.platform.PlatformTestSupport.count;
import static org.junit.Assert.assertEquals;

import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.internal.DeploymentDbPersister;
import blackboard.platform.listmanager.service.CriterionValueDbPersister;
import blackboard.platform.listmanager.service.EMailMLMemberDbLoader;
import blackboard.platform.listmanager.service.EMailMLMemberDbPersister;
import blackboard.platform.listmanager.service.ListCriterionDbLoader;
import blackboard.platform.listmanager.service.ListCriterionDbPersister;
import blackboard.platform.listmanager.service.ListDefRecordDbLoader;
import blackboard.platform.listmanager.service.ListDefRecordDbPersister;
import blackboard.platform.listmanager.service.RecipientDbLoader;
import blackboard.platform.listmanager.service.RecipientDbPersister;
import blackboard.platform.listmanager.service.RecipientImpl;
import blackboard.platform.listmanager.service.RecipientListDbLoader;
import blackboard.platform.listmanager.service.RecipientListDbPersister;
import blackboard.platform.listmanager.service.RecipientListMappingDbLoader;
import blackboard.platform.listmanager.service.RecipientListMappingDbPersister;
import blackboard.platform.listmanager.service.impl.ListDefRecord;
import blackboard.platform.listmanager.service.impl.RecipientListImpl;
import blackboard.platform.workctx.WorkContextInfo;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A list definition record with a criterion and its values, a recipient list of it with a
 * recipient and an e-mail member, mapped to a deployment and to two work contexts; read back, then
 * the records removed (the definition's criteria, their values and its work context mappings go
 * with it by the tables' foreign keys).
 */
public class ListRecordsPersistenceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // Runs once before the test method, so the platform is up before any persister or loader below
    // is called.
    PlatformTestSupport.start();
  }

  @Test
  public void listRecordsAreSavedReadAndRemoved() throws Exception
  {
    ListDefRecord def = new ListDefRecord();
    // The System.nanoTime() suffix gives the definition a different name on each run against the
    // same database.
    def.setName("Records " + System.nanoTime());
    def.setType(ListDefRecord.ListType.ADVANCED);
    def.setTypeKey("advanced");
    // The id this call leaves on def is the parent key for the criterion, the work context
    // mappings and the recipient list below, so this persist must come first.
    ListDefRecordDbPersister.Default.getInstance().persist(def, null);
    ListCriterion crit = new ListCriterion();
    crit.setListDefinitionId(def.getId());
    crit.setEntityType("user");
    crit.setAttributeName("familyName");
    // Takes the first declared Operator constant; no assertion below depends on which operator is
    // stored.
    crit.setOperator(ListCriterion.Operator.values()[0]);
    ListCriterionDbPersister.Default.getInstance().persist(crit, null);
    // Maps the definition to work context ids 1 and 2; the final COUNT on work_ctx_list_def
    // expects both rows gone once the definition is deleted.
    ListDefRecordDbPersister.Default.getInstance().addWorkContextMapping(def.getId(),
        Arrays.asList(Id.generateId(WorkContextInfo.DATA_TYPE, 1), Id.generateId(WorkContextInfo.DATA_TYPE, 2)), null);
    // The values are stored in the order Eight, Nine, and the list equality check on getValues
    // expects that same order.
    for (String value : new String[] { "Eight", "Nine" })
    {
      CriterionValue cv = new CriterionValue();
      cv.setListCriterionId(crit.getId());
      cv.setValue(value);
      CriterionValueDbPersister.Default.getInstance().persist(cv, null);
    }

    RecipientListImpl list = new RecipientListImpl();
    list.setParentListDefinitionId(def.getId());
    list.setName("v1");
    list.setTimestamp(Calendar.getInstance());
    // Needs def's id from the earlier persist; the recipient, the member and the mapping below all
    // take this list's id.
    RecipientListDbPersister.Default.getInstance().persist(list, null);
    RecipientImpl recipient = new RecipientImpl();
    recipient.setParentListId(list.getId());
    recipient.setEmailAddress("r@example.com");
    RecipientDbPersister.Default.getInstance().persist(recipient, null);
    EMailMLMember member = new EMailMLMember();
    member.setMLId(list.getId());
    member.setEmail("m@example.com");
    EMailMLMemberDbPersister.Default.getInstance().persist(member, null);
    Deployment deployment = new Deployment();
    deployment.setName("Mapped " + System.nanoTime());
    // The deployment is stored first so that deployment.getId() holds an id the mapping can
    // reference.
    DeploymentDbPersister.Default.getInstance().persist(deployment, null);
    Id deploymentId = deployment.getId();
    RecipientListMappingDbPersister.Default.getInstance().persist(new RecipientListMapping(list.getId(), deploymentId), null);

    assertEquals(def.getName(), ListDefRecordDbLoader.Default.getInstance().loadById(def.getId(), null).getName());
    List<ListCriterion> crits = ListCriterionDbLoader.Default.getInstance().loadByListDefinitionId(def.getId(), null);
    assertEquals(1, crits.size());
    // The criterion's values come back with the criterion loaded by definition; List.equals
    // compares them in order, so "Eight", "Nine" must come back in that order.
    assertEquals(Arrays.asList("Eight", "Nine"), crits.get(0).getValues());
    // get(0) is the only list created for this definition, so its id must equal list's id.
    assertEquals(list.getId(), RecipientListDbLoader.Default.getInstance().loadByListDefinitionId(def.getId(), null).get(0).getId());
    assertEquals("r@example.com", RecipientDbLoader.Default.getInstance().loadByListId(list.getId(), null).get(0).getEmailAddress());
    assertEquals("m@example.com", EMailMLMemberDbLoader.Default.getInstance().loadByMLId(list.getId(), null).get(0).getEmail());
    RecipientListMappingDbLoader mappings = RecipientListMappingDbLoader.Default.getInstance();
    boolean mapped = false;
    // The deployment may list other recipient lists; |= keeps mapped true once any of them carries
    // the test list's id.
    for (RecipientList l : mappings.loadRecipientListsByDeploymentId(deploymentId, null))
    {
      mapped |= l.getId().equals(list.getId());
    }
    assertEquals(true, mapped);

    // Deletes child-first: the mapping and the recipients refer to the list, and the list refers
    // to the definition, before the definition itself goes.
    RecipientListMappingDbPersister.Default.getInstance().delete(deploymentId, list.getId(), null);
    RecipientDbPersister.Default.getInstance().deleteByListId(list.getId(), null);
    RecipientListDbPersister.Default.getInstance().deleteById(list.getId(), null);
    ListDefRecordDbPersister.Default.getInstance().deleteById(def.getId(), null);
    // The loaders return an empty list when nothing matches, so size 0 means the rows are gone;
    // crit and def still hold their ids after deletion.
    assertEquals(0, RecipientDbLoader.Default.getInstance().loadByListId(list.getId(), null).size());
    assertEquals(0, RecipientListDbLoader.Default.getInstance().loadByListDefinitionId(def.getId(), null).size());
    assertEquals(0, ListCriterionDbLoader.Default.getInstance().loadByListDefinitionId(def.getId(), null).size());
    // No loader is used here for criterion values, so the row count is checked by SQL against the
    // deleted criterion's key.
    assertEquals(0, count("SELECT COUNT(*) FROM criterion_value WHERE list_criterion_pk1 = ?", crit.getId()));
    assertEquals(0, count("SELECT COUNT(*) FROM work_ctx_list_def WHERE list_definition_pk1 = ?", def.getId()));
  }
}

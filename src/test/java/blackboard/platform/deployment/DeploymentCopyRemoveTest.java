/*
 * Builds a deployment of a new evidence-area template and gives it a contact, an already-sent
 * reminder, a recipient list mapping, a child deployment, an announcement with its link row, and a
 * pending response. It then copies the deployment and removes the original. The copy is checked
 * for a new name, Created status, the contact and an unsent reminder. After removal the original,
 * its child, its responses and every dependent row must be gone, while the copy keeps its own
 * contact, reminder and list mapping. Copying must come before removal, since the copy is made
 * from the original's rows.
 */
package blackboard.platform.deployment;

import static blackboard.platform.PlatformTestSupport.count;
import static blackboard.platform.PlatformTestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.deployment.service.InternalResponseManagerFactory;
import blackboard.platform.deployment.service.impl.DeploymentContactDAO;
import blackboard.platform.deployment.service.impl.DeploymentReminderDAO;
import blackboard.platform.deployment.service.impl.ResponseImpl;
import blackboard.platform.deployment.service.internal.DeploymentDbPersister;
import blackboard.platform.deployment.service.internal.InternalDeploymentManager;
import blackboard.platform.deployment.service.internal.InternalDeploymentManagerFactory;
import blackboard.platform.deployment.service.internal.ResponseDbPersister;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerFactory;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaInstrumentType;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.ListDefRecordDbPersister;
import blackboard.platform.listmanager.service.MaterializedListManagerFactory;
import blackboard.platform.listmanager.service.RecipientListMappingDbLoader;
import blackboard.platform.listmanager.service.RecipientListMappingDbPersister;
import blackboard.platform.listmanager.service.impl.ListDefRecord;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Copy and remove: the copy of a deployment gets a new name, starts as Created and takes the
 * contacts, the reminders (not yet sent) and the recipient list of the original; removing the
 * original removes its child deployment, its responses, contacts, reminders, list mapping and the
 * course announcement it made with its link row (the last four by the tables' foreign keys), and
 * leaves the copy with its own.
 */
public class DeploymentCopyRemoveTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void copyTakesContactsAndRemindersAndRemoveTakesChildrenAndResponses() throws Exception
  {
    EvidenceAreaTemplate template = new EvidenceAreaTemplate();
    template.setTitle("Copied artifact " + System.nanoTime());
    // The template is persisted before its instrument key is read as the deployment's collection
    // key.
    EvidenceAreaTemplateManagerFactory.getInstance().persist(template);
    Deployment d = new Deployment();
    d.setName("Original " + System.nanoTime());
    d.setInstrumentType(EvidenceAreaInstrumentType.getInstrumentType().getKey());
    d.setDeploymentCollectionKey(template.getInstrumentKey());
    InternalDeploymentManager mgr = InternalDeploymentManagerFactory.getInstance();
    // createDeployment sets d.getId(), which every row below refers to.
    mgr.createDeployment(d);

    DeploymentContact contact = new DeploymentContact();
    contact.setDeploymentId(d.getId());
    // The user id is generated from 1; no user row is created for it.
    contact.setUserId(Id.generateId(User.DATA_TYPE, 1));
    DeploymentContactDAO.get().persist(contact);
    DeploymentReminder reminder = new DeploymentReminder();
    reminder.setDeploymentId(d.getId());
    reminder.setSendTimeBase(DeploymentReminder.TimeBase.AfterDeploymentStart);
    reminder.setSendTimeUnits(DeploymentReminder.TimeUnits.Day);
    reminder.setSendTimeRelative(1);
    reminder.setSubject("Reminder");
    reminder.setMessage("Please answer");
    // Marking the reminder as sent lets the test check that the copy's reminder has no lastSent.
    reminder.setLastSent(Calendar.getInstance());
    DeploymentReminderDAO.get().persist(reminder);
    ListDefRecord def = new ListDefRecord();
    def.setName("Recipients " + System.nanoTime());
    def.setType(ListDefRecord.ListType.EMAIL);
    def.setTypeKey("blackboard.platform.EMailMLMemberManager");
    // The list definition is persisted first because the materialized list refers to its id.
    ListDefRecordDbPersister.Default.getInstance().persist(def, null);
    MaterializedList list = new MaterializedList();
    list.setParentListDefinitionId(def.getId());
    list.setName("v1");
    list.setTimestamp(Calendar.getInstance());
    MaterializedListManagerFactory.getInstance().persist(list, null);
    // The mapping ties the list to the original; after removal the copy is expected to hold its
    // own mapping to the same list.
    RecipientListMappingDbPersister.Default.getInstance().persist(new RecipientListMapping(list.getId(), d.getId()), null);

    Deployment child = new Deployment();
    child.setName("Child " + System.nanoTime());
    child.setInstrumentType(d.getInstrumentType());
    child.setDeploymentCollectionKey(d.getDeploymentCollectionKey());
    // The parent id makes this a child of the original, which removal is expected to take with it.
    child.setParentDeploymentId(d.getId());
    DeploymentDbPersister.Default.getInstance().persist(child, null);
    // Raw SQL through PlatformTestSupport; the returned int is used as announcement_pk1 in the
    // link row and in the count check.
    int announcement = insert("INSERT INTO announcements (subject) VALUES ('Deployed')");
    insert("INSERT INTO deployment_announcements (deployment_pk1, announcement_pk1) VALUES (?, ?)", d.getId(), announcement);
    // A pending response with no user, only an e-mail address, so removal can be checked on
    // responses too.
    ResponseDbPersister.Default.getInstance().persist(
        new ResponseImpl(d.getId(), null, Response.Status.Pending, "o@example.com"), null);

    Deployment copy = mgr.copyDeployment(d.getId());
    assertFalse(d.getName().equals(copy.getName()));
    assertEquals(Deployment.Status.Created, mgr.getDeployment(copy.getId()).getStatus());
    assertEquals(contact.getUserId(), DeploymentContactDAO.get().loadByDeployment(copy).get(0).getUserId());
    List<DeploymentReminder> copied = DeploymentReminderDAO.get().loadByDeployment(copy);
    assertEquals(1, copied.size());
    // The copy's reminder is expected with lastSent cleared, so it counts as not yet sent.
    assertNull(copied.get(0).getLastSent());

    mgr.removeDeployment(d.getId());
    // A removed deployment is read back as null rather than raising an exception.
    assertNull(mgr.getDeployment(d.getId()));
    assertNull(mgr.getDeployment(child.getId()));
    assertEquals(0, InternalResponseManagerFactory.getInstance(InternalResponseManagerFactory.CALIPER_SUBSYSTEM)
        .getResponses(d.getId(), Response.Status.Pending, null).size());
    assertNotNull(mgr.getDeployment(copy.getId()));
    RecipientListMappingDbLoader mappings = RecipientListMappingDbLoader.Default.getInstance();
    assertEquals(0, DeploymentContactDAO.get().loadByDeployment(d).size());
    assertEquals(0, DeploymentReminderDAO.get().loadByDeployment(d).size());
    assertEquals(0, mappings.loadMappingsByDeploymentId(d.getId(), null).size());
    // Counted with raw SQL, since no loader is used here for announcements or their link rows.
    assertEquals(0, count("SELECT COUNT(*) FROM announcements WHERE pk1 = ?", announcement));
    assertEquals(0, count("SELECT COUNT(*) FROM deployment_announcements WHERE deployment_pk1 = ?", d.getId()));
    assertEquals(1, DeploymentContactDAO.get().loadByDeployment(copy).size());
    assertEquals(1, DeploymentReminderDAO.get().loadByDeployment(copy).size());
    // The copy's mapping must point at the same materialized list that the original used.
    assertEquals(list.getId(), mappings.loadMappingsByDeploymentId(copy.getId(), null).get(0).getRecipientListId());
  }
}

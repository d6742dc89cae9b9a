package blackboard.platform.listmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.listmanager.service.AdvancedMLMemberManager;
import blackboard.platform.listmanager.service.ListDefinitionManagerFactory;
import blackboard.platform.listmanager.service.MaterializedListMemberManagerFactory;
import blackboard.platform.listmanager.service.impl.AdvancedMLMemberManagerImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P8-13/16: an advanced list is counted, then materialised with its members. (A list without
 * criteria selects every user: criteria on user attributes need the User entity type and its
 * attribute definitions in the metadata registry.)
 */
public class AdvancedListTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void criteriaListIsCountedAndMaterialised() throws Exception
  {
    String userName = "p8-" + System.nanoTime();
    User user = new User();
    user.setUserName(userName);
    user.setGivenName("Pat");
    user.setFamilyName("Eight");
    user.setEmailAddress(userName + "@example.com");
    user.setPassword("secret");
    UserDbPersister.Default.getInstance().persist(user);

    AdvancedListDefinition def = new AdvancedListDefinition("List " + userName, null,
        AdvancedMLMemberManagerImpl.ADVANCED_TYPE_KEY, true, false);
    ListDefinitionManagerFactory.getInstance().persistAdvancedList(def, new ArrayList<Id>(), new ArrayList<Id>(), false, null);

    AdvancedMLMemberManager members = (AdvancedMLMemberManager) MaterializedListMemberManagerFactory.getInstance(def.getTypeKey());
    int count = members.countMembers(def, DeployableInstrument.DuplicationTolerance.Person, null);

    MaterializedList list = def.materialize("v1", null, null);
    assertEquals(count, list.getMemberList(null).size());
    Set<String> emails = new HashSet<String>();
    for (MaterializedListMember member : list.getMemberList(null))
    {
      emails.add(member.getEmail());
    }
    assertTrue(emails.contains(userName + "@example.com"));
    assertEquals(def.getId(), ListDefinitionManagerFactory.getInstance().loadById(def.getId(), null).getId());
    assertEquals(list.getId(), ListDefinitionManagerFactory.getInstance().loadById(def.getId(), null).getCurrentMaterializedList().getId());
  }
}

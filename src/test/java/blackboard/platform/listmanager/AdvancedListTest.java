/*
 * Builds an advanced list definition with one criterion that matches a family name unique to this
 * run. It persists the definition, then checks the member count and a materialised list against
 * the two users made for it. The count comes from the member manager found by the definition's
 * type key. The list made by materialize must come back as the current list of the reloaded
 * definition.
 */
package blackboard.platform.listmanager;

import static org.junit.Assert.assertEquals;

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

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An advanced list with a criterion on a user attribute (FamilyName, its value type from
 * the user's attribute definitions) is counted, then materialised with its members: of two new
 * users only the one whose family name matches.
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
    // nanoTime makes user names and family names unique, so users from other runs can't match the
    // criterion.
    String userName = "p8-" + System.nanoTime();
    // The second user's family name is "Eight <name>-other", so the EQUAL criterion matches only
    // the first.
    for (String name : new String[] { userName, userName + "-other" })
    {
      User user = new User();
      user.setUserName(name);
      user.setGivenName("Pat");
      user.setFamilyName("Eight " + name);
      user.setEmailAddress(name + "@example.com");
      user.setPassword("secret");
      UserDbPersister.Default.getInstance().persist(user);
    }

    AdvancedListDefinition def = new AdvancedListDefinition("List " + userName, null,
        AdvancedMLMemberManagerImpl.ADVANCED_TYPE_KEY, true, false);
    // Leaves the definition with only the one criterion added next.
    def.clearCriteria();
    def.addCriterion(User.DATA_TYPE, "FamilyName", ListCriterion.Operator.EQUAL, "Eight " + userName, null);
    ListDefinitionManagerFactory.getInstance().persistAdvancedList(def, new ArrayList<Id>(), new ArrayList<Id>(), false, null);

    // The factory picks the member manager by type key; the cast gives countMembers, which this
    // test needs.
    AdvancedMLMemberManager members = (AdvancedMLMemberManager) MaterializedListMemberManagerFactory.getInstance(def.getTypeKey());
    // Counted with Person duplication tolerance; only the first user matches, so the count is 1.
    assertEquals(1, members.countMembers(def, DeployableInstrument.DuplicationTolerance.Person, null));

    MaterializedList list = def.materialize("v1", null, null);
    assertEquals(1, list.getMemberList(null).size());
    // The email, built as name plus "@example.com", shows the member is the first user.
    assertEquals(userName + "@example.com", list.getMemberList(null).get(0).getEmail());
    assertEquals(def.getId(), ListDefinitionManagerFactory.getInstance().loadById(def.getId(), null).getId());
    // The reloaded definition names the list just materialised as its current one.
    assertEquals(list.getId(), ListDefinitionManagerFactory.getInstance().loadById(def.getId(), null).getCurrentMaterializedList().getId());
  }
}

/*
 * Persists adaptive-release rules and their criteria, and writes ACL membership straight into
 * avl_acl_user with SQL. One test heavy-loads a rule and checks the criteria that come back. The
 * other calls the database function content_is_available for an item that gains rules step by
 * step. The platform has to be started before any persister or query helper is used.
 */
package blackboard.persist.content.avlrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.content.Content;
import blackboard.data.content.avlrule.ACLCriteria;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.content.avlrule.DateRangeCriteria;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.platform.PlatformTestSupport;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Adaptive-release rules with their criteria; a heavy load builds each criterion as the
 * class of its type and fills the access list of an ACL criterion.
 */
public class AvailabilityRuleDbLoaderTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void heavyLoadBuildsCriteriaByTypeWithTheirAccessList() throws Exception
  {
    AvailabilityRule rule = new AvailabilityRule();
    rule.setTitle("Open after week 1");
    // A fixed content id; no content row is inserted, and the rule only records the id.
    rule.setContentId(Id.generateId(Content.DATA_TYPE, 940003));
    AvailabilityRuleDbPersister.Default.getInstance().persist(rule);

    DateRangeCriteria dates = new DateRangeCriteria();
    dates.setRuleId(rule.getId());
    dates.setStartDate(Calendar.getInstance());
    ACLCriteria acl = new ACLCriteria();
    acl.setRuleId(rule.getId());
    AvailabilityCriteriaDbPersister.Default.getInstance().persist(dates);
    AvailabilityCriteriaDbPersister.Default.getInstance().persist(acl);

    // Members of an ACL criterion are added here by raw SQL, keyed by the criterion id just
    // assigned by the persist call and by the user id.
    JdbcQueryHelper insert = new JdbcQueryHelper("insert into avl_acl_user (avl_crit_pk1, users_pk1) values (?, ?)");
    insert.setId(1, acl.getId());
    insert.setId(2, Id.generateId(User.DATA_TYPE, 940004));
    insert.executeUpdate();

    // Passing true asks for the heavy load. The asserts by index assume that the criteria come
    // back in the order they were saved: the date range first and the ACL second.
    AvailabilityRule loaded = AvailabilityRuleDbLoader.Default.getInstance().loadById(rule.getId(), true, null);
    List<AvailabilityCriteria> criteria = loaded.getAvailabilityCriteria();
    assertEquals(2, criteria.size());
    assertTrue(criteria.get(0) instanceof DateRangeCriteria);
    ACLCriteria loadedAcl = (ACLCriteria) criteria.get(1);
    assertEquals(1, loadedAcl.getUserPredicates().size());
    assertEquals(Id.generateId(User.DATA_TYPE, 940004), loadedAcl.getUserPredicates().get(0).getUserId());
    // No group rows were inserted, so the group list is empty rather than null.
    assertEquals(0, loadedAcl.getGroupPredicates().size());
  }

  /**
   * Runs content_is_available for one item and user with the given availability flag, passing null
   * for the next two arguments and the database time now(). It returns the single column of the
   * single row as Y or N. The query is closed in finally, even if the call or the read throws.
   */
  private static String available(Id contentId, Id userId, String availableInd)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("select content_is_available(?, ?, ?, null, null, now())");
    try
    {
      query.setId(1, contentId);
      query.setId(2, userId);
      query.setString(3, availableInd);
      query.executeQuery();
      query.next();
      return query.getString(1);
    }
    finally
    {
      query.close();
    }
  }

  /**
   * Creates an untitled rule for the item, attaches the criterion to it, and returns the criterion
   * id, which the ACL case needs to add users.
   */
  private static Id rule(Id contentId, AvailabilityCriteria criteria) throws Exception
  {
    AvailabilityRule rule = new AvailabilityRule();
    rule.setContentId(contentId);
    AvailabilityRuleDbPersister.Default.getInstance().persist(rule);
    criteria.setRuleId(rule.getId());
    AvailabilityCriteriaDbPersister.Default.getInstance().persist(criteria);
    return criteria.getId();
  }

  /**
   * content_is_available, which the content loaders and the course menu query call: an item is
   * open when it is available and some rule of it has no failing criterion.
   */
  @Test
  public void itemOpensWhenSomeRulePasses() throws Exception
  {
    // Uses currentTimeMillis modulo 90000 for an id in 400000 to 489999, so the item starts with
    // no rules from earlier runs.
    Id contentId = Id.generateId(Content.DATA_TYPE, 400000 + (int) (System.currentTimeMillis() % 90000));
    Id student = Id.generateId(User.DATA_TYPE, 940006);
    Id other = Id.generateId(User.DATA_TYPE, 940007);
    // With no rules the result just follows the flag: Y gives Y and N gives N.
    assertEquals("Y", available(contentId, student, "Y"));
    assertEquals("N", available(contentId, student, "N"));

    DateRangeCriteria later = new DateRangeCriteria();
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DATE, 1);
    later.setStartDate(tomorrow);
    rule(contentId, later);
    // The only rule has a start date of tomorrow, so it fails and the item closes although its
    // flag is Y.
    assertEquals("N", available(contentId, student, "Y"));

    // A second rule with an ACL listing only the student. The student passes that rule and gets Y
    // despite the failing date rule, while the other user fails both rules and gets N.
    Id aclId = rule(contentId, new ACLCriteria());
    JdbcQueryHelper insert = new JdbcQueryHelper("insert into avl_acl_user (avl_crit_pk1, users_pk1) values (?, ?)");
    insert.setId(1, aclId);
    insert.setId(2, student);
    insert.executeUpdate();
    assertEquals("Y", available(contentId, student, "Y"));
    assertEquals("N", available(contentId, other, "Y"));
  }
}

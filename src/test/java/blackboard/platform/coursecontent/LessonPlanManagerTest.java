/*
 * Inserts a lesson plan row under a clock-derived course key, then checks that the manager loads
 * it back by its key and reports date criteria only after a date-range criterion exists. The rule
 * helper saves a rule for the content and then a criterion bound to that rule. The first criterion
 * is an ACL one, so the false result shows that this type does not count. The second, a date range
 * with no dates set, turns the answer true.
 */
package blackboard.platform.coursecontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.data.content.LessonPlan;
import blackboard.data.content.avlrule.ACLCriteria;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.content.avlrule.DateRangeCriteria;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbPersister;
import blackboard.persist.content.avlrule.AvailabilityRuleDbPersister;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A lesson plan through LessonPlanManagerFactory loads as a LessonPlan (by its content
 * handler), and has date criteria once one of its rules holds a date range.
 */
public class LessonPlanManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * The rule is persisted first so that its key exists when the criterion is tied to it.
   */
  private static void rule(Id contentId, AvailabilityCriteria criteria) throws Exception
  {
    AvailabilityRule rule = new AvailabilityRule();
    rule.setContentId(contentId);
    AvailabilityRuleDbPersister.Default.getInstance().persist(rule);
    criteria.setRuleId(rule.getId());
    AvailabilityCriteriaDbPersister.Default.getInstance().persist(criteria);
  }

  @Test
  public void lessonPlanHasDateCriteriaOnlyWithADateRange() throws Exception
  {
    LessonPlan plan = new LessonPlan();
    // No course row is written; the plan only carries this key.
    plan.setCourseId(Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000)));
    plan.setTitle("Week 3 plan");
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, plan));

    LessonPlanManager mgr = LessonPlanManagerFactory.getInstance();
    assertEquals("Week 3 plan", mgr.getContentById(plan.getId()).getTitle());
    rule(plan.getId(), new ACLCriteria());
    assertFalse(mgr.hasDateCriteria(plan.getId()));
    rule(plan.getId(), new DateRangeCriteria());
    // Each call adds a new rule, so the plan now has two rules, and one date-range criterion among
    // them is enough.
    assertTrue(mgr.hasDateCriteria(plan.getId()));
  }
}

/*
 * Inserts two reviewable items under a freshly generated course id and marks one of them reviewed
 * twice for a fixed user. It then checks the per-item status row, the course aggregate for that
 * user, and that markUnreviewed removes the status. The items are written straight through
 * InsertProcedureQuery with ContentDbMap, and no course row is created, so only the course id ties
 * them together.
 */
package blackboard.persist.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import blackboard.data.content.AggregateReviewStatus;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Review status. Marking an item reviewed twice keeps one status row; the course's aggregate
 * counts the user's reviewed items among the reviewable ones; marking unreviewed removes the
 * status.
 */
public class ContentStatusDbLoaderTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Inserts one reviewable content row for the given course id and returns the same object, whose
   * id is read after the insert, as the test does with first.
   */
  private static Content reviewable(Id courseId, String title) throws Exception
  {
    Content c = new Content();
    c.setCourseId(courseId);
    c.setTitle(title);
    c.setIsReviewable(true);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, c));
    return c;
  }

  @Test
  public void reviewIsCountedOnceAndCanBeUndone() throws Exception
  {
    // The number is 100000 plus nanoTime modulo 90000, e.g. 100000 + 123456 % 90000 = 133456, so
    // each run gets its own course and the reviewable count of 2 covers only this run's items.
    Id courseId = Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000));
    Id userId = Id.generateId(User.DATA_TYPE, 940012);
    Content first = reviewable(courseId, "Week 1");
    reviewable(courseId, "Week 2");

    ContentDbPersister persister = ContentDbPersister.Default.getInstance();
    persister.markReviewed(first.getId(), userId);
    // The second mark for the same item and user must not add a second status; the reviewed count
    // of 1 below depends on it.
    persister.markReviewed(first.getId(), userId);
    assertNotNull(ContentStatusDbLoader.Default.getInstance().loadByContentIdAndUserId(first.getId(), userId).getReviewedDate());

    // One aggregate entry is expected for the one user who reviewed something; that user reviewed
    // only first out of the two reviewable items, so the counts are 1 and 2.
    List<AggregateReviewStatus> aggregate = AggregateReviewStatusDbLoader.Default.getInstance().loadByCourseId(courseId);
    assertEquals(1, aggregate.size());
    assertEquals(userId, aggregate.get(0).getUserId());
    assertEquals(1, aggregate.get(0).getReviewedCount());
    assertEquals(2, aggregate.get(0).getReviewableCount());

    // Undoing the review deletes the status, so the loader returns null rather than a row with an
    // empty reviewed date.
    persister.markUnreviewed(first.getId(), userId);
    assertNull(ContentStatusDbLoader.Default.getInstance().loadByContentIdAndUserId(first.getId(), userId));
  }
}

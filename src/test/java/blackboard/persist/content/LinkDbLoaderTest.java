/*
 * Inserts a content item and an enabled course menu entry under a generated course id, then joins
 * them with a Link whose referrer is the menu entry and whose target is the item. The three
 * lookups check that the referrer, the target and the course each lead back to that one link.
 */
package blackboard.persist.content;

import static org.junit.Assert.assertEquals;

import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A link from a course menu entry to a content item. It is found from either end, and among
 * the links of the course (the query over announcement, content and menu referrers).
 */
public class LinkDbLoaderTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void menuLinkToContentIsFoundFromBothEndsAndByCourse() throws Exception
  {
    // This id range runs from 200000 to 289999, apart from the 100000 to 189999 range that the
    // other content tests draw from.
    Id courseId = Id.generateId(Course.DATA_TYPE, 200000 + (int) (System.nanoTime() % 90000));
    Content target = new Content();
    target.setCourseId(courseId);
    target.setTitle("Unit 1");
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, target));
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setLabel("Unit 1");
    // The menu entry targets a link, so the Link row saved below is the only thing that connects
    // it to the content item.
    toc.setTargetType(CourseToc.Target.LINK);
    toc.setIsEnabled(true);
    CourseTocDbPersister.Default.getInstance().persist(toc);

    Link link = new Link();
    link.setTitle("Unit 1");
    link.setReferrerType(Link.ReferrerType.COURSE_TOC);
    link.setReferrerId(toc.getId());
    link.setReferredToType(Link.ReferredToType.CONTENT);
    link.setReferredToId(target.getId());
    LinkDbPersister.Default.getInstance().persist(link);

    LinkDbLoader loader = LinkDbLoader.Default.getInstance();
    // By referrer the loader returns a single link; by target it returns a list, and here the
    // first entry must be this link.
    assertEquals(target.getId(), loader.loadByReferrerIdAndType(toc.getId(), Link.ReferrerType.COURSE_TOC).getReferredToId());
    assertEquals(link.getId(), loader.loadByReferredToIdAndType(target.getId(), Link.ReferredToType.CONTENT).get(0).getId());
    // A count of 1 holds only while no other link exists under this generated course id; the menu
    // entry is the referrer that matches.
    List<Link> inCourse = loader.loadByCourseId(courseId);
    assertEquals(1, inCourse.size());
    assertEquals(toc.getId(), inCourse.get(0).getReferrerId());
  }
}

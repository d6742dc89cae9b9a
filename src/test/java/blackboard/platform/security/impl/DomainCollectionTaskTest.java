/*
 * Tests one run of DomainCollectionTask against a domain it builds itself. Two courses exist, but
 * only one is put on the domain's course list. After the task runs, the test reads the collection
 * back through the domain manager and also checks from the course's side with getDomainsForObject.
 * It then checks that a data source added to the user collection does not appear on the course
 * collection.
 */
package blackboard.platform.security.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.security.CourseCollection;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainCollection;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The domain recalculation task fills a domain's course collection (pop_domain_course_coll)
 * with the courses of the domain's course list when the collection is taken by criteria with the
 * list check on; the domain's data-source list (domain_data_source) is kept per collection type.
 */
public class DomainCollectionTaskTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void taskCalculatesCourseCollectionFromList() throws Exception
  {
    // Only P3-DOMC-IN goes on the course list. P3-DOMC-OUT exists so that the size-one check shows
    // an unlisted course is left out of the collection.
    Course listed = course("P3-DOMC-IN");
    course("P3-DOMC-OUT");
    DomainManager manager = DomainManagerFactory.getInstance();
    // Removing a domain left by an earlier run frees the batch uid, so saveDomain makes a new
    // domain whose collection starts empty.
    if (manager.domainExists("p3-domcoll"))
    {
      manager.removeDomain(manager.getDomainByBatchUid("p3-domcoll"));
    }
    Domain domain = new Domain();
    domain.setBatchUid("p3-domcoll");
    domain.setName("Collections");
    CourseCollection courses = domain.getCourseCollection();
    // ByCriteria together with setCheckList(true) is the mode in which the task reads the course
    // list.
    courses.setIncludeObjects(DomainCollection.Include.ByCriteria);
    courses.setCheckList(true);
    manager.saveDomain(domain);
    // The course id and the data source are added after saveDomain, on the collections of the
    // domain that was just saved.
    domain.getCourseCollection().addCourse("P3-DOMC-IN");
    domain.getUserCollection().addDataSource("p3-domcoll-users");

    TaskDescriptor td = new TaskDescriptor();
    td.setPeriod(0L);
    DomainCollectionTask task = new DomainCollectionTask();
    task.init(td);
    // run is called directly on the test thread, so the collection is computed before the checks
    // below.
    task.run();
    PlatformTestSupport.start();

    List<Course> inCollection = manager.getDomainByBatchUid("p3-domcoll").getCourseCollection().getCoursesInCollection();
    assertEquals(1, inCollection.size());
    assertEquals(listed.getId(), inCollection.get(0).getId());
    // This looks the link up from the course's side, matching domains by id.
    assertTrue(manager.getDomainsForObject(listed).stream().anyMatch(d -> d.getId().equals(domain.getId())));
    // The data source was added only to the user collection, so the course collection's list stays
    // empty: data sources are kept per collection type.
    assertEquals(Collections.singletonList("p3-domcoll-users"), domain.getUserCollection().getDataSourceList());
    assertTrue(domain.getCourseCollection().getDataSourceList().isEmpty());
  }

  /**
   * Returns the course with this id, or persists a new one titled with its id when loadByCourseId
   * throws KeyNotFoundException. Repeated runs therefore reuse the same course.
   */
  private static Course course(String courseId) throws Exception
  {
    try
    {
      return CourseDbLoader.Default.getInstance().loadByCourseId(courseId);
    }
    catch (KeyNotFoundException e)
    {
      Course course = new Course();
      course.setCourseId(courseId);
      course.setTitle(courseId);
      CourseDbPersister.Default.getInstance().persist(course);
      return course;
    }
  }
}

/*
 * Loads a named select from the external SQL files, binds two values by name and runs it. It
 * checks that a value containing quotes is handled as a bound value and so does not widen the
 * match.
 */
package blackboard.persist.impl.external;

import static org.junit.Assert.assertTrue;

import blackboard.persist.navigation.impl.CourseNavigationItemDbMap;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A named query of the external SQL files (config/sql), made by Velocity and run with its
 * values bound.
 */
public class ExternalQueryFactoryTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void namedQueryRunsWithItsValuesAsParameters() throws Exception
  {
    // The query is found by its path under the external SQL files, and CourseNavigationItemDbMap
    // maps its rows.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("core/navigation/load.by.course.and.family",
                                                                              CourseNavigationItemDbMap.MAP);
    query.setValue("crsmain_pk1", Integer.valueOf(-1));
    // With the course key -1 and this quoted text bound as a plain parameter, no row matches, so
    // the result must be empty.
    query.setValue("family", "x' OR '1'='1");
    query.run();
    assertTrue(query.getResults().isEmpty());
  }
}

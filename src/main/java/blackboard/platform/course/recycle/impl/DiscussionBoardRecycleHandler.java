/*
 * Recycles a course's discussion board. The forums of every conference in the course are removed
 * with one delete procedure per conference, the course map cache is invalidated, and the db folder
 * is moved to the recycle area.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.datamanager.DiscussionBoardManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.discussionboard.impl.ForumDbMap;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.platform.coursemap.CourseMapManagerFactory;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;
import java.util.List;

public class DiscussionBoardRecycleHandler
    extends AbstractRecycleHandler
{
  private static final String DISCUSSION_BOARD_DIR = "db";

  public DiscussionBoardRecycleHandler(Course course)
  {
    super(course);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute()
  {
    try
    {
      // delete discussion board posts
      List<Conference> conferences = DiscussionBoardManager.getConferenceManager().loadByCourseId(
          _course.getId());
      for(Conference conference : conferences)
      {
        // A new query is built per conference and keyed by that conference's Id; with no
        // conferences nothing is deleted, yet the cache is still invalidated and the folder is
        // still moved.
        DeleteProcedureQuery query = new DeleteProcedureQuery(ForumDbMap.MAP);
        query.addParameter("ConferenceId", conference.getId());

        _persistenceManager.runDbQuery(query);
      }

      // clear the course map cache
      CourseMapManagerFactory.getInstance().invalidateCache(_course.getId());

      // delete courses/courseID/db/
      recycleDir(DISCUSSION_BOARD_DIR);
    }
    catch(PersistenceException e)
    {
      // Any failure stops the remaining steps, so later conferences, the cache reset and the
      // folder move are then skipped.
      throw new PersistenceRuntimeException(e);
    }
    catch(FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    catch(IOException e)
    {
      throw new RuntimeException(e);
    }
  }
}

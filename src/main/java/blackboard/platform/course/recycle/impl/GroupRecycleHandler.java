/*
 * Recycles a course's groups. The course's group uploads are deleted first, then each group, and
 * then the groups folder is moved to the recycle area.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.content.GroupUpload;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.content.GroupUploadDbLoader;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.course.GroupDbPersister;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;
import java.util.List;

public class GroupRecycleHandler
    extends AbstractRecycleHandler
{
  private static final String GROUP_DIR = "groups";

  public GroupRecycleHandler(Course course)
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
      Id courseId = _course.getId();

      // delete group uploads
      ContentFileDbPersister filePersister = ContentFileDbPersister.Default.getInstance();
      GroupUploadDbLoader fileLoader = GroupUploadDbLoader.Default.getInstance();
      // Every upload returned for the course is deleted by its Id through the content file
      // persister before any group is touched.
      List<GroupUpload> groupFiles = fileLoader.loadByCourseId(courseId, null);
      for(GroupUpload groupFile : groupFiles)
      {
        filePersister.deleteById(groupFile.getId());
      }

      // delete groups
      GroupDbPersister persister = GroupDbPersister.Default.getInstance();
      // Same course as courseId above. Groups are deleted one by one, so a failure midway leaves
      // the remaining groups and the folder untouched.
      List<Group> groups = GroupDbLoader.Default.getInstance().loadByCourseId(_course.getId());
      for(Group group : groups)
      {
        persister.deleteById(group.getId());
      }

      // delete courses/courseID/groups/
      recycleDir(GROUP_DIR);
    }
    catch(PersistenceException e)
    {
      // Persistence errors are rethrown as PersistenceRuntimeException, while file errors become
      // plain RuntimeExceptions.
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

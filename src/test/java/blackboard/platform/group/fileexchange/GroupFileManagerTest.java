package blackboard.platform.group.fileexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Collection;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.filesystem.FileSystemServiceFactory;

/**
 * A group's uploaded file. GroupFileManager.addFile hands the file's content to the content
 * system's private document area (createFile), which is not installed here: the upload is refused
 * and its rows are rolled back. So the test writes what addFile writes beneath it: the files and
 * group_uploads rows (GroupFileDAO.addFile), the file in the group's folder of the course, and its
 * size. The manager lists the group's files (group_file_vw), refuses to delete a file through
 * another group, and deletes the rows and the file on disk.
 */
public class GroupFileManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void listAndDeleteGroupFile() throws Exception
  {
    // The course id is fixed, so a course left by an earlier run is removed first.
    // KeyNotFoundException only means there was none. The finally below removes this run's course.
    try
    {
      CourseDbPersister.Default.getInstance().deleteById(CourseDbLoader.Default.getInstance().loadByCourseId("P3-GROUPFILES").getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
    Course course = new Course();
    course.setCourseId("P3-GROUPFILES");
    course.setTitle("Group files");
    CourseDbPersister.Default.getInstance().persist(course);
    ContextImpl ctx = (ContextImpl) ContextManagerFactory.getInstance().getContext();
    // The context's course is set for the manager's calls and cleared in finally, since the
    // context outlives this test.
    ctx.setCourseId(course.getId());
    try
    {
      // The group id is fresh per run, so no group_uploads rows of earlier runs are listed. The
      // member id is fixed, as it is only compared back.
      Id groupId = Id.generateId(Group.DATA_TYPE, 5000000 + (int) (System.nanoTime() % 1000000));
      Id memberId = Id.generateId(CourseMembership.DATA_TYPE, 5000002);
      Id fileId = GroupFileDAO.get().addFile(groupId, memberId, "Notes", "notes.txt");
      // The file goes in the course's group root, in a folder named by the file id's external
      // string; the delete below removes it from there.
      File dir = new File(((blackboard.platform.filesystem.manager.GroupFileManager) FileSystemServiceFactory.getInstance()
          .getFileManager(Group.DATA_TYPE)).getRootDirectory(course.getId(), groupId), fileId.getExternalString());
      dir.mkdirs();
      File stored = new File(dir, "notes.txt");
      try (FileWriter out = new FileWriter(stored))
      {
        out.write("group notes");
      }
      // The recorded size is the written file's length, 11 bytes for "group notes".
      GroupFileDAO.get().updateFileSize(fileId, stored.length());

      GroupFileManager manager = GroupFileManagerFactory.getInstance();
      Collection<GroupFile> files = manager.getGroupFiles(groupId);
      assertEquals(1, files.size());
      GroupFile file = files.iterator().next();
      assertEquals("Notes", file.getLinkName());
      assertEquals(memberId, file.getSubmitterId());

      // Deleting through a different group's id is refused, and the file and its rows stay.
      assertFalse(manager.deleteFile(fileId, Id.generateId(Group.DATA_TYPE, 4999999)));
      assertTrue(manager.deleteFile(fileId, groupId));
      assertFalse(stored.exists());
      assertTrue(manager.getGroupFiles(groupId).isEmpty());
    }
    finally
    {
      // The context's course is cleared before the course is deleted.
      ctx.setCourseId(null);
      CourseDbPersister.Default.getInstance().deleteById(course.getId());
    }
  }
}

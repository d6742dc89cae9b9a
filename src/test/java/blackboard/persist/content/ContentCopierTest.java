/*
 * Tests ContentCopier moves and copies within one course and across courses, and its refusal to
 * copy into an item that is not a folder. One helper creates a new course with two folders, the
 * first holding a document; another helper attaches named files to an item. fileNames and fileIds
 * read the files back. As the assertions show, the third constructor argument selects a move when
 * true and a copy when false. A move within the course keeps the item's id, a copy gets a new id
 * from getNewContentId, and a move to another course also gives a new id and removes the source.
 */
package blackboard.persist.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.CourseDocument;
import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.content.impl.ContentCopier;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Copying a content tree. Both ways of the copy end in the content system (here the
 * stand-in of an uninstalled one, which has no links to register): a move within the course
 * persists the item under its new parent, and a copy runs the course_contents_copy procedure and
 * registers the new item's links; each copied item has its own copies of the original's files
 * (within the course and into another). The copier's first step, the check of the destination,
 * refuses an item that is not a folder.
 */
public class ContentCopierTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void destinationMustBeAFolder() throws Exception
  {
    // The course number comes from the clock, so the rows of separate runs seldom share a course
    // id.
    Id courseId = Id.generateId(Course.DATA_TYPE, 500000 + (int) (System.currentTimeMillis() % 90000));
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    CourseDocument source = new CourseDocument();
    source.setCourseId(courseId);
    source.setTitle("Handout");
    pm.runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, source));
    CourseDocument target = new CourseDocument();
    target.setCourseId(courseId);
    target.setTitle("Not a folder");
    pm.runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, target));
    try
    {
      // The target is a document, so execute must throw ValidationException.
      new ContentCopier(source.getId(), target.getId(), false, false, pm).execute();
      fail("copied into an item");
    }
    catch (ValidationException expected)
    {
    }
  }

  /** Two folders in a new course, the first holding a document. */
  private static Content[] folderWithItemAndEmptyFolder(BbPersistenceManager pm) throws Exception
  {
    long run = System.nanoTime();
    Course course = new Course();
    course.setCourseId("P4-CP-" + run);
    course.setBatchUid("P4-CP-" + run);
    course.setTitle("Copies");
    CourseDbPersister.Default.getInstance().persist(course);
    // Positions 0 and 1 are folders and 2 is a document; the tests rely on these positions.
    Content[] made = { new ContentFolder(), new ContentFolder(), new CourseDocument() };
    for (int i = 0; i < made.length; i++)
    {
      made[i].setCourseId(course.getId());
      made[i].setTitle("Item " + i);
      // made[0] is inserted earlier in this loop, so its id is already set when the document is
      // made its child.
      if (i == 2)
      {
        made[i].setParentId(made[0].getId());
      }
      pm.runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, made[i]));
    }
    return made;
  }

  private static void attach(Content content, String... names) throws Exception
  {
    for (String name : names)
    {
      ContentFile file = new ContentFile();
      file.setContentId(content.getId());
      file.setName(name);
      file.setLinkName(name);
      file.setSize(100);
      ContentFileDbPersister.Default.getInstance().persist(file);
    }
  }

  private static List<String> fileNames(Id contentId) throws Exception
  {
    List<String> names = new ArrayList<String>();
    for (ContentFile file : ContentFileDbLoader.Default.getInstance().loadByContentId(contentId))
    {
      names.add(file.getName());
    }
    // The names are sorted so that lists compare equal whatever order the files load in.
    Collections.sort(names);
    return names;
  }

  private static List<Id> fileIds(Id contentId) throws Exception
  {
    List<Id> ids = new ArrayList<Id>();
    for (ContentFile file : ContentFileDbLoader.Default.getInstance().loadByContentId(contentId))
    {
      ids.add(file.getId());
    }
    // The ids are left unsorted, because only their overlap with another list is used.
    return ids;
  }

  @Test
  public void moveWithinTheCourseChangesTheParent() throws Exception
  {
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    Content[] made = folderWithItemAndEmptyFolder(pm);
    // A move within the course: the item keeps its id and only its parent changes.
    new ContentCopier(made[2].getId(), made[1].getId(), true, false, pm).execute();
    ContentDbLoader loader = ContentDbLoader.Default.getInstance();
    assertEquals(made[1].getId(), loader.loadById(made[2].getId()).getParentId());
    assertEquals(0, loader.loadChildren(made[0].getId()).size());
    // Deleting the old folder leaves the moved item in place, which shows the item no longer lies
    // under that folder.
    ContentDbPersister.Default.getInstance().deleteById(made[0].getId());
    assertEquals("Item 2", loader.loadById(made[2].getId()).getTitle());
  }

  @Test
  public void copyWithinTheCourseKeepsTheOriginal() throws Exception
  {
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    Content[] made = folderWithItemAndEmptyFolder(pm);
    attach(made[2], "handout.pdf", "notes.txt");
    ContentCopier copier = new ContentCopier(made[2].getId(), made[1].getId(), false, false, pm);
    copier.execute();
    ContentDbLoader loader = ContentDbLoader.Default.getInstance();
    // The copy has a new id, while the original keeps its parent made[0].
    assertNotEquals(made[2].getId(), copier.getNewContentId());
    Content copy = loader.loadById(copier.getNewContentId());
    assertEquals("Item 2", copy.getTitle());
    assertEquals(made[1].getId(), copy.getParentId());
    assertEquals(made[0].getId(), loader.loadById(made[2].getId()).getParentId());
    assertEquals(Arrays.asList("handout.pdf", "notes.txt"), fileNames(copy.getId()));
    assertEquals(Arrays.asList("handout.pdf", "notes.txt"), fileNames(made[2].getId()));
    List<Id> copied = fileIds(copy.getId());
    // Keeps only the ids found in both lists; an empty result means each file was copied into a
    // row of its own.
    copied.retainAll(fileIds(made[2].getId()));
    assertTrue("the copy shares the original's files rows", copied.isEmpty());
  }

  @Test
  public void moveToAnotherCourseCopiesAndDeletesTheOriginal() throws Exception
  {
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    Content[] from = folderWithItemAndEmptyFolder(pm);
    Content[] to = folderWithItemAndEmptyFolder(pm);
    attach(from[0], "syllabus.pdf");
    attach(from[2], "handout.pdf");
    // Moves the whole first folder, with its document, into the empty folder of the second course.
    ContentCopier copier = new ContentCopier(from[0].getId(), to[1].getId(), true, false, pm);
    copier.execute();
    ContentDbLoader loader = ContentDbLoader.Default.getInstance();
    // The moved folder has a new id, read from getNewContentId, and belongs to the target course.
    Content moved = loader.loadById(copier.getNewContentId());
    assertEquals(to[1].getCourseId(), moved.getCourseId());
    // The child came along: the first child of the moved folder is the copied document.
    Content movedItem = loader.loadChildren(moved.getId()).get(0);
    assertEquals("Item 2", movedItem.getTitle());
    assertEquals(Arrays.asList("syllabus.pdf"), fileNames(moved.getId()));
    assertEquals(Arrays.asList("handout.pdf"), fileNames(movedItem.getId()));
    try
    {
      loader.loadById(from[2].getId());
      fail("original left behind");
    }
    catch (KeyNotFoundException expected)
    {
    }
    // Removing the source item also removes its file rows.
    assertTrue("the original's files are left", fileNames(from[2].getId()).isEmpty());
  }
}

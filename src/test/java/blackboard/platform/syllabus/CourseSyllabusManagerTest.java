package blackboard.platform.syllabus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.syllabus.CourseSyllabus;
import blackboard.data.syllabus.SyllabusLesson;
import blackboard.persist.Id;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A course syllabus saved through CourseSyllabusManagerFactory into the content item's
 * directory, which the save makes on a fresh course, and rendered with the PLAIN style sheet into
 * the item's body. Saving the body ends in ContentDbPersister.persist, whose last step calls the
 * content system (the stand-in of an uninstalled one); the syllabus file loads back.
 */
public class CourseSyllabusManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void syllabusIsStoredRenderedAndLoadedBack() throws Exception
  {
    Course course = new Course();
    // nanoTime % 90000 gives ids from 10001 to 189999, so a run rarely reuses a course and its
    // directory.
    course.setId(Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000)));
    course.setCourseId("p4-syllabus-" + System.nanoTime());
    Content content = new Content();
    content.setCourseId(course.getId());
    content.setTitle("Syllabus");
    // The content row exists before the save, which writes the rendered syllabus into this item's
    // body.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, content));

    CourseSyllabus syllabus = new CourseSyllabus();
    syllabus.setTitle("Biology 101");
    syllabus.setDescriptionTitle("Description");
    syllabus.setDescription(new FormattedText("Cells and <b>life</b>", FormattedText.Type.HTML));
    // Empty sections are given as empty text, not left unset.
    syllabus.setLearningObjectives(new FormattedText("", FormattedText.Type.PLAIN_TEXT));
    syllabus.setRequiredMaterials(new FormattedText("", FormattedText.Type.PLAIN_TEXT));
    SyllabusLesson lesson = new SyllabusLesson();
    lesson.setTitle("The cell");
    lesson.setDescription(new FormattedText("Membranes", FormattedText.Type.PLAIN_TEXT));
    lesson.setHasNoTime();
    syllabus.setLessonList(Collections.singletonList(lesson));

    CourseSyllabusManager mgr = CourseSyllabusManagerFactory.getInstance();
    mgr.save(course, content, syllabus);
    String html = content.getBody().getText();
    // HTML in the description reaches the body unescaped.
    assertTrue(html, html.contains("Cells and <b>life</b>"));
    // The title "Biology 101" appears as "syllabus_Biology_101": the space becomes an underscore
    // behind a fixed prefix.
    assertTrue(html, html.contains("The cell") && html.contains("syllabus_Biology_101"));
    assertTrue(mgr.getHtmlHeader(syllabus).contains("Biology 101"));

    // Loading reads the stored syllabus file back into objects; the body is not parsed.
    CourseSyllabus loaded = mgr.load(course, content);
    assertEquals("Biology 101", loaded.getTitle());
    assertEquals("The cell", loaded.getLessonList().get(0).getTitle());
  }
}

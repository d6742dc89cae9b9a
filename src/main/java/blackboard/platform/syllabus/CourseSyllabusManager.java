package blackboard.platform.syllabus;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.syllabus.CourseSyllabus;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbPersister;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * A class that can be used to persist / resurrect a {@link CourseSyllabus}
 * in the context of a {@link Course} and {@link Content}.  You can create an
 * instance of this class thru a {@link CourseSyllabusManagerFactory}.
 */
public class  CourseSyllabusManager
{

  /************************************************************
   * Static Data Members
   ***********************************************************/
  /** Name of the persisted syllabus file resides within a dedicated content directory */
  private static final String SYLLABUS_XML_FILE  = "syllabus.xml";


  /**
   * Load and parse a syllabus given a course and content.
   *
   * <P>It is expected that the Content has been previously persisted into the provided
   *    course and has a dedicated course content directory
   *
   * <P>A syllabus may not exist for this course/content so any parsing error or IO error is
   *    reported as a chained SAXException and IOException exceptions respectively.
   *
   * @param course
   * @param content
   * @return CourseSyllabus the syllabus as parsed
   * @throws IOException for any IO errors while trying to load this syllabus
   * @throws SAXException for any parsing errors while trying to load this syllabus
   */
  public CourseSyllabus  load( Course course, Content content )
      throws IOException, SAXException
  {
    // The file lives in the content item's own directory, so the content must already be persisted
    // and have an id.
    File  syllabusFile = new File( getContentDir( course, content ), SYLLABUS_XML_FILE );

    CourseSyllabusXmlBuilder builder = new CourseSyllabusXmlBuilder();
    return( builder.loadCourseSyllabus( syllabusFile ) );
  }


  /**
   * Persist the specified CourseSyllabus, including it's header, to the specified course/content.
   *
   * No verification of the Syllabus is done.
   *
   * @param course
   * @param content
   * @param syllabus
   *
   * @throws PersistenceException
   * @throws ValidationException
   * @throws TransformerException
   *
   * @throws IOException for any IO errors while trying to save this syllabus
   */
  public void  save( Course course, Content content, CourseSyllabus  syllabus )
      throws PersistenceException, ValidationException, IOException, TransformerException
  {
    File  syllabusFile = new File( getContentDir( course, content ), SYLLABUS_XML_FILE );

    CourseSyllabusXmlBuilder builder = new CourseSyllabusXmlBuilder();
    // The XML file is written before the content body; if persisting the content then fails, the
    // file and the stored body disagree.
    builder.createXmlFile( syllabus, syllabusFile );

    //pin to the content body as well
    String html = builder.translate( syllabus );
    // The rendered HTML also becomes the content body, so the syllabus shows without reading the
    // XML file.
    content.setBody( new FormattedText( html, FormattedText.Type.HTML ) );

    ContentDbPersister contentPersister = ContentDbPersister.Default.getInstance();
    contentPersister.persist( content );
  }

  public String getHtmlHeader( CourseSyllabus syllabus )
  {
    CourseSyllabusXmlBuilder builder = new CourseSyllabusXmlBuilder();
    return( builder.translateHeader( syllabus ) );
  }


  /************************************************************
   * Helper Methods
   ***********************************************************/

  /**
   * Get the content directory for the given content.
   */
  private File getContentDir( Course course, Content content )
  {
    try
    {
      // The cast assumes the file manager registered for Content.DATA_TYPE is a
      // CourseContentFileManager; otherwise a ClassCastException is thrown.
      CourseContentFileManager cMgr = (CourseContentFileManager) FileSystemServiceFactory.getInstance().getFileManager( Content.DATA_TYPE );
      File contentDir = cMgr.getRootDirectory( course, content.getId() );
      return( contentDir );
    }
    catch( FileSystemException ex )
    {
      // File system failures are rethrown unchecked, so load and save can throw RuntimeException
      // outside their declared exceptions.
      throw( new RuntimeException( "Unexpected failure", ex ) );
    }
  }
}

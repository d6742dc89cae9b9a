/*
 * Element names shared by the writer and reader in CourseSyllabusXmlBuilder; renaming a constant
 * changes the file format, so files saved under the old name will no longer load.
 */
package blackboard.platform.syllabus;

public class CourseSyllabusXmlDef
{
  //Syllabus Builder Lesson definition elements
  public static final String STR_XML_TITLE              = "TITLE";
  /**
   * Each lesson is written as one of these under the root, and the loader gathers them with
   * getElementsByTagName.
   */
  public static final String STR_XML_LESSON             = "LESSON";
  public static final String STR_XML_CONTENT            = "CONTENT";
  /**
   * Written as a root child with the lesson count, but the loader derives the count from the
   * LESSON elements found.
   */
  public static final String STR_XML_NUMOFLESSONS       = "NUMOFLESSONS";
  /**
   * Used twice: for the syllabus description under MAIN and for each lesson's description inside
   * LESSON, each carrying a formatType attribute.
   */
  public static final String STR_XML_DESCRIPTION        = "DESCRIPTION";
  public static final String STR_XML_LESSONTITLE        = "LESSONTITLE";
  public static final String STR_XML_LESSONDATE         = "LESSONDATE";
  public static final String STR_XML_LESSONTIME         = "LESSONTIME";
  
  //Syllabus Main definition elements
  public static final String STR_XML_SYLLABUSBUILDER    = "SYLLABUSBUILDER";
  public static final String STR_XML_LEARNINGOBJECTIVES = "LEARNINGOBJECTIVES";
  public static final String STR_XML_REQUIREDMATERIALS  = "REQUIREDMATERIALS";
  /**
   * Groups the syllabus-level fields; translateHeader transforms this element alone.
   */
  public static final String STR_XML_MAIN               = "MAIN";
  public static final String STR_XML_DESCTEXT           = "DESCTEXT";
  public static final String STR_XML_LEARNTEXT          = "LEARNTEXT";
  public static final String STR_XML_MATERIALTEXT       = "MATERIALTEXT";
  /**
   * Holds the style's external string, which both the loader and the stylesheet file lookup rely
   * on.
   */
  public static final String STR_XML_STYLE              = "STYLE";
  //All Definitions
  public static final String STR_XML_PARENTID           = "PARENTID";
  public static final String STR_XML_RES_END_DATE       = "RESTRICTENDDATE";
  public static final String STR_XML_RES_START_DATE     = "RESTRICTSTARTDATE";
  public static final String STR_XML_HEADERCOLOR        = "HEADERCOLOR";
  public static final String STR_XML_TEXTCOLOR          = "TEXTCOLOR";
  public static final String STR_XML_BGCOLOR            = "BGCOLOR";
  public static final String STR_XML_BGPATTERN          = "BGPATTERN";
  /**
   * Carries the localized lesson heading from the resource bundle, not data from the syllabus.
   */
  public static final String STR_XML_LESSONTEXT         = "LESSONTEXT";
  public static final String STR_XML_FRAMECOLOR         = "FRAMECOLOR";
  public static final String STR_XML_LESSONTITLECOLOR   = "LESSONTITLECOLOR";
  public static final String STR_XML_LESSONSTARTTIME    = "LESSONSTARTTIME";
  public static final String STR_XML_LESSONENDTIME      = "LESSONENDTIME";
  
  // UUID element for storing UUID of syllabus in XML
  public static final String STR_XML_UUID               = "UUID";
}

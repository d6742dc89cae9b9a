/*
 * Holds the XML tag names for course rubric associations: the collection element, each association
 * element, and its gradebook column and rubric id values.
 */
package blackboard.persist.rubric;

/**
 * Defines XML tags for CourseRubricAssociation
 *
 */
public interface CourseRubricAssociationXmlDef
{
  public static final String STR_XML_CRA = "COURSERUBRICASSOCIATIONS";
  public static final String STR_XML_ASSOCIATION = "ASSOCIATION";
  public static final String STR_XML_GB_COL = "GRADEBOOKCOLID";
  public static final String STR_XML_LEARN_RUBRICID = "LEARNRUBRICID";
}

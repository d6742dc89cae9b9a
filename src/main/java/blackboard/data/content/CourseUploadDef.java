/*
 * Attribute keys for the comments and status that CourseUpload stores.
 */
package blackboard.data.content;

/**
 * CourseUpload definition.
 */
public interface CourseUploadDef extends UploadDef
{
  public static final String COMMENTS = "Comments";
  public static final String STATUS = "Status";
}

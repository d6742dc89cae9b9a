package blackboard.data.content;

import blackboard.data.BbObjectDef;

/**
 * Attribute names shared by course and group uploads.
 */
public interface UploadDef extends BbObjectDef
{
  /**
   * Must match the attribute keys Upload uses; renaming one side alone breaks lookups.
   */
  public static final String COURSE_MEMBERSHIP_ID = "CourseMembershipId";
  public static final String UPLOAD_DATE = "UploadDate";
  public static final String FILE_ID = "FileId";
}

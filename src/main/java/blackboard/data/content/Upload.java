/*
 * Base for uploads that record which course membership uploaded a file, when, and the id of the
 * stored file. Besides these three attributes in _bbAttributes, it holds the UploadedFile object
 * itself in a plain field, and setFile and syncFileId copy that file's id into FileId. It
 * implements UploadDef, whose constants name the same three keys used here.
 */
package blackboard.data.content;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import java.util.Calendar;

public abstract class Upload extends BbObject implements UploadDef
{
  public static final DataType DATA_TYPE = new DataType(Upload.class);

  public Upload()
  {
    _bbAttributes.setId("CourseMembershipId", Id.UNSET_ID);
    _bbAttributes.setCalendar("UploadDate", null);
    _bbAttributes.setId("FileId", Id.UNSET_ID);
  }

  public Id getCourseMembershipId()
  {
    return _bbAttributes.getSafeId("CourseMembershipId");
  }

  public void setCourseMembershipId(Id value)
  {
    _bbAttributes.setId("CourseMembershipId", value);
  }

  public Calendar getUploadDate()
  {
    return _bbAttributes.getCalendar("UploadDate");
  }

  public void setUploadDate(Calendar value)
  {
    _bbAttributes.setCalendar("UploadDate", value);
  }

  public Id getFileId()
  {
    return _bbAttributes.getSafeId("FileId");
  }

  public void setFileId(Id value)
  {
    _bbAttributes.setId("FileId", value);
  }
  private UploadedFile _file;

  public UploadedFile getFile()
  {
    return _file;
  }

  public void setFile(UploadedFile file)
  {
    _file = file;
    // The id is copied at the moment of the call. If the file receives its id later, syncFileId
    // must be called again, or FileId keeps the earlier value.
    syncFileId();
  }

  /**
   * Copies the id of the attached file (set once the file is persisted) into FileId.
   */
  public void syncFileId()
  {
    // With no file attached, FileId is left unchanged, so setFile(null) does not clear an id
    // copied earlier.
    if (_file != null)
    {
      setFileId(_file.getId());
    }
  }
}

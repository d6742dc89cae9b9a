/*
 * Describes one stored file: the record it belongs to, its name and size, how it is presented, a
 * link name and a recycled flag, all kept as named attributes in the inherited _bbAttributes
 * store. The nested Action type is a closed set of presentation choices built on BbEnum, and the
 * constructor starts FileAction at Action.DEFAULT.
 */
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class UploadedFile extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(UploadedFile.class);

  public UploadedFile()
  {
    _bbAttributes.setId("ParentId", Id.UNSET_ID);
    _bbAttributes.setString("FileName", "");
    // The size is a long, so a file larger than 2147483647 bytes still fits, unlike the int
    // FileSizeBytes of CollabArchiveDescriptor.
    _bbAttributes.setLong("FileSize", 0L);
    _bbAttributes.setBbEnum("FileAction", Action.DEFAULT);
    _bbAttributes.setString("LinkName", "");
    _bbAttributes.setBoolean("Recycled", false);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getParentId()
  {
    return _bbAttributes.getSafeId("ParentId");
  }

  public void setParentId(Id value)
  {
    _bbAttributes.setId("ParentId", value);
  }

  public String getFileName()
  {
    return _bbAttributes.getSafeString("FileName");
  }

  public void setFileName(String value)
  {
    _bbAttributes.setString("FileName", value);
  }

  public long getFileSize()
  {
    return _bbAttributes.getSafeLong("FileSize");
  }

  public void setFileSize(long value)
  {
    _bbAttributes.setLong("FileSize", value);
  }

  /**
   * Casts the stored BbEnum back to Action. The cast holds as long as FileAction is written
   * through setFileAction.
   */
  public Action getFileAction()
  {
    return (Action)_bbAttributes.getBbEnum("FileAction");
  }

  public void setFileAction(Action value)
  {
    _bbAttributes.setBbEnum("FileAction", value);
  }

  public String getLinkName()
  {
    return _bbAttributes.getSafeString("LinkName");
  }

  public void setLinkName(String value)
  {
    _bbAttributes.setString("LinkName", value);
  }

  public boolean getRecycled()
  {
    return _bbAttributes.getSafeBoolean("Recycled");
  }

  public void setRecycled(boolean value)
  {
    _bbAttributes.setBoolean("Recycled", value);
  }
  public static final class Action extends BbEnum
  {
    /**
     * The constructor is private, so the constants below are the only Action instances that can be
     * created.
     */
    private Action(String name)
    {
      super(name);
    }
    public static final Action BROKEN_IMAGE = new Action("BROKEN_IMAGE");
    public static final Action EMBED = new Action("EMBED");
    public static final Action LINK = new Action("LINK");
    public static final Action PACKAGE = new Action("PACKAGE");
    /**
     * DEFAULT is obtained by passing LINK to defineDefault rather than built with new Action, so
     * it adds no fifth value. It must stay below LINK: static fields are initialised in textual
     * order, so moving this line above LINK would pass null.
     */
    public static final Action DEFAULT = (Action) defineDefault(LINK);
  }
}

package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A file that belongs to a parent object, with the attributes
 * defined in <code>ChildFileDef</code>.
 *
 * @see ChildFileDef
 */
public class ChildFile extends BbObject 
{  
  /**
   * The parent ID starts as null here, unlike the Id.UNSET_ID that AbstractContentFile and Content
   * use. getParentId reads it through getSafeId.
   */
  public ChildFile()
  {
    _bbAttributes.setBoolean(ChildFileDef.IS_RECYCLED, false);
    _bbAttributes.setLong(ChildFileDef.SIZE, 0);
    // A new child file starts with the BROKEN_IMAGE action, the only value Action defines.
    _bbAttributes.setBbEnum(ChildFileDef.ACTION, Action.DEFAULT);
    _bbAttributes.setString(ChildFileDef.NAME, null);
    _bbAttributes.setString(ChildFileDef.LINK_NAME, null);
    _bbAttributes.setId(ChildFileDef.PARENT_ID, null);
  }

  /**
   * Shared by every instance and returned by getDataType.
   */
  public static final DataType DATA_TYPE = new DataType(ChildFile.class);

  /** @return the value of <code>ChildFile</code> <code>Action</code> */
  public Action getAction()
  { return (Action)_bbAttributes.getBbEnum(ChildFileDef.ACTION); }
  /** Sets the value of <code>ChildFile</code> <code>Action</code> */
  public void setAction(Action action)
  { _bbAttributes.setBbEnum(ChildFileDef.ACTION,action); }

  /** @return the value of <code>ChildFile</code> <code>Size</code> */
  public long getSize()
  { return _bbAttributes.getSafeLong(ChildFileDef.SIZE); }
  /** Sets the value of <code>ChildFile</code> <code>Size</code> */
  public void setSize(long size)
  { _bbAttributes.setLong(ChildFileDef.SIZE,size); }

  /** @return the value of <code>ChildFile</code> <code>Name</code> */
  public String getName()
  { return _bbAttributes.getSafeString(ChildFileDef.NAME); }
  /** Sets the value of <code>ChildFile</code> <code>Name</code> */
  public void setName(String strName)
  { _bbAttributes.setString(ChildFileDef.NAME,strName); }

  /** @return the value of <code>ChildFile</code> <code>LinkName</code> */
  public String getLinkName()
  { return _bbAttributes.getSafeString(ChildFileDef.LINK_NAME); }
  /** Sets the value of <code>ChildFile</code> <code>LinkName</code> */
  public void setLinkName(String strLinkName)
  { _bbAttributes.setString(ChildFileDef.LINK_NAME,strLinkName); }

  /** @return the value of <code>ChildFile</code> <code>ParentId</code> */
  public Id getParentId()
  { return _bbAttributes.getSafeId(ChildFileDef.PARENT_ID); }
  /** Sets the value of <code>ChildFile</code> <code>ParentId</code> */
  public void setParentId(Id iParentId)
  { _bbAttributes.setId(ChildFileDef.PARENT_ID, iParentId); }

  /** @return this object's data type. */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Actions for a child file. BROKEN_IMAGE is both the only value and the default.
   */
  public static final class Action extends BbEnum
  {
    // Constructors
    private Action(String enumFieldName)
    { super(enumFieldName); }

    public static final Action BROKEN_IMAGE = new Action("BROKEN_IMAGE");

    /**
     * The default value for this enum
     */
    public static final Action DEFAULT = (Action)defineDefault(BROKEN_IMAGE);

    public static Action[] getValues()
    { return (Action[])BbEnum.getValues(Action.class); }

    /**
     * Declared to throw IllegalArgumentException, so callers parsing strings should be ready for
     * it.
     */
    public static Action fromExternalString(String externalString)
        throws IllegalArgumentException
    { return (Action)BbEnum.fromExternalString(externalString,Action.class); }
  }
}

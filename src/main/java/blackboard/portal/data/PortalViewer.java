/*
 * Describes who a portal page is drawn for as a persistable object whose course id, user id and
 * viewer type are kept in the inherited attribute map. A new viewer has both ids unset and type
 * USER. A caller building a course viewer therefore sets both the type and the course id itself.
 */
package blackboard.portal.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Who a portal page is drawn for: a user or a course (a row of portal_viewer).
 */
public class PortalViewer extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(PortalViewer.class);

  public static final class Type extends BbEnum
  {
    public static final Type COURSE = new Type("COURSE");
    public static final Type USER = new Type("USER");
    /**
     * Declared after USER because static fields initialize in source order; placed above USER,
     * defineDefault would receive null.
     */
    public static final Type DEFAULT = (Type) defineDefault(USER);

    private Type(String name)
    {
      super(name);
    }
  }

  public PortalViewer()
  {
    super();
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setBbEnum("PortalViewerType", Type.DEFAULT);
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public void setCourseId(Id value)
  {
    _bbAttributes.setId("CourseId", value);
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  public void setUserId(Id value)
  {
    _bbAttributes.setId("UserId", value);
  }

  public Type getPortalViewerType()
  {
    return (Type) _bbAttributes.getBbEnum("PortalViewerType");
  }

  public void setPortalViewerType(Type value)
  {
    _bbAttributes.setBbEnum("PortalViewerType", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}

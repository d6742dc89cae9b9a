/*
 * Represents one row of the group_application table, pairing a group's Id with an application
 * handle string. Only the two fields annotated with @Column are persisted. The Group and
 * NavigationApplication fields are unmapped and filled only through their setters. When either is
 * null, its getter loads it by the stored Id or handle.
 */
package blackboard.data.course;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.log.LogServiceFactory;

@Table("group_application")
public class AvailableGroupTool extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(AvailableGroupTool.class);

  @Column("groups_pk1")
  @RefersTo(Group.class)
  private Id _groupId;

  @Column("application")
  private String _applicationHandle;

  private Group _group;
  private NavigationApplication _application;
  
  public Id getGroupId()
  {
    return _groupId;
  }
  
  public void setGroupId(Id groupId)
  {
    _groupId = groupId;
  }

  public String getApplicationHandle()
  {
    return _applicationHandle;
  }

  public void setApplicationHandle(String application)
  {
    _applicationHandle = application;
  }
  
  public Group getGroup()
  {
    try
    {
      if(_group == null)
      {
        // The loaded group is returned but never stored in _group, so every call made while _group
        // is null loads the group again.
        return GroupDAO.get().loadById(_groupId); 
      }
    }
    catch(KeyNotFoundException e)
    {
      // A missing key is logged, then the method falls through to return _group, which is still
      // null on this path.
      LogServiceFactory.getInstance().logError("Could not load group with id: " + _groupId.toExternalString(), e);
    }
    
    return _group;
  }
  
  public void setGroup(Group group)
  {
    _group = group;
  }

  public NavigationApplication getApplication()
  {
    try
    {
      if(_application == null)
      {
        return NavigationApplicationDbLoader.Default.getInstance().loadByApplication(getApplicationHandle());
      }
    }
    catch(Exception e)
    {
      // Any exception, not just a missing key, is logged here and leads to a null return, because
      // _application was null to reach the load.
      LogServiceFactory.getInstance().logError("Could not load application with id: " + _applicationHandle, e);
    }
    
    return _application;
  }
  
  public void setApplication(NavigationApplication application)
  {
    _application = application;
  }
}

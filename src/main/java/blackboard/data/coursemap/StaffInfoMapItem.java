/*
 * Builds a course map item from a staff information entry, with the title and both URLs coming
 * from MapItemUtil using the entry id and course id. Folders get the open-folder icon and other
 * entries get a user icon. The item links to the entry as staff info.
 */
package blackboard.data.coursemap;

import blackboard.data.content.Link;
import blackboard.data.content.StaffInfo;
import blackboard.data.coursemap.impl.MapItemUtil;
import blackboard.persist.Id;

public class StaffInfoMapItem extends MapItem
{
  private final StaffInfo _staffInfo;

  public StaffInfoMapItem(StaffInfo stfInfo, boolean isAvailable, Id courseId)
  {
    super(MapItemUtil.getStaffInfoTitle(stfInfo), 
          (stfInfo.getIsFolder() ? "/images/ci/icons/folderopen_ti.gif" : "/images/ci/icons/user_ti.gif"),
          MapItemUtil.getStaffInfoViewUrl(stfInfo.getId(), courseId),
          MapItemUtil.getStaffInfoEditUrl(stfInfo.getId(), courseId),
          isAvailable, false);
    
    _staffInfo = stfInfo;
    setLinkInfo(Link.ReferredToType.STAFF_INFO, _staffInfo.getId());
  }

  public StaffInfo getStaffInfo()
  {
    return _staffInfo;
  }
}

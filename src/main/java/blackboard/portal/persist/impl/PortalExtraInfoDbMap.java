/*
 * Builds, once at class load, the mapping from PortalExtraInfo properties to portal_extra_info
 * columns that the extra-info loader and persister pass to their queries. The property names id,
 * ModuleId, PortalViewerId and FolderName are the ones PortalExtraInfoDbLoaderImpl filters on.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.Module;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.data.PortalViewer;

/**
 * Static mapping between a PortalExtraInfo object and an portal_extra_info row.
 */
public class PortalExtraInfoDbMap
{
  public final static DbObjectMap MAP;

  static
  {
    // The three composite-key columns below have Use.NONE as their second Use value, like the
    // primary key, while ExtraInfo alone has Use.INPUT in both places and its own
    // DbExtraInfoMapping type.
    MAP = new DbBbObjectMap(PortalExtraInfo.class, "portal_extra_info");

    // 1: id (PK)
    MAP.addMapping(new DbIdMapping("id", PortalExtraInfo.DATA_TYPE, "pk1", 
        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // 2: PortalViewerId
    MAP.addMapping(new DbIdMapping("PortalViewerId", PortalViewer.DATA_TYPE, 
        "portal_viewer_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false));
    // 3: ModuleId
    MAP.addMapping(new DbIdMapping("ModuleId", Module.DATA_TYPE, 
        "module_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false));
    // 4: FolderName
    MAP.addMapping(new DbStringMapping("FolderName", "folder_name", 
        DbMapping.Use.INPUT, DbMapping.Use.NONE, false, true));
    // 5: ExtraInfo
    MAP.addMapping(new DbExtraInfoMapping("ExtraInfo", "extra_info", DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
        false));
  }
}

/*
 * Declares the column map that binds ContentHandler properties to content_handlers columns, built
 * once in a static block at class initialization. The loader uses it for select lists,
 * unmarshallers and property-name criteria such as "Handle", and the persister passes it to
 * doPersist. Property names given here are referenced as plain strings elsewhere, so renaming one
 * breaks those queries silently.
 */
package blackboard.platform.plugin.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.proxytool.dao.ProxyTool;

public class ContentHandlerDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(ContentHandler.class, "content_handlers");

  static {
    // The primary key pk1 is the only mapping here whose use flags are OUTPUT and NONE; every
    // other mapping is INPUT for both uses.
    MAP.addMapping(new DbIdMapping("id", ContentHandler.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    MAP.addMapping(new DbStringMapping("Name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // loadByHandle filters on this property, and loadByContentId joins content rows against it.
    MAP.addMapping(new DbStringMapping("Handle", "handle", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("HttpActionCreate", "action_http_create", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("HttpActionModify", "action_http_modify", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("HttpActionRemove", "action_http_remove", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("Available", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("Alignable", "alignable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("CanCopy", "can_copy_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("IconList", "icon_list", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("IconToolbar", "icon_toolbar", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // These foreign keys are the columns the loader's SQL joins to plugins and proxy_tools.
    MAP.addMapping(new DbIdMapping("PlugInId", PlugIn.DATA_TYPE, "plugins_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("ProxyToolId", ProxyTool.DATA_TYPE, "proxy_tools_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("HttpActionView", "action_http_view", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("HttpActionCPView", "action_http_cpview", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // The loader joins this column to application and course_application when checking enable
    // masks.
    MAP.addMapping(new DbStringMapping("Application", "application", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}

/*
 * Defines the shared mapping between Entitlement objects and the entitlement table. The loader's
 * simple queries, the unmarshaller of its hand-written role query and the persister all use it.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.security.Entitlement;

public class EntitlementDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new ReflectionObjectMap(Entitlement.class, "entitlement");

    // The five columns mapped here are the ones the role query in EntitlementDbLoaderImpl selects
    // by name, so the two lists must stay in step.
    MAP.addMapping(new DbIdMapping("id", Entitlement.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("entitlementUid", "entitlement_uid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("plugInId", PlugIn.DATA_TYPE, "plugins_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbJavaEnumMapping("type", "entitlement_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, Entitlement.Type.values(), Entitlement.Type.stringValues()));
    MAP.addMapping(new DbStringMapping("label", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

  }
}

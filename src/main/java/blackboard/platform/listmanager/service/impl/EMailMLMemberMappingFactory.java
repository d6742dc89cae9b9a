/*
 * Defines how EMailMLMember fields map to the email_list_member table. The member loader and the
 * member persister share the single map that getMap returns.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.EMailMLMember;
import blackboard.platform.listmanager.MaterializedList;

public class EMailMLMemberMappingFactory implements MappingStrategy<DbObjectMap>
{
    /**
     * Built once when the class initialises and never rebuilt; every getMap call returns this
     * instance.
     */
    private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(EMailMLMember.class, "email_list_member"), new EMailMLMemberMappingFactory());

    public DbObjectMap buildMapping(DbObjectMap map)
    {
        map.addMapping(new DbIdMapping(EMailMLMemberDef.ID, EMailMLMember.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
                DbMapping.Use.NONE, true));

        // The list link is typed with MaterializedList's data type and stored in
        // materialized_list_pk1, the column that loadByMLId filters on.
        map.addMapping(new DbIdMapping(EMailMLMemberDef.ML_ID, MaterializedList.DATA_TYPE, "materialized_list_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

        map.addMapping(new DbStringMapping(EMailMLMemberDef.EMAIL_ADDRESS, "email_address", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

        return map;
    }

    public static final DbObjectMap getMap()
    {
        return MAP;
    }
}

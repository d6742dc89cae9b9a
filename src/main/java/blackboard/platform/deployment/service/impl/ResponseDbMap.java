/*
 * Describes how a Response is stored in the deployment_response table. One shared map, built once
 * when the class loads, pairs each property name with a column and a typed mapping. The loader and
 * persister in this package pass this map to their queries, so the property names given here are
 * the same strings they use in their where clauses, such as "id" and the ResponseDef constants.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.platform.listmanager.service.impl.RecipientListImpl;

public class ResponseDbMap extends ReflectionObjectMap
{

    public static final DbObjectMap MAP = new ResponseDbMap(ResponseImpl.class, "deployment_response");

    /**
     * Static initializers run in text order, so MAP is already assigned when these mappings are
     * added to it.
     */
    static
    {
        // The id property is the only one given OUTPUT and NONE flags and a true last argument;
        // every other mapping uses INPUT twice.
        MAP.addMapping(new DbIdMapping("id", ResponseImpl.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        MAP.addMapping(new DbIdMapping(ResponseDef.DEPLOYMENT_PK1, Deployment.DATA_TYPE, "deployment_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping(ResponseDef.MATERIALIZED_LIST_PK1, RecipientListImpl.DATA_TYPE, "materialized_list_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping(ResponseDef.EMAIL_ADDRESS, "email", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping(ResponseDef.TOKEN, "token", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // Every Response.Status constant is handed to the mapping, which bounds the values this
        // status column maps to.
        MAP.addMapping(new DbJavaEnumMapping(ResponseDef.STATUS, "status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, Response.Status.values()));
        MAP.addMapping(new DbCalendarMapping(ResponseDef.RECEIVED_DATE, "received_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping(ResponseDef.INCLUDE_IN_REPORT, "include_in_reports", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping(ResponseDef.USER_ID, User.DATA_TYPE, "user_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    }

    public ResponseDbMap(Class<?> objectClass, String strTableName)
    {
        super(objectClass, strTableName);
    }

}

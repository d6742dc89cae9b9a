/*
 * Declares the object-relational map from ListDefinitionMapping to the deployment_list_def table,
 * pairing the id with pk1 and the list definition and deployment ids with their foreign-key
 * columns. The map is built once in a static block and shared through MAP and getMap, which the
 * mapping loader uses for its queries.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.listmanager.ListDefinitionMapping;

/**
 * Factory object that builds the map to use for a ListDefinitionMapping object
 */

public class ListDefinitionMappingDbMapFactory extends ReflectionObjectMap
{

    public static final DbObjectMap MAP = new ListDefinitionMappingDbMapFactory(ListDefinitionMapping.class, "deployment_list_def");

    static
    {
        // The id column is marked OUTPUT and NONE and is the only mapping with the final flag
        // true; the two foreign keys are INPUT in both positions.
        MAP.addMapping(new DbIdMapping("id",
                ListDefinitionMapping.DATA_TYPE,
                "pk1",
                DbMapping.Use.OUTPUT,
                DbMapping.Use.NONE,
                true));

        // Foreign-key ids are typed with the data type of the object they refer to, ListDefRecord
        // here and Deployment below.
        MAP.addMapping(new DbIdMapping("listDefinitionId",
                ListDefRecord.DATA_TYPE,
                "list_definition_pk1",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false));

        MAP.addMapping(new DbIdMapping("deploymentId",
                Deployment.DATA_TYPE,
                "deployment_pk1",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false));
    }

    /**
     * Constructs a ListDefinitionMappingDbMapFactory
     * 
     * @param cls
     *            the class to construct this object map around
     */
    public ListDefinitionMappingDbMapFactory(Class<?> cls, String strTableName)
    {
        super(cls, strTableName);
    }

    /**
     * Returns the same static instance on every call.
     */
    public static final DbObjectMap getMap()
    {
        return MAP;
    }
}

/*
 * Property names of ListCriterion that match the keys in its mapping and are used by the loader
 * and persister for filters and the join.
 */
package blackboard.platform.listmanager.service.impl;

public interface ListCriterionDef
{
    public static final String ID = "id";

    public static final String LIST_DEFINITION_ID = "listDefinitionId";
  
    public static final String ENTITY_TYPE = "entityType";
    
    public static final String ATTRIBUTE_NAME = "attributeName";
    
    public static final String OPERATOR = "operator";

}

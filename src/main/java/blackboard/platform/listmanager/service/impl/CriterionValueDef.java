/*
 * Property names of CriterionValue that match the keys in its mapping and are used in query
 * filters.
 */
package blackboard.platform.listmanager.service.impl;

public interface CriterionValueDef
{
    public static final String ID = "id";

    public static final String LIST_CRITERION_ID = "listCriterionId";
 
    public static final String VALUE = "value";
}

/*
 * Attribute names of ListDefinitionMemberCount, spelled the same as the properties mapped in
 * ListDefinitionMemberCountDbMap.
 */
package blackboard.platform.listmanager.service.impl;

public class ListDefinitionMemberCountDef
{
    public static final String LIST_DEF_ID = "listDefId";
    public static final String MEMBER_COUNT = "memberCount";
    public static final String REFRESHABLE = "refreshable";
}

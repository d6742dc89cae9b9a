/*
 * Attribute names of MaterializedList used in criteria, among them the null-parent and id tests of
 * the orphan delete.
 */
package blackboard.platform.listmanager.service.impl;

public interface MaterializedListDef
{
	String ID = "id";
	String PARENT_LIST_DEFINITION_ID = "parentListDefinitionId";
	String NAME = "name";
	String DESCRIPTION = "description";
	String TIMESTAMP = "timestamp";
}

/*
 * Defines string keys for attribute-list properties, adding to the keys inherited from
 * BbObjectDef.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.data.BbObjectDef;

public interface AttributeListDef extends BbObjectDef
{
	static final String ATTRIBUTE_NAME = "attributeName";
	static final String OPERATING_UNIT_ID = "operatingUnitId";
	/**
	 * The key's value drops the "is" prefix that the constant name carries.
	 */
	static final String IS_CUSTOMIZABLE = "customizable";
	static final String ENTITY_KEY = "entityKey";
	static final String HANDLE = "handle";
	static final String TYPE = "type";
}

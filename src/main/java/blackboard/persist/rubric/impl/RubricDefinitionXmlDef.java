/*
 * Holds the element names of the rubric definition XML read by the rubric XML loader. A
 * LEARNRUBRICS root holds Rubric elements, and each Rubric has scalar fields plus Row elements
 * that contain Column elements, which in turn contain Cell elements.
 */
package blackboard.persist.rubric.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Defines XML tag names that make up the rubric definition XML schema. 
 * 
 */
public interface RubricDefinitionXmlDef extends CommonXmlDef{

	/**
	 * Root name checked by loadAll; load(Element) instead requires a Rubric element as its root.
	 */
	public static final String STR_XML_LEARN_RUBRICS = "LEARNRUBRICS";
	public static final String STR_XML_RUBRIC = "Rubric";
	public static final String STR_XML_WORK_CONTEXT_ID = "WorkContextId";
	public static final String STR_XML_TITLE = "Title";
	public static final String STR_XML_DESCRIPTION = "Description";
	public static final String STR_XML_CONTACT_NAME = "ContactName";
	public static final String STR_XML_TYPE = "Type";

	public static final String STR_XML_VERSION = "Version";
	public static final String STR_XML_STATUS = "Status";
	public static final String STR_XML_PUBLIC = "Public";
	public static final String STR_XML_CREATOR_ID = "CreatorId";
	public static final String STR_XML_KEYWORDS = "Keywords";
	public static final String STR_XML_MAX_VALUE = "MaxValue";
	public static final String STR_XML_DELETED_IND = "DeletedIndicator";

	public static final String STR_XML_RUBRIC_ROWS = "RubricRows";
	public static final String STR_XML_RUBRIC_COLUMNS = "RubricColumns";
	
	public static final String STR_XML_ROW = "Row";
	public static final String STR_XML_COLUMN = "Column";
	/**
	 * Header and Position are shared by Row and Column elements.
	 */
	public static final String STR_XML_HEADER= "Header";
	public static final String STR_XML_POSITION = "Position";
	
	public static final String STR_XML_CELL = "Cell";
	public static final String STR_XML_CELL_DESCRIPTION = "CellDescription";
	public static final String STR_XML_CELL_NUMERIC_POINTS = "NumericPoints";
	/**
	 * The loader parses the three numeric cell values as integers.
	 */
	public static final String STR_XML_CELL_NUMERIC_START_POINT_RANGE = "NumericStartPointRange";
	public static final String STR_XML_CELL_NUMERIC_END_POINT_RANGE = "NumericEndPointRange";

}

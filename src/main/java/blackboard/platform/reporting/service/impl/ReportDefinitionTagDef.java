/*
 * Names the properties that link a report definition to a tag.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

public interface ReportDefinitionTagDef extends IdentifiableDef
{
	public static final String REPORT_DEF_ID = "reportDefinitionId";
	public static final String TAG_ID = "tagId";
}

/*
 * Attribute names of the association mapping, used as criteria and join keys by the association
 * loader and persister.
 */
package blackboard.platform.reporting.service.impl;

public class ReportDefContextAssociationDef {
    public static final String ID = "id";
    public static final String REPORT_DEFINITION_ID = "reportDefinitionId";
    public static final String WORK_CONTEXT_ID = "workContextId";
}

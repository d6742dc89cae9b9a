/*
 * Persists ReportDefinition objects through the generic identifiable persister, driven by the
 * annotation-derived ReportDefinition mapping, with permissions set up under the
 * "ReportDefinition" name when it is constructed.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.service.ReportDefinitionDbPersister;

/**
 *
 * The DB Persister for report beans.
 *
 */
public class ReportDefinitionDbPersisterImpl extends DefaultIdentifiableDbPersister<ReportDefinition> implements
    ReportDefinitionDbPersister
{

  public ReportDefinitionDbPersisterImpl()
  {
    super(AnnotationMappingFactory.getMap(ReportDefinition.class), false);
    initPermissions("ReportDefinition");
  }
}

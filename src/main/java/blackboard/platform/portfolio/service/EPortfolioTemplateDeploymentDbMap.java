/*
 * Maps EPortfolioTemplateDeployment objects onto the prtfl_tmplt_deployment table, where each row
 * links one portfolio template to one deployment. The static block registers the id, template and
 * deployment column mappings on the shared MAP when the class loads.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.portfolio.EPortfolioTemplate;

public class EPortfolioTemplateDeploymentDbMap
{
  public static final DbObjectMap MAP = new ReflectionObjectMap(EPortfolioTemplateDeployment.class, "prtfl_tmplt_deployment");
  static
  {
    MAP.addMapping(new DbIdMapping("id", EPortfolioTemplateDeployment.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The template and deployment ids are passed with the same Use value in both positions, unlike
    // pk1.
    MAP.addMapping(new DbIdMapping("portfolioTemplateId", EPortfolioTemplate.DATA_TYPE, "prtfl_tmplt_pk1", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("deploymentId", Deployment.DATA_TYPE, "deployment_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
  // end static
}

/*
 * Maps EvidenceAreaTemplateDeployment objects to the evdnc_tmplt_deployment table, one row per
 * template and deployment pair, with the mappings added by the static block.
 */
package blackboard.platform.evidencearea.service;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

/**
 * EvidenceAreaTemplateDeploymentDbMap represents the many-to-many relationship between
 * EvidenceAreaTemplate's Download table and Deployment.
 *
 */
public class EvidenceAreaTemplateDeploymentDbMap
{
    public static final DbObjectMap MAP = new ReflectionObjectMap(EvidenceAreaTemplateDeployment.class, "evdnc_tmplt_deployment");

    static
    {
      // The property names id, evidenceAreaTemplateId and deploymentId match the getters and
      // setters of EvidenceAreaTemplateDeployment; pk1 uses OUTPUT and NONE, while the two foreign
      // keys use INPUT for both and are typed by the template and deployment data types.
      MAP.addMapping(new DbIdMapping("id", EvidenceAreaTemplateDeployment.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
      MAP.addMapping(new DbIdMapping("evidenceAreaTemplateId", EvidenceAreaTemplate.DATA_TYPE, "evdnc_tmplt_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      MAP.addMapping(new DbIdMapping("deploymentId", Deployment.DATA_TYPE, "deployment_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }

}

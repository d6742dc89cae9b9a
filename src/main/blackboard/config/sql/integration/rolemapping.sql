## Course role mappings of an integration (LmsCourseRoleMappingDAO).
load.by.integration.id =\
SELECT $map.getColumns("rm")
FROM $map.getTable("rm")
WHERE rm.lms_integrations_pk1 = ${param.lmsIntegrationId}

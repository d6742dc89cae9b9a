## Course <-> LMS integration links (CourseLmsIntegrationDAO). $map: course_lms_integrations.
load.by.course.id =\
SELECT $map.getColumns("cli")
FROM $map.getTable("cli")
INNER JOIN $map2.getTable("li") ON li.pk1 = cli.lms_integrations_pk1
WHERE cli.course_pk1 = ${param.courseId}

load.by.integration.id =\
SELECT $map.getColumns("cli")
FROM $map.getTable("cli")
WHERE cli.lms_integrations_pk1 = ${param.lmsIntegrationId}

load.by.source.id.source.name =\
SELECT $map.getColumns("cli")
FROM $map.getTable("cli")
WHERE cli.sourcedid_id = ${param.sourcedidId}
  AND cli.sourcedid_source = ${param.sourcedidSource}

## The tags of a report definition ($map: tags, $map2: report_def_tag).
load.report.def.tags =\
SELECT $map.getColumns("t")
FROM $map.getTable("t")
INNER JOIN $map2.getTable("rdt") ON rdt.tag_pk1 = t.pk1
WHERE rdt.report_def_pk1 = ${param.map2.reportDefinitionId}

## Report definition lookups (ReportDefinitionDbLoaderImpl). $map is the report_def mapping.
## Every definition, with the plug-in that brought it, if any ($map2: plugins).
load.all =\
SELECT $map.getColumns("rd")
FROM $map.getTable("rd")
LEFT JOIN $map2.getTable("p") ON p.pk1 = rd.plugins_pk1
ORDER BY rd.name

## The definitions of a report type ($map2: report_def_type).
load.by.report.type =\
SELECT $map.getColumns("rd")
FROM $map.getTable("rd")
INNER JOIN $map2.getTable("t") ON t.report_def_pk1 = rd.pk1
WHERE t.name = ${param.map2.name}

load.by.plug.in =\
SELECT $map.getColumns("rd")
FROM $map.getTable("rd")
WHERE rd.plugins_pk1 = ${param.plugInId}

## The report types of a definition ($map: report_def_type, $map2: report_def).
load.report.type.by.report.definition =\
SELECT $map.getColumns("t")
FROM $map.getTable("t")
WHERE t.report_def_pk1 = ${param.map2.id}

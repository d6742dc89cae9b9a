## Proxy tool and proxy link lookups (platform.proxytool.dao).
load.by.wsclient.id =\
SELECT $map.getColumns("t")
FROM $map.getTable("t")
WHERE t.ws_client_pk1 = ${param.ws_client_pk1}

load.by.type =\
SELECT $map.getColumns("l")
FROM $map.getTable("l")
WHERE l.proxy_tools_pk1 = ${param.proxy_tools_pk1}
  AND l.link_type = ${param.link_type}
  AND l.content_handlers_pk1 IS NULL

load.by.type.handler =\
SELECT $map.getColumns("l")
FROM $map.getTable("l")
WHERE l.proxy_tools_pk1 = ${param.proxy_tools_pk1}
  AND l.link_type = ${param.link_type}
  AND l.content_handlers_pk1 = ${param.content_handlers_pk1}

## The tool ($map: proxy_tools) whose navigation application ($map2: application) has the given
## application name; the value is bound under the application table's name.
load.by.application =\
SELECT $map.getColumns("t")
FROM $map.getTable("t")
INNER JOIN $map2.getTable("a") ON a.proxy_tools_pk1 = t.pk1
WHERE a.application = ${param.application}

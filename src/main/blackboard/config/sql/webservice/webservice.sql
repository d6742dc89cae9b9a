## Web-service configuration lookups (platform.ws.impl DAOs).
load.by.vendor.program =\
SELECT $map.getColumns("c")
FROM $map.getTable("c")
WHERE c.vendor_id = ${param.vendor_id}
  AND c.program_id = ${param.program_id}

load.by.webservice.name =\
SELECT $map.getColumns("s")
FROM $map.getTable("s")
WHERE s.name = ${param.name}

load.by.webservice.filename =\
SELECT $map.getColumns("s")
FROM $map.getTable("s")
WHERE s.uploaded_ws_filename = ${param.uploaded_ws_filename}

load.filter.by.webservice.pk =\
SELECT $map.getColumns("f")
FROM $map.getTable("f")
WHERE f.ws_service_pk1 = ${param.ws_service_pk1}
ORDER BY f.priority_order

load.filter.by.client.pk =\
SELECT $map.getColumns("f")
FROM $map.getTable("f")
WHERE f.ws_client_pk1 = ${param.ws_client_pk1}
ORDER BY f.priority_order

load.onetime.by.password =\
SELECT $map.getColumns("o")
FROM $map.getTable("o")
WHERE o.password = ${param.password}

load.operations.by.webservice.pk =\
SELECT $map.getColumns("o")
FROM $map.getTable("o")
WHERE o.ws_service_pk1 = ${param.ws_service_pk1}

load.operation.by.name =\
SELECT $map.getColumns("o")
FROM $map.getTable("o")
WHERE o.ws_service_pk1 = ${param.ws_service_pk1}
  AND o.operation_name = ${param.operation_name}

load.session.by.sessionid =\
SELECT $map.getColumns("s")
FROM $map.getTable("s")
WHERE s.session_id = ${param.session_id}

load.entitlements.by.client.id =\
SELECT $map.getColumns("e")
FROM $map.getTable("e")
WHERE e.ws_client_pk1 = ${param.ws_client_pk1}

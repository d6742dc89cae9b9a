## The tags of the given messages, each row with the message it is on (msgmain_pk1).

loadTagCloudForMessage =\
SELECT $map.getColumns("t"), mt.msgmain_pk1
FROM tag t JOIN msg_tag mt ON mt.tag_pk1 = t.pk1
WHERE mt.msgmain_pk1 IN ( SELECT pk1 FROM msg_main WHERE $pk_IdsInClause )
ORDER BY mt.msgmain_pk1, t.tag_value

## Tags of discussion board messages (MessageTagDAO): tag rows joined through msg_tag.

loadTagsByMessageId =\
SELECT $map.getColumns("t")
FROM tag t JOIN msg_tag mt ON mt.tag_pk1 = t.pk1
WHERE mt.msgmain_pk1 = ${param.msgmain_pk1}
ORDER BY t.tag_value

loadTagsByMessageIds =\
SELECT $map1.getColumns("m"), $map2.getColumns("t")
FROM msg_tag m JOIN tag t ON t.pk1 = m.tag_pk1
WHERE ( $msgIds_inClause )
ORDER BY m.msgmain_pk1, t.tag_value

loadTagsByForumId =\
SELECT $map.getColumns("t")
FROM tag t
WHERE t.pk1 IN ( SELECT mt.tag_pk1 FROM msg_tag mt JOIN msg_main m ON m.pk1 = mt.msgmain_pk1
                 WHERE m.forummain_pk1 = ${param.forummain_pk1} )
ORDER BY t.tag_value

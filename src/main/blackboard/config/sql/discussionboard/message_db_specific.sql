## Message queries that walk a thread's replies (MessageDbLoaderImpl), written for the mysql type
## (MariaDB) with a recursive WITH. A message is shown as message.sql's messageWithStatus.shown says;
## read is the user's read state, or without one, a read count above 0, as in message.sql.

## The messages of the thread under message msgmain_pk1 (itself included), top first and each reply
## after its parent, with the user's status ($map: msg_main, $map2: the poster in users, $map3 with
## $includeAttachment: the message's attachment), optionally only the unread ones or those of one
## author ($authorOnly). With $includeParentInfo each row also has its position among the shown
## replies to its parent (from 0) and its distance from msgmain_pk1 (0 for that message).
loadMessagesWithStatus.byThreadId =\
WITH RECURSIVE thread_msg (pk1, ancestor_distance, sort_path) AS (
  SELECT pk1, 0, CAST(LPAD(pk1, 10, '0') AS CHAR(4000)) FROM msg_main WHERE pk1 = ${param.msgmain_pk1}
  UNION ALL
  SELECT c.pk1, t.ancestor_distance + 1, CONCAT(t.sort_path, '/', LPAD(c.pk1, 10, '0'))
  FROM msg_main c JOIN thread_msg t ON c.msgmain_pk1 = t.pk1
)
SELECT
#if($includeParentInfo)
       ROW_NUMBER() OVER ( PARTITION BY m.msgmain_pk1 ORDER BY m.pk1 ) - 1 AS parentPosition,
       t.ancestor_distance AS ancestorDistance,
#end
       #parse("discussionboard/message/messageWithStatus.columns") FROM thread_msg t
JOIN msg_main m ON m.pk1 = t.pk1
#parse("discussionboard/message/messageWithStatus.joins") WHERE #parse("discussionboard/message/messageWithStatus.shown")
#if($unreadOnly)
  AND COALESCE(ums.read_state_ind, CASE WHEN ums.msg_read_count > 0 THEN 'Y' ELSE 'N' END) <> 'Y'
#end
#if($authorOnly)
  AND m.users_pk1 = ${param.author_pk1}
#end
ORDER BY t.sort_path

## The messages of the threads of forum forummain_pk1 whose top messages $threadIdInClause names
## ("pk1 in (...)"), thread by thread, each reply after its parent, with the user's status; with
## $includeTopic the subject of the thread's top message.
loadMessagesWithStatus.byThreadIds =\
WITH RECURSIVE thread_msg (pk1, thread_pk1, sort_path) AS (
  SELECT pk1, pk1, CAST(LPAD(pk1, 10, '0') AS CHAR(4000)) FROM msg_main
  WHERE forummain_pk1 = ${param.forummain_pk1} AND ( $threadIdInClause )
  UNION ALL
  SELECT c.pk1, t.thread_pk1, CONCAT(t.sort_path, '/', LPAD(c.pk1, 10, '0'))
  FROM msg_main c JOIN thread_msg t ON c.msgmain_pk1 = t.pk1
)
SELECT
#if($includeTopic)
       tm.subject AS threadTopic,
#end
       #parse("discussionboard/message/messageWithStatus.columns") FROM thread_msg t
JOIN msg_main m ON m.pk1 = t.pk1
#if($includeTopic)
JOIN msg_main tm ON tm.pk1 = t.thread_pk1
#end
#parse("discussionboard/message/messageWithStatus.joins") WHERE #parse("discussionboard/message/messageWithStatus.shown")
ORDER BY t.sort_path

## The count half of the ...WithStatusAndCounts loads (message.sql has the message half): for each of
## the forum's top messages ($onlyTopLevelMessages), the replies to message msgmain_pk1
## ($onlyImmediateChildren) or all its messages, one row (pk1) with the number of replies below it
## (at any depth; published, hidden or unavailable, or the user's own drafts) and how many of them the
## user has read and has flagged. Messages without replies have no row.
loadMessagesWithStatusAndCounts.byForumId.countPart =\
WITH RECURSIVE sub_msg (root_pk1, pk1) AS (
  SELECT m.pk1, m.pk1 FROM msg_main m
  WHERE m.forummain_pk1 = ${param.forummain_pk1}
#if($onlyTopLevelMessages)
    AND m.msgmain_pk1 IS NULL
#elseif($onlyImmediateChildren)
    AND m.msgmain_pk1 = ${param.msgmain_pk1}
#end
  UNION ALL
  SELECT s.root_pk1, c.pk1 FROM msg_main c JOIN sub_msg s ON c.msgmain_pk1 = s.pk1
)
SELECT s.root_pk1 AS pk1,
       COUNT(c.pk1) AS totalChildCount,
       COALESCE(SUM(CASE WHEN COALESCE(ums.read_state_ind, CASE WHEN ums.msg_read_count > 0 THEN 'Y' ELSE 'N' END) = 'Y'
                         THEN 1 ELSE 0 END), 0) AS readChildCount,
       COALESCE(SUM(CASE WHEN ums.important_ind = 'Y' THEN 1 ELSE 0 END), 0) AS flaggedChildCount
FROM sub_msg s
JOIN msg_main c ON c.pk1 = s.pk1
LEFT JOIN user_msg_state ums ON ums.msgmain_pk1 = c.pk1 AND ums.users_pk1 = ${param.users_pk1}
WHERE s.pk1 <> s.root_pk1
  AND ( c.lifecycle IN ('PUBLISHED', 'HIDDEN', 'UNAVAILABLE')
        OR ( c.lifecycle = 'DRAFT' AND c.users_pk1 = ${param.users_pk1} ) )
GROUP BY s.root_pk1

## Read and total counts of the published messages of the thread under message msgmain_pk1 (itself
## included) for one user, as the loadMessageCounts queries of message.sql.
loadMessageCounts.byThreadId =\
WITH RECURSIVE thread_msg (pk1) AS (
  SELECT pk1 FROM msg_main WHERE pk1 = ${param.msgmain_pk1}
  UNION ALL
  SELECT c.pk1 FROM msg_main c JOIN thread_msg t ON c.msgmain_pk1 = t.pk1
)
SELECT $map.getColumns("c")
FROM ( SELECT COALESCE(SUM(CASE WHEN ums.read_state_ind = 'Y' THEN 1 ELSE 0 END), 0) AS $readCount,
              COUNT(m.pk1) AS $totalCount
       FROM thread_msg t
       JOIN msg_main m ON m.pk1 = t.pk1
       LEFT JOIN user_msg_state ums ON ums.msgmain_pk1 = m.pk1 AND ums.users_pk1 = ${param.users_pk1}
       WHERE m.lifecycle = 'PUBLISHED' ) c

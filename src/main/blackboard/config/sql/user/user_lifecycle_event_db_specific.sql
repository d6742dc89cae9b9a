## User lifecycle events (UserLifecycleEventImplDAO.updateStatus): the oldest $count unprocessed
## events get the given status.

update.status =\
UPDATE user_event SET status = ${param.status}
WHERE status = 'U'
ORDER BY pk1
LIMIT $count

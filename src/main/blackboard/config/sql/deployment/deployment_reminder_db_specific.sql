## Reminders of running deployments (status 'DP') that are due now (DeploymentReminderDAO).
## A reminder's time is its deployment's start plus the offset (base 'S'), its deployment's
## scheduled end minus the offset (base 'E'), or its absolute time (base 'A'). A reminder is due
## once that time has passed and it was never sent; a repeating one again each time its interval
## has passed since it was last sent. Units: 'H' hours, 'D' days, 'W' weeks, 'M' months.
load.available.reminders =\
SELECT $map.getColumns("r")
FROM $map.getTable("r")
INNER JOIN deployment d ON d.pk1 = r.deployment_pk1
WHERE d.status = 'DP'
  AND (CASE r.send_time_base
         WHEN 'A' THEN r.send_time_absolute
         WHEN 'E' THEN CASE r.send_time_units
                         WHEN 'H' THEN DATE_SUB(d.scheduled_end_date, INTERVAL r.send_time_relative HOUR)
                         WHEN 'D' THEN DATE_SUB(d.scheduled_end_date, INTERVAL r.send_time_relative DAY)
                         WHEN 'W' THEN DATE_SUB(d.scheduled_end_date, INTERVAL r.send_time_relative WEEK)
                         ELSE DATE_SUB(d.scheduled_end_date, INTERVAL r.send_time_relative MONTH) END
         ELSE CASE r.send_time_units
                WHEN 'H' THEN DATE_ADD(d.start_date, INTERVAL r.send_time_relative HOUR)
                WHEN 'D' THEN DATE_ADD(d.start_date, INTERVAL r.send_time_relative DAY)
                WHEN 'W' THEN DATE_ADD(d.start_date, INTERVAL r.send_time_relative WEEK)
                ELSE DATE_ADD(d.start_date, INTERVAL r.send_time_relative MONTH) END
       END) <= NOW()
  AND (r.last_sent IS NULL
       OR (r.repeat_enabled = 'Y' AND r.repeat_interval IS NOT NULL
           AND (CASE r.repeat_interval_units
                  WHEN 'H' THEN DATE_ADD(r.last_sent, INTERVAL r.repeat_interval HOUR)
                  WHEN 'D' THEN DATE_ADD(r.last_sent, INTERVAL r.repeat_interval DAY)
                  WHEN 'W' THEN DATE_ADD(r.last_sent, INTERVAL r.repeat_interval WEEK)
                  ELSE DATE_ADD(r.last_sent, INTERVAL r.repeat_interval MONTH) END) <= NOW()))

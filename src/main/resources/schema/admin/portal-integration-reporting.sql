-- Reporting rows of the admin database bbadmin (after platform-services.sql, which creates
-- system_info_registry).
-- The daily window in which queued scheduled reports run (ReportSchedulerImpl): start "H:mm" and
-- length in milliseconds; by default the whole day.
DELETE FROM system_info_registry WHERE registry_key IN ('scheduled_report_queuing_start_time', 'scheduled_report_execution_duration');
INSERT INTO system_info_registry (registry_key, registry_value) VALUES ('scheduled_report_queuing_start_time', '0:00');
INSERT INTO system_info_registry (registry_key, registry_value) VALUES ('scheduled_report_execution_duration', '86400000');

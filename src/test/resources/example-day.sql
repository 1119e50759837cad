-- A day of sample rows for the README example (tenant 1, 12/01/2026). Replaces the rows of these tables.
TRUNCATE cfg_agent_group; TRUNCATE cfg_activity; TRUNCATE cfg_person; TRUNCATE datamart_cmp_info_no_agg;
TRUNCATE cfg_not_ready_reason; TRUNCATE cfg_payable_not_ready_reason; TRUNCATE cfg_work_period;
TRUNCATE cfg_global_nrr_duration; TRUNCATE datamart_not_ready_reason; TRUNCATE wfm_production_time;
INSERT INTO cfg_agent_group (DBID, NAME, QUEUE, TENANT_DBID) VALUES (10, 'Sales A', 'Q1', 1);
INSERT INTO cfg_activity VALUES (1, 'Training'), (3, 'Production');
INSERT INTO cfg_person (LOGIN_ID, LAST_NAME, FIRST_NAME, TENANT_DBID) VALUES (4001, 'Doe', 'Jane', 1), (4002, 'Roe', 'Rick', 1);
INSERT INTO datamart_cmp_info_no_agg (AGENT_ID, GRP_DBID, ACTIVITY_TYPE, EVENT_TIME, T_LOGIN) VALUES
  (4001, 10, 3, '2026-12-01 09:00:00', 28800), (4002, 10, 1, '2026-12-01 10:00:00', 25200);
INSERT INTO cfg_not_ready_reason (DBID, NAME, GLOBAL) VALUES (1, 'Break', 1), (2, 'Meeting', 0);
INSERT INTO cfg_payable_not_ready_reason VALUES (1, 10, 1, 1), (2, 10, 0, 0);
INSERT INTO cfg_work_period VALUES (1, 8, 30);
INSERT INTO cfg_global_nrr_duration VALUES (1, 1, 15);
INSERT INTO datamart_not_ready_reason (AGENT_ID, GRP_DBID, ACTIVITY, NOT_READY_REASON, T_NOT_READY, EVENT_TIME) VALUES
  (4001, 10, 3, 'Break', 1200, '2026-12-01 11:00:00'), (4001, 10, 3, 'Meeting', 1800, '2026-12-01 12:00:00');

/*
 * Checks the agent login and production report. For a day and tenant,
 * buildAgentGroupLoginProdReport fills m_gAllDetails with one row per agent: saved rows from
 * wfm_production_time, or dbid -1 rows derived from login time. calculateOverPaidNRR and
 * calculateBillableNRRTime then set the not-ready-reason times checked on those rows. Further
 * tests cover saving agent hours from underscore-separated strings, override records between two
 * dates, an agent's events for a day, group totals and user lookup. TestHost.open is compared to
 * show connections are closed.
 */
package Manager.wfm;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class AgentLoginProdReportTest {

	beanAgentLoginProdReport report;

	@Before
	public void setUp() throws Exception {
		TestHost.reset(
			"INSERT INTO cfg_agent_group (DBID, NAME, QUEUE, TENANT_DBID) VALUES (10, 'Sales A', 'Q1', 1), (11, 'Sales B', 'Q2', 1)",
			"INSERT INTO cfg_activity VALUES (1, 'Training'), (3, 'Production')",
			"INSERT INTO cfg_person (LOGIN_ID, LAST_NAME, FIRST_NAME, TENANT_DBID) VALUES (4001, 'Doe', 'Jane', 1), (4002, 'Roe', 'Rick', 1), (123, 'Short', 'Id', 1), (5001, 'Other', 'Tenant', 2)",
			"INSERT INTO datamart_cmp_info_no_agg (AGENT_ID, GRP_DBID, ACTIVITY_TYPE, EVENT_TIME, T_LOGIN) VALUES "
				+ "(4001, 10, 3, '2026-12-01 09:00:00', 28800), (4002, 10, 3, '2026-12-01 10:00:00', 25200), "
				+ "(123, 10, 3, '2026-12-01 10:00:00', 3600), (5001, 10, 3, '2026-12-01 10:00:00', 3600), (4002, 10, 3, '2026-12-02 10:00:00', 3600)",
			// Break: global and payable, allowed 15 min in an 8 h period (30 min tolerance), 10 min in a 4 h one
			// Meeting: neither paid nor billable
			"INSERT INTO cfg_not_ready_reason (DBID, NAME, GLOBAL) VALUES (1, 'Break', 1), (2, 'Meeting', 0)",
			"INSERT INTO cfg_payable_not_ready_reason VALUES (1, 10, 1, 1), (2, 10, 0, 0)",
			"INSERT INTO cfg_work_period VALUES (1, 8, 30), (2, 4, 0)",
			"INSERT INTO cfg_global_nrr_duration VALUES (1, 1, 15), (1, 2, 10)",
			"INSERT INTO datamart_not_ready_reason (AGENT_ID, GRP_DBID, ACTIVITY, NOT_READY_REASON, T_NOT_READY, EVENT_TIME) VALUES "
				+ "(4001, 10, 3, 'Break', 1200, '2026-12-01 11:00:00'), (4001, 10, 3, 'Meeting', 1800, '2026-12-01 12:00:00'), "
				+ "(4002, 10, 3, 'Break', 700, '2026-12-01 11:00:00')",
			"INSERT INTO wfm_production_time (AGENT_ID, GRP_ID, ACTIVITY_TYPE, EVENT_DATE, TOTAL_PAID_TIME, TOTAL_CORRECTION, ACK_BY, COMMENTS) VALUES "
				+ "(4001, 10, 3, '2026-12-01', 27000, 600, 7, 'checked')");
		report = new beanAgentLoginProdReport();
		report.setTenantDBID("1");
	}

	/**
	 * Returns the first detail row whose agent id equals the given string, or null when the agent
	 * has no row; the tests use null to show an agent was left out.
	 */
	private beanAgentLoginProdInfo row(String agent) {
		for (int i = 0; i < report.m_gAllDetails.size(); i++) {
			beanAgentLoginProdInfo info = (beanAgentLoginProdInfo) report.m_gAllDetails.elementAt(i);
			if (info.agt_id.equals(agent))
				return info;
		}
		return null;
	}

	@Test
	public void dailyReportWithOverPaidAndNonBillableTime() {
		assertEquals("Success", report.buildAgentGroupLoginProdReport("12/01/2026", true));
		report.calculateOverPaidNRR("12/01/2026");
		report.calculateBillableNRRTime("12/01/2026");
		// Only two rows: 123 falls to the short-id filter and 5001 belongs to tenant 2.
		assertEquals(2, report.m_gAllDetails.size());

		beanAgentLoginProdInfo saved = row("4001");
		assertEquals("Sales A", saved.grp_name);
		assertEquals("Production", saved.activity_name);
		assertEquals("checked", saved.comments);
		assertEquals("08:00:00", saved.getTotalLoginTime());
		// Paid time is the stored 27000 s, so a saved row takes its figures from
		// wfm_production_time rather than from the login total.
		assertEquals("07:30:00", saved.getTotalPaidTime());
		assertEquals(1800, saved.totalNotBillableNRRTime);
		// 07:40:00 is 27600 s, which matches the stored 27000 s of paid time plus its 600 s
		// correction. The 1800 s above is the Meeting row, which is neither paid nor billable.
		assertEquals("07:40:00", saved.getTotalBillableTime());
		// Break ran 1200 s against 900 s allowed in the 8 h period, giving 300 s over; the
		// Meeting's 1800 s is the not-paid time.
		assertEquals("00:05:00", saved.getOverPaidNRRTime());
		assertEquals("00:30:00", saved.getNotPaidNRRTime());

		// not saved yet: dbid -1, paid time from login less the NRR times; the 4 h period applies
		beanAgentLoginProdInfo unsaved = row("4002");
		assertEquals(-1, unsaved.dbid);
		assertEquals("07:00:00", unsaved.getTotalLoginTime());
		// 7 h falls short of 8 h less its 30 min tolerance, so the 4 h period's 600 s applies.
		// Break's 700 s leaves 100 s over-paid, and 25200 s less 100 s gives the paid 06:58:20.
		assertEquals("00:01:40", unsaved.getOverPaidNRRTime());
		assertEquals("06:58:20", unsaved.getTotalPaidTime());
		// None of 4002's not-ready time is non-billable, so billable equals its 7 h of login.
		assertEquals("07:00:00", unsaved.getTotalBillableTime());
	}

	@Test
	public void agentFilterLeavesOutShortIdsUnlessTurnedOff() {
		report.buildAgentGroupLoginProdReport("12/01/2026", true);
		assertEquals(null, row("123"));
		// With the filter off, 123 is kept while 5001 of tenant 2 is still left out. That makes
		// three rows, and none of the previous build's rows are carried over.
		report.setAtelka(false);
		report.buildAgentGroupLoginProdReport("12/01/2026", true);
		assertEquals(3, report.m_gAllDetails.size());
		assertEquals("01:00:00", row("123").getTotalLoginTime());
	}

	@Test
	public void loginWindowRunsFromStartTimeToEndTimeOfTheNextDay() {
		// 4002 logged in at 10:00 on the next day
		report.setStartTime("12:00:00");
		// The window runs from the start time on the day to the end time on the next day. From
		// 12:00, the day's 10:00 login is out, and with an end of 09:00 the next day's 10:00 login
		// is out too, so 4002 has no row.
		report.setEndTime("09:00:00");
		report.buildAgentGroupLoginProdReport("12/01/2026", true);
		assertEquals(null, row("4002"));
		// Moving the end to 12:00 takes in only the next day's one hour.
		report.setEndTime("12:00:00");
		report.buildAgentGroupLoginProdReport("12/01/2026", true);
		assertEquals("01:00:00", row("4002").getTotalLoginTime());
	}

	@Test
	public void saveAgentHoursUpdatesAndInserts() throws Exception {
		// the day stays open: ACK_BY is the user and CLOSED_BY 0; a blank insert string is skipped
		report.saveAgentHours("7", "12/01/2026", " ", "4001_10_3_08:00:00_07:30:00_1_(00:10:00)_00:20:00_fixed_07:00:00_1800_300_0", "false");
		// The update's underscore fields land as agent, group, activity, login, paid, override
		// flag, correction, override time, comment, billable, not-paid NRR seconds and over-paid
		// NRR seconds. The parenthesised correction (00:10:00) is stored as -600. The table holds
		// a single row, so 4001's seeded row was updated rather than a second one inserted.
		assertEquals("[4001|10|3|2026-12-01 00:00:00.0|28800|27000|1|-600|1200|fixed|25200|1800|300|0|7|0]", TestHost.rows(
			"SELECT AGENT_ID, GRP_ID, ACTIVITY_TYPE, EVENT_DATE, TOTAL_LOGIN_TIME, TOTAL_PAID_TIME, OVERRIDE, TOTAL_CORRECTION, TOTAL_OVERRIDE_TIME, "
			+ "COMMENTS, TOTAL_BILLABLE_TIME, TOTAL_NOT_PAID_NRR_TIME, TOTAL_OVER_PAID_NRR_TIME, DAY_CLOSED, ACK_BY, CLOSED_BY FROM wfm_production_time").toString());

		// a closed day: both new rows carry the user in ACK_BY and CLOSED_BY
		report.saveAgentHours("8", "12/02/2026", "4002_10_3_07:00:00_06:50:00_0_00:00:00_00:00:00_new_06:40:00_0_100_1|4003_11_1_01:00:00_01:00:00_0_00:05:00_00:00:00_train_01:00:00_0_0_1", "", "true");
		// Insert entries are separated by '|'; a correction without parentheses, such as 4003's
		// 00:05:00, is stored as +300.
		assertEquals("[4002|10|3|2026-12-02 00:00:00.0|25200|24600|0|0|new|24000|100|1|8|8, "
			+ "4003|11|1|2026-12-02 00:00:00.0|3600|3600|300|0|train|3600|0|1|8|8]", TestHost.rows(
			"SELECT AGENT_ID, GRP_ID, ACTIVITY_TYPE, EVENT_DATE, TOTAL_LOGIN_TIME, TOTAL_PAID_TIME, TOTAL_CORRECTION, TOTAL_OVERRIDE_TIME, COMMENTS, "
			+ "TOTAL_BILLABLE_TIME, TOTAL_OVER_PAID_NRR_TIME, DAY_CLOSED, ACK_BY, CLOSED_BY FROM wfm_production_time WHERE EVENT_DATE = '2026-12-02' ORDER BY AGENT_ID").toString());

		// the saved row now leads the report, with its dbid and correction
		report.buildAgentGroupLoginProdReport("12/02/2026", true);
		// Only one row results, and 4002's paid time is the saved 06:50:00, not anything derived
		// from its single hour of login in that window.
		assertEquals(1, report.m_gAllDetails.size());
		assertEquals("06:50:00", row("4002").getTotalPaidTime());

		// a malformed time reaches the caller, and the connection is still returned
		int open = TestHost.open;
		try {
			report.saveAgentHours("7", "12/01/2026", "", "4001_10_3_8h_07:30:00", "false");
		} catch (NumberFormatException e) {
		}
		assertEquals(open, TestHost.open);
	}

	@Test
	public void overrideRecordsBetweenTwoDates() throws Exception {
		TestHost.reset(
			"INSERT INTO cfg_agent_group (DBID, NAME) VALUES (10, 'Sales A')",
			"INSERT INTO cfg_activity VALUES (3, 'Production')",
			"INSERT INTO cfg_person (LOGIN_ID, LAST_NAME, FIRST_NAME) VALUES (4001, 'Doe', 'Jane'), (4002, 'Roe', 'Rick')",
			"INSERT INTO wfm_production_time (AGENT_ID, GRP_ID, ACTIVITY_TYPE, EVENT_DATE, OVERRIDE, TOTAL_OVERRIDE_TIME, COMMENTS) VALUES "
				+ "(4001, 10, 3, '2026-12-01', 1, 900, 'late'), (4002, 10, 3, '2026-12-02', 0, 0, NULL), (4002, 10, 3, '2026-12-03', 1, 60, NULL), "
				+ "(4001, 10, 3, '2026-12-05', 1, 300, NULL)");
		int open = TestHost.open;
		// Only rows with OVERRIDE 1 within both bounds come back. The third day's row counts, so
		// the end date is inclusive; the zero-override row and the row past the range do not.
		report.getExceptionsRecords("12/01/2026", "12/03/2026");
		assertEquals(open, TestHost.open);
		assertEquals(2, report.m_AllExceptions.size());
		beanAgentLoginProdInfo first = (beanAgentLoginProdInfo) report.m_AllExceptions.elementAt(0);
		// The name is last name, a comma, then first name, and 900 s of override time prints as
		// 00:15:00.
		assertEquals("4001|Sales A|Production|Doe, Jane|late|00:15:00", first.agt_id + "|" + first.grp_name + "|"
			+ first.activity_name + "|" + first.name + "|" + first.comments + "|" + first.getTotalOverrideTime());
		assertEquals("2026-12-01", first.event_date.substring(0, 10));
		beanAgentLoginProdInfo second = (beanAgentLoginProdInfo) report.m_AllExceptions.elementAt(1);
		assertEquals("4002", second.agt_id);
		// A NULL comment comes back as an empty string.
		assertEquals("", second.comments);
	}

	@Test
	public void agentEventsOfADay() throws Exception {
		TestHost.reset("INSERT INTO datamart_agent_details (AGENT_ID, EVENT, EVENTDETAILS, EVENT_TIME) VALUES "
			+ "(4001, 'LOGIN', '', '2026-12-01 02:59:59'), (4001, 'LOGIN', '', '2026-12-01 08:00:00'), "
			+ "(4001, 'WAITING_FOR_NEXT_CALL', '', '2026-12-01 08:01:00'), (4001, 'TALKING', '', '2026-12-01 08:02:00'), "
			+ "(4001, 'NOT_READY', 'Break', '2026-12-01 10:00:00'), (4001, 'NOT_READY', '', '2026-12-01 10:30:00'), "
			+ "(4001, 'NOT_READY', 'x', '2026-12-01 10:40:00'), (4001, 'LOGOUT', '', '2026-12-02 02:00:00'), "
			+ "(4002, 'LOGIN', '', '2026-12-01 09:00:00'), (4001, 'LOGIN', '', '2026-12-02 03:00:01')");
		// For 4001, only events from the day's 08:00 login to the next day's 02:00 logout are
		// returned. The 02:59:59 login and the next day's 03:00:01 login fall outside. TALKING
		// events and NOT_READY events with a blank or x detail are dropped.
		Vector events = report.getEvents("4001", "2026-12-01");
		String seen = "";
		for (int i = 0; i < events.size(); i++) {
			beanAgentLoginProdReport.events e = (beanAgentLoginProdReport.events) events.elementAt(i);
			seen += e.id + " " + e.event + " " + e.detail + " " + e.event_time.substring(11, 19) + ";";
		}
		assertEquals("4001 LOGIN  08:00:00;4001 WAITING_FOR_NEXT_CALL  08:01:00;4001 NOT_READY Break 10:00:00;4001 LOGOUT  02:00:00;", seen);
		// An empty agent id takes every agent: 4001's four events plus 4002's login.
		assertEquals(5, report.getEvents("", "2026-12-01").size());
	}

	@Test
	public void hoursSummaryByGroup() throws Exception {
		TestHost.reset(
			"INSERT INTO cfg_agent_group (DBID, NAME, QUEUE) VALUES (10, 'Sales A', 'Q1'), (11, 'Sales B', 'Q2')",
			"INSERT INTO wfm_production_time (AGENT_ID, GRP_ID, ACTIVITY_TYPE, EVENT_DATE, TOTAL_LOGIN_TIME, TOTAL_PAID_TIME, TOTAL_CORRECTION, TOTAL_BILLABLE_TIME) VALUES "
				+ "(4001, 10, 3, '2026-12-01', 28800, 27000, 600, 27000), (4002, 10, 3, '2026-12-01 08:00:00', 25200, 25000, -200, 24000), "
				+ "(4003, 11, 1, '2026-12-01', 3600, 3600, 0, 3000), (4001, 10, 3, '2026-12-02', 100, 100, 0, 100)");
		// Group 10's totals sum its two rows of the day. Login is 28800 + 25200 = 54000, paid with
		// corrections is (27000 + 600) + (25000 - 200) = 52400, and billable is 27000 + 24000 =
		// 51000. The row stamped 08:00 still counts; the next day's row does not.
		Vector summary = report.getSummary("10", "12/01/2026");
		assertEquals(1, summary.size());
		beanAgentLoginProdReport.hoursSummary group = (beanAgentLoginProdReport.hoursSummary) summary.elementAt(0);
		assertEquals("Sales A|Q1|54000|52400|51000", group.name + "|" + group.queue + "|" + group.login_time + "|" + group.paid_time + "|" + group.billable_time);
		// AllGroups gives one summary per group, groups 10 and 11 here.
		assertEquals(2, report.getSummary("AllGroups", "12/01/2026").size());
	}

	@Test
	public void userNameAndRole() throws Exception {
		TestHost.reset("INSERT INTO cfg_user VALUES (7, 'jdoe', 'supervisor')");
		// Name and role come back joined by '|'; an unknown user id gives an empty string.
		assertEquals("jdoe|supervisor", report.getUserInfo("7"));
		assertEquals("", report.getUserInfo("8"));
	}
}

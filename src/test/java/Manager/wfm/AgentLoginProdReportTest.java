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
		assertEquals(2, report.m_gAllDetails.size());

		beanAgentLoginProdInfo saved = row("4001");
		assertEquals("Sales A", saved.grp_name);
		assertEquals("Production", saved.activity_name);
		assertEquals("checked", saved.comments);
		assertEquals("08:00:00", saved.getTotalLoginTime());
		assertEquals("07:30:00", saved.getTotalPaidTime());
		assertEquals(1800, saved.totalNotBillableNRRTime);
		assertEquals("07:40:00", saved.getTotalBillableTime());
		assertEquals("00:05:00", saved.getOverPaidNRRTime());
		assertEquals("00:30:00", saved.getNotPaidNRRTime());

		// not saved yet: dbid -1, paid time from login less the NRR times; the 4 h period applies
		beanAgentLoginProdInfo unsaved = row("4002");
		assertEquals(-1, unsaved.dbid);
		assertEquals("07:00:00", unsaved.getTotalLoginTime());
		assertEquals("00:01:40", unsaved.getOverPaidNRRTime());
		assertEquals("06:58:20", unsaved.getTotalPaidTime());
		assertEquals("07:00:00", unsaved.getTotalBillableTime());
	}
}

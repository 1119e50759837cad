/*
 * Checks the daily exception report for tenant 1 on rows reseeded before each test.
 * buildExceptionReport fills three public lists for the given day: agents whose production exceeds
 * their login by more than a tolerance, agents logged in with no production row, and agents whose
 * integration days need validating. Group names are looked up within the tenant.
 */
package Manager.wfm;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class AgentLoginProdExceptionReportTest {

	beanAgentLoginProdExceptionReport report;

	@Before
	public void setUp() throws Exception {
		TestHost.reset(
			"INSERT INTO cfg_agent_group (DBID, NAME, TENANT_DBID) VALUES (10, 'Sales A', 1), (11, 'Sales B', 1), (20, 'Elsewhere', 2)",
			"INSERT INTO cfg_person (LOGIN_ID, LAST_NAME, FIRST_NAME, TENANT_DBID) VALUES (4001, 'Doe', 'Jane', 1), (4002, 'Roe', 'Rick', 1), (4003, 'Poe', 'Ann', 1)",
			"INSERT INTO datamart_cmp_info_no_agg (AGENT_ID, GRP_DBID, EVENT_TIME, T_LOGIN) VALUES "
				+ "(4001, 10, '2026-12-01 09:00:00', 8000), (4002, 10, '2026-12-01 09:00:00', 9000), (4003, 11, '2026-12-01 09:00:00', 3600)",
			"INSERT INTO wfm_production_time (AGENT_ID, GRP_ID, ACTIVITY_TYPE, EVENT_DATE, PRODUCTION_TIME, INTEGRATION, COMMENTS) VALUES "
				+ "(4001, 10, 3, '2026-12-01', 10000, 0, 'short'), (4002, 10, 3, '2026-12-01', 10000, 0, NULL), "
				+ "(4001, 10, 2, '2026-11-20', 0, 1, NULL), (4001, 10, 3, '2026-11-22', 0, 0, NULL), (4001, 10, 2, '2026-11-24', 0, 1, NULL), "
				+ "(4002, 10, 2, '2026-11-20', 0, 1, NULL)");
		report = new beanAgentLoginProdExceptionReport();
		report.setTenantDBID("1");
	}

	/**
	 * Joins each entry's agent and group ids as agent/group, space-separated in list order, so a
	 * whole list is checked in one assertion. An empty list yields an empty string.
	 */
	private String agents(Vector list) {
		String ids = "";
		for (int i = 0; i < list.size(); i++) {
			beanAgentLoginProdInfo info = (beanAgentLoginProdInfo) list.elementAt(i);
			ids += info.agt_id + "/" + info.grp_id + " ";
		}
		return ids.trim();
	}

	@Test
	public void exceptionListsOfTheDay() {
		report.buildExceptionReport("12/01/2026");
		// 8000 s of login for 10000 s of production is 20% short; 9000 s is within the 15%
		assertEquals("4001/10", agents(report.m_ProdGTLogin));
		assertEquals("short", ((beanAgentLoginProdInfo) report.m_ProdGTLogin.elementAt(0)).comments);
		assertEquals("4003/11", agents(report.m_NoProdButLogin));
		assertEquals(3600, ((beanAgentLoginProdInfo) report.m_NoProdButLogin.elementAt(0)).totalLoginTime);
		// Only 4001 is listed. Its entry carries the date of its one earlier row of activity type
		// 3 with INTEGRATION 0, not the date of either of its integration rows.
		assertEquals("4001/10", agents(report.m_IntegrationValidate));
		assertEquals("2026-11-22", ((beanAgentLoginProdInfo) report.m_IntegrationValidate.elementAt(0)).event_date.substring(0, 10));

		// At 5% the 10% shortfall of 4002 (9000 s against 10000 s) also counts. 4001 still appears
		// once, so the second build replaces the list rather than adding to it.
		report.setPercentage(0.05);
		report.buildExceptionReport("12/01/2026");
		assertEquals("4001/10 4002/10", agents(report.m_ProdGTLogin));
	}

	@Test
	public void groupName() {
		assertEquals("Sales A", report.getAgentGroupName("10"));
		// Group 20 exists, but under tenant 2, so with tenant 1 set the lookup falls back to
		// Unknown.
		assertEquals("Unknown", report.getAgentGroupName("20"));
	}
}

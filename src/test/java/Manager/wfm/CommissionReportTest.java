/*
 * Checks commission calculation over a week for each method of pay. A group's method of pay leads
 * through wfm_mop_treat to a treatment, whose tiers in wfm_treatment_commission give a rate,
 * capped by the treatment, that is paid per sale or per hour. getCommissionDetails fills
 * comDetails for a group or an agent and returns success. createReport writes those rows to a
 * spreadsheet, so the export test builds details first.
 */
package Manager.wfm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

public class CommissionReportTest {

	beanCommissionReport report;

	@Before
	public void setUp() throws Exception {
		TestHost.reset(
			// group -> method of pay -> treatment; group 50's method of pay has no treatment
			"INSERT INTO cfg_agent_group (DBID, NAME, MOP_DBID) VALUES (10, 'Fixed', 1), (20, 'Per hour', 2), (21, 'Per week', 3), "
				+ "(22, 'Per unit', 4), (30, 'Group', 5), (40, 'Perf', 6), (50, 'None', 9), (23, 'Per hour 2', 2), (31, 'Group 2', 5)",
			"INSERT INTO wfm_mop (DBID) VALUES (1), (2), (3), (4), (5), (6), (9)",
			"INSERT INTO wfm_mop_treat VALUES (1, 101), (2, 102), (3, 103), (4, 104), (5, 105), (6, 106)",
			"INSERT INTO wfm_treatment VALUES (101, 1, 0, 10), (102, 2, 1, 2.5), (103, 2, 2, 5), (104, 2, 3, 1.5), (105, 3, 2, 5), (106, 4, 1, 3)",
			"INSERT INTO wfm_treatment_commission (TREATMENT_DBID, MIN, MAX, AMOUNT) VALUES (101, 0, 0, 12), "
				+ "(102, 0, 1, 1), (102, 1, 5, 3), (103, 0, 10, 1), (103, 10, 100, 2), (104, 0, 0, 2), "
				+ "(105, 0, 100, 4), (105, -100, 0, 1), (106, 0, 0.1, 2), (106, 0.1, 1, 5)",
			"INSERT INTO cfg_person (DBID, LOGIN_ID, LAST_NAME, FIRST_NAME) VALUES (1, 4001, 'Doe', 'Jane'), (2, 4002, 'Roe', 'Rick'), "
				+ "(3, 4003, 'Poe', 'Ann'), (4, 4004, 'Loe', 'Bob'), (5, 4005, 'Moe', 'Cid'), (6, 4006, 'Zoe', 'Dan'), (7, 4007, 'Koe', 'Eve'), "
				+ "(8, 4008, 'Foe', 'Gil'), (9, 4009, 'Hoe', 'Ida'), (10, 4010, 'Joe', 'Kim')",
			"INSERT INTO wfm_production_time (AGENT_ID, GRP_ID, ACTIVITY_TYPE, EVENT_DATE, TOTAL_PAID_TIME, TOTAL_CORRECTION) VALUES "
				+ "(4001, 10, 3, '2026-12-01', 25200, 1800), (4001, 10, 1, '2026-12-02', 3600, 0), (4001, 50, 3, '2026-12-03', 3600, 0), "
				+ "(4001, 10, 3, '2026-12-09', 3600, 0), (4002, 20, 3, '2026-12-01', 14400, 0), (4003, 21, 3, '2026-12-01', 14400, 0), "
				+ "(4007, 22, 3, '2026-12-01', 3600, 0), (4004, 30, 3, '2026-12-01', 7200, 0), (4005, 30, 3, '2026-12-01', 14400, 0), "
				+ "(4006, 40, 3, '2026-12-01', 3600, 0), (4008, 23, 3, '2026-12-01', 5400, 0), (4009, 31, 3, '2026-12-01', 5400, 0), (4010, 31, 3, '2026-12-01', 3600, 0)",
			"INSERT INTO datamart_agent_sales (AGENT_DBID, GROUP_DBID, NUMBER_OF_SALES, EVENT_TIME) VALUES "
				+ "(2, 20, 8, '2026-12-02 10:00:00'), (3, 21, 12, '2026-12-02 10:00:00'), (7, 22, 5, '2026-12-07 23:00:00'), "
				+ "(4, 30, 6, '2026-12-02 10:00:00'), (5, 30, 6, '2026-12-02 10:00:00'), (6, 40, 6, '2026-12-02 10:00:00'), "
				+ "(2, 20, 9, '2026-12-08 10:00:00'), (8, 23, 1, '2026-12-02 10:00:00'), (9, 31, 3, '2026-12-02 10:00:00'), (10, 31, 1, '2026-12-02 10:00:00')",
			"INSERT INTO datamart_cmp_info_no_agg (AGENT_ID, GRP_DBID, EVENT_TIME, N_IN_CALL_INBOUND, N_IN_CALL_OUTBOUND, N_DIALING) VALUES "
				+ "(4006, 40, '2026-12-01 10:00:00', 100, 10, 10)");
		report = new beanCommissionReport();
	}

	/**
	 * Lists each detail row as one line of its fields in comDetails order, so a whole result is
	 * compared as one string; no rows give an empty string.
	 */
	private String details() {
		String all = "";
		for (int i = 0; i < report.comDetails.size(); i++) {
			beanCommissionDetails d = (beanCommissionDetails) report.comDetails.elementAt(i);
			all += d.agent_id + " " + d.agent_name + " " + d.agent_group_id + " " + d.agent_group_name + " " + d.agent_hours + "h "
				+ d.agent_sales + "s " + d.group_sales + "gs " + d.calculationBase + " " + d.total_commission_value + "\n";
		}
		return all;
	}

	/**
	 * The fourth argument 1 makes the third a group id; the by-agent test passes 2 with an agent
	 * id.
	 */
	private String byGroup(String group) {
		assertEquals("success", report.getCommissionDetails("12/01/2026", "12/07/2026", group, "1"));
		return details();
	}

	/**
	 * Only fixed and group-based rows report hours; the sales and performance rows show 0.0h. The
	 * per-unit case counts 5 sales stamped 23:00 on the week's last day, so the end date takes in
	 * its whole day. 4002's sales of the following day are left out.
	 */
	@Test
	public void commissionByGroupForEachTreatment() {
		// fixed: rate 12 capped at 10, times 7.5 production hours
		assertEquals("4001 Doe, Jane 10 Fixed 7.5h 0s 0gs Fixed 75.0\n", byGroup("10"));
		// sales-based: 8 sales in 4 h is 2 per hour, tier 1-5 pays 3 capped at 2.5, per sale
		assertEquals("4002 Roe, Rick 20 Per hour 0.0h 8s 0gs Sales-based [per hour] 20.0\n", byGroup("20"));
		// 12 sales in the week: tier 10-100 pays 2 per sale
		assertEquals("4003 Poe, Ann 21 Per week 0.0h 12s 0gs Sales-based [per week] 24.0\n", byGroup("21"));
		// per unit: 2 capped at 1.5, per sale
		assertEquals("4007 Koe, Eve 22 Per unit 0.0h 5s 0gs Sales-based [per unit] 7.5\n", byGroup("22"));
		// group-based: the group sells 12 in 6 h (2 per hour); 4004 sells 3 per hour (+50%), 4005 1.5 (-25%)
		String group = byGroup("30");
		// Exactly two rows, one per agent of group 30; contains() is used so their order is not
		// assumed.
		assertEquals(2, report.comDetails.size());
		// 4004's 3 per hour is 50% above the group's 2, in tier 0-100 paying 4, and 4 times its 2
		// h gives 8. 4005's 1.5 per hour is 25% below, in tier -100-0 paying 1, and 1 times 4 h
		// gives 4.
		assertEquals(true, group.contains("4004 Loe, Bob 30 Group 2.0h 6s 12gs Group-based 8.0\n"));
		assertEquals(true, group.contains("4005 Moe, Cid 30 Group 4.0h 6s 12gs Group-based 4.0\n"));
		// performance: 6 sales in 120 calls is 0.05, tier 0-0.1 pays 2 per sale
		assertEquals("4006 Zoe, Dan 40 Perf 0.0h 6s 0gs Performance-based [convertion rate] 12.0\n", byGroup("40"));
		// hours are not rounded to whole ones: 1 sale in 1.5 h is under 1 per hour, tier 0-1 pays 1
		assertEquals("4008 Foe, Gil 23 Per hour 2 0.0h 1s 0gs Sales-based [per hour] 1.0\n", byGroup("23"));
		// the group sells 4 in 2.5 h (1.6 per hour); 4009 sells 2 per hour (+25%: 4 per hour for 1.5 h)
		group = byGroup("31");
		// 4009's 2 per hour is 25% above the group's 1.6 and earns 4 per hour for 1.5 h. 4010's 1
		// per hour is below the group rate and earns 1 for its hour.
		assertEquals(true, group.contains("4009 Hoe, Ida 31 Group 2 1.5h 3s 4gs Group-based 6.0\n"));
		assertEquals(true, group.contains("4010 Joe, Kim 31 Group 2 1.0h 1s 4gs Group-based 1.0\n"));
		// no treatment: no row
		assertEquals("", byGroup("50"));
	}

	@Test
	public void commissionByAgentHasARowPerGroupWithATreatment() {
		// 4001 also has a day in group 50, whose method of pay has no treatment, so only its group
		// 10 row appears. Its training-activity day is not counted in the 7.5 h.
		assertEquals("success", report.getCommissionDetails("12/01/2026", "12/07/2026", "4001", "2"));
		assertEquals("4001 Doe, Jane 10 Fixed 7.5h 0s 0gs Fixed 75.0\n", details());
		assertEquals("success", report.getCommissionDetails("12/01/2026", "12/07/2026", "4006", "2"));
		assertEquals("4006 Zoe, Dan 40 Perf 0.0h 6s 0gs Performance-based [convertion rate] 12.0\n", details());
	}

	@Test
	public void exportWritesTheDetailsToASheet() throws Exception {
		// the host's jsp folder, relative to the working directory
		File jsp = new File("../Manager/jsp");
		// Deleting the file first makes the assertions read the one createReport writes now, not a
		// file left by an earlier run.
		jsp.mkdirs();
		File xls = new File(jsp, "commissionReport.xls");
		xls.delete();
		report.getCommissionDetails("12/01/2026", "12/07/2026", "30", "1");
		report.createReport("12/01/2026", "12/07/2026");

		FileInputStream in = new FileInputStream(xls);
		HSSFSheet sheet = new HSSFWorkbook(in).getSheet("Commission details");
		in.close();
		assertEquals("Commission details from 2026-12-01 to 2026-12-07", sheet.getRow(0).getCell(2).getStringCellValue());
		assertEquals("Group ID", sheet.getRow(3).getCell(0).getStringCellValue());
		assertEquals("Total commission", sheet.getRow(3).getCell(9).getStringCellValue());
		// Rows 0 to 3 hold the title and headers and rows 4 and 5 hold group 30's two agents, so
		// the last row index is 5.
		assertEquals(5, sheet.getLastRowNum());
		for (int r = 4; r <= 5; r++) {
			beanCommissionDetails d = (beanCommissionDetails) report.comDetails.elementAt(r - 4);
			assertEquals(d.agent_id, sheet.getRow(r).getCell(2).getStringCellValue());
			assertEquals(d.agent_name, sheet.getRow(r).getCell(3).getStringCellValue());
			// Sales counts are written as text cells while hours and commission are numeric, hence
			// the different getters.
			assertEquals("6", sheet.getRow(r).getCell(4).getStringCellValue());
			assertEquals("12", sheet.getRow(r).getCell(5).getStringCellValue());
			assertEquals(d.agent_hours, sheet.getRow(r).getCell(6).getNumericCellValue(), 0.001);
			assertEquals("Group-based", sheet.getRow(r).getCell(8).getStringCellValue());
			assertEquals(d.total_commission_value, sheet.getRow(r).getCell(9).getNumericCellValue(), 0.001);
		}
	}

	@Test
	public void userNameAndRole() throws Exception {
		TestHost.reset("INSERT INTO cfg_user VALUES (7, 'jdoe', 'supervisor')");
		// Name and role are joined by '|'; an unknown user gives an empty string.
		assertEquals("jdoe|supervisor", report.getUserInfo("7"));
		assertEquals("", report.getUserInfo("8"));
	}
}

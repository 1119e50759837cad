/*
 * Checks the payroll bean over a week of seeded rows. dataClosed tells whether every day in a
 * range is closed. traiter_donnees returns one pay entry per agent with training, integration and
 * production time, overtime past the method of pay's limit, and a commission from the group's
 * treatment; it also writes per-day and commission rows to a report table. sendMessage mails a
 * file as an attachment. setUp opens the bean's connection before each test.
 */
package Manager.wfm;

import static org.junit.Assert.assertEquals;

import java.io.FileWriter;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

public class PayrollDataTest {

	beanPayrollData payroll;

	@Before
	public void setUp() throws Exception {
		TestHost.reset(
			"INSERT INTO cfg_agent_group (DBID, NAME, MOP_DBID) VALUES (10, 'Fixed', 1), (20, 'Sales', 2), (30, 'Group', 3), (40, 'Perf', 4), (50, 'Custom', 5), (31, 'Group 2', 3)",
			// method 1 pays overtime past 10 hours; the others past 40
			"INSERT INTO wfm_mop (DBID, TRAINING_CODE, INTEGRATION_CODE, PRODUCTION_CODE, COMMISSION_CODE, CONT_TRAINING_CODE, OVERTIME_LIMIT) VALUES "
				+ "(1, 'TRN', 'INT', 'PRD', 'COM', 'CTR', 10), (2, 'T2', 'I2', 'P2', 'C2', 'R2', 40), (3, 'T3', 'I3', 'P3', 'C3', 'R3', 40), "
				+ "(4, 'T4', 'I4', 'P4', 'C4', 'R4', 40), (5, 'T5', 'I5', 'P5', 'C5', 'R5', 40)",
			"INSERT INTO wfm_mop_treat VALUES (1, 101), (2, 102), (3, 103), (4, 104), (5, 105)",
			"INSERT INTO wfm_treatment VALUES (101, 1, 0, 3), (102, 2, 3, 2), (103, 3, 2, 5), (104, 4, 1, 3), (105, 5, 0, 0)",
			"INSERT INTO wfm_treatment_commission (TREATMENT_DBID, MIN, MAX, AMOUNT) VALUES (101, 0, 0, 2), (102, 0, 0, 1.5), "
				+ "(103, 0, 100, 4), (103, -100, 0, 1), (104, 0, 0.1, 2)",
			"INSERT INTO cfg_person (DBID, LOGIN_ID, AGENT_GROUP_DBID) VALUES (1, 4001, 10), (2, 4002, 20), (3, 4003, 30), (4, 4004, 30), (5, 4005, 40), (6, 4006, 50), (7, 4007, 31), (8, 4008, 31)",
			"INSERT INTO wfm_production_time (AGENT_ID, GRP_ID, ACTIVITY_TYPE, EVENT_DATE, TOTAL_PAID_TIME, TOTAL_CORRECTION, OVERRIDE, DAY_CLOSED) VALUES "
				// 4000 has only activity type 0, which the payroll rows leave out
				+ "(4000, 10, 0, '2026-12-01', 3600, 0, 0, 1), (4001, 10, 1, '2026-12-01', 3600, 0, 0, 1), (4001, 10, 3, '2026-12-02 08:00:00', 27000, 1800, 1, 1), (4001, 10, 3, '2026-12-03', 14400, 0, 0, 1), "
				+ "(4002, 20, 3, '2026-12-01', 14400, 0, 0, 1), (4003, 30, 3, '2026-12-01', 7200, 0, 0, 1), (4004, 30, 3, '2026-12-01', 14400, 0, 0, 1), "
				+ "(4005, 40, 3, '2026-12-01', 3600, 0, 0, 1), (4006, 50, 2, '2026-12-01', 3600, 0, 0, 1), (4001, 10, 3, '2026-12-08', 3600, 0, 0, 0), "
				+ "(4007, 31, 3, '2026-12-01', 5400, 0, 0, 1), (4008, 31, 3, '2026-12-01', 3600, 0, 0, 1)",
			"INSERT INTO datamart_agent_sales (AGENT_DBID, GROUP_DBID, NUMBER_OF_SALES, EVENT_TIME) VALUES "
				+ "(2, 20, 8, '2026-12-02 10:00:00'), (3, 30, 6, '2026-12-02 10:00:00'), (4, 30, 6, '2026-12-02 10:00:00'), "
				+ "(5, 40, 6, '2026-12-02 10:00:00'), (6, 50, 8, '2026-12-07 22:00:00'), "
				+ "(7, 31, 3, '2026-12-02 10:00:00'), (8, 31, 1, '2026-12-02 10:00:00')",
			"INSERT INTO datamart_cmp_info_no_agg (AGENT_ID, GRP_DBID, EVENT_TIME, N_IN_CALL_INBOUND, N_IN_CALL_OUTBOUND, N_DIALING) VALUES "
				+ "(4005, 40, '2026-12-01 10:00:00', 100, 10, 10)");
		payroll = new beanPayrollData();
		assertEquals(true, payroll.openConnection());
	}

	@Test
	public void periodIsClosedWhenEveryDayIs() {
		int open = TestHost.open;
		// Every row up to the seventh day has DAY_CLOSED 1. Widening to the eighth day takes in
		// 4001's open day, so the period is not closed.
		assertEquals(true, payroll.dataClosed("2026-12-01", "2026-12-07"));
		assertEquals(false, payroll.dataClosed("2026-12-01", "2026-12-08"));
		// An unchanged count shows both checks leave no extra connection open.
		assertEquals(open, TestHost.open);
	}

	/**
	 * Finds an agent's pay entry by numeric id, or null when the agent has none.
	 */
	private beanPayrollData.agt_pay_info pay(Vector rows, int agent) {
		for (int i = 0; i < rows.size(); i++)
			if (((beanPayrollData.agt_pay_info) rows.elementAt(i)).agt_id == agent)
				return (beanPayrollData.agt_pay_info) rows.elementAt(i);
		return null;
	}

	@Test
	public void payrollRowsWithOvertimeAndCommissions() throws Exception {
		Vector rows = payroll.traiter_donnees("12/01/2026", "12/07/2026");
		// Eight entries, for agents 4001 to 4008. 4000's only row has activity type 0, and the
		// open eighth day falls outside the range.
		assertEquals(8, rows.size());

		// 1 h of training, then 8 h (7.5 h and its correction, as the day is overridden) and 4 h of
		// production against a 10 h limit; fixed commission: 2 (capped at 3) per production hour
		beanPayrollData.agt_pay_info fixed = pay(rows, 4001);
		assertEquals("10", fixed.agt_grp);
		assertEquals(3600, fixed.training_time, 0);
		assertEquals("TRN", fixed.training_code);
		// 1 + 8 + 4 = 13 h against the 10 h limit leaves 3 h (10800 s) of overtime, taken from
		// production: 12 h less 3 h gives 32400 s.
		assertEquals(32400, fixed.production_time, 0);
		assertEquals(10800, fixed.production_over, 0);
		assertEquals("PRD", fixed.production_code);
		// 24 is 2 for each of the 12 production hours, overtime included.
		assertEquals(24.0, fixed.commission_value, 0.001);
		assertEquals("COM", fixed.commission_code);
		// The commission row, activity type 5, has an empty TOTAL_TIME, MOP_ID and COM_TYPE of 1
		// and a COM_VALUE of 24. It is dated on 4001's last day worked in the range.
		assertEquals("[10|4001||5|COM|1|1|24|2026-12-03]", TestHost.rows(
			"SELECT AGENT_GROUP_DBID, AGENT_ID, TOTAL_TIME, ACTIVITY_TYPE, ACTIVITY_CODE, MOP_ID, COM_TYPE, COM_VALUE, ACTIVITY_DATE FROM wfm_ceridian_report WHERE ACTIVITY_TYPE = 5 AND AGENT_ID = 4001").toString());
		// The per-day rows keep each day's full time, before the overtime split. The overridden
		// day shows 28800 s, its paid time plus its correction.
		assertEquals("[1|3600|TRN|2026-12-01, 3|28800|PRD|2026-12-02, 3|14400|PRD|2026-12-03]", TestHost.rows(
			"SELECT ACTIVITY_TYPE, TOTAL_TIME, ACTIVITY_CODE, ACTIVITY_DATE FROM wfm_ceridian_report WHERE ACTIVITY_TYPE != 5 AND AGENT_ID = 4001 ORDER BY ACTIVITY_DATE").toString());

		// sales-based per unit: 1.5 capped at 2, 8 sales
		assertEquals(12.0, pay(rows, 4002).commission_value, 0.001);
		// group-based: the group sells 2 per hour; 4003 sells 3 (+50%: 4 per hour for 2 h), 4004 1.5 (-25%: 1 per hour for 4 h)
		assertEquals(8.0, pay(rows, 4003).commission_value, 0.001);
		assertEquals(4.0, pay(rows, 4004).commission_value, 0.001);
		// hours are not rounded to whole ones: the group sells 4 in 2.5 h; 4007 3 in 1.5 h (+25%: 4 per hour)
		assertEquals(6.0, pay(rows, 4007).commission_value, 0.001);
		assertEquals(1.0, pay(rows, 4008).commission_value, 0.001);
		// performance: 6 sales in 120 calls, tier 0-0.1 pays 2 per sale
		assertEquals(12.0, pay(rows, 4005).commission_value, 0.001);
		// custom: 1.125 per sale; integration time under the limit
		beanPayrollData.agt_pay_info custom = pay(rows, 4006);
		// The custom treatment's 8 sales include one at 22:00 on the last day, so 1.125 per sale
		// gives 9.
		assertEquals(9.0, custom.commission_value, 0.001);
		// Activity type 2 is integration time; its 3600 s is under the 40 h limit, so none of it
		// becomes overtime.
		assertEquals(3600, custom.integration_time, 0);
		assertEquals("I5", custom.integration_code);

		// a rerun replaces the range's rows
		int written = TestHost.rows("SELECT * FROM wfm_ceridian_report").size();
		// 19 rows are written for the range, and rerunning the same range leaves that count
		// unchanged.
		assertEquals(19, written);
		payroll.openConnection();
		payroll.traiter_donnees("12/01/2026", "12/07/2026");
		assertEquals(written, TestHost.rows("SELECT * FROM wfm_ceridian_report").size());
	}

	@Test
	public void payrollFileIsMailed() throws Exception {
		GreenMail server = new GreenMail(ServerSetupTest.SMTP);
		server.start();
		try {
			// the host's mail setting: JavaMail's default session points at the local server
			Properties props = new Properties();
			props.put("mail.smtp.host", "127.0.0.1");
			props.put("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
			// Session.getDefaultInstance keeps the first Session created in the JVM and ignores
			// later properties. These settings therefore point the bean's mail at the local server
			// only if no default session was made earlier.
			Session.getDefaultInstance(props, null);
			// The file is written in the working directory, under the same name later passed to
			// sendMessage.
			FileWriter file = new FileWriter("payroll-2026-12.txt");
			file.write("4001;PRD;9.00");
			file.close();

			payroll.sendMessage("payroll@example.com", "payroll-2026-12.txt");

			// Exactly one message arrives, with the file name in its subject, a text body part
			// first and the file's content as a named attachment second.
			MimeMessage[] received = server.getReceivedMessages();
			assertEquals(1, received.length);
			MimeMessage mail = received[0];
			assertEquals("payroll@example.com", mail.getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals("payroll.sender@vendor.example", mail.getFrom()[0].toString());
			assertEquals("Please find attached payroll-2026-12.txt", mail.getSubject());
			Multipart parts = (Multipart) mail.getContent();
			assertEquals("Ceridian file attached. Please advise.", parts.getBodyPart(0).getContent());
			Part attached = parts.getBodyPart(1);
			assertEquals(Part.ATTACHMENT, attached.getDisposition());
			assertEquals("payroll-2026-12.txt", attached.getFileName());
			assertEquals("4001;PRD;9.00", attached.getContent());
		} finally {
			// Stopping in finally frees the SMTP port even when an assertion fails.
			server.stop();
		}
	}
}

/*
 * Checks the time and date helpers of several report beans against fixed expected strings and
 * second counts. readableTime expects three beans to format the same seconds identically, while
 * the summary bean shows negatives as zero. The other tests check seconds parsing, paid and
 * billable totals built from login and NRR fields, and date and timestamp conversion.
 */
package Manager.wfm;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class TimeFormatTest {

	beanAgentLoginProdReport report = new beanAgentLoginProdReport();
	beanAgentLoginProdInfo info = new beanAgentLoginProdInfo();

	@Test
	public void readableTime() {
		// 45296 is 12*3600 + 34*60 + 56, giving "12:34:56"; 360000 shows that hours are not capped
		// at two digits.
		long[] seconds = {3725, 0, -3725, 360000, 45296};
		String[] shown = {"01:02:05", "00:00:00", "(01:02:05)", "100:00:00", "12:34:56"};
		beanCommissionReport commission = new beanCommissionReport();
		for (int i = 0; i < seconds.length; i++) {
			assertEquals(shown[i], report.buildReadableTime(seconds[i]));
			assertEquals(shown[i], info.buildReadableTime(seconds[i]));
			assertEquals(shown[i], commission.buildReadableTime(seconds[i]));
		}
		// the summary shows a negative time as zero
		beanLoginProdSummary summary = new beanLoginProdSummary();
		summary.prod_time = 3725;
		assertEquals("01:02:05", summary.getProductionTime());
		assertEquals("00:00:00", summary.buildReadableTime(-3725));
		assertEquals("100:00:00", summary.buildReadableTime(360000));
	}

	@Test
	public void secondsFromReadableTime() {
		assertEquals(3605, report.convertTimeToSeconds("01:00:05"));
		assertEquals(-3605, report.convertTimeToSeconds("(01:00:05)"));
		// Formatting and then parsing must give back the original seconds.
		assertEquals(45296, report.convertTimeToSeconds(report.buildReadableTime(45296)));
	}

	@Test
	public void paidAndBillableTime() {
		info.totalLoginTime = 30000;
		info.totalNotPaidNRRTime = 1800;
		info.overPaidNRR = 300;
		info.totalNotBillableNRRTime = 3600;
		info.totalCorrectionTime = 600;
		// no paid time stored: login less the not-paid and over-paid NRR times
		assertEquals("07:45:00", info.getTotalPaidTime());
		assertEquals("07:30:00", info.getTotalBillableTime());
		info.totalPaidTime = 7200;
		// Once a paid time is stored, it replaces the derived value.
		assertEquals("02:00:00", info.getTotalPaidTime());
	}

	@Test
	public void datesAndTimeStamps() {
		// Input is month/day/year, so 12/01 means December 1.
		assertEquals("2026-12-01", report.changeFormatDate("12/01/2026"));
		assertEquals("2026-12-01", new beanAgentLoginProdExceptionReport().changeFormatDate("12/01/2026"));
		assertEquals("2026-12-01", new beanCommissionReport().changeFormatDate("12/01/2026"));
		assertEquals("2026-12-01", new beanPayrollData().changeFormatDate("12/01/2026"));
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Calendar months are zero-based, so 11 is December; clear() zeroes the milliseconds, so
		// dividing by 1000 gives exact seconds.
		cal.set(2026, 11, 1, 8, 30, 15);
		assertEquals(cal.getTimeInMillis() / 1000, info.getTimeStamp("2026-12-01 08:30:15.0"));
		assertEquals(cal.getTimeInMillis() / 1000, info.getTimeStamp("2026-12-01 08:30:15"));
	}
}

package Manager.wfm;

/**
 * Example: the daily agent production report of a tenant and a day, as a JSP page builds it.
 * Usage: ReportExample TENANT_DBID MM/DD/YYYY
 */
public class ReportExample {

	public static void main(String[] args) throws Exception {
		TestHost.bind();
		beanAgentLoginProdReport report = new beanAgentLoginProdReport();
		report.setTenantDBID(args[0]);
		String result = report.buildAgentGroupLoginProdReport(args[1], true);
		report.calculateOverPaidNRR(args[1]);
		report.calculateBillableNRRTime(args[1]);
		System.out.println("Report " + args[1] + ": " + result + ", " + report.m_gAllDetails.size() + " rows");
		System.out.println("agent | group | activity | login | paid | billable | over-paid NRR | not-paid NRR");
		for (int i = 0; i < report.m_gAllDetails.size(); i++) {
			beanAgentLoginProdInfo row = (beanAgentLoginProdInfo) report.m_gAllDetails.elementAt(i);
			System.out.println(row.agt_id + " " + row.name + " | " + row.grp_name + " | " + row.activity_name
					+ " | " + row.getTotalLoginTime() + " | " + row.getTotalPaidTime()
					+ " | " + row.getTotalBillableTime() + " | " + row.getOverPaidNRRTime()
					+ " | " + row.getNotPaidNRRTime());
		}
	}
}

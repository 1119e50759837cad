/*
 * Builds a one-day agent production report from a MySQL database reached through a JNDI
 * DataSource, then refines it and saves edits back. buildAgentGroupLoginProdReport fills the
 * shared m_gAllDetails vector with one beanAgentLoginProdInfo per agent, group and activity.
 * calculateOverPaidNRR and calculateBillableNRRTime then walk that same vector and set more totals
 * on each entry, so they must run after the build. setStartTime, setEndTime and setTenantDBID must
 * be called before the build, because its query reads those fields. saveAgentHours writes edited
 * rows back from delimited strings, while getExceptionsRecords, getEvents and getSummary are
 * separate lookups; every database method looks up the data source again and opens and closes its
 * own connection.
 */
package Manager.wfm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class beanAgentLoginProdReport {
	/**
	 * Holds one row of datamart_agent_details as returned by getEvents: agent id, event name,
	 * event details and event time, all kept as strings.
	 */
	public class events {
		public String id;
		public String event;
		public String detail;
		public String event_time;
	}
	/**
	 * One summary row from getSummary per agent group: group name, queue, and the summed login,
	 * paid (corrections included) and billable seconds.
	 */
	public class hoursSummary {
		public String name;
		public String queue;
		public int login_time;
		public int paid_time;
		public int billable_time;
	}
	
	
	/**
	 * A not-ready total for one agent, group, activity and reason. calculateOverPaidNRR fills it
	 * with payable global reasons and calculateBillableNRRTime with non-billable reasons.
	 */
	public class globalpaidnrrdetails{
		public String agent_id;
		public String grp_id;
		public int activity;
		public String nrr_name;
		public long nrr_time;
	}
	
	/**
	 * The allowance for one global not-ready reason: the net work period and the allowed duration,
	 * both as computed by the first query in calculateOverPaidNRR.
	 */
	public class nrr_duration{
		String name;
		int net_work_period;
		int duration;
	}
	
	/**
	 * Every database method reassigns this from the JNDI lookup. If a lookup fails, the exception
	 * is only printed and the method carries on with whatever value the field already held.
	 */
	private DataSource m_ds=null;
	/**
	 * Report rows produced by buildAgentGroupLoginProdReport in the order of its final GROUP BY.
	 * calculateOverPaidNRR and calculateBillableNRRTime later change these entries in place.
	 */
	public Vector m_gAllDetails = new Vector();
	/**
	 * Override rows loaded by getExceptionsRecords; the vector is cleared only after that query
	 * has returned.
	 */
	public Vector m_AllExceptions = new Vector();
	public HashMap map_notreadydetails=new HashMap();
	private HashMap map_not_paid_nrr = new HashMap();
	/**
	 * Appended to the report date as a time of day to bound the login and not-ready branches of
	 * the build query. It must keep the "HH:mm:ss" shape so that "date time" is a value the
	 * database accepts.
	 */
	private String startTime = "00:00:00";
	private String endTime = "00:00:00";
	private String tenant_dbid = "";
	/**
	 * When true, which is the default, the final build select drops agent ids 1234 and 1235 and
	 * any id of three characters or fewer.
	 */
	private boolean atelka = true;
	/**
	 * Controls printing of the create-table SQL and the save statements; the build's final select
	 * is logged either way.
	 */
	boolean DEBUG = true;
	public boolean hasExtractData = false;
	
	  public void setStartTime( String startTime) {
		  this.startTime = startTime;
	  }
	  
 	  public void setEndTime( String endTime) {
		  this.endTime = endTime;
	  }
 	  
 	 public void setAtelka( boolean atelka) {
		  this.atelka = atelka;
	  }
 	 
 	public void setTenantDBID( String tenant_id) {
		  this.tenant_dbid = tenant_id;
	  }
	  

	/**
	 * Because it is declared with a void return type, Java treats this as an ordinary method that
	 * runs only when called, not when the object is created. It looks up the data source and loads
	 * the MySQL driver class, printing and swallowing any failure.
	 */
	public void beanAgentLoginProdReport() {
		System.out.println(new java.util.Date().toString()+"  "+"Inside the new constructor of beanAgentLoginProdReport");
		try {
			Context init = new InitialContext();
			Context ctx = (Context) init.lookup("java:comp/env");
			if (ctx == null) {
				throw new Exception("Boom - No Context");
			}

			m_ds = (DataSource) ctx.lookup("jdbc/aheevaccs");
			if (m_ds != null) {
				System.out.println(new java.util.Date().toString()+"  "+"Got Context");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Loading the driver class registers it with DriverManager; the queries below get
			// their connections from the DataSource instead.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			System.out.println(new java.util.Date().toString()+"  "+"Creating a new instance of " + "agentLoginProdReport");
			
		} catch (ClassNotFoundException ee) {
			ee.printStackTrace();
		} catch (InstantiationException ef) {
			ef.printStackTrace();
		} catch (IllegalAccessException eg) {
			eg.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void main(String[] args)
	  {
		
	  }
	
	/**
	 * Returns "USERNAME|ROLE" for the cfg_user row whose dbid equals id. It returns an empty
	 * string when no row matches or the query fails.
	 */
	public String getUserInfo(String id){
		String select = "SELECT * FROM cfg_user WHERE dbid=?";
		System.out.println(new java.util.Date().toString() +"  "+ select);
		String ret = "";
		try {
			Context  init = new InitialContext();
			Context ctx = (Context) init.lookup("java:comp/env");
			if (ctx == null) {
				throw new Exception("Boom - No Context");
			}
			m_ds = (DataSource) ctx.lookup("jdbc/aheevaccs");
			if (m_ds != null) {
				System.out.println(new java.util.Date().toString() + "  Got Context");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Get connection, statement, and resultset

		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement stat = null;
		try {
			conn = m_ds.getConnection();
			stat = conn.prepareStatement(select);
			stat.setString(1, id);
			rs = stat.executeQuery();
			// Only the first matching row is read.
			if(rs.next()){
				String username = rs.getString("USERNAME");
				String role = rs.getString("ROLE");
				ret = username+"|"+role;
			}
			System.out.println(new java.util.Date().toString() + "  "+ret);
		} catch (Exception e) {
			System.out.println(new java.util.Date().toString() +"  Exception 1 in getUserInfo()");
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
				if (conn != null) conn.close();
			} catch (Exception e) {
				System.out.println(new java.util.Date().toString() +"  Exception 2 in getUserInfo()");
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Rebuilds m_gAllDetails for one day given as "MM/DD/YYYY" and returns "Success",
	 * "SQLException" or "GeneralException"; the agent flag is only logged. Rows pass through a
	 * temporary table, so the drop, the create and the final select must all run on the same
	 * connection.
	 */
	public String  buildAgentGroupLoginProdReport(String startDate, boolean agent)
	{
		String sRet = "Success";
		//Start chrono 
		long start = System.currentTimeMillis ();
		System.out.println(new java.util.Date().toString()+ " Start New version of buildAgentGroupLoginProdReport at  [" + Long.toString(start) + " ]");
		
		
		try {
			Context init = new InitialContext();
			Context ctx = (Context) init.lookup("java:comp/env");
			if (ctx == null) {
				throw new Exception("Boom - No Context");
			}

			m_ds = (DataSource) ctx.lookup("jdbc/aheevaccs");
			if (m_ds != null) {
				System.out.println(new java.util.Date().toString()+"  "+"Got Context");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// Get connection, statement, and resultset

		Connection conn = null;
		
		System.out.println(new java.util.Date().toString()+"  "+"Start Date=[" + startDate + "]  Is Agent=[ "+ agent + " ] ");

		// Clearing first means a failed build leaves the vector empty or partly filled with this
		// day's rows, never with a previous day's rows.
		m_gAllDetails.clear();
		map_notreadydetails.clear();
		map_not_paid_nrr.clear();
		
		
		
		
		beanAgentLoginProdInfo period=null;
	
		String sqlCmdDrop="";
		String sqlCmdCreate="";
			
		ResultSet rs = null;
		Statement stat = null;
		PreparedStatement pstat = null;
		// Turns "MM/DD/YYYY" into "YYYY-MM-DD" so the value compares against the date columns.
		String formatedStartDate = changeFormatDate(startDate);
		
		try {
			conn = m_ds.getConnection();
			stat = conn.createStatement();
			
			// Drop temporary table if exists
			sqlCmdDrop = " DROP table if EXISTS wfmprodtemp ";		
			// create a temporary table that will contain production loggged time and other info
			sqlCmdCreate =  " CREATE TEMPORARY TABLE wfmprodtemp AS "+
							"SELECT P.DBID as DBID, " +
							"IF(AGENT_ID >= 3000, AGENT_ID - 2000, AGENT_ID) as LOGIN, " +
							"P.AGENT_ID as AGENT_ID, GRP_ID, " +
							"G.name AS GRP_NAME, " +
							"LAST_NAME, FIRST_NAME, " +
							"CONCAT(LAST_NAME, ',', FIRST_NAME) FULLNAME, " +
							"P.ACTIVITY_TYPE, " +
							"0 AS TOTAL_LOGIN_TIME, " +
							"SUM(TOTAL_PAID_TIME) AS TOTAL_PAID_TIME, " +
							"0 as TOTAL_NOT_READY_TIME, " +
							"OVERRIDE, " +
							"SUM(TOTAL_CORRECTION) AS TOTAL_CORRECTION, " +
							"SUM(TOTAL_OVERRIDE_TIME) AS TOTAL_OVERRIDE_TIME, " +
							"ACK_BY, " +
							"COMMENTS, " + 
							"DAY_CLOSED " + 
							"FROM wfm_production_time P, " +
							"cfg_person C , " +
							"cfg_agent_group G " +
							"WHERE EVENT_DATE >= ? " +
							"AND EVENT_DATE < ? + INTERVAL 1 DAY " +  
							"AND C.LOGIN_ID = P.AGENT_ID " +
							"AND G.DBID = P.GRP_ID " +
							"AND C.TENANT_DBID = ? " +
							"GROUP BY GRP_ID, AGENT_ID, ACTIVITY_TYPE " +
							"UNION " +
							"SELECT 0, IF(A.AGENT_ID >= 3000, A.AGENT_ID - 2000, A.AGENT_ID) as LOGIN," +
							" A.AGENT_ID as AGENT_ID, A.GRP_DBID as GRP_ID, " +
							"G.name as GRP_NAME, " +
							"P.LAST_NAME as LAST_NAME, P.FIRST_NAME as FIRST_NAME, " +
							"CONCAT(LAST_NAME, ',', FIRST_NAME) FULLNAME, " +
							"A.ACTIVITY_TYPE AS ACTIVITY_TYPE, " +
							"SUM(A.T_LOGIN) AS TOTAL_LOGIN_TIME, " +
							"0 AS TOTAL_PAID_TIME, " +
							"0 as TOTAL_NOT_READY_TIME, " +
							"0 as OVERRIDE, " +
							"0 AS TOTAL_CORRECTION, " +
							"0 AS TOTAL_OVERRIDE_TIME, " +
							"0 as ACK_BY, " +
							"' ' as COMMENTS, " +
							"0 as DAY_CLOSED " +
							"FROM datamart_cmp_info_no_agg A, cfg_person P, cfg_agent_group G  " +
							"WHERE A.EVENT_TIME >= ? " +
							"AND A.EVENT_TIME <= ? + INTERVAL 1 DAY " +
							"AND  A.AGENT_ID = P.LOGIN_ID " +
							"AND G.DBID = A.GRP_DBID " +
							"AND P.TENANT_DBID=? "+
							"AND P.IS_AGENT = 1 "+
							"GROUP BY LOGIN, A.GRP_DBID, A.ACTIVITY_TYPE HAVING TOTAL_LOGIN_TIME > 0 " +	
						    "UNION " +
							"SELECT 0, 0, D.AGENT_ID as AGENT_ID, D.GRP_DBID as GROUP_DBID, G.name AS GRP_NAME, " +
							"' ' as LAST_NAME, " +
							"' ' as FIRST_NAME, " +
							"  ' ' as FULLNAME, " +
							"D.ACTIVITY as ACTIVITY_TYPE, " +
							"0 AS TOTAL_LOGIN_TIME, " +
							"0 AS TOTAL_PAID_TIME, " +
							"SUM(D.T_NOT_READY) as TOTAL_NOT_READY_TIME, " +
							"0 as OVERRIDE, " +
							"0 AS TOTAL_CORRECTION, " +
							"0 AS TOTAL_OVERRIDE_TIME, " +
							"0 as ACK_BY, " +
							"' ' as COMMENTS, " +
							"0 as DAY_CLOSED " +
							"FROM cfg_not_ready_reason N, cfg_payable_not_ready_reason P, " +
							"datamart_not_ready_reason D, cfg_agent_group G   " +
							"WHERE D.EVENT_TIME >= ? " +
							"AND D.EVENT_TIME <= ? + INTERVAL 1 DAY " +
							"AND N.DBID = P.NRR_DBID AND P.PAYABLE = 0 AND D.NOT_READY_REASON = N.NAME AND G.DBID = D.GRP_DBID " +
							"AND P.GROUP_DBID = D.GRP_DBID " +
							" GROUP BY AGENT_ID, GROUP_DBID, ACTIVITY ";
			
			// final sql request
			String sqlCmd = " SELECT SUM(W.dbid) as dbid, " +
							"LOGIN, AGENT_ID, GRP_ID, GRP_NAME, " +
							"last_name, " +
							"first_name," +
							"CONCAT(last_name, ', ',first_name) name, " +
							"ACTIVITY_TYPE," +
							" ACTIVITY_NAME, " +
							" sum(TOTAL_LOGIN_TIME) as TOTAL_LOGIN," +
							" sum(TOTAL_PAID_TIME) as TOTAL_PAID_TIME, " +
							" SUM(TOTAL_NOT_READY_TIME) as TOTAL_NOT_PAID_NRR_TIME, "+
							"SUM(OVERRIDE) AS OVERRIDE, " +
							" sum(TOTAL_CORRECTION) as TOTAL_CORRECTION," +
							" sum(TOTAL_OVERRIDE_TIME) as TOTAL_OVERRIDE_TIME, " +
							" sum(ACK_BY) as ACK_BY," +
							" IF(COMMENTS IS NULL, '', COMMENTS) AS COMMENTS, "+
							"SUM(DAY_CLOSED) as DAY_CLOSED " +
							"FROM wfmprodtemp W, cfg_activity " +
							"WHERE W.dbid is not null AND ACTIVITY_TYPE = cfg_activity.DBID ";
			// The filter applies only to the final select, so the temporary table still holds the
			// excluded agents.
			if (atelka) {		
				sqlCmd +=" AND  AGENT_ID != '1234'  AND  AGENT_ID != '1235'  AND length(AGENT_ID) > 3 ";
			}
			// Grouping by agent, group and activity merges the rows that each UNION branch
			// produced for the same key into one report row, summing their totals.
			sqlCmd += " GROUP BY AGENT_ID, GRP_ID, ACTIVITY_TYPE  ";
							
			if (DEBUG)
				System.out.println("\n Create table Query [" + sqlCmdCreate + "]");			
			System.out.println("\n Select Query [" + sqlCmd + "]");			
			// Dropping first lets a later build on the same pooled connection create the temporary
			// table again without a "table exists" error.
			stat.executeUpdate(sqlCmdDrop);
			// The temporary table unions three branches: saved wfm_production_time rows for the
			// date (paid, correction and override totals, with a real DBID); login seconds summed
			// from datamart_cmp_info_no_agg (DBID 0); and not-ready seconds for reasons marked not
			// payable for the group (DBID and LOGIN both 0). Agent ids of 3000 or more get LOGIN =
			// id - 2000, so 3105 becomes 1105.
			pstat = conn.prepareStatement(sqlCmdCreate);
			// The bindings follow the order of the placeholders in the UNION. 1-2 are the bare
			// date for EVENT_DATE, 3 is the tenant, 4-5 are the date plus startTime and endTime for
			// the login branch, 6 is the tenant again, and 7-8 are the date plus startTime and
			// endTime for the not-ready branch. Adding a placeholder anywhere shifts every index after it.
			pstat.setString(1, formatedStartDate);
			pstat.setString(2, formatedStartDate);
			pstat.setString(3, tenant_dbid);
			pstat.setString(4, formatedStartDate + " " + startTime);
			pstat.setString(5, formatedStartDate + " " + endTime);
			pstat.setString(6, tenant_dbid);
			pstat.setString(7, formatedStartDate + " " + startTime);
			pstat.setString(8, formatedStartDate + " " + endTime);
			pstat.execute();
			// Runs on stat, which belongs to the same connection as the create, because a
			// temporary table is visible only to the connection that made it.
			rs = stat.executeQuery(sqlCmd);
			while (rs.next()) {
				
				period = new beanAgentLoginProdInfo();
				
				// JDBC matches column labels without regard to case, so "agent_id" reads the
				// AGENT_ID column.
				period.agt_id = rs.getString("agent_id");
				period.grp_id = rs.getString("GRP_ID");
				period.grp_name = rs.getString("GRP_NAME");
				period.login=rs.getString("login");
				period.totalLoginTime = rs.getLong("TOTAL_LOGIN");
				period.totalPaidTime = rs.getLong("TOTAL_PAID_TIME");
				period.totalNotPaidNRRTime = rs.getLong("TOTAL_NOT_PAID_NRR_TIME");
				period.override = rs.getInt("OVERRIDE");
				period.totalCorrectionTime = rs.getLong("TOTAL_CORRECTION");
				period.totalOverrideTime = rs.getLong("TOTAL_OVERRIDE_TIME");
				period.first_name = rs.getString("first_name");
				period.last_name = rs.getString("last_name");
				// A null first or last name turns into the text "null" here through string
				// concatenation.
				period.name = period.last_name+", "+period.first_name;
				period.acknowledged_by = rs.getString("ACK_BY");
				// Only the production branch carries a nonzero DBID, so SUM(dbid) is that saved
				// row's key when one exists and 0 when none does. The 0 is turned into -1, which
				// marks an entry with nothing saved yet for this date.
				period.dbid = rs.getInt("DBID");
				period.dbid = period.dbid==0? -1:period.dbid;
				period.activity_type = rs.getInt("ACTIVITY_TYPE");
				period.activity_name = rs.getString("ACTIVITY_NAME");
				period.comments = (rs.getString("COMMENTS")!=null)?rs.getString("COMMENTS"):"";
				period.dayClosed = rs.getInt("DAY_CLOSED");
				// Set to zero here; calculateOverPaidNRR fills in the real value later.
				period.overPaidNRR =0;				
				m_gAllDetails.add(period);
				System.out.println("Agent id = "+period.agt_id+" Login time = "+period.totalLoginTime+" Paid time = "+period.totalPaidTime+
						"Not paid NRR = "+ period.totalNotPaidNRRTime);
			}// End while(rs.next)
				
			System.out.println("\n taille de m_gAllDetails  ["+m_gAllDetails.size() + "]" );

		} catch (SQLException ee) {
			System.out.println(new java.util.Date().toString()+" SQL Exception in buildAgentGroupLoginProdReport()");
			ee.printStackTrace();
			sRet = "SQLException";
		} catch (Exception ee) {
			System.out.println(new java.util.Date().toString()+" General Exception in buildAgentGroupLoginProdReport()");
			ee.printStackTrace();
			sRet = "GeneralException";
		} finally {
			try {
				 if (rs != null) {
					 rs.close();
				 }
				 if (pstat != null) {
					 pstat.close();
				 }
				 if (stat != null) {
					 stat.close();
				 }
				  if (conn != null) {
					 conn.close();
				 }
			 } catch (Exception e) {
				 System.out.println(new java.util.Date().toString() +"  Exception 3 in buildAgentGroupLoginProdReport()");
				 e.printStackTrace();
			 }
		 }
		//Stop chrono 
		long end = System.currentTimeMillis ();
		System.out.println("\nEnd buildAgentGroupLoginProdReport at  ["+ Long.toString(end) + " ]");
		// (end - start)/1000 is long division, so the logged duration is in whole seconds.
		System.out.println(new java.util.Date().toString()+ "Duration in buildAgentGroupLoginProdReport is ["+ Double.toString((end -start)/1000)+ " ] seconds");
		
		return sRet;
	}
	
	/**
	 * Sets overPaidNRR on each m_gAllDetails entry. For every payable global not-ready reason the
	 * agent used in that group and activity, the seconds beyond the reason's allowance count as
	 * over-paid. It must run after buildAgentGroupLoginProdReport and does nothing to an empty
	 * vector; on a failure, entries not yet reached keep their earlier value.
	 */
	public void calculateOverPaidNRR(String startDate)
	{
		/*
		 *  THIS FUNCTION COMPUTES THE OVER PAID NOT READY TIME OF EVERY LINE
		 *  OF m_gAllDetails FOR ONE DAY.
		 */
		
		// Format start date
		String formatedStartDate = changeFormatDate(startDate);
		// This local variable hides the field, so the reason totals always cover midnight to
		// midnight, whatever setStartTime was given.
		String startTime = "00:00:00";
		
		//Start chrono 
		long start = System.currentTimeMillis ();
		System.out.println(new java.util.Date().toString()+ " Start calculateOverPaidNRR at  [" + Long.toString(start) + " ]");
		
		try {
			Context init = new InitialContext();
			Context ctx = (Context) init.lookup("java:comp/env");
			if (ctx == null) {
				throw new Exception("Boom - No Context");
			}

			m_ds = (DataSource) ctx.lookup("jdbc/aheevaccs");
			if (m_ds != null) {
				System.out.println(new java.util.Date().toString()+"  "+"Got Context");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Connection conn = null;
		ResultSet rs = null;
		Statement stat = null;
		PreparedStatement pstat = null;
		try {
			conn = m_ds.getConnection();
			stat = conn.createStatement();
			// get all global NRR names and durations, ordered by NRR name and work period descending
			String sqlCmd1 = "SELECT N.DBID, N.NAME as NAME," +
					"((W.PERIOD*60)-W.TOLERANCE)*60 as NET_WORK_PERIOD, " +
					"(G.DURATION*60) as DURATION " +
					"FROM cfg_work_period W, " +
					"cfg_global_nrr_duration G, " +
					"cfg_not_ready_reason N " +
					"WHERE G.GLOBAL_NRR_DBID = N.DBID " +
					"AND G.WORK_PERIOD_DBID = W.DBID " +
					"ORDER BY N.NAME, W.PERIOD DESC ";
			
			// NET_WORK_PERIOD is (PERIOD*60 - TOLERANCE)*60 and DURATION is DURATION*60. With
			// PERIOD 8, TOLERANCE 30 and DURATION 15 these are (480-30)*60 = 27000 and 900. The
			// ORDER BY puts each reason's longest work period first, which the matching loop below
			// relies on.
			rs = stat.executeQuery(sqlCmd1);
			
			Vector nrr_limits = new Vector();
			while (rs.next()) {
				nrr_duration nrr_limit = new nrr_duration();
				nrr_limit.name = rs.getString("NAME");
				nrr_limit.net_work_period = rs.getInt("NET_WORK_PERIOD");
				nrr_limit.duration = rs.getInt("DURATION");
				nrr_limits.add(nrr_limit);
			}
			
			// Get payable global Not Ready time for all agents and all groups
			
			String sqlCmd2 = "SELECT D.AGENT_ID as AGENT_ID, " +
					"D.GRP_DBID as GROUP_DBID, " +
					"D.ACTIVITY as ACTIVITY_TYPE, " +
					"D.NOT_READY_REASON as NRR_NAME, " +
					"SUM(D.T_NOT_READY) as TOTAL_ACTIVITY_NOT_READY_TIME " +
					"FROM cfg_not_ready_reason N, " +
					"datamart_not_ready_reason D, cfg_payable_not_ready_reason P " +
					"WHERE N.GLOBAL = 1 " +
					"AND N.DBID = P.NRR_DBID AND P.PAYABLE = 1 AND D.NOT_READY_REASON = N.NAME AND P.GROUP_DBID = D.GRP_DBID " +
					"AND D.EVENT_TIME >= ? " +
					"AND D.EVENT_TIME <= ? + INTERVAL 1 DAY " +
					"GROUP BY D.AGENT_ID, D.GRP_DBID, D.ACTIVITY, D.NOT_READY_REASON ";
			// Both placeholders get the date at 00:00:00, so the window runs from that midnight
			// through the next midnight, inclusive.
			pstat = conn.prepareStatement(sqlCmd2);
			pstat.setString(1, formatedStartDate + " " + startTime);
			pstat.setString(2, formatedStartDate + " " + startTime);
			rs = pstat.executeQuery();
			Vector paid_nrr_details = new Vector();
			while (rs.next()) {
				globalpaidnrrdetails nrr_total = new globalpaidnrrdetails();
				nrr_total.agent_id = rs.getString("AGENT_ID");
				nrr_total.grp_id = rs.getString("GROUP_DBID");
				nrr_total.activity = rs.getInt("ACTIVITY_TYPE");
				nrr_total.nrr_name = rs.getString("NRR_NAME");
				nrr_total.nrr_time = rs.getInt("TOTAL_ACTIVITY_NOT_READY_TIME");
				paid_nrr_details.add(nrr_total);
			}
			
			String oldagt="";
			String curagt="";
			
			long paid_nrr_correction = 0;
			String oldagtgrp = "";
			String curagtgrp = "";
			int oldactivity = 0;
			int curactivity = 0;
			// For each report row, only paid_nrr_details entries with the same agent id, group id
			// and activity contribute to its correction.
			for ( int i =0; i < m_gAllDetails.size(); i++)
			{
				
				beanAgentLoginProdInfo detail = (beanAgentLoginProdInfo)m_gAllDetails.elementAt(i);
				curagt = detail.agt_id;
				curagtgrp = detail.grp_id;
				curactivity = detail.activity_type;
				// Reset the correction when agent, group or activity changes
				if ( ( curagt.compareTo(oldagt) != 0 ) || ( curagtgrp.compareTo(oldagtgrp) != 0 ) || (curactivity != oldactivity) ) {
					paid_nrr_correction =0;
				}
				
				// Add the part of each payable global NRR that exceeds the duration allowed for the agent's work period
				for ( int j=0; j <paid_nrr_details.size(); j++ )
				{
					globalpaidnrrdetails cur = (globalpaidnrrdetails) paid_nrr_details.elementAt(j);
					if ( (detail.agt_id.compareTo(cur.agent_id)==0)&&(detail.grp_id.compareTo(cur.grp_id)==0) && (detail.activity_type == cur.activity) )
					{
						String cur_nrr_name = cur.nrr_name;
						long cur_nrr_time = cur.nrr_time;
						
						
						// Limits are sorted by reason and then by longest work period, so the
						// first entry for this reason whose net work period is below the row's
						// login seconds is the largest period the agent exceeded, and break stops
						// there. Example: limits 27000/900 and 13500/600, with 1200 seconds of the
						// reason. A login of 28800 matches the first limit and adds 1200-900 =
						// 300; a login of 20000 matches the second and adds 600. A reason with no
						// limit below the login time adds nothing.
						for ( int k=0; k<nrr_limits.size(); k++)
						{
							nrr_duration cur_dur = (nrr_duration)nrr_limits.elementAt(k);
							if (( cur_dur.name.compareTo(cur_nrr_name) == 0 )&& ( cur_dur.net_work_period < detail.totalLoginTime ))
							{
								// A negative excess is clamped to zero, so time under the
								// allowance never lowers the total.
								paid_nrr_correction +=(cur_nrr_time - cur_dur.duration)>0? (cur_nrr_time - cur_dur.duration):0;
								break;
							}
						}
					}
				}
				detail.overPaidNRR = paid_nrr_correction;
				
				oldagt = curagt;
			}// End for
			
			
		} catch (Exception ee) {
			System.out.println(new java.util.Date().toString() +"  Exception 1 in calculateOverPaidNRR()");
			ee.printStackTrace();
		} finally {
			try {
				 if (rs != null) {
					 rs.close();
				 }
				 if (pstat != null) {
					 pstat.close();
				 }
				 if (stat != null) {
					 stat.close();
				 }
				  if (conn != null) {
					 conn.close();
				 }
			 } catch (Exception e) {
				 System.out.println(new java.util.Date().toString() +"  Exception in calculateOverPaidNRR()");
				 e.printStackTrace();
			 }
		 }
		
		//Stop chrono 
		long end = System.currentTimeMillis ();
		System.out.println("\nEnd calculateOverPaidNRR at  ["+ Long.toString(end) + " ]");
		System.out.println(new java.util.Date().toString()+ "Duration in calculateOverPaidNRR is ["+ Double.toString((end -start)/1000)+ " ] seconds");

	}
	
	/**
	 * Sets totalNotBillableNRRTime on each m_gAllDetails entry to the summed not-ready seconds of
	 * reasons marked not billable for the entry's group, matched on agent id, group id and
	 * activity. Unlike calculateOverPaidNRR, it applies no GLOBAL filter and no allowance, so the
	 * whole time counts. Like that method, it must follow buildAgentGroupLoginProdReport.
	 */
	public void calculateBillableNRRTime(String startDate)
	{
	
		
	/*
	 *  THIS FUNCTION REGISTERS NOT BILLABLE TIME OF ALL THE AGENTS PLAYING ON 
	 *  ONE DAY.
	 */
		
		
		// Format start date
		String formatedStartDate = changeFormatDate(startDate);
		// This local variable hides the field, so both bounds below are midnight and the window
		// runs to the next midnight, inclusive.
		String startTime = "00:00:00";
		//Start chrono 
		long start = System.currentTimeMillis ();
		System.out.println(new java.util.Date().toString()+ " Start calculateBillableNRRTime at  [" + Long.toString(start) + " ]");
		
		try {
				Context init = new InitialContext();
				Context ctx = (Context) init.lookup("java:comp/env");
				if (ctx == null) {
					throw new Exception("Boom - No Context");
				}
	
				m_ds = (DataSource) ctx.lookup("jdbc/aheevaccs");
				if (m_ds != null) {
					System.out.println(new java.util.Date().toString()+"  "+"Got Context");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			Connection conn = null;
			ResultSet rs = null;
			PreparedStatement stat = null;
			try {
				conn = m_ds.getConnection();
				
				// Get all non billable NRR desribed in Payable TABLE FOR All AGENTS AND ALL GROUPS
				String sqlCmd2 = "SELECT D.AGENT_ID as AGENT_ID, " +
				"D.GRP_DBID as GROUP_DBID, " +
				"D.ACTIVITY as ACTIVITY_TYPE, " +
				"D.NOT_READY_REASON as NRR_NAME, " +
				"SUM(D.T_NOT_READY) as TOTAL_ACTIVITY_NOT_READY_TIME " +
				"FROM cfg_not_ready_reason N, " +
				"datamart_not_ready_reason D, cfg_payable_not_ready_reason P " +
				"WHERE N.DBID = P.NRR_DBID AND P.BILLABLE = 0 AND D.NOT_READY_REASON = N.NAME AND P.GROUP_DBID = D.GRP_DBID " +
				"AND D.EVENT_TIME >= ? " +
				"AND D.EVENT_TIME <= ? + INTERVAL 1 DAY " +
				"GROUP BY D.AGENT_ID, D.GRP_DBID, D.ACTIVITY , D.NOT_READY_REASON ";
				stat = conn.prepareStatement(sqlCmd2);
				stat.setString(1, formatedStartDate + " " + startTime);
				stat.setString(2, formatedStartDate + " " + startTime);
				rs = stat.executeQuery();
				Vector not_billable_nrr_details = new Vector();
				while (rs.next()) {
					globalpaidnrrdetails nrr_total = new globalpaidnrrdetails();
					nrr_total.agent_id = rs.getString("AGENT_ID");
					nrr_total.grp_id = rs.getString("GROUP_DBID");
					nrr_total.activity = rs.getInt("ACTIVITY_TYPE");
					nrr_total.nrr_name = rs.getString("NRR_NAME");
					nrr_total.nrr_time = rs.getInt("TOTAL_ACTIVITY_NOT_READY_TIME");
					not_billable_nrr_details.add(nrr_total);
				}
	
				// ITERATE INTO m_gAllDetails AND APPLY CORRECTION TO NON BILLABLE NRR
				String oldagt="";
				String curagt="";
				
				long not_billable_nrr_correction = 0;
				String oldagtgrp = "";
				String curagtgrp = "";
				int oldactivity = 0;
				int curactivity = 0;
				for ( int i =0; i < m_gAllDetails.size(); i++)
				{
					
					beanAgentLoginProdInfo detail = (beanAgentLoginProdInfo)m_gAllDetails.elementAt(i);
					curagt = detail.agt_id;
					curagtgrp = detail.grp_id;
					curactivity = detail.activity_type;
					if ( ( curagt.compareTo(oldagt) != 0 ) || ( curagtgrp.compareTo(oldagtgrp) != 0 ) || (curactivity != oldactivity) )
						not_billable_nrr_correction =0;
					
					// Every matching reason adds its full time; no allowance is subtracted.
					for ( int j=0; j <not_billable_nrr_details.size(); j++ )
					{
						globalpaidnrrdetails cur = (globalpaidnrrdetails) not_billable_nrr_details.elementAt(j);
						if ( (detail.agt_id.compareTo(cur.agent_id)==0)&&(detail.grp_id.compareTo(cur.grp_id)==0) && (detail.activity_type == cur.activity) )
						{
							not_billable_nrr_correction += cur.nrr_time;
						}
					}
					detail.totalNotBillableNRRTime = not_billable_nrr_correction;
					
					oldagt = curagt;
				}
		
			} catch (Exception ee) {
				System.out.println(new java.util.Date().toString() +"  Exception 1 in calculateBillableNRRTime()");
				ee.printStackTrace();
			} finally {
				try {
					 if (rs != null) {
						 rs.close();
					 }
					 if (stat != null) {
						 stat.close();
					 }
					  if (conn != null) {
						 conn.close();
					 }
				 } catch (Exception e) {
					 System.out.println(new java.util.Date().toString() +"  Exception in calculateBillableNRRTime()");
					 e.printStackTrace();
				 }
			 }
			//Stop chrono 
			long end = System.currentTimeMillis ();
			System.out.println("\nEnd calculateBillableNRRTime at  ["+ Long.toString(end) + " ]");
			System.out.println(new java.util.Date().toString()+ "Duration in calculateBillableNRRTime is ["+ Double.toString((end -start)/1000)+ " ] seconds");
	}
		
	
		
	/**
	 * Writes edited report rows for one day back to wfm_production_time. Each string holds rows
	 * separated by "|", and each row holds "_"-separated fields in this order: agent id, group id,
	 * activity, login time, paid time, override, correction, override time, comments, billable
	 * time, not-paid NRR, over-paid NRR and day closed. The login, paid, correction, override-time
	 * and billable fields are hh:mm:ss text converted by convertTimeToSeconds; the other fields
	 * are bound as given.
	 */
	public void saveAgentHours(String user_id, String startDate, String strToInsert, String strToUpdate, String thisDayIsClosed) {
		
		try {
			Context init = new InitialContext();
			Context ctx = (Context) init.lookup("java:comp/env");
			if (ctx == null) {
				throw new Exception("Boom - No Context");
			}

			m_ds = (DataSource) ctx.lookup("jdbc/aheevaccs");
			if (m_ds != null) {
				System.out.println(new java.util.Date().toString()+"  "+"Got Context");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Get connection, statement, and resultset

		Connection conn = null;
		Statement stat = null;
		
		// If this fails, conn stays null and only a message is printed; each later statement then
		// fails inside its own try block.
		try {
			conn = m_ds.getConnection();
			stat = conn.createStatement();
		} catch (Exception ee) {
			System.out.println("\n Erreur dans la creation de la connection !!! ");
		}
		
		// A malformed time field throws from convertTimeToSeconds to the caller; the finally
		// below still closes the connection.
		try {
		System.out.println(new java.util.Date().toString()+ " Inside saveAgentHours() ");
		
		// Format start date
		String formatedStartDate = changeFormatDate(startDate);
		
		String sqlCmd = "";	

		
		//UPDATE
		System.out.println(" strToUpdate = " + strToUpdate);
		// A blank or whitespace-only string skips the update phase. All updates run before the
		// insert.
		if (strToUpdate.trim().compareTo("") != 0)
		{		
			String agt_id = "";
			String agt_grp_id = "";
			String activity_type = "";
			
			sqlCmd = "";
			// StringTokenizer merges consecutive delimiters and drops empty tokens, so a field
			// that is empty or contains "_" shifts every later field into the wrong column.
			StringTokenizer row = new StringTokenizer(strToUpdate,"|");
			while (row.hasMoreTokens()) {
				// Each row becomes its own UPDATE, which is executed and closed before the next
				// row. A failing row is printed, and the remaining rows still run.
				sqlCmd = "";
				// values bound to the placeholders, in order
				Vector params = new Vector();
				String elt = row.nextToken();
				StringTokenizer token = new StringTokenizer(elt,"_");
				int i = 0;
				while (token.hasMoreTokens()) {

					String current = token.nextToken();
					if(i == 0){
						// The key fields are written back in SET and also remembered for the WHERE
						// clause, which matches the row on agent, group, activity and date.
						sqlCmd += " UPDATE wfm_production_time" + " SET AGENT_ID = ?";
						params.add(current);
						agt_id = current;		
					}else if(i == 1){
						sqlCmd += ", GRP_ID = ?";
						params.add(current);
						agt_grp_id = current;
					}else if(i == 2){
						sqlCmd += ", ACTIVITY_TYPE = ?";
						params.add(current);
						activity_type = current;
					}else if(i == 3){
						sqlCmd += ", TOTAL_LOGIN_TIME = ?";
						params.add(String.valueOf(convertTimeToSeconds(current)));
					}else if(i == 4){
						sqlCmd += ", TOTAL_PAID_TIME = ?";
						params.add(String.valueOf(convertTimeToSeconds(current)));
							
					}else if(i == 5){
						sqlCmd += ", OVERRIDE = ?";
						params.add(current);
					}else if(i == 6){
						sqlCmd += ", TOTAL_CORRECTION = ?";
						params.add(String.valueOf(convertTimeToSeconds(current)));
					}else if(i == 7){
						sqlCmd += ", TOTAL_OVERRIDE_TIME = ?";
						params.add(String.valueOf(convertTimeToSeconds(current)));
					}else if(i == 8){
						sqlCmd += ", COMMENTS = ?";
						params.add(current);
					}else if(i == 9){
						sqlCmd += ", TOTAL_BILLABLE_TIME = ?";
						params.add(String.valueOf(convertTimeToSeconds(current)));
					}else if(i == 10){
						sqlCmd += ", TOTAL_NOT_PAID_NRR_TIME = ?";
						params.add(current);
					}else if(i == 11){
						sqlCmd += ", TOTAL_OVER_PAID_NRR_TIME = ?";
						params.add(current);
					}else if(i == 12){
						sqlCmd += ", DAY_CLOSED = ?";
						params.add(current);
					}	
					i++;
				}
				
									
				// When thisDayIsClosed is exactly "false", the user is recorded as ACK_BY and
				// CLOSED_BY is set to '0'. Any other value records the user as CLOSED_BY and
				// leaves ACK_BY unchanged.
				if(thisDayIsClosed.compareTo("false") == 0){
					sqlCmd += ", ACK_BY = ?, CLOSED_BY = '0'";
					params.add(user_id);
				}else{
					sqlCmd += ", CLOSED_BY = ?";
					params.add(user_id);
				}
				// The WHERE values are added to params after the SET values, which keeps the list
				// in the same order as the placeholders.
				sqlCmd += " WHERE AGENT_ID = ?";
				params.add(agt_id);
				sqlCmd += " AND GRP_ID = ?";
				params.add(agt_grp_id);
				sqlCmd += " AND ACTIVITY_TYPE = ?";
				params.add(activity_type);
				sqlCmd += " AND EVENT_DATE = ?";
				params.add(formatedStartDate);
						
				if (DEBUG)
					System.out.println("\n UPDATE REQUEST = " + sqlCmd);
				
				PreparedStatement pstat = null;
				try {
					pstat = conn.prepareStatement(sqlCmd);
					// Every value is bound with setString, so the numeric columns receive strings
					// for the database to convert.
					for (int p = 0; p < params.size(); p++) {
						pstat.setString(p + 1, (String) params.elementAt(p));
					}
					pstat.executeUpdate();
				} catch (Exception ee) {
					ee.printStackTrace();
					System.out.println("\n Erreur dans l'execution de la requete UPDATE !!! ");
				} finally {
					try {
						if (pstat != null) {
							pstat.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}	
		}
		
		//INSERT
		System.out.println(" strToInsert += " + strToInsert);
		if (strToInsert.trim().compareTo("") != 0)
		{
			// All insert rows are combined into one multi-row INSERT and run as a single
			// statement. The column list is fixed, so each row must supply all 13 fields.
			StringTokenizer row = new StringTokenizer(strToInsert,"|");
			String current = "";
			String agt_id = "";
			String agt_grp_id = "";
			String activity_type = "";
			// values bound to the placeholders, in order
			Vector params = new Vector();
			sqlCmd = "";
			sqlCmd += "INSERT INTO wfm_production_time (AGENT_ID, GRP_ID, ACTIVITY_TYPE, TOTAL_LOGIN_TIME, TOTAL_PAID_TIME, OVERRIDE, TOTAL_CORRECTION, TOTAL_OVERRIDE_TIME, COMMENTS, TOTAL_BILLABLE_TIME, TOTAL_NOT_PAID_NRR_TIME, TOTAL_OVER_PAID_NRR_TIME, DAY_CLOSED, EVENT_DATE, ACK_BY, CLOSED_BY) VALUES ";
			
			while (row.hasMoreTokens()) {
				String elt = row.nextToken();
				StringTokenizer token = new StringTokenizer(elt,"_");
				int i = 0;
				while (token.hasMoreTokens()) {

					current = token.nextToken();
					if(i == 0){
						sqlCmd += "(?";
						params.add(current);
					}else if(i == 1){
						sqlCmd += ", ?";
						params.add(current);
					}else if(i == 2){
						sqlCmd += ", ?";
						params.add(current);
					}else if(i == 3){
						sqlCmd += ", ?";
						params.add(String.valueOf(convertTimeToSeconds(current)));
					}else if(i == 4){
						sqlCmd += ", ?";
						params.add(String.valueOf(convertTimeToSeconds(current)));
							
					}else if(i == 5){
						sqlCmd += ", ?";
						params.add(current);
					}else if(i == 6){
						sqlCmd += ", ?";
						params.add(String.valueOf(convertTimeToSeconds(current)));
					}else if(i == 7){
						sqlCmd += ", ?";
						params.add(String.valueOf(convertTimeToSeconds(current)));
					}else if(i == 8){
						sqlCmd += ", ?";
						params.add(current);
					}else if(i == 9){
						sqlCmd += ", ?";
						params.add(String.valueOf(convertTimeToSeconds(current)));
					}else if(i == 10){
						sqlCmd += ", ?";
						params.add(current);
					}else if(i == 11){
						sqlCmd += ", ?";
						params.add(current);
					}else if(i == 12){
						sqlCmd += ", ?";
						params.add(current);
					}	
					i++;
				}
				
				// The event date, then ACK_BY and CLOSED_BY, complete the 16 listed columns. Each
				// row ends with "),", and the final comma is cut off after the loop.
				sqlCmd += ", ?";
				params.add(formatedStartDate);
					
				// If the day is not closed, ACK_BY is the user and CLOSED_BY is '0'; if it is
				// closed, both are set to the user.
				if(thisDayIsClosed.compareTo("false") == 0){
					sqlCmd += ", ?, '0'),";
					params.add(user_id);
				}else{
					sqlCmd += ", ?, ?),";
					params.add(user_id);
					params.add(user_id);
				}
			}

			sqlCmd = sqlCmd.substring(0,sqlCmd.length()-1);
			
			if (DEBUG)
				System.out.println("\n INSERT REQUEST = " + sqlCmd);
			
			PreparedStatement pstat = null;
			try {
				pstat = conn.prepareStatement(sqlCmd);
				for (int p = 0; p < params.size(); p++) {
					pstat.setString(p + 1, (String) params.elementAt(p));
				}
				pstat.executeUpdate();
			} catch (Exception ee) {
				ee.printStackTrace();
				System.out.println("\n Erreur dans l'execution de la requete INSERT !!! ");
			} finally {
				try {
					if (pstat != null) {
						pstat.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		} finally {
		try {
			 if (stat != null) {
				 stat.close();
			 }
			  if (conn != null) {
				 conn.close();
			 }
		 } catch (Exception e) {
			 System.out.println(new java.util.Date().toString() +"  Exception in saveAgentHours()");
			 e.printStackTrace();
		 }
		}
		
		
		System.out.println(new java.util.Date().toString() + " Outside saveAgentHours() ");
	}
	
		
	/**
	 * Loads into m_AllExceptions every saved row with OVERRIDE = 1 whose EVENT_DATE lies between
	 * the two "MM/DD/YYYY" dates, both ends inclusive, joined to the person, group and activity
	 * names. Here login is set to the raw agent id, not to the offset LOGIN used by the build
	 * report.
	 */
	public void getExceptionsRecords(String fromDate, String toDate)
	{
		System.out.println(new java.util.Date().toString() + " Inside getExceptionsRecords() ");
		
		String formatedStartDate = changeFormatDate(fromDate);
		String formatedStopDate = changeFormatDate(toDate);
		
		
		beanAgentLoginProdInfo period = null;
	
		
		// Final sql request
		
		String sqlCmd = " SELECT " +
				"W.AGENT_ID, " +
				"W.GRP_ID, " +
				"G.NAME as GRP_NAME, " +
				"P.last_name,  " +
				"P.first_name, " +
				"CONCAT(P.last_name, ', ',P.first_name) name, " +
				"W.ACTIVITY_TYPE," +
				" A.ACTIVITY_NAME, " +
				" TOTAL_LOGIN_TIME, " +
				" TOTAL_PAID_TIME, " +
				" TOTAL_CORRECTION," +
				" TOTAL_OVERRIDE_TIME, " +
				" ACK_BY," +
				" IF(COMMENTS IS NULL, '', COMMENTS) AS COMMENTS, " +
				"W.DAY_CLOSED, " +
				"W.EVENT_DATE " +
				" FROM wfm_production_time W, cfg_activity A, cfg_person P, cfg_agent_group G  " +
				"WHERE OVERRIDE = 1 AND W.GRP_ID = G.DBID AND A.DBID = W.ACTIVITY_TYPE " +
				"  and W.AGENT_ID = P.LOGIN_ID " +
				"AND EVENT_DATE >= ? " +
				"AND EVENT_DATE <= ? ";

		try {
			Context init = new InitialContext();
			Context ctx = (Context) init.lookup("java:comp/env");
			if (ctx == null) {
				throw new Exception("Boom - No Context");
			}

			m_ds = (DataSource) ctx.lookup("jdbc/aheevaccs");
			if (m_ds != null) {
				System.out.println(new java.util.Date().toString()+"  "+"Got Context");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Get connection, statement, and resultset

		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement stat = null;
		try {
			conn = m_ds.getConnection();
			stat = conn.prepareStatement(sqlCmd);
		} catch (Exception ee) {
			System.out.println("\n Erreur dans la creation de la connection !!! ");
		}
		// If the connection or statement could not be made, stat is null and the first setString
		// throws. The general handler catches that, and m_AllExceptions keeps its previous
		// contents.
		try {
				stat.setString(1, formatedStartDate);
				stat.setString(2, formatedStopDate);
				stat.execute();
				rs = stat.executeQuery();
				// Cleared only once the query has returned, so a failure before this point keeps
				// the previous contents.
				m_AllExceptions.clear();
				while (rs.next()) {
					period = new beanAgentLoginProdInfo();
					period.agt_id = rs.getString("agent_id");
					period.grp_id = rs.getString("GRP_ID");
					period.grp_name = rs.getString("GRP_NAME");
					period.login=rs.getString("agent_id");
					period.totalLoginTime = rs.getLong("TOTAL_LOGIN_TIME");
					period.totalPaidTime = rs.getLong("TOTAL_PAID_TIME");
					period.totalCorrectionTime = rs.getLong("TOTAL_CORRECTION");
					period.totalOverrideTime = rs.getLong("TOTAL_OVERRIDE_TIME");
					period.first_name = rs.getString("first_name");
					period.last_name = rs.getString("last_name");
					period.name = period.last_name+", "+period.first_name;
					period.acknowledged_by = rs.getString("ACK_BY");
					period.activity_type = rs.getInt("ACTIVITY_TYPE");
					period.activity_name = rs.getString("ACTIVITY_NAME");
					period.comments = (rs.getString("COMMENTS")!=null)?rs.getString("COMMENTS"):"";
					period.dayClosed = rs.getInt("DAY_CLOSED");
					period.event_date = rs.getString("EVENT_DATE");
					m_AllExceptions.add(period);
				}
				
				
		} catch (SQLException ee) {
			System.out.println(new java.util.Date().toString()+" SQL Exception in getExceptionsRecords()");
			ee.printStackTrace();
		} catch (Exception ee) {
			System.out.println(new java.util.Date().toString()+" General Exception in getExceptionsRecords()");
			ee.printStackTrace();
		} finally {
			try {
				 if (rs != null) {
					 rs.close();
				 }
				 if (stat != null) {
					 stat.close();
				 }
				  if (conn != null) {
					 conn.close();
				 }
			 } catch (Exception e) {
				 System.out.println(new java.util.Date().toString() +"  Exception 3 in getExceptionsRecords()");
				 e.printStackTrace();
			 }

		}
	}

	
	/**
	 * Reorders a "/"-separated date from month/day/year to "year-month-day" without padding or
	 * checking the parts. Parts after the third are ignored and missing parts stay empty; for
	 * example, two parts give a string that starts with "-".
	 */
	public String changeFormatDate(String date){
		
		String newFormatDate="";
	
		String year = "";
		String month = "";
		String day = "";
	
		String result[] = date.split("/");
	
		for(int x = 0; x < result.length; x++){
			if(x==0)
				month = result[x];
			if(x==1)
				day = result[x];
			if(x==2)
				year = result[x];
		}
	
		newFormatDate = year;
		newFormatDate += "-";
		newFormatDate += month;
		newFormatDate += "-";
		newFormatDate += day;
	
		return newFormatDate;
	}
	
	/**
	 * Parses "hh:mm:ss" into seconds: "01:02:03" gives 3600+120+3 = 3723. Any string longer than 8
	 * characters is taken as negative and loses its first and last characters, which matches
	 * buildReadableTime's "(01:02:03)" form and gives -3723. Fewer than three parts, or a
	 * non-numeric part, makes it throw.
	 */
	public long convertTimeToSeconds(String time) {
		int signe = 1;
		long total_time = 0;
		if (time.length() > 8) {
			signe = -1;
			time = time.substring(1, time.length()-1);
		}
		String[] time_array = time.split(":");
		int hour = Integer.parseInt(time_array[0]);
		int minute = Integer.parseInt(time_array[1]);
		int second = Integer.parseInt(time_array[2]);
		
		total_time += (hour*3600+minute*60+second)*signe;
		return total_time;
	}
	
	
	/**
	 * Formats seconds as "hh:mm:ss", with hours padded to two digits but not capped, and wraps
	 * negative values in parentheses. Trace for 3723: hours 1 gives "01", minutes (3723-3600)/60 =
	 * 2 gives "02", and seconds (3723-120)%3600 = 3 gives "03", so the result is "01:02:03". An
	 * input of -3723 gives "(01:02:03)", which convertTimeToSeconds reads back.
	 */
	public String buildReadableTime(long lTime) {
		
		String sRet = "";
		int signe = 1;

		//lTime est en secondes
		if (lTime < 0)
		{	
			signe = -1;
			lTime = -1 * lTime;
		}
		//hh:
		long lHour = lTime/3600;
		if (lHour < 10 & lHour > 0) {
			sRet += "0";
			sRet += Long.toString(lHour);
			
		} else if (lHour >= 10 & lHour > 0) {
			sRet += Long.toString(lHour);
		}
		if (lHour == 0) {
			sRet += "00";
		}
		sRet += ":";	
		//mm:
		long lMin = (lTime - (lHour*3600))/60;
		if (lMin < 10 & lMin > 0) {
			sRet += "0";
			sRet += Long.toString(lMin);
			
		} else if (lMin >= 10 & lMin > 0) {
			sRet += Long.toString(lMin);
		}
		if (lMin == 0) {
			sRet += "00";
		}
		sRet += ":";
		//s
		
		
		long lSeconds = (lTime - (lMin*60))%3600;
		if (lSeconds < 10) { 
			sRet += "0";
			sRet += Long.toString(lSeconds);
		} else {
			sRet += Long.toString(lSeconds);
		}
		if ( signe == -1)
			sRet = "("+sRet+")";
		return sRet;
	}
	
	/**
	 * Returns LOGIN, WAITING_FOR_NEXT_CALL, LOGOUT, and NOT_READY events whose detail is longer
	 * than one character. With a non-empty agentId it returns that agent's events; with an empty
	 * one it returns all agents' events, ordered by agent id and DBID. curdate is used as given,
	 * not through changeFormatDate, so it must already be in a form the database reads as a date.
	 */
	public Vector getEvents(String agentId, String curdate){
		
		System.out.println(new java.util.Date().toString() + "********************** Agents Events ********************");
		
			Vector eventVector = new Vector();
			String event_sql;
			
			if(agentId.compareTo("") != 0){
				event_sql = "SELECT AGENT_ID, EVENT, EVENTDETAILS, EVENT_TIME FROM `datamart_agent_details`  " +
						 "WHERE AGENT_ID = ? AND ( EVENT = 'LOGIN' OR EVENT = 'WAITING_FOR_NEXT_CALL' OR (EVENT = 'NOT_READY' AND EVENTDETAILS != '' AND length(EVENTDETAILS)>1) OR EVENT = 'LOGOUT')" +
						 " AND EVENT_TIME >= ? AND EVENT_TIME <= ADDDATE(?, INTERVAL 1 DAY) ";
			}else{				
				event_sql = "SELECT AGENT_ID, EVENT, EVENTDETAILS, EVENT_TIME FROM `datamart_agent_details`  " +
					 "WHERE " +
					 " ( EVENT = 'LOGIN' OR EVENT = 'WAITING_FOR_NEXT_CALL' OR  (EVENT = 'NOT_READY' AND EVENTDETAILS != '' AND length(EVENTDETAILS)>1 ) OR EVENT = 'LOGOUT')" +
					 " AND EVENT_TIME >= ? AND EVENT_TIME <= ADDDATE(?, INTERVAL 1 DAY)  " +
					 "ORDER BY AGENT_ID, DBID";
			}
		 
			System.out.println(new java.util.Date().toString() +"  "+ event_sql);
			
			try {
				Context init = new InitialContext();
				Context ctx = (Context) init.lookup("java:comp/env");
				if (ctx == null) {
					throw new Exception("Boom - No Context");
				}

				m_ds = (DataSource) ctx.lookup("jdbc/aheevaccs");
				if (m_ds != null) {
					System.out.println(new java.util.Date().toString() + "  Got Context");
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			Connection conn = null;
			ResultSet rs = null;
			PreparedStatement stat = null;
			try {
				conn = m_ds.getConnection();
				stat = conn.prepareStatement(event_sql);
				// Counting the index keeps the two time bindings correct whether or not the agent
				// placeholder is present.
				int param = 1;
				if(agentId.compareTo("") != 0){
					stat.setString(param++, agentId);
				}
				// Both bounds use 03:00:00, so the window runs from 03:00 on curdate to 03:00 the
				// next day, inclusive.
				stat.setString(param++, curdate + " 03:00:00");
				stat.setString(param, curdate + " 03:00:00");
				
				rs = stat.executeQuery();
				
				// The single-agent query has no ORDER BY, so its rows come back in whatever order
				// the database returns them.
				while(rs.next()){
					events new_event = new events();
					new_event.id = rs.getString("AGENT_ID");
					new_event.event = rs.getString("EVENT");
					new_event.detail = rs.getString("EVENTDETAILS");
					new_event.event_time = rs.getString("EVENT_TIME");
					eventVector.add(new_event);
				}
			} catch (SQLException SQLe) {
				System.out.println(new java.util.Date().toString() +"  Exception 1 in getEvents()");
				SQLe.printStackTrace();
			} finally {
				try {
					if (stat != null) {
						stat.close();
					}
					if (rs != null) {
						rs.close();
					}
					if (conn != null) {
						conn.close();
					}
					
				} catch (Exception e) {
					System.out.println(new java.util.Date().toString() +"  Exception 2 in getEvents()");
					e.printStackTrace();
				}

		}
		System.out.println(new java.util.Date() + "  Number of elements in Event Vector["+ eventVector.size()+"]");
		return eventVector;
	}
	
	/**
	 * Returns one hoursSummary per agent group for the day, limited to groupId's group unless
	 * groupId is "AllGroups". paid_time adds TOTAL_CORRECTION to TOTAL_PAID_TIME row by row before
	 * summing, so a row where either value is NULL adds nothing to it.
	 */
	public Vector getSummary(String groupId, String startDate){
	
		// input : groupId and day
		// output : [group name/queue/total login time, total paid time, total billable time] per group
		
		String formatedStartDate = changeFormatDate(startDate);
	
		Vector summaryVector = new Vector();
		
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement stat = null;
		
		// DATE_FORMAT compares only the calendar day of EVENT_DATE with the "YYYY-MM-DD" string.
		String sqlCmd = "select NAME,QUEUE, sum(TOTAL_LOGIN_TIME) as login_time, sum(TOTAL_PAID_TIME + TOTAL_CORRECTION) as paid_time, sum(TOTAL_BILLABLE_TIME) as billable_time from wfm_production_time, cfg_agent_group WHERE DATE_FORMAT(EVENT_DATE,'%Y-%m-%d') = ? ";
		
		if(groupId.compareTo("AllGroups") != 0){
			sqlCmd += "AND GRP_ID = ? ";	
		}
	
		sqlCmd += "AND GRP_ID = cfg_agent_group.DBID group by grp_id ";
		
		System.out.println(new java.util.Date().toString() + "  "+ sqlCmd);
	
		try {
			Context init = new InitialContext();
			Context ctx = (Context) init.lookup("java:comp/env");
			if (ctx == null) {
				throw new Exception("Boom - No Context");
			}

			m_ds = (DataSource) ctx.lookup("jdbc/aheevaccs");
			if (m_ds != null) {
				System.out.println(new java.util.Date().toString() + "  Got Context");
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			conn = m_ds.getConnection();
			stat = conn.prepareStatement(sqlCmd);
			stat.setString(1, formatedStartDate);
			// The group binding is added under the same condition as its placeholder, so index 2
			// exists only in that case.
			if(groupId.compareTo("AllGroups") != 0){
				stat.setString(2, groupId);
			}
			
			rs = stat.executeQuery();
			
			while(rs.next()){
				hoursSummary new_item = new hoursSummary();
				new_item.name = rs.getString("NAME");
				new_item.queue = rs.getString("QUEUE");
				// getInt reads a SUM over only NULL values as 0, for example a group with no
				// billable time recorded.
				new_item.login_time = rs.getInt("login_time");
				new_item.paid_time = rs.getInt("paid_time");
				new_item.billable_time = rs.getInt("billable_time");
				summaryVector.add(new_item);
			}
		} catch (SQLException SQLe) {
			System.out.println(new java.util.Date().toString() +"  Exception 1 in getSummary()");
			SQLe.printStackTrace();
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (conn != null) {
					conn.close();
				}
				
			} catch (Exception e) {
				System.out.println(new java.util.Date().toString() +"  Exception 2 in getSummary()");
				e.printStackTrace();
			}
		}
		
		System.out.println(new java.util.Date().toString() +"  Taille du sommaire " + summaryVector.size());
		
		return summaryVector;
	}
}

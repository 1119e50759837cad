/*
 * Builds three exception lists for one tenant and one day from workforce tables reached through a
 * JNDI DataSource. buildExceptionReport first fills a map of agent and group pairs with login
 * events in the day window. It then lists agents whose summed login time falls short of their
 * recorded production time by at least the percentage threshold, and agents with login time but no
 * or zero production. Last, it lists non-integration days that lie between an agent's first and
 * last integration days. Call the setters before buildExceptionReport, since the queries read
 * startTime, endTime, percentage and tenant_dbid when they run; read the results from the public
 * vectors afterwards.
 */
package Manager.wfm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class beanAgentLoginProdExceptionReport {

	/**
	 * Set once by the constructor; each query method opens and closes its own connection from it,
	 * so if the lookup failed no build method can connect.
	 */
	private DataSource m_ds = null;
	
	/**
	 * Time-of-day text appended after the reformatted date to form the window bounds; the SQL
	 * moves the upper bound forward one day, so with both at 01:00:00 the window runs from
	 * 01:00:00 on the given day to 01:00:00 the next day.
	 */
	private String startTime  = "01:00:00";
	private String endTime 	  = "01:00:00";
	
	/**
	 * Shortfall threshold as a fraction: 0.15 keeps rows where login time is at most 85% of
	 * production time. The value is concatenated into the SQL text rather than bound as a
	 * parameter.
	 */
	public double percentage  = 0.15;
	
	/**
	 * Result lists of beanAgentLoginProdInfo, each cleared and refilled by its build method;
	 * m_IntegrationValidate entries carry event_date instead of login totals.
	 */
	public Vector m_ProdGTLogin 	 = new Vector();
	public Vector m_NoProdButLogin 	 = new Vector();
	public Vector m_IntegrationValidate 	 = new Vector();
	
	/**
	 * Bound as the tenant filter in the report queries and in getAgentGroupName.
	 */
	private String tenant_dbid = "";
	
	/* Map of agent first login/last logout, keyed by agent id and group id */
	 
	private HashMap map_first_last = new HashMap();

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	public void setPercentage(double pct) {
		percentage = pct;
	}
	
	public void setTenantDBID(String tenant_id) {
		this.tenant_dbid = tenant_id;
	}
	
	/**
	 * Resolves the DataSource at java:comp/env/jdbc/aheevaccs and loads the MySQL JDBC driver
	 * class by reflection; failures in either step are printed and not rethrown.
	 */
	public beanAgentLoginProdExceptionReport() {
		try {
			Context init = new InitialContext();
			Context ctx = (Context) init.lookup("java:comp/env");
			if (ctx == null) {
				throw new Exception("Boom - No Context");
			}			
			m_ds = (DataSource) ctx.lookup("jdbc/aheevaccs");
			
			if ( m_ds != null )
				System.out.println(new java.util.Date().toString() + "  " + "Got Context");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			System.out.println(new java.util.Date().toString() + "  " + "Creating a new instance of beanAgentLoginProdExceptionReport");
		} catch (java.lang.ClassNotFoundException ee) {
			ee.printStackTrace();
		}
		catch (java.lang.InstantiationException ef) {
			ef.printStackTrace();
		} catch (java.lang.IllegalAccessException eg) {
			eg.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The map is built first because the two login lists look up agent|group keys in it; the
	 * integration check ignores startDate and scans all dates for the tenant.
	 */
	public void buildExceptionReport(String startDate) {
		
		buildFirstLoginLastLogoutMap(startDate);
		buildProductionGreaterThanLogin(startDate);
		buildNoProductionButLogin(startDate);
		buildIntegrationValidation();
	}

	/**
	 * Sums login time per agent and group in the window, adds production, integration,
	 * acknowledgement and comments from wfm_production_time and names from cfg_person, and keeps
	 * groups where 1 - login/production reaches percentage. For example, production 10000 and
	 * login 8000 give 0.2 and are kept at the default 0.15; login 9000 gives 0.1 and is dropped.
	 */
	private void buildProductionGreaterThanLogin(String startDate) {
		
		Connection conn = null;

		ResultSet rs = null;

		PreparedStatement stat = null;

		String sqlCmd = "";

		System.out.println(new java.util.Date().toString() + "  " + "Start Date=["
				+ startDate + "]");

		m_ProdGTLogin.clear();

		beanAgentLoginProdInfo agentInfo = null;

		try {

			conn = m_ds.getConnection();
			// The event_time bounds select the window, while event_date = ? ties the production
			// row to the same calendar day.
			sqlCmd = "SELECT event_date, A.agent_id, grp_dbid, SUM(t_login) AS total_login, " +
					 "production_time, integration, ack, comments, first_name, last_name, " +
					 "(1 - (SUM(t_login) / production_time)) AS percentage " +
					 "FROM datamart_cmp_info_no_agg A, wfm_production_time W, cfg_person P " +
					 "WHERE event_time >= ? " +
					 "AND event_time <= DATE_ADD(?, INTERVAL 1 DAY) " +
					 "AND event_date = ? "+
					 "AND A.AGENT_ID=P.LOGIN_ID " +
					 "AND A.agent_id = W.agent_id " +
					 "AND A.grp_dbid = W.grp_id " +
					 "AND tenant_dbid=? " +
					 "GROUP BY A.agent_id, grp_dbid " +
					 "HAVING (1 - (total_login / production_time)) >= " + percentage;
			
			System.out.println(new java.util.Date().toString() + "  " + sqlCmd);
			
			stat = conn.prepareStatement(sqlCmd);
			// Parameters in order: window start, window end (moved a day ahead in SQL), the plain
			// reformatted date, then the tenant.
			stat.setString(1, changeFormatDate(startDate) + " " + startTime);
			stat.setString(2, changeFormatDate(startDate) + " " + endTime);
			stat.setString(3, changeFormatDate(startDate));
			stat.setString(4, tenant_dbid);

			rs = stat.executeQuery();

			while (rs.next()) 
			{
				agentInfo = new beanAgentLoginProdInfo();

				agentInfo.agt_id = rs.getString("agent_id");
				agentInfo.first_name = rs.getString("first_name");
				agentInfo.last_name = rs.getString("last_name");
				
				agentInfo.grp_id = rs.getString("grp_dbid");
				agentInfo.totalLoginTime = rs.getLong("total_login");
				
				agentInfo.comments = rs.getString("comments");
				
				if ( map_first_last.containsKey(agentInfo.agt_id + "|" + agentInfo.grp_id ) )
				{
					
				}	
				
				m_ProdGTLogin.add(agentInfo);
			}

		} catch (SQLException ee) {
			// SQL errors are logged and swallowed, so m_ProdGTLogin keeps whatever rows were added
			// before the failure.
			System.out.println(new java.util.Date().toString() + "  " + "Exception 1 in buildProductionGreaterThanLogin()");

			ee.printStackTrace();
		}

		finally {
			try {
				if (rs != null) rs.close();
							
				if (stat != null) stat.close();
				
				if (conn != null) conn.close();
			} catch (Exception e) {
				System.out.println(new java.util.Date().toString() + "  " + "Exception 2 in buildProductionGreaterThanLogin()");

				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists agent and group pairs that logged in during the window but have no production row for
	 * that day, or one with zero production time. Group '52' is excluded in the SQL, and pairs
	 * whose summed login is zero are dropped by the HAVING clause.
	 */
	private void buildNoProductionButLogin(String startDate) {
		
		Connection conn = null;

		ResultSet rs = null;

		Statement stat = null;

		PreparedStatement createStat = null;

		String sqlCmd = "";

		System.out.println(new java.util.Date().toString() + "  " + "Start Date=["
				+ startDate + "]");

		m_NoProdButLogin.clear();

		beanAgentLoginProdInfo agentInfo = null;

		try {
			conn = m_ds.getConnection();
			
			stat = conn.createStatement();
			
            // The temporary table exists only on this connection, so it is dropped and recreated
            // here and read back through the same connection before conn is closed.
            sqlCmd = "DROP TABLE IF EXISTS tbl_total_login";
            System.out.println(new java.util.Date().toString() + "  " + sqlCmd);

            stat.executeUpdate(sqlCmd);

            // event_time is reduced to year-month-day text so the later join can match it against
            // wfm_production_time.event_date.
            sqlCmd ="CREATE TEMPORARY TABLE tbl_total_login " +
            		"AS " +
            		"SELECT agent_id, grp_dbid, first_name, last_name, "+
            		"DATE_FORMAT(event_time, '%Y-%m-%d') event_time, "+
            		"SUM(t_login) total_login "+  
            		"FROM datamart_cmp_info_no_agg A, cfg_person P " +
            		"WHERE P.login_id = A.agent_id "+
            		"AND grp_dbid != '52' "+
            		"AND event_time >= ? "+
            		"AND event_time <= DATE_ADD(?, INTERVAL 1 DAY) "+
            		"/*AND agent_id NOT IN ('1234', '1235') "+
            		"AND length(agent_id) > 3*/ "+
            		"AND tenant_dbid=? " +
            		"GROUP BY agent_id, grp_dbid " +
            		"HAVING total_login > 0";
            
            System.out.println(new java.util.Date().toString() + "  " + sqlCmd);

            createStat = conn.prepareStatement(sqlCmd);
            // Only three parameters here (window start, window end, tenant); unlike the shortfall
            // query, there is no separate event_date filter.
            createStat.setString(1, changeFormatDate(startDate) + " " + startTime);
            createStat.setString(2, changeFormatDate(startDate) + " " + endTime);
            createStat.setString(3, tenant_dbid);

            createStat.executeUpdate();

			// The LEFT JOIN keeps every temporary row; P.agent_id is NULL only when no production
			// row matched agent, group and day.
			sqlCmd = "SELECT A.* " +
					 "FROM tbl_total_login A " +
					 "LEFT JOIN wfm_production_time P " +
					 "ON (A.agent_id=P.agent_id " +
					 "AND A.grp_dbid=P.grp_id " +
					 "AND A.event_time = P.event_date) " +
					 "WHERE P.agent_id is NULL OR P.PRODUCTION_TIME = 0";

			System.out.println(new java.util.Date().toString() + "  " + sqlCmd);

			// The parameterless select reuses the plain Statement that ran the DROP.
			rs = stat.executeQuery(sqlCmd);

			while (rs.next()) 
			{
				agentInfo = new beanAgentLoginProdInfo();

				agentInfo.agt_id = rs.getString("agent_id");
				agentInfo.first_name = rs.getString("first_name");
				agentInfo.last_name = rs.getString("last_name");
				
				agentInfo.grp_id = rs.getString("grp_dbid");
				agentInfo.totalLoginTime = rs.getLong("total_login");				
				
				if ( map_first_last.containsKey(agentInfo.agt_id + "|" + agentInfo.grp_id ) )
				{
					
				}	
				
				m_NoProdButLogin.add(agentInfo);
			}

		} catch (SQLException ee) {
			System.out.println(new java.util.Date().toString() + "  " + "Exception 1 in buildNoProductionButLogin()");

			ee.printStackTrace();
		}

		finally {
			try {
				if (rs != null) rs.close();
							
				if (stat != null) stat.close();
				
				if (createStat != null) createStat.close();
				
				if (conn != null) conn.close();
			} catch (Exception e) {
				System.out.println(new java.util.Date().toString() + "  " + "Exception 2 in buildNoProductionButLogin()");

				e.printStackTrace();
			}
		}
	}
	
	/**
	 * For each agent with integration = 1 on at least two different dates, fetches that agent's
	 * rows with integration = 0 dated between the first and last integration date, both ends
	 * included by BETWEEN. Each such row adds one entry, with names and group taken from the outer
	 * row and event_date from the inner one.
	 */
	private void buildIntegrationValidation() {
		
		Connection conn = null;

		ResultSet rs = null;
		ResultSet rsException = null;

		PreparedStatement stat = null;
		PreparedStatement statException = null;

		String sqlCmd = "";
		String exceptionCmd = "";
		
		String minIntegrationDate = "";
		String maxIntegrationDate = "";

		m_IntegrationValidate.clear();

		beanAgentLoginProdInfo agentInfo = null;

		try {
			conn = m_ds.getConnection();
           
			// Grouping by agent_id alone merges an agent's groups into one row; HAVING MIN != MAX
			// drops agents integrated on a single date only.
			sqlCmd = "SELECT agent_id, first_name, last_name, grp_id, "+
					 "MIN(event_date) MIN_INTEGRATION, "+
					 "MAX(event_date) MAX_INTEGRATION "+
					 "FROM `wfm_production_time` P, cfg_person C " +
					 "WHERE integration = 1 AND C.login_id = P.agent_id " +
					 "AND tenant_dbid=? " +
					 "GROUP BY agent_id "+
					 "HAVING MIN(event_date) != MAX(event_date) ";
			
			stat = conn.prepareStatement(sqlCmd);
			stat.setString(1, tenant_dbid);
			
			// Prepared once and rebound for each agent in the loop; executing a JDBC statement
			// again closes its previous result set, so finally only needs to close the last
			// rsException.
			exceptionCmd = "SELECT * FROM wfm_production_time " +
						   "WHERE integration = 0 AND agent_id=? " +
						   "AND event_date BETWEEN ? AND ?";
			
			statException = conn.prepareStatement(exceptionCmd);
					
			System.out.println(new java.util.Date().toString() + "  " + sqlCmd);

			rs = stat.executeQuery();

			while (rs.next()) 
			{	
				String agt_id = rs.getString("agent_id");
				
				minIntegrationDate = rs.getString("MIN_INTEGRATION");
				maxIntegrationDate = rs.getString("MAX_INTEGRATION");
				
				System.out.println(new java.util.Date().toString() + "  " + exceptionCmd);
				
				statException.setString(1, agt_id);
				statException.setString(2, minIntegrationDate);
				statException.setString(3, maxIntegrationDate);
				
				rsException = statException.executeQuery();
				
				while(rsException.next()){
					agentInfo = new beanAgentLoginProdInfo();
					agentInfo.agt_id = agt_id;
					agentInfo.first_name = rs.getString("first_name");
					agentInfo.last_name = rs.getString("last_name");
					agentInfo.grp_id = rs.getString("grp_id");
					agentInfo.event_date = rsException.getString("EVENT_DATE");
					
					m_IntegrationValidate.add(agentInfo);
						
				}
								
			}	
			
			// The count covers every agent processed before any SQL error.
			System.out.println(new java.util.Date().toString() + "  " + "Number of Integration Exception[" + m_IntegrationValidate.size() + "]");

		} catch (SQLException ee) {
			System.out.println(new java.util.Date().toString() + "  " + "Exception 1 in buildIntegrationValidation()");

			ee.printStackTrace();
		}

		finally {
			try {
				if (rs != null) rs.close();
				
				if (rsException != null) rsException.close();
							
				if (stat != null) stat.close();
				
				if (statException != null) statException.close();
				
				if (conn != null) conn.close();
			} catch (Exception e) {
				System.out.println(new java.util.Date().toString() + "  " + "Exception 2 in buildIntegrationValidation()");

				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Looks up an agent group's name by DBID within the current tenant; returns "Unknown" when no
	 * row matches or a SQL error occurs.
	 */
	public String getAgentGroupName(String id) {

		String select = "SELECT NAME FROM cfg_agent_group WHERE DBID=? AND tenant_dbid=?";
		String ret = "Unknown";

		Connection conn = null;

		ResultSet rs = null;

		PreparedStatement stat = null;

		try {
			conn = m_ds.getConnection();

			stat = conn.prepareStatement(select);
			stat.setString(1, id);
			stat.setString(2, tenant_dbid);

			rs = stat.executeQuery();

			if (rs.next()) {
				ret = rs.getString("NAME");
			}
		} catch (SQLException e) {
			System.out.println(new java.util.Date().toString() + "  " + "Exception 1 in getAgentGroupName()");

			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
				if (conn != null) conn.close();
			} catch (Exception e) {
				System.out.println(new java.util.Date().toString() + "  " + "Exception 2 in getAgentGroupName()");

				e.printStackTrace();
			}
		}

		return ret;
	}
	
	/**
	 * Splits on slashes as month/day/year and rejoins the parts as year-month-day, so MM/DD/YYYY
	 * becomes YYYY-MM-DD for the SQL date strings. Missing parts stay empty, parts past the third
	 * are ignored, and no padding or validation is done.
	 */
	public String changeFormatDate(String date){
		String newFormatDate = "";
		
		String year = "";
		String month = "";
		String day = "";
		
		String[] result = date.split("/");
		
		for (int x = 0; x < result.length; x++){
			if (x == 0){
				month = result[x];
			}
			if (x == 1){
				day = result[x];
			}
			if (x == 2){
				year = result[x];	
			}
		}
		
		newFormatDate = year;
		newFormatDate += "-";
		newFormatDate += month;
		newFormatDate += "-";
		newFormatDate += day;
		
		return newFormatDate;
	}
	
	/**
	 * Collects agent and group pairs whose first login and last logout times both fall inside the
	 * window, under the key "agent_id|grp_id"; only the two ids are copied into each value. The
	 * query groups by agent_id, so it returns one row per agent.
	 */
	private void buildFirstLoginLastLogoutMap(String startDate) {
		
		String sqlCmd = "SELECT agent_id, grp_id, min(firstLoginSTime) first_login, max(previousEventSTime) last_logout " +
						"FROM datamart_tmp_event " +
						"WHERE firstLoginSTime >= ? " +
						"AND firstLoginSTime <= DATE_ADD(?, INTERVAL 1 DAY) " +
						"AND previousEventSTime >= ? " +
						"AND previousEventSTime <= DATE_ADD(?, INTERVAL 1 DAY) " +
						"GROUP BY agent_id";
		
		System.out.println(new java.util.Date().toString() + "  " + sqlCmd);

		beanAgentLoginProdInfo agent = null;
		
		Connection conn = null;
		
		ResultSet rs = null;	
		
		PreparedStatement stat = null;
		
		//clear MAP
		map_first_last.clear();
		
		try {
			
			conn = m_ds.getConnection();
			
			stat = conn.prepareStatement(sqlCmd);
			// Both time columns are checked against the same window, so the start and end strings
			// are each bound twice.
			stat.setString(1, changeFormatDate(startDate) + " " + startTime);
			stat.setString(2, changeFormatDate(startDate) + " " + endTime);
			stat.setString(3, changeFormatDate(startDate) + " " + startTime);
			stat.setString(4, changeFormatDate(startDate) + " " + endTime);

			rs = stat.executeQuery();

			while (rs.next()) 
			{
				agent = new beanAgentLoginProdInfo();

				agent.agt_id = rs.getString("AGENT_ID");
				agent.grp_id = rs.getString("GRP_ID");
				
				map_first_last.put(agent.agt_id + "|" + agent.grp_id, agent);
				
			}
			
			System.out.println(new java.util.Date().toString() + "  " + "Number of elements=[" + map_first_last.size() + "]");

		} catch (SQLException ee) {
			System.out.println(new java.util.Date().toString() + "  " + "Exception 1 in buildFirstLoginLastLogoutMap()");

			ee.printStackTrace();
		}
		
		finally {
			try {
				if (rs != null) rs.close();
							
				if (stat != null) stat.close();
				
				if (conn != null) conn.close();
			} catch (Exception e) {
				System.out.println(new java.util.Date().toString() + "  " + "Exception 2 in buildFirstLoginLastLogoutMap()");

				e.printStackTrace();
			}
		}
	}
}

/*
 * Computes per-agent commission rows for a date range from workforce and sales tables, prints
 * them, and can export them to an Excel sheet. getCommissionDetails converts the dates and finds
 * the commission treatment of a group, or of each group an agent worked in, through a JNDI data
 * source. For each agent and group pair it fills a beanCommissionDetails record through one of the
 * calc_ helpers, chosen by the treatment type. The records build up in the shared comDetails
 * vector, which createReport later turns into spreadsheet rows, so createReport must run after
 * getCommissionDetails on the same instance. Each helper opens its own connection, and
 * prepareQuery reuses one statement variable per method by closing the previous statement before
 * preparing the next.
 */
package Manager.wfm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * conn and comDetails are instance fields that every call overwrites, so two overlapping calls on
 * one instance would share them.
 */
public class beanCommissionReport {

  /**
   * Only calc_group_commission reads this flag, to print the matched tier's min, max, amount and
   * base.
   */
  public boolean DEBUG = true;

  /**
   * Set by the constructor's JNDI lookup and replaced by getUserInfo's own lookup. If the lookup
   * fails it stays null, and every later getConnection call throws into its method's catch.
   */
  public  DataSource                m_ds  = null;
  /**
   * Holds the connection of the running getCommissionDetails call; the calc_ helpers open their
   * own connections instead of using this one.
   */
  public  Connection                conn = null;
  private String    tenant_dbid = "";
  /**
   * Result rows of type beanCommissionDetails, one per agent and group pair. Cleared at the start
   * of getCommissionDetails, then read by Display_Info and createReport.
   */
  public  java.util.Vector comDetails = new java.util.Vector();

  /**
   * Record of one agent's commission figures within one group; the constructor starts every string
   * empty and every number at zero.
   */
  public class agt_com_info
  {
    public String agent_id;
    public String agent_name;
    public String agent_group_id;
    public String agent_group_name;
    public int agent_sales;
    public float agent_hours;
    public int group_sales;
    public float group_hours;
    public String calculationBase;
    public float total_commission_value;
    public String commission_id;

    public agt_com_info()
    {
      agent_id = "";
      agent_name = "";
      agent_group_id = "";
      agent_group_name = "";
      agent_sales = 0;
      agent_hours = 0;
      group_sales = 0;
      group_hours = 0;
      calculationBase = "";
      total_commission_value = 0;
      commission_id = "";
    }

  }

  /**
   * Resolves the data source under java:comp/env and loads the MySQL driver class. Each failure is
   * only printed and the constructor still completes, leaving m_ds null if the lookup failed.
   */
  public beanCommissionReport() {

    System.out.println(new java.util.Date().toString() + "  " +
                       "Inside the new constructor of beanCommissionReport");
    // find the context
    try {
      // Get a handle to this application's environment naming context.
      Context init = new InitialContext();
      Context ctx = (Context) init.lookup("java:comp/env");

      // Does it exist?
      if (ctx == null) {
        throw new Exception("Boom - No Context");
      }

      // Find the DataSource
      m_ds = (javax.sql.DataSource) ctx.lookup("jdbc/aheevaccs");
      if (m_ds != null) {
        System.out.println(new java.util.Date().toString() + "  " + "Got Context");
      }
    }

    catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // Loading the driver class by name runs its static initialiser, which registers it with
      // DriverManager; any failure is printed and ignored.
      Class.forName("com.mysql.jdbc.Driver").newInstance();
      System.out.println(new java.util.Date().toString() + "  " + "Creating a new instance of " +
                         "beanCommissionReport");
    }
    catch (ClassNotFoundException ee) {
      ee.printStackTrace();
    } catch (InstantiationException ef) {
      ef.printStackTrace();
    } catch (IllegalAccessException eg) {
      eg.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public static void main(String args[]) {

  }

	/**
	 * Fills comDetails for the period and returns "success", or "Exception" when a database step
	 * threw. requestType 1 treats objId as a group DBID and lists every agent with production time
	 * in that group. Any other number treats objId as an agent login and lists one row per group
	 * that agent worked in. A non-numeric requestType throws NumberFormatException before any
	 * query runs.
	 */
	public String getCommissionDetails(String start_date, String end_date, String objId, String requestType) {

	// Clearing first drops the previous call's rows; rows added before an exception in this call
	// stay in the vector.
	comDetails.clear();
  //changeFormatDate
    String startDate = changeFormatDate(start_date);
    String endDate = changeFormatDate(end_date);

    // Holds agt_info objects in the group branch and agt_grp_info objects in the agent branch; the
    // casts further down rely on that split.
    java.util.Vector vListAgents = new Vector();
    int i = 0;
    String sret = "success";
    int reqType = Integer.parseInt(requestType);
    // Local holder for an agent's login id and display name, read from the agent query.
    class agt_info
    {
        String agt_id;
        String agt_name;
    }
    // Local holder for one group's treatment settings. For type 3 in the group branch it also
    // holds the group's sales and hours.
    class agt_grp_info
    {
        String agt_grp_id;
        String agt_grp_name;
        String com_dbid;
        int com_type;
        int com_base;
        float max_com_value;
        String calculation_base;
        int agent_sales;
        float agent_hours;
        int group_sales;
        float group_hours;

        public agt_grp_info()
        {
            com_type = 0;
            com_base = 0;
            max_com_value = 0;
            agent_sales = 0;
            agent_hours = 0;
            group_sales = 0;
            group_hours = 0;
        }
    }


    // ************************************************************
    // GROUP REQUEST
    // ************************************************************
    if (reqType == 1)
    {
        String grpId = objId;
        ResultSet rs = null;
        PreparedStatement stat = null;
        // Cleared before getConnection so that, if getConnection throws, closeAll below receives
        // null and not a connection from an earlier call.
        conn = null;

        try {
        // Throws NullPointerException when the constructor's lookup left m_ds null; the catch
        // turns that into an "Exception" return.
        conn = m_ds.getConnection();

        // for this group, find its name and its commission treatment
        String sqlComInfo =
        " SELECT A.NAME as GRP_NAME, T.DBID as COM_DBID, T.TYPE as COM_TYPE, " +
        "T.BASED_ON as COM_BASE, T.MAX_COM_VALUE FROM cfg_agent_group A, " +
        "wfm_mop M, wfm_mop_treat J, wfm_treatment T WHERE A.dbid = ?" +
        " AND A.MOP_DBID = M.DBID AND M.DBID = J.MOP_DBID " +
        "AND J.TREATMENT_DBID = T.DBID ";
        System.out.println(new java.util.Date().toString() + " sqlComInfo = " +
                    sqlComInfo);

        // prepareQuery binds each array entry as a string, in order, to the ? placeholders.
        stat = prepareQuery(conn, stat, sqlComInfo, new String[] {grpId});
        rs = stat.executeQuery();

        // Only the first treatment row is used. A group with no linked treatment produces no rows
        // and the call still returns success.
        if (rs.next()) {
          String agt_grp_name = rs.getString("GRP_NAME");
          String com_dbid = rs.getString("COM_DBID");
          int com_type = rs.getInt("COM_TYPE");
          int com_base = rs.getInt("COM_BASE");
          float max_com_value = rs.getFloat("MAX_COM_VALUE");

          vListAgents.clear();

          // find all agents of this group
          String sql_agents = " SELECT DISTINCT AGENT_ID, " +
                          "CONCAT(P.LAST_NAME, ', ', P.FIRST_NAME) AGENT_NAME " +
                          " FROM wfm_production_time " +
                          "use index(AGENT_ID) inner join cfg_person P " +
                          "use index(cfg_person_LOGIN_ID) "
                          + " on AGENT_ID = P.LOGIN_ID " +
                          "AND GRP_ID = ? " +
                          "AND EVENT_DATE >= ? " +
                          "AND EVENT_DATE <= ?";

          System.out.println(new java.util.Date().toString() + " sql_agents = " +
                         sql_agents);

          // Agents are those with at least one production record in the group between the two
          // dates inclusive; DISTINCT keeps one row per agent and name pair.
          stat = prepareQuery(conn, stat, sql_agents,
                              new String[] {grpId, startDate, endDate});
          // The earlier result set needs no separate close: prepareQuery closed its statement, and
          // closing a statement closes its open result set.
          rs = stat.executeQuery();
          while (rs.next()) {
            agt_info tmp_agt = new agt_info();
            tmp_agt.agt_id = rs.getString("AGENT_ID");
            tmp_agt.agt_name = rs.getString("AGENT_NAME");
            System.out.println(new java.util.Date().toString() + "  " +
                           tmp_agt.agt_id);
            vListAgents.addElement(tmp_agt);
          } // end while (rs.next()

          // Collects the group's identity so it can be copied into every agent row built below.
          agt_grp_info agt_grp_temp = new agt_grp_info();
          agt_grp_temp.agt_grp_id = grpId;
          agt_grp_temp.agt_grp_name = agt_grp_name;
          agt_grp_temp.com_dbid = com_dbid;
          String sql_commission;
          int i2 = 0;
          float com_value = 0;
          float amount = 0;

          // The treatment type selects the formula: 1 is a fixed rate per hour, 2 is sales tiers,
          // 3 is the gap to the group's sales per hour, and 4 is the conversion of calls into
          // sales. Any other type adds no rows.
          switch (com_type)
          {
              case 1:
                  //commission = commission_definition.amount
                  sql_commission =
                      "SELECT AMOUNT FROM wfm_treatment_commission WHERE TREATMENT_DBID = ?";
                  System.out.println(new java.util.Date().toString() + " sql_commission = " +
                         sql_commission);
                    stat = prepareQuery(conn, stat, sql_commission,
                                        new String[] {com_dbid});
                    rs = stat.executeQuery();
                    com_value = 0;
                    amount = 0;
                    // If several amount rows exist, the loop keeps the last one read; with none,
                    // the amount stays 0.
                    while (rs.next()) {
                      amount = rs.getFloat("AMOUNT");
                    }
                    // The rate is capped by the treatment's maximum. For example an amount of 12
                    // with a maximum of 10 gives 10, while 8 stays 8. With a maximum of 0, every
                    // non-negative amount becomes 0.
                    com_value = ( (amount < max_com_value) ? amount :
                                 max_com_value);

                    // for this group and this agent,
                    // find the number of worked hours and add it up in agent
                    for (i2 = 0; i2 < vListAgents.size(); i2++) {
                      beanCommissionDetails com_details = new
                              beanCommissionDetails();
                      com_details.agent_group_id = agt_grp_temp.agt_grp_id;
                      com_details.agent_group_name = agt_grp_temp.agt_grp_name;
                      com_details.commission_id = agt_grp_temp.com_dbid;
                      com_details.agent_sales = 0;
                      com_details.group_hours = 0;
                      com_details.group_sales = 0;
                      com_details.agent_hours = 0;
                      com_details.total_commission_value = 0;
                      // The fixed label is set up front because calc_fixed_commission only writes
                      // agent_hours.
                      com_details.calculationBase = beanCommissionDetails.com_fixed;

                      agt_info tmp = (agt_info) vListAgents.elementAt(i2);
                      com_details.agent_id = tmp.agt_id;
                      com_details.agent_name = tmp.agt_name;

                      System.out.println("com_details.agent_id="+com_details.agent_id);
                      calc_fixed_commission(grpId, com_details.agent_id,
                                          startDate, endDate, com_details);
                      // The same rate applies to every agent of the group, times that agent's own
                      // hours: 10 per hour over 7.5 hours gives 75.
                      com_details.total_commission_value = com_value *
                          com_details.agent_hours;
                      comDetails.addElement(com_details);
                    }
              break;

              case 2:
                  // find sales for this agent
                  for (i2 = 0; i2 < vListAgents.size(); i2++) {
                      beanCommissionDetails com_details = new
                              beanCommissionDetails();
                      com_details.agent_group_id = agt_grp_temp.agt_grp_id;
                      com_details.agent_group_name = agt_grp_temp.agt_grp_name;
                      com_details.commission_id = agt_grp_temp.com_dbid;
                      com_details.agent_sales = 0;
                      com_details.group_hours = 0;
                      com_details.group_sales = 0;
                      com_details.calculationBase = beanCommissionDetails.com_sales;

                      agt_info tmp = (agt_info) vListAgents.elementAt(i2);
                      com_details.agent_id = tmp.agt_id;
                      com_details.agent_name = tmp.agt_name;
                  // calc_sales_commission sets agent_sales, may replace calculationBase with the
                  // matched tier's label, and writes the final total_commission_value.
                  calc_sales_commission(grpId, tmp.agt_id, startDate, endDate,
                                        com_details, com_dbid, max_com_value);
                  comDetails.addElement(com_details);
                      }
              break;

              case 3:
                    // find sales and hours for the group
                    String sql_group_sales =
                                "SELECT SUM(NUMBER_OF_SALES) AS GROUP_SALES ";
                    sql_group_sales += " FROM datamart_agent_sales " +
                                "WHERE GROUP_DBID = ? AND " +
                                "NUMBER_OF_SALES >= 1 ";
                    sql_group_sales += " AND EVENT_TIME >= ? AND EVENT_TIME <= ?";
                    System.out.println(new java.util.Date().toString() +
                                       "  sql_group_sales = " + sql_group_sales);
                    // Sales carry a timestamp, so the bounds run from the start of the first day
                    // to the last second of the last day; production time is compared with bare
                    // dates.
                    stat = prepareQuery(conn, stat, sql_group_sales,
                                        new String[] {grpId, startDate + " 00:00:00",
                                                      endDate + " 23:59:59"});
                    rs = stat.executeQuery();
                    int nb_group_sales = 0;
                    // An aggregate returns one row; a NULL sum, when nothing matches, reads as 0
                    // through getInt.
                    while (rs.next()) {
                      nb_group_sales = rs.getInt("GROUP_SALES");
                      agt_grp_temp.group_sales = nb_group_sales;
                    }
                    System.out.println(new java.util.Date().toString() +
                                       "  nb_group_sales = " +
                                       Integer.toString(nb_group_sales));

                    String sql_group_hours =
                                "SELECT SUM(TOTAL_PAID_TIME + TOTAL_CORRECTION) AS GROUP_HOURS";
                    sql_group_hours += " FROM wfm_production_time WHERE GRP_ID = ?";
                    sql_group_hours += " AND ACTIVITY_TYPE = '3' AND EVENT_DATE >= ?" +
                                   " AND EVENT_DATE <= ?";
                    System.out.println(new java.util.Date().toString() +
                                       " sql_group_hours = " + sql_group_hours);
                    stat = prepareQuery(conn, stat, sql_group_hours,
                                        new String[] {grpId, startDate, endDate});
                    rs = stat.executeQuery();
                    float nb_group_hours = 0;
                    while (rs.next()) {
                      // Seconds become hours with their fraction kept. For example, 9000 s gives
                      // 2.5. The same hour count is then shared by every agent of the group.
                      nb_group_hours = rs.getFloat("GROUP_HOURS") / 3600;
                      agt_grp_temp.group_hours = nb_group_hours;
                    }
                    System.out.println(new java.util.Date().toString() +
                                       " nb_group_hours = " +
                                       Float.toString(nb_group_hours));
                    // Group sales per paid hour. For example 50 sales over 25 hours give 2.0, a
                    // float because nb_group_hours is a float.
                    float avg_group_sales = 0;
                    // When the group sold nothing in the period, no rows at all are added for type
                    // 3.
                    if (nb_group_sales > 0) {
                      avg_group_sales = nb_group_sales / nb_group_hours;
                      System.out.println(new java.util.Date().toString() +
                                         "  avg_group_sales = " +
                                         Float.toString(avg_group_sales));

                        for (i2 = 0; i2 < vListAgents.size(); i2++) {
                            beanCommissionDetails com_details = new
                                    beanCommissionDetails();
                            com_details.agent_group_id =
                                    agt_grp_temp.agt_grp_id;
                            com_details.agent_group_name =
                                    agt_grp_temp.agt_grp_name;
                            com_details.commission_id = agt_grp_temp.com_dbid;
                            // agt_grp_temp.agent_sales is not filled in this branch, so each row
                            // starts at 0 until calc_group_commission stores the agent's own
                            // sales.
                            com_details.agent_sales = agt_grp_temp.agent_sales;
                            com_details.group_hours = agt_grp_temp.group_hours;
                            com_details.group_sales = agt_grp_temp.group_sales;
                            com_details.total_commission_value = 0;
                            com_details.calculationBase = beanCommissionDetails.com_group;

                            agt_info tmp = (agt_info) vListAgents.elementAt(i2);
                            com_details.agent_id = tmp.agt_id;
                            com_details.agent_name = tmp.agt_name;
                            // Every agent is ranked against the same group average computed above.
                            calc_group_commission(grpId, tmp.agt_id, startDate,
                                                  endDate, com_details, com_dbid,
                                                  max_com_value, avg_group_sales);
                            comDetails.addElement(com_details);
                        }
                    }
                    break;

                case 4:
                    // find calls and sales for each agent
                        for (i2 = 0; i2 < vListAgents.size(); i2++) {
                            beanCommissionDetails com_details = new
                                    beanCommissionDetails();
                            com_details.agent_group_id =
                                    agt_grp_temp.agt_grp_id;
                            com_details.agent_group_name =
                                    agt_grp_temp.agt_grp_name;
                            com_details.commission_id = agt_grp_temp.com_dbid;
                            // These group figures are still the zeros from the agt_grp_info
                            // constructor, because only type 3 fills them.
                            com_details.agent_sales = agt_grp_temp.agent_sales;
                            com_details.group_hours = agt_grp_temp.group_hours;
                            com_details.group_sales = agt_grp_temp.group_sales;
                            com_details.calculationBase = beanCommissionDetails.com_perf;

                            agt_info tmp = (agt_info) vListAgents.elementAt(i2);
                            com_details.agent_id = tmp.agt_id;
                            com_details.agent_name = tmp.agt_name;
                            // calc_perf_commission sets agent_sales and the total from the agent's
                            // ratio of sales to calls.
                            calc_perf_commission(grpId, tmp.agt_id, startDate,
                                                 endDate, com_details, com_dbid,
                                                 max_com_value);
                            comDetails.addElement(com_details);
                        }
                    break;
            }

        } // end if (rs.next()
        // Closing and then nulling each object on the normal path lets the finally block's
        // closeAll skip what is already closed.
        rs.close();
        rs = null;
        stat.close();
        stat = null;
        conn.close();
        conn = null;

      } catch (Exception e) {
        // Any failure ends the branch; rows already added stay in comDetails and the caller sees
        // "Exception".
        e.printStackTrace();
        sret = "Exception";
      } finally {
        closeAll(rs, stat, conn);
      }
    }

    // ************************************************************
    // AGENT REQUEST
    // ************************************************************
    else
    {

        // Here objId is an agent login id, matched against AGENT_ID and cfg_person.LOGIN_ID.
        String agtId = objId;
        ResultSet rs = null;
        PreparedStatement stat = null;
        conn = null;

        try {
        conn = m_ds.getConnection();

        // find agent_id name
          agt_info agt_com_temp = new agt_info();
          // Confirms that the agent has production records in the period and reads the display
          // name. With no such record the branch adds nothing and still returns success.
          String sql_agents = " SELECT DISTINCT AGENT_ID, " +
                          "CONCAT(P.LAST_NAME, ', ', P.FIRST_NAME) AGENT_NAME " +
                          " FROM wfm_production_time " +
                          ", cfg_person P" +
                          " WHERE AGENT_ID = P.LOGIN_ID AND AGENT_ID = ? " +
                          "AND EVENT_DATE >= ? " +
                          "AND EVENT_DATE <= ?";

          System.out.println(new java.util.Date().toString() + " sql_agents = " +
                         sql_agents);
          stat = prepareQuery(conn, stat, sql_agents,
                              new String[] {agtId, startDate, endDate});
          rs = stat.executeQuery();

          if (rs.next()) {
            agt_com_temp.agt_id = rs.getString("AGENT_ID");
            agt_com_temp.agt_name = rs.getString("AGENT_NAME");
            System.out.println(new java.util.Date().toString() + "  " +
                           agt_com_temp.agt_id);

            // Every group in which the agent has production time in the period gets its own
            // commission row.
            String sqlAgentGroups = " SELECT distinct GRP_ID";
              sqlAgentGroups += " FROM wfm_production_time";
              sqlAgentGroups += " WHERE AGENT_ID = ?";
              sqlAgentGroups += " AND EVENT_DATE >= ?" +
                                  " AND EVENT_DATE <= ?";
            System.out.println(new java.util.Date().toString() +
                               " sqlAgentGroups = " + sqlAgentGroups);
              // The vector is reused here for groups, so in this branch it holds agt_grp_info
              // objects.
              vListAgents.clear();
              stat = prepareQuery(conn, stat, sqlAgentGroups,
                                  new String[] {agtId, startDate, endDate});
              rs = stat.executeQuery();
              while (rs.next()) {
                agt_grp_info tmp_agt_grp = new agt_grp_info();
                tmp_agt_grp.agt_grp_id = rs.getString("GRP_ID");
                System.out.println(new java.util.Date().toString() +
                                   " tmp_agt_grp.agt_grp_id " +
                                   tmp_agt_grp.agt_grp_id);
                vListAgents.addElement(tmp_agt_grp);
              }

              // find commission details for each group
              for (i = 0; i < vListAgents.size(); i++) {
                // A new record per group. Group id, agent id and name are set before the treatment
                // lookup so each calc_ helper can read them from the record.
                beanCommissionDetails com_details = new beanCommissionDetails();
                agt_grp_info tmp_agt_grp =
                    (agt_grp_info) vListAgents.elementAt(i);
                com_details.agent_group_id = tmp_agt_grp.agt_grp_id;
                com_details.agent_id = agt_com_temp.agt_id;
                com_details.agent_name = agt_com_temp.agt_name;

                String sqlComInfo =
                    " SELECT A.NAME as GRP_NAME, T.DBID as COM_DBID, T.TYPE as COM_TYPE,"
                    +
                    " T.BASED_ON as COM_BASE,T.MAX_COM_VALUE FROM cfg_agent_group A, "
                    +
                    " wfm_mop M, wfm_mop_treat J, wfm_treatment T WHERE A.dbid = ?";
                sqlComInfo +=
                    " AND A.MOP_DBID = M.DBID AND M.DBID = J.MOP_DBID AND J.TREATMENT_DBID = T.DBID ";
                System.out.println(new java.util.Date().toString() +
                                   " sqlComInfo " + sqlComInfo);
                // Same treatment join as the group branch, run for this one group; a group without
                // a treatment is skipped and gets no row.
                stat = prepareQuery(conn, stat, sqlComInfo,
                                    new String[] {tmp_agt_grp.agt_grp_id});
                rs = stat.executeQuery();
                if (rs.next()) {
                  com_details.agent_group_name = rs.getString("GRP_NAME");
                  com_details.commission_id = rs.getString("COM_DBID");
                  tmp_agt_grp.com_type = rs.getInt("COM_TYPE");
                  tmp_agt_grp.com_base = rs.getInt("COM_BASE");
                  tmp_agt_grp.max_com_value = rs.getFloat("MAX_COM_VALUE");

                  System.out.println("com_details.agent_group_name="+com_details.agent_group_name);
                  System.out.println("com_details.commission_id="+com_details.commission_id);
                  System.out.println("tmp_agt_grp.com_type="+tmp_agt_grp.com_type);
                  System.out.println("tmp_agt_grp.com_base"+tmp_agt_grp.com_base);
                  System.out.println("tmp_agt_grp.max_com_value"+tmp_agt_grp.max_com_value);
                  String sql_commission = "";
                  float com_value = 0;
                  float amount = 0;
                  switch (tmp_agt_grp.com_type) {
                    case 1:
                         //commission = commission_definition.amount
                         com_details.agent_hours = 0;
                         com_details.total_commission_value = 0;
                        com_details.agent_sales = 0;
                        com_details.calculationBase = beanCommissionDetails.com_fixed;
                    sql_commission =
                        "SELECT AMOUNT FROM wfm_treatment_commission WHERE TREATMENT_DBID = ?";
                    System.out.println(new java.util.Date().toString() +
                                       " sql_commission = " + sql_commission);
                    stat = prepareQuery(conn, stat, sql_commission,
                                        new String[] {com_details.commission_id});
                    rs = stat.executeQuery();
                    com_value = 0;
                    amount = 0;
                    while (rs.next()) {
                      amount = rs.getFloat("AMOUNT");
                    }
                    // Same capped rate as the group branch, using this group's own maximum.
                    com_value = ( (amount < tmp_agt_grp.max_com_value) ? amount :
                                 tmp_agt_grp.max_com_value);
                    // for this group and this agent,
                    // find the number of worked hours and add it up in agent
                    calc_fixed_commission(com_details.agent_group_id, com_details.agent_id,
                                          startDate, endDate, com_details);
                    // Hourly rate times the hours calc_fixed_commission just stored for this agent
                    // in this group.
                    com_details.total_commission_value = com_value * com_details.agent_hours;
                    comDetails.addElement(com_details);
                    break;
                  case 2:
                    // find sales for this agent
                        com_details.agent_sales = 0;
                        com_details.group_hours = 0;
                        com_details.group_sales = 0;
                        com_details.total_commission_value = 0;
                        com_details.calculationBase = beanCommissionDetails.com_sales;

                    // Group id and treatment id come from the record, so they match the group
                    // being processed in this loop pass.
                    calc_sales_commission(com_details.agent_group_id,
                                          com_details.agent_id,
                                          startDate,
                                          endDate,
                                          com_details, com_details.commission_id,
                                          tmp_agt_grp.max_com_value);
                    comDetails.addElement(com_details);
                    break;
                  case 3:
                         com_details.agent_sales = 0;
                        com_details.group_hours = 0;
                        com_details.group_sales = 0;
                        com_details.total_commission_value = 0;
                        com_details.calculationBase = beanCommissionDetails.com_group;

                    // find sales and hours for the group
                    String sql_group_sales =
                        "SELECT SUM(NUMBER_OF_SALES) AS GROUP_SALES ";
                    sql_group_sales += " FROM datamart_agent_sales WHERE GROUP_DBID = ?" +
                                    " AND NUMBER_OF_SALES >= 1 ";
                    sql_group_sales += " AND EVENT_TIME >= ? AND EVENT_TIME <= ?";
                    System.out.println(new java.util.Date().toString() +
                                       "  sql_group_sales = " + sql_group_sales);
                    stat = prepareQuery(conn, stat, sql_group_sales,
                                        new String[] {com_details.agent_group_id,
                                                      startDate + " 00:00:00",
                                                      endDate + " 23:59:59"});
                    rs = stat.executeQuery();
                    int nb_group_sales = 0;
                    while (rs.next()) {
                      nb_group_sales = rs.getInt("GROUP_SALES");
                      com_details.group_sales = nb_group_sales;
                    }
                    System.out.println(new java.util.Date().toString() +
                                       "  nb_group_sales = " +
                                       Integer.toString(nb_group_sales));
                    String sql_group_hours =
                        "SELECT SUM(TOTAL_PAID_TIME + TOTAL_CORRECTION) AS GROUP_HOURS";
                    sql_group_hours += " FROM wfm_production_time WHERE GRP_ID = ?";
                    sql_group_hours += " AND ACTIVITY_TYPE = '3' AND EVENT_DATE >= ?" +
                                   " AND EVENT_DATE <= ?";
                    System.out.println(new java.util.Date().toString() +
                                       " sql_group_hours = " + sql_group_hours);
                    stat = prepareQuery(conn, stat, sql_group_hours,
                                        new String[] {com_details.agent_group_id, startDate,
                                                      endDate});
                    rs = stat.executeQuery();
                    float nb_group_hours = 0;
                    while (rs.next()) {
                      // The group's seconds are summed over all its agents, so the figure is the
                      // whole group's paid time, not this agent's.
                      nb_group_hours = rs.getFloat("GROUP_HOURS") / 3600;
                      com_details.group_hours = nb_group_hours;
                    }
                    System.out.println(new java.util.Date().toString() +
                                       " nb_group_hours = " +
                                       Float.toString(nb_group_hours));
                    float avg_group_sales = 0;
                    // The row is added only when the group had sales; otherwise this group is left
                    // out of the results.
                    if (nb_group_sales > 0) {
                      avg_group_sales = nb_group_sales / nb_group_hours;
                      System.out.println(new java.util.Date().toString() +
                                         "  avg_group_sales = " +
                                         Float.toString(avg_group_sales));
                      calc_group_commission(com_details.agent_group_id,
                                            com_details.agent_id, startDate, endDate,
                                            com_details, com_details.commission_id,
                                            tmp_agt_grp.max_com_value,
                                            avg_group_sales);
                      comDetails.addElement(com_details);
                    }
                    break;
                  case 4:
                        com_details.agent_sales = 0;
                        com_details.group_hours = 0;
                        com_details.group_sales = 0;
                        com_details.total_commission_value = 0;
                        com_details.calculationBase = beanCommissionDetails.com_perf;

                    // find calls and sales for this agent
                    calc_perf_commission(com_details.agent_group_id,
                                         com_details.agent_id, startDate, endDate,
                                         com_details, com_details.commission_id,
                                         tmp_agt_grp.max_com_value);
                    comDetails.addElement(com_details);
                    break;
                  }
                } //end if (rs.next()
            } // end for

        } // end if
        rs.close();
        rs = null;
        stat.close();
        stat = null;
        conn.close();
        conn = null;


      } catch (Exception e) {
        e.printStackTrace();
        sret = "Exception";
      } finally {
        closeAll(rs, stat, conn);
      }
    }

    // Prints every row collected so far, including after a failure.
    Display_Info(comDetails);

    System.out.println("sret : " + sret);
    return sret;
  }

  /**
   * Stores in agt_details.agent_hours the agent's paid plus corrected time for activity type 3 in
   * the group over the period, in hours. It does not touch the commission value, because the
   * caller multiplies. Any failure is printed and leaves agent_hours unchanged.
   */
  void calc_fixed_commission(String agent_group_id, String agent_id,
                             String startDate, String endDate,
                             beanCommissionDetails agt_details) {
    Connection conn1 = null;
    ResultSet rs = null;
    PreparedStatement stat = null;

    try {
      // Uses its own connection, so the caller's open connection and statement are left as they
      // are.
      conn1 = m_ds.getConnection();

      String sql_agt_hours_for_this_group =
          " SELECT SUM(TOTAL_PAID_TIME + TOTAL_CORRECTION) AS AGENT_HOURS_FOR_GROUP";
      sql_agt_hours_for_this_group +=
          " FROM wfm_production_time WHERE GRP_ID = ?";
      sql_agt_hours_for_this_group += " AND AGENT_ID = ?" +
                                      " AND ACTIVITY_TYPE = '3' ";
      sql_agt_hours_for_this_group +=
          " AND EVENT_DATE >= ? " +
          "AND EVENT_DATE <= ?";
      System.out.println(new java.util.Date().toString() +
                         " sql_agt_hours_for_this_group = " +
                         sql_agt_hours_for_this_group);
        stat = prepareQuery(conn1, stat, sql_agt_hours_for_this_group,
                            new String[] {agent_group_id, agent_id, startDate, endDate});
        rs = stat.executeQuery();
      float agent_hours = 0;
      if (rs.next()) {
        // The sum is in seconds, so 27000 s give 7.5 hours. A NULL sum, when no rows match, reads
        // as 0.
        agent_hours = rs.getFloat("AGENT_HOURS_FOR_GROUP") / 3600;
      }
      agt_details.agent_hours = agent_hours;
      System.out.println("===agent_hours"+agent_hours);
      rs.close();
      rs = null;
      stat.close();
      stat = null;
      conn1.close();
      conn1 = null;

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeAll(rs, stat, conn1);
    }
  }

  /**
   * Sets agent_sales, and sets total_commission_value from the first matching tier of the
   * treatment, read in descending order of MAX. Worked time counts every activity type, with
   * corrections added only where OVERRIDE is 1 for that date and type.
   */
  void calc_sales_commission(String agent_group_id, String agent_id,
                             String startDate, String endDate,
                             beanCommissionDetails agt_details
                             , String com_dbid
                             , float max_com_value) {
    ResultSet rs = null;
    PreparedStatement stat = null;
    Connection conn1 = null;

    try {
      conn1 = m_ds.getConnection();

      String sql_agt_activities =
          "SELECT A.DBID, A.MOP_DBID, A.USE_OVERRIDE_SALARY, A.OVERRIDE_SALARY, P.AGENT_ID, P.EVENT_DATE, ";
      sql_agt_activities +=
          " IF (OVERRIDE = 1, SUM(P.TOTAL_PAID_TIME + P.TOTAL_CORRECTION), " +
          "SUM(P.TOTAL_PAID_TIME) ) AS TOTAL_TIME, ACTIVITY_TYPE ";
      sql_agt_activities +=
          " FROM cfg_agent_group A, wfm_production_time P ";
      sql_agt_activities += " WHERE P.AGENT_ID = ? AND A.DBID = ?" +
                            " AND A.DBID = P.GRP_ID ";
      sql_agt_activities +=
          " AND P.EVENT_DATE >= ? AND P.EVENT_DATE <= ? ";
      sql_agt_activities +=
          " GROUP BY EVENT_DATE, ACTIVITY_TYPE " +
          "ORDER BY P.EVENT_DATE ";
      System.out.println(new java.util.Date().toString() +
                         " sql_agt_activities = " + sql_agt_activities);
      // Agent is bound before group to match the placeholder order, and EVENT_DATE is compared
      // with timestamps that cover the whole first and last day.
      stat = prepareQuery(conn1, stat, sql_agt_activities,
                          new String[] {agent_id, agent_group_id,
                                        startDate + " 00:00:00", endDate + " 23:59:59"});
      // Kept in its own variable and closed only indirectly, when prepareQuery closes this
      // statement for the next query.
      ResultSet rsActivities = stat.executeQuery();
      int total_work_time = 0;
      int total_time = 0;
      // Each row covers one date and activity type; the seconds add up into an int.
      while (rsActivities.next()) {
        total_time = rsActivities.getInt("TOTAL_TIME");
        total_work_time += total_time;
      }
      float com_value = 0;
      // The f suffix forces float division, so 27000 s give 7.5 hours rather than 7.
      float nb_week_hours = total_work_time / 3600f;

      String sql_agt_sales =
          "SELECT SUM(NUMBER_OF_SALES) AS AGENT_SALES FROM datamart_agent_sales, cfg_person ";
      sql_agt_sales += " WHERE GROUP_DBID = ?" +
          " AND AGENT_DBID = cfg_person.DBID AND";
      sql_agt_sales +=
          " cfg_person.LOGIN_ID = ? AND NUMBER_OF_SALES >= 1 ";
      sql_agt_sales += " AND EVENT_TIME >= ? AND EVENT_TIME <= ?";
      System.out.println(new java.util.Date().toString() + "  new_sql_agt_sales = " +
                         sql_agt_sales);
      stat = prepareQuery(conn1, stat, sql_agt_sales,
                          new String[] {agent_group_id, agent_id,
                                        startDate + " 00:00:00", endDate + " 23:59:59"});
      rs = stat.executeQuery();
      int nb_agt_sales = 0;

        if (rs!=null){
            if (rs.next()) {
            nb_agt_sales = rs.getInt("AGENT_SALES");
            agt_details.agent_sales = nb_agt_sales;
        }
      }
      else
        System.out.println(new java.util.Date().toString() + " rs est null ");

      System.out.println(new java.util.Date().toString() + "  nb_agt_sales = " +
                         Integer.toString(agt_details.agent_sales));
      // With no sales the total stays 0 and the tier table is not read.
      if (agt_details.agent_sales != 0) {
        if (nb_week_hours == 0)
          com_value = 0;
        // Sales per worked hour; for example 12 sales over 6 hours give 2.0.
        float avg_hour_sales = agt_details.agent_sales / nb_week_hours;

        String sql_commission =
            "SELECT MIN, MAX, AMOUNT, BASED_ON ";
            sql_commission += " FROM wfm_treatment_commission, wfm_treatment WHERE TREATMENT_DBID = ?";
            sql_commission +=" AND wfm_treatment.DBID = wfm_treatment_commission.TREATMENT_DBID ORDER BY MAX DESC";

        System.out.println(new java.util.Date().toString() +
                           "  sql_commission = " +
                           sql_commission);
        // The first match ends the scan, so where tiers overlap the one with the higher MAX wins.
        stat = prepareQuery(conn1, stat, sql_commission, new String[] {com_dbid});
        rs = stat.executeQuery();
        while (rs.next()) {
          //min,max,amount
          float min = rs.getFloat("MIN");
          float max = rs.getFloat("MAX");
          float amount = rs.getFloat("AMOUNT");
          int base = rs.getInt("BASED_ON");
          if (base == 1) {
            //sales per hour
            if (avg_hour_sales > min && avg_hour_sales < max) {
                agt_details.calculationBase = beanCommissionDetails.com_sale_per_hour;
                com_value = ( (amount < max_com_value) ? amount :
                                 max_com_value);
              com_value = com_value * nb_agt_sales;
              System.out.println(new java.util.Date().toString() + " com_value = " +
                                 Float.toString(com_value));
              break;
            }
          }
          else if (base == 2) {
            //sales per week
            if (agt_details.agent_sales > min &&
                agt_details.agent_sales < max) {
                agt_details.calculationBase = beanCommissionDetails.com_sale_per_week;
                com_value = ( (amount < max_com_value) ? amount :
                                 max_com_value);
                com_value = com_value * nb_agt_sales;
              System.out.println(new java.util.Date().toString() + "  com_value = " +
                                 Float.toString(com_value));
              break;
            }
          }
          else if (base == 3) {
              agt_details.calculationBase = beanCommissionDetails.com_sale_per_unit;
              com_value =   ( (amount < max_com_value) ? amount :
                                 max_com_value);
              com_value = com_value * nb_agt_sales;

            System.out.println(new java.util.Date().toString() +
                             "  com_value = " +
                             Float.toString(com_value));
            break;
        }
      }
      }
    // Zero when there were no sales or no tier matched; calculationBase then keeps the label the
    // caller set.
    agt_details.total_commission_value = com_value;

  } catch (Exception e) {
    e.printStackTrace();
  } finally {
    closeAll(rs, stat, conn1);
  }
}

  /**
   * Pays for an agent whose sales per paid hour are above or below the group average by a
   * percentage that falls within a tier. It sets agent_sales, agent_hours and the total. When
   * avg_group_sales is not above zero, or the agent sold nothing, the total is 0 and no tier is
   * read.
   */
  void calc_group_commission(String agent_group_id, String agent_id,
                             String startDate, String endDate,
                             beanCommissionDetails agt_details
                             , String com_dbid
                             , float max_com_value, float avg_group_sales) {
    ResultSet rs = null;
    PreparedStatement stat = null;
    Connection conn1 = null;

    try {
      conn1 = m_ds.getConnection();

      float com_value = 0;
      String sql_commission = "";
      // Keeps the percentage division further down from dividing by a zero average.
      if (avg_group_sales > 0) {
        String sql_agt_sales =
            "SELECT SUM(NUMBER_OF_SALES) AS AGENT_SALES FROM datamart_agent_sales, cfg_person ";
        sql_agt_sales += " WHERE GROUP_DBID = ?" +
            " AND AGENT_DBID = cfg_person.DBID AND cfg_person.LOGIN_ID = ?";
        sql_agt_sales +=
            " AND NUMBER_OF_SALES >= 1 AND EVENT_TIME >= ? AND EVENT_TIME <= ?";
        System.out.println(new java.util.Date().toString() +
                           "  sql_agt_sales = " + sql_agt_sales);
        stat = prepareQuery(conn1, stat, sql_agt_sales,
                            new String[] {agent_group_id, agent_id,
                                          startDate + " 00:00:00", endDate + " 23:59:59"});
        rs = stat.executeQuery();
        int nb_agt_sales = 0;
        while (rs.next()) {
          nb_agt_sales = rs.getInt("AGENT_SALES");
          agt_details.agent_sales = nb_agt_sales;
        }
        System.out.println(new java.util.Date().toString() +
                           "  nb_agt_sales = " + Integer.toString(nb_agt_sales));
        String sql_agt_hours_for_this_group =
            "SELECT SUM(TOTAL_PAID_TIME + TOTAL_CORRECTION) AS AGENT_HOURS_FOR_GROUP";
        sql_agt_hours_for_this_group +=
            " FROM wfm_production_time WHERE GRP_ID = ? AND AGENT_ID = ?";
        sql_agt_hours_for_this_group += " AND ACTIVITY_TYPE = '3' AND EVENT_DATE >= ? " +
            "AND EVENT_DATE <= ?";
        System.out.println(new java.util.Date().toString() +
                           "sql_agt_hours_for_this_group = " +
                           sql_agt_hours_for_this_group);
        // The hours query runs even when the agent had no sales, but its rows are read only when
        // nb_agt_sales is nonzero.
        stat = prepareQuery(conn1, stat, sql_agt_hours_for_this_group,
                            new String[] {agent_group_id, agent_id, startDate, endDate});
        rs = stat.executeQuery();
        if (nb_agt_sales != 0) {
          float total_agt_hours_for_group = 0;
          while (rs.next()) {
            total_agt_hours_for_group = rs.getFloat("AGENT_HOURS_FOR_GROUP") /
                3600;
                agt_details.agent_hours = total_agt_hours_for_group;
          }
          System.out.println(new java.util.Date().toString() +
                             " total_agt_hours_for_group = " +
                             Float.toString(total_agt_hours_for_group));

          // Agent sales per paid hour in this group; for example 30 sales over 10 hours give 3.0.
          float avg_agt_sales = nb_agt_sales / total_agt_hours_for_group;

          System.out.println(new java.util.Date().toString() + " avg_agt_sales = " +
                             Float.toString(avg_agt_sales));

          // Percentage gap to the group rate: 3.0 against 2.0 gives (3 - 2) / 2 × 100 = 50. An
          // agent below the average gets a negative gap.
          float gap_to_avg = ( (avg_agt_sales - avg_group_sales) / avg_group_sales) * 100;
          System.out.println(new java.util.Date().toString() + " avg_agt_sales = " +
                             Float.toString(avg_agt_sales) + "  avg_group_sales = "
                             + Float.toString(avg_group_sales) + " gap_to_avg = " +
                             Float.toString(gap_to_avg));

          sql_commission =
              "SELECT MIN, MAX, AMOUNT, BASED_ON FROM wfm_treatment_commission, wfm_treatment ";
          sql_commission += " WHERE TREATMENT_DBID = ? AND " +
              "wfm_treatment.DBID = wfm_treatment_commission.TREATMENT_DBID";
          sql_commission += " ORDER BY MAX DESC";

          stat = prepareQuery(conn1, stat, sql_commission, new String[] {com_dbid});
          rs = stat.executeQuery();
          while (rs.next()) {
            float min = rs.getFloat("MIN");
            float max = rs.getFloat("MAX");
            float amount = rs.getFloat("AMOUNT");
            int base = rs.getInt("BASED_ON");
            if (base == 2) { // based on the gap to the group average sales, in %
              // Only base 2 rows are considered, and the first whose exclusive range holds the gap
              // wins. The capped amount is paid per agent hour, so 1.5 over 10 hours gives 15.
              if ((gap_to_avg > min && gap_to_avg < max)) {
                  com_value = ( (amount < max_com_value) ? amount :
                                 max_com_value);
                com_value = com_value * total_agt_hours_for_group;
                if (DEBUG) {
                  System.out.println(new java.util.Date().toString() + "  min = " +
                                     Float.toString(min));
                  System.out.println(new java.util.Date().toString() + "  max = " +
                                     Float.toString(max));
                  System.out.println(new java.util.Date().toString() + "  amount = "
                                     + Float.toString(amount));
                  System.out.println(new java.util.Date().toString() + "  base = " +
                                     Integer.toString(base));
                  System.out.println(new java.util.Date().toString() +
                                     "  com_value = " + Float.toString(com_value));
                }
                break;
              }
          }
        }
      }
    }
    agt_details.total_commission_value = com_value;
    System.out.println("agt_details.total_commission_value = "+agt_details.total_commission_value);

  }
  catch (Exception e) {
    e.printStackTrace();
  }
  finally {
    closeAll(rs, stat, conn1);
  }
}


/**
 * Pays per sale when the agent's ratio of sales to handled calls falls within a tier. Calls are
 * the sum of inbound, outbound-received and dialed counts for the agent in the group over the
 * period; with no calls the total is 0.
 */
void calc_perf_commission(String agent_group_id,
                          String agent_id,
                          String startDate,
                          String endDate,
                          beanCommissionDetails agt_details,
                          String com_dbid,
                          float max_com_value) {
ResultSet rs = null;
PreparedStatement stat = null;
Connection conn1 = null;

try {
  conn1 = m_ds.getConnection();


  float com_value = 0;

  // find the number of sales of this agent
  String sql_agt_sales =
    "SELECT SUM(NUMBER_OF_SALES) AS AGENT_SALES ";
  sql_agt_sales += " FROM datamart_agent_sales, cfg_person ";
  sql_agt_sales += " WHERE GROUP_DBID = ? AND AGENT_DBID = cfg_person.DBID";
  sql_agt_sales += " AND cfg_person.LOGIN_ID = ? AND NUMBER_OF_SALES >= 1";
  sql_agt_sales +=
    " AND EVENT_TIME >= ? ";
  sql_agt_sales +=
    " AND EVENT_TIME <= ?";
  System.out.println(new java.util.Date().toString() + "  sql_agt_sales = " +
                     sql_agt_sales);
  stat = prepareQuery(conn1, stat, sql_agt_sales,
                      new String[] {agent_group_id, agent_id,
                                    startDate + " 00:00:00", endDate + " 23:59:59"});
  rs = stat.executeQuery();
  int nb_agt_sales = 0;
  // Reset first, so a period with no sales rows leaves 0 and not a value from before.
  agt_details.agent_sales = 0;
  while (rs.next()) {
    nb_agt_sales = rs.getInt("AGENT_SALES");
    agt_details.agent_sales = rs.getInt("AGENT_SALES");
  }
  System.out.println(new java.util.Date().toString() + "  nb_agt_sales = " +
                     Integer.toString(nb_agt_sales));

  int nb_total_calls_received = 0;
  int nb_in_calls = 0;
  int nb_out_calls = 0;
  int nb_dial_calls = 0;

  String sql_agt_calls_for_this_group =
      "SELECT SUM(N_IN_CALL_INBOUND) as INBOUND_CALLS, ";
  sql_agt_calls_for_this_group +=
      " SUM(N_IN_CALL_OUTBOUND) as OUTBOUND_CALLS, SUM(N_DIALING) as DIALED_CALLS ";
  sql_agt_calls_for_this_group +=
      " from datamart_cmp_info_no_agg where event_time >= ? ";
  sql_agt_calls_for_this_group += " and event_time <= ? ";
  sql_agt_calls_for_this_group += " and agent_id = ?" +
      " and grp_dbid = ?";
  System.out.println(new java.util.Date().toString() +
                     "  sql_agt_calls_for_this_group = " +
                     sql_agt_calls_for_this_group);
  // Placeholder order here is start, end, agent, group, unlike the sales query above.
  stat = prepareQuery(conn1, stat, sql_agt_calls_for_this_group,
                      new String[] {startDate + " 00:00:00", endDate + " 23:59:59",
                                    agent_id, agent_group_id});
  rs = stat.executeQuery();
  while (rs.next()) {
    nb_in_calls = rs.getInt("INBOUND_CALLS");
    nb_out_calls = rs.getInt("OUTBOUND_CALLS");
    nb_dial_calls = rs.getInt("DIALED_CALLS");
  }
  // A NULL sum for any column reads as 0, so the total only counts the kinds of call that were
  // recorded.
  nb_total_calls_received = nb_in_calls + nb_out_calls + nb_dial_calls;
  if (nb_total_calls_received != 0) {
    // The cast makes the ratio a float: 6 sales over 40 calls give 0.15.
    float conversion_rate = (float) nb_agt_sales / nb_total_calls_received;
    String sql_commission =
        "SELECT MIN, MAX, AMOUNT, BASED_ON FROM wfm_treatment_commission, ";
    sql_commission += " wfm_treatment WHERE TREATMENT_DBID = ?";
    sql_commission += " AND wfm_treatment.DBID = wfm_treatment_commission.TREATMENT_DBID ORDER BY MAX DESC";

    stat = prepareQuery(conn1, stat, sql_commission, new String[] {com_dbid});
    rs = stat.executeQuery();
    while (rs.next()) {
      //min,max,amount
      float min = rs.getFloat("MIN");
      float max = rs.getFloat("MAX");
      float amount = rs.getFloat("AMOUNT");
      int base = rs.getInt("BASED_ON");
      if (base == 1) {
          // The label is set as soon as any base 1 row is read, even if its range does not match,
          // so an agent with no matching tier still shows this base.
          agt_details.calculationBase = beanCommissionDetails.com_perf_conv;
          // Bounds are exclusive. With a tier from 0.1 to 0.2, an amount of 3 and a maximum of 5,
          // the rate is 3, so 6 sales pay 18.
          if (conversion_rate > min &&
               conversion_rate <
                 max) {
          com_value = ( (amount < max_com_value) ? amount :
                               max_com_value);
            com_value = com_value * nb_agt_sales;
          System.out.println(new java.util.Date().toString() + " com_value = " +
                             Float.toString(com_value));
          break;
        }
      }
    }
  }
  else {
    com_value = 0;
  }
  agt_details.total_commission_value = com_value;

}
catch (Exception e) {
  e.printStackTrace();
}
finally {
  closeAll(rs, stat, conn1);
}
}

/**
 * Rewrites a slash date read as month/day/year into year-month-day, so MM/DD/YYYY becomes
 * YYYY-MM-DD. Parts beyond the third are ignored and missing parts stay empty, so a text X with no
 * slash comes back as -X-.
 */
public String changeFormatDate(String date)
{
        String newFormatDate = "";
        String year = "";
        String month = "";
        String day = "";
        String result[] = date.split("/");
        for (int x=0; x<result.length; x++)
        {
            if (x==0)
                month = result[x];
            if (x==1)
                day = result[x];
            if (x==2)
                year = result[x];
        }
        newFormatDate = year;
        newFormatDate = newFormatDate + "-";
        newFormatDate = newFormatDate + month;
        newFormatDate = newFormatDate + "-";
        newFormatDate = newFormatDate + day;
        return newFormatDate;
}
  /**
   * Writes each record's fields to standard output, one block per record followed by a separator
   * line.
   */
  void Display_Info(java.util.Vector comDetails) {
    for (int i = 0; i < comDetails.size(); i++) {
      beanCommissionDetails com_details = (beanCommissionDetails) comDetails.
          elementAt(i);
      System.out.println(new java.util.Date().toString() + " Agent ID = " +
                         com_details.agent_id);
      System.out.println(new java.util.Date().toString() + " Agent name = " +
                         com_details.agent_name);
      System.out.println(new java.util.Date().toString() + " Agent group id = " +
                         com_details.agent_group_id);
      System.out.println(new java.util.Date().toString() +
                         " Agent group name = " + com_details.agent_group_name);
      System.out.println(new java.util.Date().toString() + " Agent sales = " +
                         com_details.agent_sales);
      System.out.println(new java.util.Date().toString() + " Agent hours = " +
                         com_details.agent_hours);
      System.out.println(new java.util.Date().toString() + " Group sales = " +
                         com_details.group_sales);
      System.out.println(new java.util.Date().toString() + " Group hours =  " +
                         com_details.group_hours);
      System.out.println(new java.util.Date().toString() + " Commission Id = " +
                         com_details.commission_id);
      System.out.println(new java.util.Date().toString() + " Calculation base = " +
                         com_details.calculationBase);
      System.out.println(new java.util.Date().toString() + " Commission value = " +
                         com_details.total_commission_value);
      System.out.println("-----------------------------------------------------");
    }
  }
  /**
   * Closes the statement the caller held, which also closes its open result set, then prepares sql
   * and binds params as strings to placeholders 1 to n. A null previous skips the close. Callers
   * must finish reading a result set before preparing their next query.
   */
  private PreparedStatement prepareQuery(Connection c, Statement previous, String sql,
                                         String[] params) throws SQLException {
    if (previous != null) {
      previous.close();
    }
    PreparedStatement ps = c.prepareStatement(sql);
    for (int k = 0; k < params.length; k++) {
      ps.setString(k + 1, params[k]);
    }
    return ps;
  }

  /**
   * Closes whichever of the three is not null, in that order. A failure is only printed.
   */
  private void closeAll(ResultSet rs, Statement stat, Connection c) {
    try {
      if (rs != null) rs.close();
      if (stat != null) stat.close();
      if (c != null) c.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  // returns "username|role" for the given user dbid
  public String getUserInfo(String id) {
    String select = "SELECT * FROM cfg_user WHERE dbid=?";
    System.out.println(new java.util.Date().toString() + "  " + select);
    String ret = "";
    // prepare the connection
    try {
      // Get a handle to this application's environment naming context.
      Context init = new InitialContext();
      Context ctx = (Context) init.lookup("java:comp/env");

      // Does it exist?
      if (ctx == null) {
        throw new Exception("Boom - No Context");
      }

      // Find the DataSource
      m_ds = (javax.sql.DataSource) ctx.lookup("jdbc/aheevaccs");
      if (m_ds != null) {
        System.out.println(new java.util.Date().toString() + "  " + "Got Context");
      }

    }
    catch (Exception e) {
      e.printStackTrace();
    }
    Connection conn = null;
    ResultSet rs = null;
    PreparedStatement stat = null;

    try {
      conn = m_ds.getConnection();
      stat = conn.prepareStatement(select);
      stat.setString(1, id);

      rs = stat.executeQuery();
      // The break keeps only the first row, even if several rows share the dbid.
      while (rs.next()) {
        String username = rs.getString("USERNAME");
        String role = rs.getString("ROLE");
        ret = username + "|" + role;
        break;

      }
      System.out.println(new java.util.Date().toString() + "  " + ret);

    }
    catch (Exception e) {
      System.out.println(new java.util.Date().toString() + "  Exception 1 in getUserInfo()");

      e.printStackTrace();

    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stat != null) stat.close();
        if (conn != null) conn.close();
      }
      catch (Exception e) {
        System.out.println(new java.util.Date().toString() + "  Exception 2 in getUserInfo()");
        e.printStackTrace();

      }
    }
    return ret;
  }

  // TENANT stuff
  public void setTenantDBID(String tenant_id) {
    tenant_dbid = tenant_id;
  }

  /**
   * Formats a second count as hours:minutes:seconds with at least two digits in each part: 3725
   * gives 01:02:05 and -3725 gives (01:02:05). The cast drops any fraction of ftime, and hours
   * above 99 print all their digits.
   */
  public String buildReadableTime(float ftime) {
    long lTime = (long) ftime;

    System.out.println(
        "Inside buildReadableTime() with time = " +
        lTime);

    String sRet = "";

    int signe = 1;
    // The sign is handled apart so the parts below are computed on the magnitude, and it is only
    // used to add the parentheses.
    if (lTime < 0) {
      signe = -1;
      lTime = -1 * lTime;

    }

    long lHour = lTime / 3600;
    if ((lHour < 10) & (lHour > 0)) {
      sRet = sRet + "0";
      sRet = sRet + Long.toString(lHour);
    }
    else if ((lHour >= 10) & (lHour > 0)) {
      sRet = sRet + Long.toString(lHour);
    }
    else if (lHour == 0) {
      sRet = sRet + "00";
    }

    sRet = sRet + ":";

    // Seconds left after the whole hours, divided into minutes; with 3725 this is 125 / 60 = 2.
    long lMin = (lTime - (lHour * 3600)) / 60;

    if ((lMin < 10) & (lMin > 0)) {
      sRet = sRet + "0";
      sRet = sRet + Long.toString(lMin);
    }
    else if ((lMin >= 10) & (lMin > 0)) {
      sRet = sRet + Long.toString(lMin);
    }
    else if (lMin == 0) {
      sRet = sRet + "00";
    }

    sRet = sRet + ":";

    // Taking off the minutes leaves whole hours plus seconds, and the modulo then removes the
    // hours: (3725 - 120) % 3600 = 5.
    long lSeconds = (lTime - (lMin * 60)) % 3600;
    if (lSeconds < 10) {
      sRet = sRet + "0";
      sRet = sRet + Long.toString(lSeconds);
    }
    else {
      sRet = sRet + Long.toString(lSeconds);
    }
    if (signe == -1)
      sRet = "(" + sRet + ")";

    System.out.println(
        "Outside buildReadableTime() with time = " +
        sRet);
    return sRet;

  }

  /**
   * Text overload: the cell stores the string as typed and takes the given style.
   */
  private static void createCell(HSSFRow row, int column, HSSFCellStyle style, String
                                 value) {
    HSSFCell cell = row.createCell(column);
    cell.setCellValue(value);
    cell.setCellStyle(style);
  }

  /**
   * Numeric overload; the report uses it for hours and totals so the sheet stores them as numbers.
   */
  private static void createCell(HSSFRow row, int column, HSSFCellStyle style, double
                                 value) {
    HSSFCell cell = row.createCell(column);
    cell.setCellValue(value);
    cell.setCellStyle(style);
  }




  /**
   * Writes the records now in comDetails to an .xls workbook with a title, a header row and one
   * line per record. It runs no queries, so getCommissionDetails must come first; the dates only
   * shape the title. A write failure prints [error] and the method still returns normally.
   */
  public void createReport(String start_date, String end_date){
      System.out.println("inside createRapport()");
      // Relative path, resolved against the process's working directory.
      String filePath = "../Manager/jsp/commissionReport.xls";
      String sheetName = "Commission details";
      HSSFWorkbook wb = new HSSFWorkbook();
      HSSFSheet sheet = wb.createSheet(sheetName);
      // The title sits in row 0 and the headers in row 3, leaving rows 1 and 2 empty; data starts
      // at row 4.
      HSSFRow titleRow = sheet.createRow(0);
      HSSFRow headerRow = sheet.createRow(3);
      // Widths are in units of 1/256 of a character, so 3840 is about 15 characters and 15360, for
      // the name column, about 60.
      sheet.setColumnWidth(0, 3840);
      sheet.setColumnWidth(1, 4040);
      sheet.setColumnWidth(2, 3840);
      sheet.setColumnWidth(3, 15360);
      sheet.setColumnWidth(4, 3940);
      sheet.setColumnWidth(5, 3940);
      sheet.setColumnWidth(6, 3940);
      sheet.setColumnWidth(7, 3940);
      sheet.setColumnWidth(8, 9940);
      sheet.setColumnWidth(9, 9940);

      sheet.setDefaultRowHeight( (short) 111);

      HSSFFont font = wb.createFont();
      font.setFontHeightInPoints( (short) 16);
      font.setFontName("Book Antiqua");
      font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

      HSSFFont hFont = wb.createFont();
      hFont.setFontHeightInPoints( (short) 12);
      hFont.setFontName("Book Antiqua");
      hFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

      HSSFFont dFont = wb.createFont();
      dFont.setFontHeightInPoints( (short) 10);
      dFont.setFontName("Book Antiqua");

      HSSFCellStyle titleStyle = wb.createCellStyle();
      titleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      titleStyle.setFont(font);
      titleStyle.setWrapText(false);

      HSSFCellStyle headerStyle = wb.createCellStyle();
      headerStyle.setFillForegroundColor(HSSFColor.LIGHT_TURQUOISE.index);
      headerStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      headerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      headerStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
      headerStyle.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
      headerStyle.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
      headerStyle.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
      headerStyle.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
      headerStyle.setFont(hFont);
      headerStyle.setWrapText(false);

      HSSFCellStyle cellStyle = wb.createCellStyle();
      cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
      cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      cellStyle.setFont(dFont);
      cellStyle.setWrapText(true);

      // The title goes in the third column and shows both dates in year-month-day form.
      createCell(titleRow, 2, titleStyle,
                       "Commission details from " + changeFormatDate(start_date)+ " to " + changeFormatDate(end_date));

      createCell(headerRow, 0, headerStyle, "Group ID");
      createCell(headerRow, 1, headerStyle, "Group name");
      createCell(headerRow, 2, headerStyle, "Agent ID");
      createCell(headerRow, 3, headerStyle, "Last name-First name");
      createCell(headerRow, 4, headerStyle, "Agent sales");
      createCell(headerRow, 5, headerStyle, "Group sales");
      createCell(headerRow, 6, headerStyle, "Agent hours");
      createCell(headerRow, 7, headerStyle, "Group hours");
      createCell(headerRow, 8, headerStyle, "Calculation base");
      createCell(headerRow, 9, headerStyle, "Total commission");

      // Row j + i places record i directly under the header.
      int j=4;
      for (int i = 0; i<comDetails.size(); i++){
          HSSFRow detailRow = sheet.createRow(j+i);
          beanCommissionDetails agentData = (beanCommissionDetails) comDetails.elementAt(i);
          createCell(detailRow, 0, cellStyle, agentData.agent_group_id);
          createCell(detailRow, 1, cellStyle, agentData.agent_group_name);
          createCell(detailRow, 2, cellStyle, agentData.agent_id);
          createCell(detailRow, 3, cellStyle, agentData.agent_name);
          // Sales counts go in as text cells, while the hours and the total below are numeric.
          createCell(detailRow, 4, cellStyle, Integer.toString(agentData.agent_sales));
          createCell(detailRow, 5, cellStyle, Integer.toString(agentData.group_sales));
          // Rounds to two decimals: 7.456 hours become 746 / 100.0 = 7.46.
          createCell(detailRow, 6, cellStyle, Math.round(agentData.agent_hours*100)/100.0);
          createCell(detailRow, 7, cellStyle, Math.round(agentData.group_hours*100)/100.0);
          createCell(detailRow, 8, cellStyle, agentData.calculationBase);
          createCell(detailRow, 9, cellStyle, Math.round(agentData.total_commission_value*100)/100.0);
      }


      try {
          System.out.println("Debut creation et ecriture du fichier");
          // Replaces any file already at that path.
          FileOutputStream fileOut = new FileOutputStream(filePath);
          wb.write(fileOut);
          fileOut.close();
          System.out.println("Creation et ecriture du fichier termine");
      }
      catch (IOException ioe) {
          System.out.println("[error]");
      }
      System.out.println("outside createRapport()");
  }



}

/*
 * Builds a payroll extract for a date range from per-day agent activity time. traiter_donnees
 * first collects the agent groups active in the range. It then deletes and rebuilds the report
 * table rows for each group and agent, adding one commission row per agent through the
 * calc_*_commission methods. Finally it reads the report back into agt_pay_info entries, splitting
 * regular time from overtime. m_ds must be set first by beanPayrollData() or openConnection(), and
 * the shared conn field is opened and closed by dataClosed and traiter_donnees while the
 * commission methods query on it. sendMessage mails a file as an attachment and uses neither
 * field.
 */
package Manager.wfm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class beanPayrollData {

  /**
   * When true, every SQL string and the intermediate commission figures are printed before use;
   * progress lines and row counts print whatever its value.
   */
  public boolean DEBUG = true;
  /**
   * Set only by beanPayrollData() or openConnection(); dataClosed and traiter_donnees call
   * getConnection on it, so while it is null their outer try fails at once and they return their
   * default results.
   */
  public DataSource m_ds = null;
  /**
   * Shared by every database method: dataClosed and traiter_donnees assign it from m_ds, and the
   * calc_*_commission methods prepare statements on it without opening their own, so they work
   * only while traiter_donnees holds it open.
   */
  public Connection conn = null;

  /**
   * One agent's totals within one agent group for the range, filled in the read-back phase of
   * traiter_donnees. Each *_time field holds the seconds counted before the agent reached the
   * overtime limit, and each *_over field the seconds after it. Each *_code field keeps the code
   * of the last row added to that category, and commission_value sums the type-5 commission rows.
   */
  public class agt_pay_info{
    public String agt_grp = "";
    public int agt_id = 0;
    public float training_time = 0;
    public float training_over = 0;
    public String training_code = "";
    public float integration_time = 0;
    public float integration_over = 0;
    public String integration_code = "";
    public float production_time = 0;
    public float production_over = 0;
    public String production_code = "";
    public float commission_value = 0;
    public String commission_code = "";
    public String overtime_code = "";
  }

  /**
   * Looks up the JNDI data source into m_ds, then loads the MySQL JDBC driver class, printing and
   * swallowing any exception from either step. If the lookup fails, m_ds stays null. It is
   * declared with a void return, so it is an ordinary method that runs only when called; creating
   * an instance does not run it.
   */
  public void beanPayrollData()
  {

    System.out.println(new Date().toString()
                                    + "  "
                                    + "Inside the new constructor of beanPayrollData");
    try{
        Context init = new InitialContext();
        // The data source is resolved under the component environment context, so it must be
        // declared there by the container.
        Context ctx = (Context)init.lookup("java:comp/env");
        if(ctx == null )
            throw new Exception("Boom - No Context");

        m_ds = (DataSource)ctx.lookup("jdbc/aheevaccs");
        if(m_ds != null)
            System.out.println(new Date().toString() + "  " + "Got Context" );
    }
    catch(Exception e)
    {
    e.printStackTrace();
    }

        try
        {
             Class.forName("com.mysql.jdbc.Driver").newInstance();
             System.out.println(new Date().toString() + "  " + "Creating a new instance of beanPayrollData" );
        }
        catch (ClassNotFoundException ee)
        {
             ee.printStackTrace();
        }
        catch (InstantiationException ef)
        {
              ef.printStackTrace();
        }
        catch (IllegalAccessException eg)
        {
              eg.printStackTrace();
        }
        catch (Exception e)
        {
              e.printStackTrace();
        }

  }

  public static void main(String [] args)
  {
  }

  /**
   * Repeats the data-source lookup of beanPayrollData() without loading the driver and returns
   * whether that lookup ran without throwing. No connection is opened here; later methods take
   * theirs from m_ds.
   */
  public boolean openConnection()
  {
    System.out.println(new Date().toString() + "  " + "Opening connection new..." );
    boolean b = false;
    try{
        Context init = new InitialContext();
        Context ctx = (Context)init.lookup("java:comp/env");
        if(ctx == null )
            throw new Exception("Boom - No Context");
        m_ds = (DataSource)ctx.lookup("jdbc/aheevaccs");
        if(m_ds != null)
        System.out.println(new Date().toString() + "  " + "Got Context new" );
        b = true;
    }
    catch(Exception e)
    {
        e.printStackTrace();
        b = false;
    }
    return b;

  }


  /**
   * Returns true only when no production-time row in the range still has DAY_CLOSED = 0. Any
   * exception, including m_ds not yet being set, leaves the result false. The connection is stored
   * in the shared conn field and closed before returning.
   */
  public boolean dataClosed(String start_date, String end_date){
    System.out.println(new Date().toString() + " " + "Inside dataClosed(1) ");


    ResultSet rs = null;
    boolean closed = false;
    PreparedStatement stat = null;

        try{
            conn = m_ds.getConnection();
            String sql_not_published = "SELECT COUNT(*) AS NB_NOT_CLOSED FROM wfm_production_time ";
                   sql_not_published += "WHERE EVENT_DATE >= ? AND EVENT_DATE <= ? AND DAY_CLOSED = 0";
            stat = conn.prepareStatement(sql_not_published);
            // Unlike traiter_donnees, this method does not convert its dates, so callers must pass
            // them already in year-month-day form. Appending the times makes the range cover the
            // whole first and last days.
            stat.setString(1, start_date + " 00:00:00");
            stat.setString(2, end_date + " 23:59:59");

            if (DEBUG) System.out.println(new Date().toString() + " sql_not_published "+sql_not_published);

            int num_not_published = 0;
            try{
                rs = stat.executeQuery();
                // COUNT(*) always yields one row, so the loop reads a single count; a range with
                // no rows at all gives 0 and is reported as closed.
                while (rs.next()){
                  num_not_published = rs.getInt("NB_NOT_CLOSED");
                  System.out.println(new Date().toString() + "  " + "Number of records not closed : "+Integer.toString(num_not_published));
                }
                if (num_not_published > 0){
                    System.out.println(new Date().toString() + "  " + "Some data have not been confirmed for this period. Please check !!");
                    closed = false;
                }
                else{
                    System.out.println(new Date().toString() + "  " + "All data have been confirmed for this period --- bean. ");
                    closed = true;
                }
            }
            catch (Exception e)
            {
                System.out.println(new Date().toString() + "  " + "Exception dans l'exécution des requêtes");
                e.printStackTrace();
            }
           }

            catch (Exception e)
            {
               System.out.println(new Date().toString() + "  " + "Connection exception..." );
              e.printStackTrace();
            }
            finally
            {
              try
              {
                if (rs != null) rs.close();
                if (stat != null) stat.close();
                if (conn != null) conn.close();
              }
              catch (Exception e)
              {
                System.out.println(new Date().toString() + "  " + "Exception dans la fermeture des connexions");
                e.printStackTrace();
              }
            }
             return closed;
    }


  /**
   * Expects month/day/year dates separated by slashes, which changeFormatDate turns into the
   * year-month-day form the queries compare against. Its three phases run on one connection.
   * Failures are printed and processing continues with whatever data is available, so the returned
   * Vector of agt_pay_info may be partial or empty. The connection is closed before returning.
   */
  public Vector traiter_donnees(String begin_date, String stop_date)
  {
        System.out.println(new Date().toString() + " " + "Inside traiter_donnees(1) ");

        String start_date = changeFormatDate(begin_date);
        String end_date = changeFormatDate(stop_date);

        Vector vListAgentGroups = new Vector();
        Vector vListAgents = new Vector();

        ResultSet rs = null;
        Statement stat = null;
        Statement stat2 = null;
        Statement stat3 = null;

        try{
            // Stored in the shared conn field because the calc_*_commission calls below prepare
            // their statements on it. It is closed only after the read-back phase.
            conn = m_ds.getConnection();
            // This plain statement stays open through the group loop and runs the per-group pay
            // configuration query.
            stat = conn.createStatement();
            String sqlListAgentGroups = "SELECT DISTINCT GRP_ID FROM wfm_production_time WHERE EVENT_DATE >= ? AND EVENT_DATE <= ?";
            if (DEBUG) System.out.println(new Date().toString() + " sqlListAgentGroups = "+sqlListAgentGroups);
            PreparedStatement pstatGroups = conn.prepareStatement(sqlListAgentGroups);
            pstatGroups.setString(1, start_date + " 00:00:00");
            pstatGroups.setString(2, end_date + " 23:59:59");
            rs = pstatGroups.executeQuery();
            // DISTINCT gives one entry per group that has production rows in the range; only these
            // groups are rebuilt.
            while (rs.next())
            {
              String grpId = rs.getString("GRP_ID");
              vListAgentGroups.add(grpId);
            } //while
        } //try
        catch (Exception e)
                {
                    // On failure the group list stays as collected so far, possibly empty, and the
                    // delete below still runs if a connection was obtained.
                    System.out.println(new Date().toString() + "  " + "Exception dans la collection des id des agent groups");
                }

        try{
            // Report rows already in the range are deleted before the rebuild, so running the same
            // range again replaces them rather than adding duplicates. As in the production-time
            // queries, the bounds cover the whole start and end days.
            String sql_records_to_delete = "DELETE FROM wfm_ceridian_report WHERE ACTIVITY_DATE >= ? AND ACTIVITY_DATE <= ?";
            if (DEBUG) System.out.println(new Date().toString() + " sql_records_to_delete = "+sql_records_to_delete);
            PreparedStatement pstatDelete = conn.prepareStatement(sql_records_to_delete);
            pstatDelete.setString(1, start_date + " 00:00:00");
            pstatDelete.setString(2, end_date + " 23:59:59");
            pstatDelete.execute();
            pstatDelete.close();
        }    //try
            catch (Exception e)
                    {
                        System.out.println(new Date().toString() + "  " + "Exception dans la destruction des données antérieures");
                    }

        // Groups are processed one at a time. Each group's configuration applies to every agent
        // found with production rows in that group.
        for (int i = 0; i < vListAgentGroups.size(); i++)  // Pour chaque agent group
        {
             String cur_grp_id = (String)vListAgentGroups.elementAt(i);

             String training_code = "";
             String training_code_tag = "";
             String integration_code = "";
             String integration_code_tag = "";
             String production_code = "";
             String production_code_tag = "";
             String commission_code = "";
             String commission_code_tag = "";
             String cont_training_code = "";
             String cont_training_code_tag = "";
             String overtime_code = "";
             String overtime_code_tag = "";
             String overtime_limit = "";
             String overtime_factor = "";

             int treatment_dbid = 0;
             int type_commission = 0;
             int based_on = 0;
             float max_com_value = 0;


             // One try covers all of a group's work. An exception abandons that group's remaining
             // agents and the loop moves to the next group, while rows already inserted for the
             // group stay in the table.
             try{
                 // The query joins group, method of pay and treatment. If it returns several rows,
                 // the loop keeps the last row's values. If it returns none, the codes keep their
                 // initial values and type_commission stays 0, so no commission is computed for
                 // the group.
                 String sqlMopInfo = " SELECT TRAINING_CODE, TRAINING_CODE_TAG, INTEGRATION_CODE, INTEGRATION_CODE_TAG, PRODUCTION_CODE, PRODUCTION_CODE_TAG, COMMISSION_CODE, COMMISSION_CODE_TAG, CONT_TRAINING_CODE, CONT_TRAINING_CODE_TAG, OVERTIME_CODE, OVERTIME_CODE_TAG, OVERTIME_LIMIT, OVERTIME_FACTOR, T.DBID, TYPE, BASED_ON, MAX_COM_VALUE FROM cfg_agent_group A, wfm_mop M, wfm_mop_treat J, wfm_treatment T WHERE A.dbid = '"+cur_grp_id+"' AND A.MOP_DBID = M.DBID AND M.DBID = J.MOP_DBID AND J.TREATMENT_DBID = T.DBID ";
                 if (DEBUG) System.out.println(new Date().toString() + " sqlMopInfo = "+sqlMopInfo);
                 ResultSet rsMopInfo = stat.executeQuery(sqlMopInfo);
                 while (rsMopInfo.next())
                       {
                           training_code = rsMopInfo.getString("TRAINING_CODE");
                           training_code_tag = rsMopInfo.getString("TRAINING_CODE_TAG");
                           integration_code = rsMopInfo.getString("INTEGRATION_CODE");
                           integration_code_tag = rsMopInfo.getString("INTEGRATION_CODE_TAG");
                           production_code = rsMopInfo.getString("PRODUCTION_CODE");
                           production_code_tag = rsMopInfo.getString("PRODUCTION_CODE_TAG");
                           commission_code = rsMopInfo.getString("COMMISSION_CODE");
                           commission_code_tag = rsMopInfo.getString("COMMISSION_CODE_TAG");
                           cont_training_code = rsMopInfo.getString("CONT_TRAINING_CODE");
                           cont_training_code_tag = rsMopInfo.getString("CONT_TRAINING_CODE_TAG");
                           overtime_code = rsMopInfo.getString("OVERTIME_CODE");
                           overtime_code_tag = rsMopInfo.getString("OVERTIME_CODE_TAG");
                           overtime_limit = rsMopInfo.getString("OVERTIME_LIMIT");
                           overtime_factor = rsMopInfo.getString("OVERTIME_FACTOR");
                           treatment_dbid = rsMopInfo.getInt("DBID");
                           type_commission = rsMopInfo.getInt("TYPE");
                           based_on = rsMopInfo.getInt("BASED_ON");
                           max_com_value = rsMopInfo.getFloat("MAX_COM_VALUE");
                       }

                        // use_commission is never changed from 0, so every row inserted below
                        // stores 0 in USE_COMMISSION.
                        int use_commission = 0;
                        float commission_value = 0;

                        // The list is reused across groups and must be emptied, otherwise agents
                        // of earlier groups would be rebuilt again under this group.
                        vListAgents.clear();

                         // Extract and save in a vector all agents working for the current group during the requested period
                             String sql_agents = "SELECT DISTINCT AGENT_ID FROM wfm_production_time WHERE GRP_ID = ?";
                             sql_agents += " AND EVENT_DATE >= ? AND EVENT_DATE <= ?";

                             if (DEBUG) System.out.println(new Date().toString() + " sql_agents = "+sql_agents);
                             // Only agents with production rows for this group inside the range
                             // are listed; an agent active in two groups is handled once under
                             // each.
                             PreparedStatement pstatAgents = conn.prepareStatement(sql_agents);
                             pstatAgents.setString(1, cur_grp_id);
                             pstatAgents.setString(2, start_date + " 00:00:00");
                             pstatAgents.setString(3, end_date + " 23:59:59");
                             ResultSet rsAgents = pstatAgents.executeQuery();

                             while (rsAgents.next())
                             {
                               String agtId = rsAgents.getString("AGENT_ID");
                               System.out.println(new Date().toString() + "  "+agtId);
                               vListAgents.add(agtId);
                             }
                             pstatAgents.close();


                     // On calcule ensuite le temps passé par chaque agent selon la nature de l'activité.
                     // (ex. : nombre d'heures passées en formation, en production, en intégration, en formation continue, etc.)

                    for (int j=0; j < vListAgents.size(); j++){  //Pour chaque agent du groupe courant

                        String cur_agt_id = (String) vListAgents.elementAt(j);
                        // Reset for each agent. It is still 0 when the activity rows are inserted,
                        // so those rows carry COM_VALUE 0 and the commission goes into a separate
                        // row further down.
                        commission_value = 0;


                        // The result has one row per day and activity type for this agent in this
                        // group. When OVERRIDE is 1, correction time is added to paid time: for
                        // example, 28800 paid plus 900 correction gives 29700, against 28800
                        // otherwise.
                        String sql_agt_activities  = "SELECT A.DBID, A.MOP_DBID, A.USE_OVERRIDE_SALARY, A.OVERRIDE_SALARY, P.AGENT_ID, P.EVENT_DATE,  ";
                        sql_agt_activities += "IF (OVERRIDE = 1, SUM(P.TOTAL_PAID_TIME + P.TOTAL_CORRECTION), SUM(P.TOTAL_PAID_TIME) ) AS TOTAL_TIME, ";
                        sql_agt_activities += "ACTIVITY_TYPE FROM cfg_agent_group A, wfm_production_time P WHERE P.AGENT_ID = ? AND A.DBID = ? ";
                        sql_agt_activities += "AND A.DBID = P.GRP_ID ";
                        sql_agt_activities += "AND P.EVENT_DATE >= ? AND P.EVENT_DATE <= ? ";
                        sql_agt_activities += "GROUP BY EVENT_DATE, ACTIVITY_TYPE ORDER BY P.EVENT_DATE ";
                        if (DEBUG) System.out.println(new Date().toString() + " sql_agt_activities = "+sql_agt_activities);

                        PreparedStatement pstatActivities = conn.prepareStatement(sql_agt_activities);
                        pstatActivities.setString(1, cur_agt_id);
                        pstatActivities.setString(2, cur_grp_id);
                        pstatActivities.setString(3, start_date + " 00:00:00");
                        pstatActivities.setString(4, end_date + " 23:59:59");
                        ResultSet rsActivities = pstatActivities.executeQuery();
                        // Sums TOTAL_TIME over all of the agent's rows in this group. The sum is
                        // passed to the sales and custom commission calculations.
                        int total_work_time = 0;

                        String mop_dbid = "";
                        String use_override_salary = "";
                        String override_salary = "";
                        String agt_id = "";
                        String event_date = "";
                        String activity_type = "";
                        String activity_code = "";
                        int total_time = 0;
                        String sql_insert_ceridian = "";

                        // Closes the previous agent's statement before creating a new one. The
                        // statement left over from the last agent is the one the read-back phase
                        // uses for its overtime-limit queries.
                        if (stat2 != null) stat2.close();
                        stat2 = conn.createStatement();

                        while (rsActivities.next())
                           {
                               mop_dbid = rsActivities.getString("MOP_DBID");
                               use_override_salary = rsActivities.getString("USE_OVERRIDE_SALARY");
                               override_salary = rsActivities.getString("OVERRIDE_SALARY");
                               agt_id = rsActivities.getString("AGENT_ID");
                               // event_date and mop_dbid keep the last row's values after the
                               // loop. The commission row reuses them, so it is dated on the
                               // agent's last activity day in the range.
                               event_date = rsActivities.getString("EVENT_DATE");
                               total_time = rsActivities.getInt("TOTAL_TIME");
                               activity_type = rsActivities.getString("ACTIVITY_TYPE");

                                total_work_time += total_time;
                               // Types 1 to 4 map to the group's training, integration, production
                               // and continuous-training codes. activity_code is not reset per
                               // row, so a row of any other type keeps the previous row's code.
                               if (activity_type.compareTo("1") == 0)
                                   activity_code = training_code;
                               if (activity_type.compareTo("2") == 0)
                                   activity_code = integration_code;
                               if (activity_type.compareTo("3") == 0)
                                   activity_code = production_code;
                               if (activity_type.compareTo("4") == 0)
                                   activity_code = cont_training_code;


                         sql_insert_ceridian = "INSERT INTO wfm_ceridian_report (CAMPAIGN_DBID, AGENT_GROUP_DBID, ";
                         sql_insert_ceridian += "AGENT_ID, TOTAL_TIME, ACTIVITY_TYPE, ACTIVITY_CODE, MOP_ID, USE_COMMISSION, ";
                         sql_insert_ceridian += "COM_TYPE, COM_VALUE, ACTIVITY_DATE) VALUES ('0', ";
                         sql_insert_ceridian += "?, ?, ?, ?, ?, ";
                         sql_insert_ceridian += "?, ?, ?, ";
                         sql_insert_ceridian += "?, ?) ";

                         if (DEBUG) System.out.println(new Date().toString() + " sql_insert_ceridian = "+sql_insert_ceridian);

                         // One report row is written per day and activity type. CAMPAIGN_DBID is
                         // the literal '0' and the time is written as a string of the integer
                         // seconds.
                         PreparedStatement pstatInsert = conn.prepareStatement(sql_insert_ceridian);
                         pstatInsert.setString(1, cur_grp_id);
                         pstatInsert.setString(2, cur_agt_id);
                         pstatInsert.setString(3, Integer.toString(total_time));
                         pstatInsert.setString(4, activity_type);
                         pstatInsert.setString(5, activity_code);
                         pstatInsert.setString(6, mop_dbid);
                         pstatInsert.setString(7, Integer.toString(use_commission));
                         pstatInsert.setString(8, Integer.toString(type_commission));
                         pstatInsert.setString(9, Float.toString(commission_value));
                         pstatInsert.setString(10, event_date);
                         pstatInsert.execute();
                         pstatInsert.close();

                            } //while
                        pstatActivities.close();

                            // Commission calculations start here
                        if (type_commission == 1){
                            commission_value = calc_fixed_commission(treatment_dbid, max_com_value, cur_agt_id, cur_grp_id, start_date, end_date);
                        } // if fixed commission

                        if (type_commission == 2){
                           commission_value = calc_sales_commission(treatment_dbid, max_com_value, cur_agt_id, total_work_time, cur_grp_id, start_date, end_date);
                        }  //if sales commission

                        if (type_commission == 3){
                           commission_value = calc_group_commission(treatment_dbid, max_com_value, cur_agt_id, cur_grp_id, start_date, end_date);
                        }  //if group commission

                        if (type_commission == 4){
                           commission_value = calc_perf_commission(treatment_dbid, max_com_value, cur_agt_id, cur_grp_id, start_date, end_date);
                        }  //if meas perf commission

                        if (type_commission == 5){
                         commission_value = calc_custom_commission(treatment_dbid, max_com_value, cur_agt_id, total_work_time, cur_grp_id, start_date, end_date);
                        } // if custom commission

                        // Commission calculations end here

                        if (stat3 != null) stat3.close();
                        stat3 = conn.createStatement();
                        // A zero commission writes nothing, so the read-back phase finds type-5
                        // rows only for agents who earned something.
                        if (commission_value != 0){
                            sql_insert_ceridian = "INSERT INTO wfm_ceridian_report (CAMPAIGN_DBID, AGENT_GROUP_DBID, ";
                            sql_insert_ceridian += "AGENT_ID, TOTAL_TIME,  ACTIVITY_TYPE, ACTIVITY_CODE, MOP_ID, USE_COMMISSION, ";
                            sql_insert_ceridian += "COM_TYPE, COM_VALUE, ACTIVITY_DATE) VALUES ('0', ";
                            // Commission rows store an empty TOTAL_TIME and ACTIVITY_TYPE '5'.
                            // Case 5 of the read-back switch relies on that type to add COM_VALUE
                            // to the agent's commission total.
                            sql_insert_ceridian += "?, ?, '', '5', ?, ";
                            sql_insert_ceridian += "?, ?, ?, ";
                            sql_insert_ceridian += "?, ?) ";
                            if (DEBUG) System.out.println(new Date().toString() + " sql_insert_ceridian_commission = "+sql_insert_ceridian);

                            PreparedStatement pstatCommission = conn.prepareStatement(sql_insert_ceridian);
                            pstatCommission.setString(1, cur_grp_id);
                            pstatCommission.setString(2, cur_agt_id);
                            pstatCommission.setString(3, commission_code);
                            pstatCommission.setString(4, mop_dbid);
                            pstatCommission.setString(5, Integer.toString(use_commission));
                            pstatCommission.setString(6, Integer.toString(type_commission));
                            pstatCommission.setString(7, Float.toString(commission_value));
                            pstatCommission.setString(8, event_date);
                            pstatCommission.execute();
                            pstatCommission.close();
                        }

                                       }  //for agents
                       } //try
                       catch (Exception e)
                               {
                                 e.printStackTrace();
                               }
                }  //for Agent groups



        rs = null;
        // Read-back phase: the rows just rebuilt are read per agent, in group and date order, and
        // folded into agt_pay_info entries.
        System.out.println(new Date().toString() + " " + "Debut de l extraction   ");
        Vector agt_activities = new Vector();
        try
        {
                // Agents are taken from the rebuilt report table rather than the production table.
                // AGENT_ID is read as an int and bound with setInt below.
                String sql_agents = "SELECT DISTINCT AGENT_ID FROM wfm_ceridian_report WHERE ACTIVITY_DATE >= ? AND ACTIVITY_DATE <= ?";
                if (DEBUG) System.out.println(new Date().toString() + " sql_agents = "+sql_agents);
                PreparedStatement pstatReportAgents = conn.prepareStatement(sql_agents);
                pstatReportAgents.setString(1, start_date + " 00:00:00");
                pstatReportAgents.setString(2, end_date + " 23:59:59");
                rs = pstatReportAgents.executeQuery();

                while (rs.next()){

                  int agent_id = rs.getInt("AGENT_ID");
                  System.out.println(new Date().toString() + " Working with agent: "+Integer.toString(agent_id));
                  System.out.println(" ");

                  // The limit comes from the method of pay of the group the agent's person record
                  // belongs to. That group may differ from the groups whose rows are read below,
                  // and one limit applies across all of them.
                  String sql_overtime_limit = "SELECT OVERTIME_LIMIT FROM cfg_person P, cfg_agent_group A, wfm_mop M WHERE P.LOGIN_ID = "+agent_id+" AND P.AGENT_GROUP_DBID = A.DBID AND A.MOP_DBID = M.DBID ";
                  if (DEBUG) System.out.println(new Date().toString() + " sql_overtime_limit = "+sql_overtime_limit);
                  ResultSet rsOvertimeLimit = stat2.executeQuery(sql_overtime_limit);

                  // The last row wins. With no row the limit stays 0, so the first timed row is
                  // counted entirely as overtime.
                  float overtime_limit = 0;
                  while (rsOvertimeLimit.next()){
                    overtime_limit = rsOvertimeLimit.getFloat("OVERTIME_LIMIT");
                  }

                  // The limit is in hours and the report times are in seconds; for example, 40
                  // hours become 144000.
                  overtime_limit = overtime_limit * 3600;


                  // Ordering by group keeps each group's rows contiguous, which the boundary check
                  // below needs; unordered rows would split one group into several entries. Rows
                  // of type 0 are excluded.
                  String sql_agent_activities = "SELECT * FROM wfm_ceridian_report WHERE AGENT_ID = ? AND ACTIVITY_DATE >= ? AND ACTIVITY_DATE <= ? AND ACTIVITY_TYPE != 0 ORDER BY AGENT_GROUP_DBID, ACTIVITY_DATE";
                  if (DEBUG) System.out.println(new Date().toString() + " sql_agent_activities = "+sql_agent_activities);
                  PreparedStatement pstatAgentActivities = conn.prepareStatement(sql_agent_activities);
                  pstatAgentActivities.setInt(1, agent_id);
                  pstatAgentActivities.setString(2, start_date + " 00:00:00");
                  pstatAgentActivities.setString(3, end_date + " 23:59:59");
                  ResultSet rsAgentActivities = pstatAgentActivities.executeQuery();

                  // These running totals belong to the agent, not the group. Once the limit is
                  // crossed in one group, every later timed row, in any group, goes to overtime.
                  float total_week_time = 0;
                  boolean over = false;
                  float total_over_time = 0;
                  agt_pay_info agt_info = null;
                  String old_agent_group = "";

                  while (rsAgentActivities.next()){

                      String agent_group_id = rsAgentActivities.getString("AGENT_GROUP_DBID");
                      int activity_time = rsAgentActivities.getInt("TOTAL_TIME");
                      int activity_type = rsAgentActivities.getInt("ACTIVITY_TYPE");
                      String activity_code = rsAgentActivities.getString("ACTIVITY_CODE");
                      int com_type = rsAgentActivities.getInt("COM_TYPE");
                      float com_value = rsAgentActivities.getFloat("COM_VALUE");
                      if (DEBUG) System.out.println(new Date().toString() + " ID = "+agent_id+" GRP_ID = "+agent_group_id+" act_time = "+Integer.toString(activity_time)+ " act_type = "+Integer.toString(activity_type)+" activity_code = "+activity_code+" com_type = "+Integer.toString(com_type)+" com_value = "+Float.toString(com_value));

                      // A change of group id closes the current entry and starts a new one, so the
                      // Vector gets one entry per agent per group, in query order.
                      if (agent_group_id.compareTo(old_agent_group) != 0){
                            if (agt_info != null)
                                agt_activities.addElement(agt_info);
                            agt_info = new agt_pay_info();
                            agt_info.agt_id = agent_id;
                            agt_info.agt_grp = agent_group_id;
                      }
                      old_agent_group = agent_group_id;

                      switch (activity_type){
                          // Worked example with a limit of 144000: after 140000 seconds, a
                          // 7200-second row fails the strict test, so 4000 seconds go to regular
                          // time, 3200 to overtime, and over becomes true. A row that lands
                          // exactly on the limit also takes the else branch, with 0 seconds of
                          // overtime.
                          case 1 :
                              if (! over){
                                        if (total_week_time + activity_time < overtime_limit){
                                            total_week_time += activity_time;
                                            agt_info.training_time += activity_time;
                                            agt_info.training_code = activity_code;
                                        }
                                        else{
                                            float gap_to_limit = overtime_limit - total_week_time;
                                            total_week_time += gap_to_limit;
                                            agt_info.training_time += gap_to_limit;
                                            // This is the first overflow, so total_over_time
                                            // starts from the part of this row past the limit
                                            // rather than adding to a previous value.
                                            total_over_time = activity_time - gap_to_limit;
                                            agt_info.training_over += total_over_time;
                                            agt_info.training_code = activity_code;
                                            over = true;
                                        }
                              }
                              else{
                                        // After the limit is crossed, each whole row of this type
                                        // counts as overtime.
                                        total_over_time += activity_time;
                                        agt_info.training_over += activity_time;
                                        agt_info.training_code = activity_code;
                              }
                              break;
                          // Same split as case 1, applied to the integration fields.
                          case 2 :
                              if (! over){
                                        if (total_week_time + activity_time < overtime_limit){
                                            total_week_time += activity_time;
                                            agt_info.integration_time += activity_time;
                                            agt_info.integration_code = activity_code;
                                        }
                                        else{
                                            float gap_to_limit = overtime_limit - total_week_time;
                                            total_week_time += gap_to_limit;
                                            agt_info.integration_time += gap_to_limit;
                                            total_over_time = activity_time - gap_to_limit;
                                            agt_info.integration_over += total_over_time;
                                            agt_info.integration_code = activity_code;
                                            over = true;
                                        }
                              }
                              else{
                                        total_over_time += activity_time;
                                        agt_info.integration_over += activity_time;
                                        agt_info.integration_code = activity_code;
                              }
                              break;
                          // Same split as case 1, applied to the production fields.
                          case 3 :
                              if (! over){
                                        if (total_week_time + activity_time < overtime_limit){
                                            total_week_time += activity_time;
                                            agt_info.production_time += activity_time;
                                            agt_info.production_code = activity_code;
                                        }
                                        else{
                                            float gap_to_limit = overtime_limit - total_week_time;
                                            total_week_time += gap_to_limit;
                                            agt_info.production_time += gap_to_limit;
                                            total_over_time = activity_time - gap_to_limit;
                                            agt_info.production_over += total_over_time;
                                            agt_info.production_code = activity_code;
                                            over = true;
                                        }
                              }
                              else{
                                        total_over_time += activity_time;
                                        agt_info.production_over += activity_time;
                                        agt_info.production_code = activity_code;
                              }
                              break;
                          // Commission rows add money, not time, so they bypass the overtime
                          // split. Rows of type 4 match no case and are counted in no total.
                          case 5 :
                              agt_info.commission_value += com_value;
                              agt_info.commission_code = activity_code;
                              break;
                      }

      } //while - fetch week activities - sql_agent_activities

      // The loop adds an entry only when the group changes, so the agent's last group is added
      // here.
      if (agt_info != null)
          agt_activities.addElement(agt_info);

      // Only the last group's entry is printed here; every entry is printed after the connection
      // is closed.
      if (DEBUG && agt_info != null) System.out.println(
              new Date().toString() + " Agent info : "+agt_info.agt_id
              +" Agent grp id : "+agt_info.agt_grp
              +" Agent trai time : "+agt_info.training_time
              +" Agent trai over : "+agt_info.training_over
              +" Agent trai code : "+agt_info.training_code
              +" Agent inte time : "+agt_info.integration_time
              +" Agent inte over : "+agt_info.integration_over
              +" Agent inte code : "+agt_info.integration_code
              +" Agent prod time : "+agt_info.production_time
              +" Agent prod over : "+agt_info.production_over
              +" Agent prod code : "+agt_info.production_code
              +" Agent com value : "+agt_info.commission_value
              +" Agent com code : "+agt_info.commission_code

      );

          } //while agents
         }
         catch (Exception e)
         {
    e.printStackTrace();
         }

      // The connection is closed here, so the calc_*_commission methods cannot run again until a
      // new connection is taken from m_ds.
      try
      {
           if (rs != null) rs.close();
           stat.close();
           conn.close();
      }
      catch (Exception e)
              {
                      System.out.println(new Date().toString() + "  " + "Exception dans la fermeture des connexions");
                      e.printStackTrace();
              }

      // Prints every entry, in the order the read-back phase added them.
      for (int z=0; z < agt_activities.size(); z++){
        agt_pay_info agt_info = (agt_pay_info) agt_activities.elementAt(z);

        System.out.println(new Date().toString() + " Agent info : "+agt_info.agt_id
              +" Agent grp id : "+agt_info.agt_grp
              +" Agent trai time : "+agt_info.training_time
              +" Agent trai over : "+agt_info.training_over
              +" Agent trai code : "+agt_info.training_code
              +" Agent inte time : "+agt_info.integration_time
              +" Agent inte over : "+agt_info.integration_over
              +" Agent inte code : "+agt_info.integration_code
              +" Agent prod time : "+agt_info.production_time
              +" Agent prod over : "+agt_info.production_over
              +" Agent prod code : "+agt_info.production_code
              +" Agent com value : "+agt_info.commission_value
              +" Agent com code : "+agt_info.commission_code

      );

      }

      return agt_activities;

    }



    /**
     * Pays a per-hour rate on the agent's production time (activity type 3) in this group over the
     * range. Example: 27000 seconds make 7.5 hours; an AMOUNT of 2.0 capped by a max_com_value of
     * 1.5 gives 1.5 × 7.5 = 11.25. The query runs on the shared conn.
     */
    public float calc_fixed_commission (int treatment_dbid, float max_com_value, String cur_agt_id, String cur_grp_id, String start_date, String end_date) {
            float com_value = 0;
            ResultSet rs = null;
            PreparedStatement stat = null;
       try {
            // Algorithm starts here

                          //Extract from DB the number of hours worked by this agent for this group for the requested period
                          // use total paid time.
                          String sql_agt_hours_for_this_group = "SELECT SUM(TOTAL_PAID_TIME + TOTAL_CORRECTION) AS AGENT_HOURS_FOR_GROUP FROM wfm_production_time WHERE GRP_ID = ? AND AGENT_ID = ?";
                          sql_agt_hours_for_this_group += " AND EVENT_DATE >= ? ";
                          sql_agt_hours_for_this_group += "AND EVENT_DATE <= ? AND ACTIVITY_TYPE = '3'";
                          if (DEBUG) System.out.println(new Date().toString() + "  sql_agt_hours_for_this_group = "+sql_agt_hours_for_this_group);
                          // Corrections are always added here, whatever the group's OVERRIDE flag,
                          // unlike the report rows built in traiter_donnees.
                          stat = conn.prepareStatement(sql_agt_hours_for_this_group);
                          stat.setString(1, cur_grp_id);
                          stat.setString(2, cur_agt_id);
                          stat.setString(3, start_date + " 00:00:00");
                          stat.setString(4, end_date + " 23:59:59");
                          rs = stat.executeQuery();
                          float total_agt_hours_for_group = 0;

                          while (rs.next())
                          {
                            // SUM yields one row. If no production rows match, JDBC getFloat
                            // returns 0 for the SQL NULL, so the hours and the commission are 0.
                            total_agt_hours_for_group = rs.getFloat("AGENT_HOURS_FOR_GROUP")/3600;
                          }

                          // Extract from DB the commission amount from wfm_treatment_commission Table (amount)
                          // Amount should not exceed max_com_value
                          String sql_commission = "SELECT * FROM wfm_treatment_commission WHERE TREATMENT_DBID = "+treatment_dbid;

                          if (DEBUG) System.out.println(new Date().toString() + " sql_commission = "+sql_commission);

                           stat.close();
                           stat = conn.prepareStatement(sql_commission);
                           rs = stat.executeQuery();

                          // The last commission row of the treatment wins; with no row the rate
                          // stays 0.
                          while (rs.next())
                          {
                            com_value = rs.getFloat("AMOUNT");

                          }
                          // The rate is capped at max_com_value before it is multiplied by the
                          // hours.
                          com_value = (com_value < max_com_value)?com_value:max_com_value;

                          com_value = com_value * total_agt_hours_for_group;

            // Algorithm ENDS here
       } //try
       catch (Exception e)
               {
                       System.out.println(new Date().toString() + "  " + "Exception dans la collection des informations des commissions fixes");
                       e.printStackTrace();
               }

       // Runs after success and after failure alike. If the failure came before rs was set, this
       // close throws and is reported, and the value computed so far is still returned.
       try
       {
            rs.close();
            stat.close();
       }
       catch (Exception e)
               {
                       System.out.println(new Date().toString() + "  " + "Exception dans la fermeture des connexions");
                       e.printStackTrace();
               }
            return com_value;
    }


    /**
     * Pays per sale, at a tier chosen by sales per production hour (BASED_ON 1), by raw sales
     * count (2), or without condition (3). Tiers are tried in descending MAX order and the first
     * match wins. Example: 12 sales in 8 hours give 1.5 per hour; a base-1 tier with MIN 1, MAX 2
     * and AMOUNT 3 under a cap of 5 pays 3 × 12 = 36.
     */
    public float calc_sales_commission (int treatment_dbid, float max_com_value, String cur_agt_id, int total_work_time, String cur_grp_id, String start_date, String end_date) {
          ResultSet rs = null;
          PreparedStatement stat = null;
          float com_value = 0;
      
          try{

                            // The agent id is matched through the person's LOGIN_ID, and only
                            // records with at least one sale are summed.
                            String sql_agt_sales = "SELECT SUM(NUMBER_OF_SALES) AS AGENT_SALES FROM datamart_agent_sales, cfg_person  WHERE GROUP_DBID = ? AND AGENT_DBID = cfg_person.DBID AND cfg_person.LOGIN_ID = ? AND NUMBER_OF_SALES >= 1 AND EVENT_TIME >= ? AND EVENT_TIME <= ?";
                            if (DEBUG) System.out.println(new Date().toString() + "  new_sql_agt_sales = "+sql_agt_sales);
                            
                             stat = conn.prepareStatement(sql_agt_sales);
                             stat.setString(1, cur_grp_id);
                             stat.setString(2, cur_agt_id);
                             stat.setString(3, start_date + " 00:00:00");
                             stat.setString(4, end_date + " 23:59:59");

                            rs = stat.executeQuery();

                            int nb_agt_sales = 0;

                            
                            if (rs != null)
                            {
                              // SUM returns a single row, so one next() call reads it; a NULL sum
                              // gives 0 sales and therefore no commission.
                              if (rs.next()) {
                                  
                                nb_agt_sales = rs.getInt("AGENT_SALES");
                              }
                            }
                            else
                            System.out.println(new Date().toString() + " rs est null ");

                            if (DEBUG) System.out.println(new Date().toString() + "  nb_agt_sales = "+Integer.toString(nb_agt_sales));

                            // Extract from DB the number of hours worked by this agent for this group for the requested period
                            //Use total paid time.
                            String sql_agt_hours_for_this_group = "SELECT SUM(TOTAL_PAID_TIME + TOTAL_CORRECTION) AS AGENT_HOURS_FOR_GROUP FROM wfm_production_time WHERE GRP_ID = ? AND AGENT_ID = ?";
                            sql_agt_hours_for_this_group += " AND EVENT_DATE >= ? ";
                            sql_agt_hours_for_this_group += "AND EVENT_DATE <= ? AND ACTIVITY_TYPE = '3'";
                            if (DEBUG) System.out.println(new Date().toString() + "  sql_agt_hours_for_this_group = "+sql_agt_hours_for_this_group);
                            stat.close();
                            stat = conn.prepareStatement(sql_agt_hours_for_this_group);
                            stat.setString(1, cur_grp_id);
                            stat.setString(2, cur_agt_id);
                            stat.setString(3, start_date + " 00:00:00");
                            stat.setString(4, end_date + " 23:59:59");
                            rs = stat.executeQuery();
                            float total_agt_hours_for_group = 0;

                            while (rs.next())
                              {
                                total_agt_hours_for_group = rs.getFloat("AGENT_HOURS_FOR_GROUP")/3600;
                              }

                            if (DEBUG) System.out.println(new Date().toString() + "  total_agt_hours_for_group = "+Float.toString(total_agt_hours_for_group));


                            // Without sales the tier lookup is skipped and the result stays 0.
                            if (nb_agt_sales != 0 ){

                                // Sales with zero production hours would give a division by zero.
                                // This path closes its own resources because the return skips the
                                // shared close below.
                                if (total_agt_hours_for_group == 0){
                                    rs.close();
                                    stat.close();
                                    return com_value;
                                }
                                    // The division is carried out in float because the divisor is
                                    // a float: for example, 12 / 8.0 gives 1.5, not 1.
                                    float avg_hour_sales = nb_agt_sales / total_agt_hours_for_group;

                                     // Extract from DB min and max values, the amount and the BASED_ON type of each commission level
                                    String sql_commission = "SELECT MIN, MAX, AMOUNT, BASED_ON FROM wfm_treatment_commission, wfm_treatment WHERE TREATMENT_DBID = "+treatment_dbid+" AND wfm_treatment.DBID = wfm_treatment_commission.TREATMENT_DBID ORDER BY MAX DESC";
                                    if (DEBUG) System.out.println(new Date().toString() + "  sql_commission = "+sql_commission);

                                      stat.close();
                                      stat = conn.prepareStatement(sql_commission);
                                      rs = stat.executeQuery();
                                      // The bounds are strict on both sides, so a value equal to a
                                      // tier's MIN or MAX matches no tier there. If no row
                                      // matches, the commission stays 0.
                                      while (rs.next())
                                      {
                                        float min = rs.getFloat("MIN");
                                        float max = rs.getFloat("MAX");
                                        float amount = rs.getFloat("AMOUNT");
                                        int base = rs.getInt("BASED_ON");

                                        if (base == 1){
                                            if ( (avg_hour_sales > min) && (avg_hour_sales < max) ){
                                                com_value = (amount < max_com_value)?amount:max_com_value;
                                                com_value = com_value * nb_agt_sales;
                                                 if (DEBUG) System.out.println(new Date().toString() + "  com_value = "+Float.toString(com_value));
                                                break;
                                            }
                                        }
                                        else if(base == 2){
                                                if ( (nb_agt_sales > min) && (nb_agt_sales < max) ){
                                                    com_value = (amount < max_com_value)?amount:max_com_value;
                                                    com_value = com_value * nb_agt_sales;
                                                     if (DEBUG) System.out.println(new Date().toString() + "  com_value = "+Float.toString(com_value));
                                                    break;
                                                }
                                        }
                                        else if(base == 3){ //unlimited
                                                // A base-3 row matches whenever it is reached, so
                                                // any tier after it in MAX order is never tried.
                                                com_value = (amount < max_com_value)?amount:max_com_value;
                                                com_value = com_value * nb_agt_sales;
                                                if (DEBUG) System.out.println(new Date().toString() + "  com_value = "+Float.toString(com_value));
                                                break;
                                             }

                                      } //while next
                           } //if has sales
            } //try
            catch (Exception e)
                    {
                      System.out.println(new Date().toString() + "  " + "Exception dans la collection des informations des commissions sales");
                      e.printStackTrace();
                    }
try
      {
           rs.close();
           stat.close();
      }
      catch (Exception e)
              {
                      System.out.println(new Date().toString() + "  " + "Exception dans la fermeture des connexions");
                      e.printStackTrace();
              }
            return com_value;
    }


    /**
     * Compares the agent's sales per production hour with the whole group's, as a percentage gap,
     * and picks a base-2 tier by that gap. The capped AMOUNT is paid per agent production hour.
     * Example: the group has 100 sales in 50 hours (2 per hour) and the agent 15 sales in 5 hours
     * (3 per hour), a gap of 50%; a tier with MIN 25, MAX 75 and AMOUNT 1.2 pays 1.2 × 5 = 6.
     */
    public float calc_group_commission (int treatment_dbid, float max_com_value, String cur_agt_id, String cur_grp_id, String start_date, String end_date) {

    ResultSet rs = null;
    PreparedStatement stat = null;

    float com_value = 0;
            try{
                        // Group sales count every agent of the group, with no person join, and
                        // only records with at least one sale.
                        String sql_group_sales = "SELECT SUM(NUMBER_OF_SALES) AS GROUP_SALES FROM datamart_agent_sales WHERE GROUP_DBID = ? AND NUMBER_OF_SALES >= 1 AND EVENT_TIME >= ? AND EVENT_TIME <= ?";
            if (DEBUG) System.out.println(new Date().toString() + "  sql_group_sales = "+sql_group_sales);
            stat = conn.prepareStatement(sql_group_sales);
            stat.setString(1, cur_grp_id);
            stat.setString(2, start_date + " 00:00:00");
            stat.setString(3, end_date + " 23:59:59");
            rs = stat.executeQuery();
            int nb_group_sales = 0;
            while (rs.next())
              {
                nb_group_sales = rs.getInt("GROUP_SALES");
              }
            if (DEBUG) System.out.println(new Date().toString() + "  nb_group_sales = "+Integer.toString(nb_group_sales));

            // Group hours cover the production time of every agent in the group, corrections
            // included.
            String sql_group_hours = "SELECT SUM(TOTAL_PAID_TIME + TOTAL_CORRECTION) AS GROUP_HOURS FROM wfm_production_time WHERE GRP_ID = ? AND";
            sql_group_hours += " EVENT_DATE >= ? AND EVENT_DATE <= ? AND ACTIVITY_TYPE = '3'";
            if (DEBUG) System.out.println(new Date().toString() + "  sql_group_hours = "+sql_group_hours);
            stat.close();
            stat = conn.prepareStatement(sql_group_hours);
            stat.setString(1, cur_grp_id);
            stat.setString(2, start_date + " 00:00:00");
            stat.setString(3, end_date + " 23:59:59");
            rs = stat.executeQuery();
            float nb_group_hours = 0;
            while (rs.next())
              {
                // The group's time in hours, with the fraction kept; for example, 9000 s gives 2.5.
                nb_group_hours = rs.getFloat("GROUP_HOURS")/3600;
              }
            if (DEBUG) System.out.println(new Date().toString() + "  nb_group_hours = "+Float.toString(nb_group_hours));

            if (nb_group_sales > 0){
                // The division runs in float because nb_group_hours is a float.
                float avg_group_sales = nb_group_sales / nb_group_hours;
                if (DEBUG) System.out.println(new Date().toString() + "  avg_group_sales = "+Float.toString(avg_group_sales));
                    if (avg_group_sales > 0){
                        String sql_agt_sales = "SELECT SUM(NUMBER_OF_SALES) AS AGENT_SALES FROM datamart_agent_sales, cfg_person  WHERE GROUP_DBID = ? AND AGENT_DBID = cfg_person.DBID AND cfg_person.LOGIN_ID = ? AND NUMBER_OF_SALES >= 1 AND EVENT_TIME >= ? AND EVENT_TIME <= ?";
                        if (DEBUG) System.out.println(new Date().toString() + "  sql_agt_sales = "+sql_agt_sales);
                        stat.close();
                        stat = conn.prepareStatement(sql_agt_sales);
                        stat.setString(1, cur_grp_id);
                        stat.setString(2, cur_agt_id);
                        stat.setString(3, start_date + " 00:00:00");
                        stat.setString(4, end_date + " 23:59:59");
                        rs = stat.executeQuery();
                        int nb_agt_sales = 0;
                        while (rs.next())
                          {
                            nb_agt_sales = rs.getInt("AGENT_SALES");
                          }
                        if (DEBUG) System.out.println(new Date().toString() + "  nb_agt_sales = "+Integer.toString(nb_agt_sales));

                        String sql_agt_hours_for_this_group = "SELECT SUM(TOTAL_PAID_TIME + TOTAL_CORRECTION) AS AGENT_HOURS_FOR_GROUP FROM wfm_production_time WHERE GRP_ID = ? AND AGENT_ID = ?";
                        sql_agt_hours_for_this_group += " AND EVENT_DATE >= ? ";
                        sql_agt_hours_for_this_group += "AND EVENT_DATE <= ? AND ACTIVITY_TYPE = '3'";
                        if (DEBUG) System.out.println(new Date().toString() + "  sql_agt_hours_for_this_group = "+sql_agt_hours_for_this_group);
                        stat.close();
                        stat = conn.prepareStatement(sql_agt_hours_for_this_group);
                        stat.setString(1, cur_grp_id);
                        stat.setString(2, cur_agt_id);
                        stat.setString(3, start_date + " 00:00:00");
                        stat.setString(4, end_date + " 23:59:59");
                        rs = stat.executeQuery();

                        // The agent's hours are read only when the agent has sales. Otherwise the
                        // query result is left for the final close and the commission stays 0.
                        if (nb_agt_sales != 0){
                            float total_agt_hours_for_group = 0;
                            while (rs.next()){
                                total_agt_hours_for_group = rs.getFloat("AGENT_HOURS_FOR_GROUP")/3600;
                            }
                        if (DEBUG) System.out.println(new Date().toString() + "  total_agt_hours_for_group = "+Float.toString(total_agt_hours_for_group));

                            float avg_agt_sales = nb_agt_sales / total_agt_hours_for_group;
                            if (DEBUG) System.out.println(new Date().toString() + "  avg_agt_sales = "+Float.toString(avg_agt_sales));

                            // The gap is a percentage of the group average: an agent at 3 per hour
                            // against a group at 2 gives +50, and an agent at 1 gives -50, so
                            // tiers can use negative bounds.
                            float gap_to_avg = ((avg_agt_sales - avg_group_sales)/avg_group_sales) * 100;
                            if (DEBUG) System.out.println(new Date().toString() + "  avg_agt_sales = "+Float.toString(avg_agt_sales)+"  avg_group_sales = "+Float.toString(avg_group_sales)+"  gap_to_avg = "+Float.toString(gap_to_avg) );


                            // Tiers are tried in descending MAX order; rows whose BASED_ON is not
                            // 2 are passed over.
                            String sql_commission = "SELECT MIN, MAX, AMOUNT, BASED_ON FROM wfm_treatment_commission, wfm_treatment  WHERE TREATMENT_DBID = "+treatment_dbid+"";
                            sql_commission += " AND wfm_treatment.DBID = wfm_treatment_commission.TREATMENT_DBID";
                            sql_commission += " ORDER BY MAX DESC";

                            stat.close();
                            stat = conn.prepareStatement(sql_commission);
                            rs = stat.executeQuery();
                                          while (rs.next()){
                                            float min = rs.getFloat("MIN");
                                            float max = rs.getFloat("MAX");
                                            float amount = rs.getFloat("AMOUNT");
                                            int base = rs.getInt("BASED_ON");


                                            if(base == 2){
                                                    if ( (gap_to_avg > min) && (gap_to_avg < max) ){
                                                        com_value = (amount < max_com_value)?amount:max_com_value;
                                                        // Unlike the sales and performance methods, the
                                                        // capped amount here is multiplied by the agent's
                                                        // production hours, not by the sales count.
                                                        com_value = com_value * total_agt_hours_for_group;
                                                        if (DEBUG) System.out.println(new Date().toString() + "  min = "+Float.toString(min));
                                                        if (DEBUG) System.out.println(new Date().toString() + "  max = "+Float.toString(max));
                                                        if (DEBUG) System.out.println(new Date().toString() + "  amount = "+Float.toString(amount));
                                                        if (DEBUG) System.out.println(new Date().toString() + "  base = "+Integer.toString(base));
                                                        if (DEBUG) System.out.println(new Date().toString() + "  com_value = "+Float.toString(com_value));
                                                        break;
                                                    }
                                            }


                                            } //while
                        } //if nb_agt_sales != 0
                      } //if avg_group_sales g.t. 0
                } //if group_sales g.t. 0
            } //try
            catch (Exception e)
                    {
                    e.printStackTrace();
                    }
            try
{
rs.close();
stat.close();
}
catch (Exception e)
           {
                                                System.out.println(new Date().toString() + "  " + "Exception dans la fermeture des connexions");
                                                e.printStackTrace();
            }
            return com_value;
    } //calc group commission


    /**
     * Pays per sale at a base-1 tier chosen by the conversion rate, which is sales divided by the
     * agent's inbound, outbound and dialed calls for the group. Example: 6 sales over 120 calls
     * give 0.05; a tier with MIN 0.04, MAX 0.1 and AMOUNT 2 under a cap of 5 pays 2 × 6 = 12.
     */
    public float calc_perf_commission (int treatment_dbid, float max_com_value, String cur_agt_id, String cur_grp_id, String start_date, String end_date) {
            ResultSet rs = null;
            PreparedStatement stat= null;

            float com_value = 0;
            try{
                    String sql_agt_sales = "SELECT SUM(NUMBER_OF_SALES) AS AGENT_SALES FROM datamart_agent_sales, cfg_person  WHERE GROUP_DBID = ? AND AGENT_DBID = cfg_person.DBID AND cfg_person.LOGIN_ID = ? AND NUMBER_OF_SALES >= 1 AND EVENT_TIME >= ? AND EVENT_TIME <= ?";
                    if (DEBUG) System.out.println(new Date().toString() + "  sql_agt_sales = "+sql_agt_sales);
                    stat = conn.prepareStatement(sql_agt_sales);
                    stat.setString(1, cur_grp_id);
                    stat.setString(2, cur_agt_id);
                    stat.setString(3, start_date + " 00:00:00");
                    stat.setString(4, end_date + " 23:59:59");
                    rs = stat.executeQuery();

                    int nb_agt_sales = 0;
                    while (rs.next())
                      {
                        nb_agt_sales = rs.getInt("AGENT_SALES");
                      }
                    if (DEBUG) System.out.println(new Date().toString() + "  nb_agt_sales = "+Integer.toString(nb_agt_sales));


                    int nb_total_calls_received = 0;
                    int nb_in_calls = 0;
                    int nb_out_calls = 0;
                    int nb_dial_calls = 0;
                    // calls handled by the agent for this group during the period
                    String sql_agt_calls_for_this_group = "SELECT SUM(N_IN_CALL_INBOUND) as INBOUND_CALLS, ";
                    sql_agt_calls_for_this_group += "SUM(N_IN_CALL_OUTBOUND) as OUTBOUND_CALLS, ";
                    sql_agt_calls_for_this_group += "SUM(N_DIALING) as DIALED_CALLS ";
                    sql_agt_calls_for_this_group += "from datamart_cmp_info_no_agg where event_time >= ? ";
                    sql_agt_calls_for_this_group += "and event_time <= ? ";
                    // Unlike the other queries, the dates are bound before the agent and group
                    // ids, matching the order of the placeholders in this SQL.
                    sql_agt_calls_for_this_group += "and agent_id = ? and grp_dbid = ?";

                    if (DEBUG) System.out.println(new Date().toString() + "  sql_agt_calls_for_this_group = "+sql_agt_calls_for_this_group);
                    stat.close();
                    stat = conn.prepareStatement(sql_agt_calls_for_this_group);
                    stat.setString(1, start_date + " 00:00:00");
                    stat.setString(2, end_date + " 23:59:59");
                    stat.setString(3, cur_agt_id);
                    stat.setString(4, cur_grp_id);
                    rs = stat.executeQuery();

                    while (rs.next()){
                        nb_in_calls = rs.getInt("INBOUND_CALLS");
                        nb_out_calls = rs.getInt("OUTBOUND_CALLS");
                        nb_dial_calls = rs.getInt("DIALED_CALLS");
                    }
                    // All three call counts are added, so dialed calls count toward the rate along
                    // with calls handled.
                    nb_total_calls_received = nb_in_calls + nb_out_calls + nb_dial_calls;
                    // With no calls the rate would divide by zero. This return closes its own
                    // resources because it skips the shared close below.
                    if (nb_total_calls_received == 0){
                        com_value = 0;
                        rs.close();
                        stat.close();
                        return com_value;
                    }
                    // The cast forces float division; integer division would give 0 for any agent
                    // with fewer sales than calls.
                    float conversion_rate = (float) nb_agt_sales / nb_total_calls_received;

                    String sql_commission = "SELECT MIN, MAX, AMOUNT, BASED_ON FROM wfm_treatment_commission, wfm_treatment  WHERE TREATMENT_DBID = "+treatment_dbid+"";
                    sql_commission += " AND wfm_treatment.DBID = wfm_treatment_commission.TREATMENT_DBID";
                    sql_commission += " ORDER BY MAX DESC";
                    stat.close();
                    stat = conn.prepareStatement(sql_commission);
                    rs = stat.executeQuery();
                    while (rs.next()){
                      float min = rs.getFloat("MIN");
                      float max = rs.getFloat("MAX");
                      float amount = rs.getFloat("AMOUNT");
                      int base = rs.getInt("BASED_ON");

                          // Only base-1 rows are checked, with strict bounds, and the first match
                          // in descending MAX order wins.
                          if(base == 1){
                                  if ( (conversion_rate > min) && (conversion_rate < max) ){
                                      com_value = (amount < max_com_value)?amount:max_com_value;
                                      com_value = com_value * nb_agt_sales;
                                          if (DEBUG) System.out.println(new Date().toString() + " com_value = "+Float.toString(com_value));
                                      break;
                                  }
                          }
                      } //while
        }//try
            catch (Exception e)
                    {
                    e.printStackTrace();
                    }
            try
{
rs.close();
stat.close();
}
catch (Exception e)
           {
                                                System.out.println(new Date().toString() + "  " + "Exception dans la fermeture des connexions");
                                                e.printStackTrace();
            }

        return com_value;

    }

    /**
     * Pays a fixed multiplier of 1.125 per sale, regardless of the treatment tiers and the cap.
     * Example: 8 sales give 9.0, and no sales give 0.
     */
    public float calc_custom_commission (int treatment_dbid, float max_com_value, String cur_agt_id, int total_work_time, String cur_grp_id, String start_date, String end_date) {

        float com_value = 0;
            ResultSet rs = null;
            PreparedStatement stat= null;
         try{
             String sql_agt_sales = "SELECT SUM(NUMBER_OF_SALES) AS AGENT_SALES FROM datamart_agent_sales, cfg_person  WHERE GROUP_DBID = ? AND AGENT_DBID = cfg_person.DBID AND cfg_person.LOGIN_ID = ? AND NUMBER_OF_SALES >= 1 AND EVENT_TIME >= ? AND EVENT_TIME <= ?";
             if (DEBUG) System.out.println(new Date().toString() + "  "+cur_agt_id+"  sql_agt_sales = "+sql_agt_sales);
             stat = conn.prepareStatement(sql_agt_sales);
             stat.setString(1, cur_grp_id);
             stat.setString(2, cur_agt_id);
             stat.setString(3, start_date + " 00:00:00");
             stat.setString(4, end_date + " 23:59:59");
             rs = stat.executeQuery();
             int nb_agt_sales = 0;
             while (rs.next())
               {
                 nb_agt_sales = rs.getInt("AGENT_SALES");
               }

             if (DEBUG) System.out.println(new Date().toString() + "  nb_agt_sales = "+Integer.toString(nb_agt_sales));

             // The double product is cast back to float; with zero sales the result keeps its
             // initial 0.
             if (nb_agt_sales != 0) com_value = (float)(nb_agt_sales*1.125);
         if (DEBUG) System.out.println(new Date().toString() + "  com_value = "+Float.toString(com_value));

         }//try
         catch (Exception e)
                 {
                 e.printStackTrace();
                 }
try
{
rs.close();
stat.close();
}
catch (Exception e)
           {
                                                System.out.println(new Date().toString() + "  " + "Exception dans la fermeture des connexions");
                                                e.printStackTrace();
            }
      return com_value;
    }
    
    

    /**
     * Rearranges slash-separated month, day and year into year-month-day with dashes: "MM/DD/YYYY"
     * gives "YYYY-MM-DD". Missing parts stay empty, so "MM/DD" gives "-MM-DD" and a string without
     * slashes gives "-" + string + "-". A null argument throws from split.
     */
    public String changeFormatDate(String date) {
    String newFormatDate = "";
    String year = "";
    String month = "";
    String day = "";

    // Pieces after the third are ignored by the index checks in the loop.
    String[] result = date.split("/");

    for (int x=0; x<result.length; x++) {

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
    // No padding or validation is done, so single-digit months or days pass through unchanged.
    newFormatDate = year;
    newFormatDate += "-";
    newFormatDate += month;
    newFormatDate += "-";
    newFormatDate += day;

    return newFormatDate;
}


    /**
     * Sends one message to a single recipient, consisting of a fixed text part and the named file
     * as an attachment; the subject includes the file name. Failures, including an unreadable file
     * or an unreachable mail host, are printed and not returned, so the caller cannot tell whether
     * the message was sent.
     */
    public void sendMessage(String to, String filename){
      String smtpHost = "mail.vendor.example";
      String from = "payroll.sender@vendor.example";

      // System.getProperties returns the JVM's own properties object, so setting the SMTP host
      // here changes it for the whole process.
      Properties props = System.getProperties();
      props.put("mail.smtp.host", smtpHost);

      // getDefaultInstance returns the process-wide default session. Once that session exists,
      // later calls get it back with the properties it was first created with.
      Session session = Session.getDefaultInstance(props, null);

      try{
        // Create a default MimeMessage object
        MimeMessage message = new MimeMessage(session);

        // set the From: header field of the header.
        message.setFrom(new InternetAddress(from));

        // set the To: header field
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));

        // set the Subject: header field
        message.setSubject("Please find attached " + filename);

        // Create a multi-part message
        Multipart multipart = new MimeMultipart();

        // create the first part of the multi-part message
        BodyPart messageBodyPart = new MimeBodyPart();

        // Fill the message
        messageBodyPart.setText("Ceridian file attached. Please advise.");

        // Add the body part to the multi-part message
        multipart.addBodyPart(messageBodyPart);

        // Create the second part of the multi-part message
        messageBodyPart = new MimeBodyPart();

        // Set the data handler for the second message
        javax.activation.DataSource source = new FileDataSource(filename);
        // The attachment data is read from the file only when the message is sent, so a missing
        // file fails inside Transport.send and is caught below.
        messageBodyPart.setDataHandler(new DataHandler(source));
        // The full string passed in becomes the attachment name, including any directory part.
        messageBodyPart.setFileName(filename);

        // Add the body part to the multi-part message
        multipart.addBodyPart(messageBodyPart);

        //put the multi-part as the message content
        message.setContent(multipart);

        // send the message
        Transport.send(message);

      }
      catch (Exception ee){
        ee.printStackTrace();
      }
}

}

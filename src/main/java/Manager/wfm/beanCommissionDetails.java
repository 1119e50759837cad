/*
 * Holds one agent's commission figures as public fields: identity, group, the agent's and group's
 * sales and hours, calculation base, commission total and id. Static strings hold the commission
 * kind labels, and the constructor starts every string empty and every number at zero.
 */
package Manager.wfm;

public class beanCommissionDetails {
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
	/**
	 * These labels are static but not final, so any code can reassign them.
	 */
	public static String com_fixed = "Fixed";
	public static String com_sales = "Sales-based";
	public static String com_sale_per_unit = "Sales-based [per unit]";
	public static String com_sale_per_hour = "Sales-based [per hour]";
	public static String com_sale_per_week = "Sales-based [per week]";
	public static String com_group = "Group-based";
	public static String com_perf = "Performance-based";
	public static String com_perf_conv = "Performance-based [convertion rate]";
	public static String com_perf_sales = "Performance-based [sales per week]";
	
	public beanCommissionDetails(){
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

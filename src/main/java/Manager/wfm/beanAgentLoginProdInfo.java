/*
 * Holds one agent's figures for the login and production reports as public fields, with durations
 * kept as second counts. The getters turn those counts into hh:mm:ss strings through
 * buildReadableTime, deriving paid and billable time from the login and NRR totals. compareTo
 * orders entries by login ignoring case, and getTimeStamp parses date-time text into epoch
 * seconds.
 */
package Manager.wfm;

import java.util.Calendar;

public class beanAgentLoginProdInfo implements Comparable
{
	public int dbid = -1;
	public String login = "";
	/**
	 * Starts null, while the other text fields start empty, until a report query fills it.
	 */
	public String agt_id = null;
	public String grp_id =  "";
	public String grp_name = "";
	public String first_name =  "";
	public String last_name =  "";
	public String name =  "";
	
	public long totalLoginTime = 0;
	public long totalPaidTime = 0;
	public long totalBillableTime = 0;
	public long totalNotPaidNRRTime = 0;
	public long totalNotBillableNRRTime = 0;
	public long overPaidNRR = 0;
	public int override = 0;
	public long totalCorrectionTime = 0;
	public long totalOverrideTime = 0;
	
	public int activity_type = 0;
	public String activity_name = "";
	public String acknowledged_by = "";
	
	public String event_date = "";
	public String comments = "";

	public int dayClosed = 0;
	

	/**
	 * Casts the argument to this class, so comparing with any other type throws
	 * ClassCastException; both logins are lower-cased first, so ordering ignores case.
	 */
	public int compareTo(Object o)
	{
		beanAgentLoginProdInfo p2 = (beanAgentLoginProdInfo) o;
		
		return login.toLowerCase().compareTo(p2.login.toLowerCase());
	}
	
	public String getTotalLoginTime()
	{
		return buildReadableTime(totalLoginTime);
	}
	
	public String getNotPaidNRRTime()
	{
		return buildReadableTime(totalNotPaidNRRTime);
	}

	public String getOverPaidNRRTime()
	{
		return buildReadableTime(overPaidNRR);
	}
	
	//If no paid time is set, it is computed from login time and NRR times
	public String getTotalPaidTime()
	{
		// A positive stored paid time wins; otherwise it is login minus not-paid NRR minus
		// overpaid NRR, e.g. 3600 - 600 - 300 = 2700 seconds, shown as 00:45:00.
		if ( totalPaidTime > 0 )
			return buildReadableTime(totalPaidTime);
		
		System.out.println("Inside getTotalPaidTime() - Agent id = " + agt_id + 
				   " Login time = " + totalLoginTime +
				   "Not paid NRR = " + totalNotPaidNRRTime +
				   " Over paid time = " + overPaidNRR);
		
		return buildReadableTime((totalLoginTime - totalNotPaidNRRTime) - overPaidNRR);
	}
	
	/**
	 * Removes not-billable NRR and adds corrections back: 3600 - 900 + 120 = 2820 seconds, shown
	 * as 00:47:00.
	 */
	public String getTotalBillableTime()
	{
		return buildReadableTime((totalLoginTime - totalNotBillableNRRTime) + totalCorrectionTime);
	}

	public String getTotalCorrectionTime()
	{
		return buildReadableTime(totalCorrectionTime);
	}

	public String getTotalOverrideTime()
	{
		return buildReadableTime(totalOverrideTime);
	}
	
	/**
	 * Formats a second count as hours:minutes:seconds, each padded to two digits, with hours above
	 * 99 printed in full. Negative input is formatted by its absolute value and wrapped in
	 * parentheses, so -3725 gives (01:02:05).
	 */
	public String buildReadableTime(long lTime)
	{
		String sRet = "";
	    
	    int signe = 1;
	    
	    if ( lTime < 0 )
	    {
	    	signe = -1;

	    	lTime = -1 * lTime;
	    }

	    long lHour = lTime / 3600;
	    
	    if ( (lHour < 10) & (lHour > 0))
	    {
	    	sRet += "0";
	    	
	    	sRet += Long.toString( lHour );
	    }
	    else if ( (lHour >= 10 ) & (lHour > 0) )
	    {
	    	sRet += Long.toString( lHour );
	    }
	    
	    if ( lHour == 0 )
	    	sRet += "00";
	    
	    sRet += ":";
	    
	    long lMin = ( lTime - (lHour * 3600)) / 60;
	    
	    if ( (lMin < 10) & (lMin > 0))
	    {
	    	sRet += "0";
	    	
	    	sRet += Long.toString( lMin );
	    }
	    else if ( (lMin >= 10 ) & (lMin > 0)  )
	    {
	    	sRet += Long.toString( lMin );
	    }
	    
	    if ( lMin == 0 )
	    	sRet += "00";
	    
	    sRet += ":";
	    
	    // Subtracting the minutes leaves hours*3600 plus seconds, and % 3600 strips the hours:
	    // 3725 - 120 = 3605, then 3605 % 3600 = 5.
	    long lSeconds = (lTime - ( lMin * 60)) % 3600;
	    
	    
	    if ( lSeconds < 10 )
	    {
	    	sRet += "0";
	    	
	    	sRet += Long.toString( lSeconds );
	    } 
	    else
	    	sRet += Long.toString( lSeconds );
	    
	    if ( signe == -1 )
	    	sRet = "(" + sRet + ")";
	    
	    return sRet;
	}
	
	/**
	 * Expects year-month-day hour:minute:second text; anything after the first dot, such as
	 * fractional seconds, is dropped. Input without a space throws
	 * StringIndexOutOfBoundsException, and the result is that wall-clock time in the default time
	 * zone, in seconds since the epoch.
	 */
	public long getTimeStamp(String date_new) 
	{
		String [] arry_date_time  = date_new.split("\\.");
		
		String date = arry_date_time[0].substring(0, arry_date_time[0].indexOf(" "));
		String time = arry_date_time[0].substring(	arry_date_time[0].indexOf(" ")+1, 
													arry_date_time[0].length());
		
		String [] date_array = date.split("-");
		String [] time_array = time.split(":");
		
		int year = 0;
		int month = 0;
		int day = 0;
		
		int hour = 0;
		int minute = 0;
		int second = 0;
			
		for ( int i=0; i<=date_array.length; i++ )
		{	
			if ( i == 0 )
				year = Integer.parseInt(date_array[i]);
			
			if ( i == 1 )
				month = Integer.parseInt(date_array[i]);
			
			if ( i == 2 )
				day = Integer.parseInt(date_array[i]);
		}
		
		for ( int i=0; i<=time_array.length; i++ )
		{
			if ( i == 0 )
				hour = Integer.parseInt(time_array[i]);
			
			if ( i == 1 )
				minute = Integer.parseInt(time_array[i]);
			
			if ( i == 2 )
				second = Integer.parseInt(time_array[i]);
		}	
				
		Calendar cal = Calendar.getInstance();		
		// clear() resets every field, including milliseconds, so the value after set() is a whole
		// number of seconds.
		cal.clear();
		
		//month - 1 because on Calendar, month are from 0 to 11
	    cal.set(year, month - 1, day, hour, minute, second);
	    
	    return cal.getTimeInMillis()/1000;
	}
}

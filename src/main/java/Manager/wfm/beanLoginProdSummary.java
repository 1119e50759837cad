/*
 * Stores a campaign, a queue and a production time in seconds, and renders that time as a
 * zero-padded hours, minutes and seconds string.
 */
package Manager.wfm;

public class beanLoginProdSummary {

	public String campaign = "";
    public String queue = "";
    public long prod_time = 0;
    
    public beanLoginProdSummary(){
      this.campaign = "";
      this.queue = "";
      this.prod_time = 0;
    }
    public String getProductionTime(){
    	return buildReadableTime(prod_time);
    }
    
    /**
     * A negative input yields 00:00:00. For 125 seconds: hours 0 gives 00, minutes (125-0)/60 = 2
     * gives 02, and seconds (125-120)%3600 = 5 gives 05, so the result is 00:02:05.
     */
    public String buildReadableTime(long lTime){
    	String sRet = "";
    	//eliminate negative value if it comes
    	if (lTime < 0){
    		sRet = "00:00:00";  	
    	} else {
    		long lHour = lTime / 3600;
    		if (lHour<10 & lHour>0){
    			sRet +="0";
    			sRet += Long.toString(lHour);
    		} else if(lHour>=10 & lHour>0){    			
				sRet += Long.toString(lHour);
    		}
    		if(lHour == 0)
    			sRet += "00";
    		
    		sRet += ":";
    		
			long lMin = (lTime - lHour*3600)/60;
			if(lMin<10 & lMin>0){
    			sRet +="0";
    			sRet += Long.toString(lMin);
    		} else if(lMin >= 10 & lMin>0){    			
				sRet += Long.toString(lMin);
    		}    		
    		if(lMin == 0)
    			sRet += "00";

    		sRet += ":";
    		
			long lSeconds = (lTime - lMin*60)%3600;
			if(lSeconds<10)
    			sRet +="0";
			sRet += Long.toString(lSeconds);
    	}    	
    	return sRet;
    }

}

/*
 * Times one component run and records bytes sent and received, writing them to the performance log
 * only when bit 1 of the performance log status is set. init re-reads that status, clears the
 * counters and starts the clock. addXmitInfo stores traffic counts. finish logs the elapsed time
 * and counts, then disables itself, so each run needs its own init.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.MSTRLog;

class WebAPIPerfManager
{
    private String componentInfo;
    private long startTime;
    private int sentBytes;
    private int recvBytes;
    private boolean enabled;
    
    WebAPIPerfManager(){
        reset();
        this.enabled = false;
    }
    
    private void reset(){
        this.componentInfo = "";
        this.startTime = 0;
        this.sentBytes = 0;
        this.recvBytes = 0;
    }
    
    void refreshEnabledStatus(){
        // Only the lowest bit counts: status 3 gives 3 & 1 = 1 and enables logging, while status 2
        // gives 0 and disables it.
        this.enabled = (MSTRLog.getPerformanceLogStatus() & 1) == 1;
    }
    
    void init(String compInfo) //called when component starts
    {
        refreshEnabledStatus(); //always check the status
        
        if(enabled){
            reset();
            this.componentInfo = compInfo;
            this.startTime = System.currentTimeMillis();
        }
    }
    
    void addXmitInfo(int sent, int recv) //called when dss command comes back
    {
        if(enabled){
            // The counts replace earlier values rather than adding to them, so only the last
            // reported command reaches the log.
            this.sentBytes = sent;
            this.recvBytes = recv;
        }
    }
    
    void finish() //called when the component finishes
    {
        if(enabled){
            long endTime = System.currentTimeMillis();
            long duration = endTime - this.startTime;
            String timingMsg = "[" + //$NON-NLS-1$
                           "total_time" + "=" + String.valueOf(duration) + ", " + //$NON-NLS-1$  //$NON-NLS-2$
                           "bytes_sent" + "=" + this.sentBytes + ", " + //$NON-NLS-1$  //$NON-NLS-2$
                           "bytes_recv" + "=" + this.recvBytes + ".]"; //$NON-NLS-1$  //$NON-NLS-2$

            MSTRLog.logPerformance(1, this.componentInfo, timingMsg);
            // Without this reset, a second finish with no new init would log the same run again.
            this.enabled = false;            
        }
    }
}

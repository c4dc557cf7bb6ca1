package com.ralrerix.webapi;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * A singleton of this class contains the Logger for the ACMDistributor. 
 */
public class ACMDistributorLog extends LoggerConfigurator
{

    /**
     * Created once when the class loads and shared by all distributor logging.
     */
    public static final Logger logger = new ACMDistributorLog().createLogger();

}

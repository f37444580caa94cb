package com.ibm.wbimonitor.ice.program;

import com.ibm.wbimonitor.ice.machine.DeploymentException;
import com.ibm.wbimonitor.ice.machine.util.Utilities;

/**
 * What a fanOut does with an event when more than one process matches.
 */
public enum EventDeliveryOptionMultipleMatches
{
    deliverToAll, deliverToAny, ignore, raiseException;

    /**
     * Returns the option named by the word, as written in a fanOut's attribute.
     * @throws DeploymentException If no option has that name.
     */
    public static EventDeliveryOptionMultipleMatches fromString(String word)
        throws DeploymentException
    {
        return Utilities.getEnumConstant(EventDeliveryOptionMultipleMatches.class, word);
    }
}

package com.ibm.wbimonitor.ice.program;

import com.ibm.wbimonitor.ice.machine.DeploymentException;
import com.ibm.wbimonitor.ice.machine.util.Utilities;

/**
 * What a fanOut does with an event when exactly one process matches.
 */
public enum EventDeliveryOptionOneMatch
{
    deliverEvent, ignore, raiseException;

    /**
     * Returns the option named by the word, as written in a fanOut's attribute.
     * @throws DeploymentException If no option has that name.
     */
    public static EventDeliveryOptionOneMatch fromString(String word) throws DeploymentException
    {
        return Utilities.getEnumConstant(EventDeliveryOptionOneMatch.class, word);
    }
}

package com.ibm.wbimonitor.ice.program;

import com.ibm.wbimonitor.ice.machine.DeploymentException;
import com.ibm.wbimonitor.ice.machine.util.Utilities;

/**
 * What a fanOut does with an event when no process matches.
 */
public enum EventDeliveryOptionNoMatches
{
    createNewContext, ignore, raiseException;

    /**
     * Returns the option named by the word, as written in a fanOut's attribute.
     * @throws DeploymentException If no option has that name.
     */
    public static EventDeliveryOptionNoMatches fromString(String word) throws DeploymentException
    {
        return Utilities.getEnumConstant(EventDeliveryOptionNoMatches.class, word);
    }
}

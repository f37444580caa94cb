package com.ibm.wbimonitor.ice.machine;

/**
 * Thrown when an Ice program segment cannot be deployed, such as when its text does not parse.
 */
public class DeploymentException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     */
    public DeploymentException(String message)
    {
        super(message);
    }

    /**
     * Creates an exception with the given message and the cause that led to it.
     */
    public DeploymentException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.pax.vas.garvoro.common.exception;

public class InitFailedException extends RuntimeException
{
    public InitFailedException(String message)
    {
        super(message);
    }
}

/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.pax.vas.garvoro.common.exception;

public class ConfigurationException extends Exception
{
	private static final long serialVersionUID = -7355339673505996110L;
	
	public ConfigurationException(String message)
	{
        super(message);
    }
}

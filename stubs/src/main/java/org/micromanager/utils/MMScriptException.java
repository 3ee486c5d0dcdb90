package org.micromanager.utils;

/**
 * Stand-in for the host's checked exception, thrown where metadata can't be interpreted.
 */
public class MMScriptException extends Exception
{
	public MMScriptException(String psMessage)
	{
		super(psMessage);
	} // end MMScriptException()
} // end class MMScriptException

package org.micromanager.api;

/**
 * Stand-in for the host's plug-in interface: the host creates the plug-in class, hands it the
 * running host, then shows it; dispose() closes it.
 */
public interface MMPlugin
{
	void setApp(ScriptInterface poApp);

	void show();

	void dispose();
} // end interface MMPlugin

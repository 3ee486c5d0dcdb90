package org.micromanager.api;

import mmcorej.TaggedImage;

/**
 * Stand-in for the running host as a plug-in sees it: here only its image pipeline.
 */
public interface ScriptInterface
{
	// Appends a processor to the pipeline that every acquired image goes through
	void addImageProcessor(DataProcessor<TaggedImage> poProcessor);
} // end interface ScriptInterface

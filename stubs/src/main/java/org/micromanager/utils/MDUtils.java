package org.micromanager.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the host's metadata helpers: reads an image's size, depth and channel from its
 * tags. A missing tag throws JSONException.
 */
public class MDUtils
{
	public static int getWidth(JSONObject poTags) throws JSONException
	{
		return poTags.getInt("Width");
	} // end getWidth()

	public static int getHeight(JSONObject poTags) throws JSONException
	{
		return poTags.getInt("Height");
	} // end getHeight()

	// Bytes per pixel, from the pixel type
	public static int getDepth(JSONObject poTags) throws JSONException, MMScriptException
	{
		String lsType = poTags.getString("PixelType");

		if (lsType.equals("GRAY8"))
		{
			return 1;
		} else if (lsType.equals("GRAY16"))
		{
			return 2;
		}
		throw new MMScriptException("Can't work out the depth of pixel type " + lsType);
	} // end getDepth()

	public static int getChannelIndex(JSONObject poTags) throws JSONException
	{
		return poTags.getInt("ChannelIndex");
	} // end getChannelIndex()

	public static String getChannelName(JSONObject poTags) throws JSONException
	{
		return poTags.getString("Channel");
	} // end getChannelName()
} // end class MDUtils

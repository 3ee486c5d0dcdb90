package mmcorej;

import org.json.JSONObject;

/**
 * Stand-in for the host's TaggedImage: the pixels of one image and its metadata tags. An image
 * with no tags marks the end of a run.
 */
public class TaggedImage
{
	public Object pix;
	public JSONObject tags;

	public TaggedImage(Object poPix, JSONObject poTags)
	{
		pix = poPix;
		tags = poTags;
	} // end TaggedImage()
} // end class TaggedImage

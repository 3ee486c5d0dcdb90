package com.cyverix.roianalyser;

/**
 * CairnData
 * 
 * This is a major class
 * Provides data storage for analysis results
 *
 */
public class CairnData
{
	/**
	 * Copied wholesale by the copy constructor, so one base record from an image can be cloned
	 * once per ROI.
	 */
	public int miExperiment; // ID for an experimental run
	/**
	 * Seconds, as filled in by the image processor.
	 */
	public double mrTime; // Time of measurement
	public double mrIntensity; // Intensity of measurement
	public int miDepth; // Bytes per pixel of the image (1 or 2)
	public int miWidth; // Width of the image
	public int miHeight; // Height of the image
	public int miChannel; // channel (from 1 to maxChannels)
	public int miROI; // ROI (from 1 to maxROI)

	CairnData() // constructor
	{
		miExperiment = 0;
		mrTime = 0.0;
		mrIntensity = 0.0;
		miDepth = 0;
		miWidth = 0;
		miHeight = 0;
		miChannel = 0;
		miROI = 0;
	}

	CairnData(CairnData poData) // copy constructor
	{
		miExperiment = poData.miExperiment;
		mrTime = poData.mrTime;
		mrIntensity = poData.mrIntensity;
		miDepth = poData.miDepth;
		miWidth = poData.miWidth;
		miHeight = poData.miHeight;
		miChannel = poData.miChannel;
		miROI = poData.miROI;
	}
}

package com.cyverix.roianalyser;

import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;
import ij.process.ShortProcessor;

import mmcorej.TaggedImage;

import org.json.JSONException;
import org.micromanager.api.DataProcessor;
import org.micromanager.utils.MDUtils;
import org.micromanager.utils.MMScriptException;

/**
 * CairnImageProcessor
 * 
 * This is one of the major classes
 * Called once for every image
 * Processes and analyses the image data
 * Produces one or more CairnData objects
 */
public class CairnImageProcessor extends DataProcessor<TaggedImage>
{
	private CairnAnalyser moAnalyser;
	private Roi[] maROI;
	private boolean mbResetIntensity;

	protected void process()
	{
		TaggedImage loImage;

		// The image is passed downstream before analysis, so the pipeline receives it whatever
		// analysis does. An image with no tags marks the end of a run and starts the next
		// experiment.
		loImage = poll();
		produce(loImage);
		if (loImage.tags != null)
		{
			analyze(loImage);
		} else
		{
			moAnalyser.getData().nextExperiment();
		}
	} // end process()

	public CairnImageProcessor(CairnAnalyser poAnalyser) // constructor
	{
		moAnalyser = poAnalyser;

		mbResetIntensity = true;

		reset();
	} // end constructor

	// reset the thing
	public final void reset()
	{
		maROI = null;
	} // end reset()

	// An experiment is about to start
	protected void prepare()
	{
	} // end prepare()

	// The main process
	// Called for each image
	protected synchronized void analyze(TaggedImage poImage)
	{
		int i;
		ImageProcessor loProcessor;
		ImageStatistics loStatistics;
		CairnData loDataBase;
		CairnData loData;

		String lsChannelName;

		// Get the information about the image
		lsChannelName = "";
		// Metadata errors are swallowed and leave fields at zero; zero width or height then makes
		// the image be skipped.
		loDataBase = new CairnData();
		try
		{
			loDataBase.miWidth = MDUtils.getWidth(poImage.tags);
			loDataBase.miHeight = MDUtils.getHeight(poImage.tags);
			loDataBase.miDepth = MDUtils.getDepth(poImage.tags);
			// Metadata channel indices start at 0; stored channels start at 1.
			loDataBase.miChannel = MDUtils.getChannelIndex(poImage.tags) + 1;
			// Milliseconds to seconds, e.g. 1500 ms gives 1.5 s; a missing tag gives 0.
			loDataBase.mrTime = CairnConfiguration.getJSONdouble(poImage.tags, "ElapsedTime-ms", 0) / 1000.0;

			lsChannelName = MDUtils.getChannelName(poImage.tags);
		} catch (JSONException e)
		{
		} catch (MMScriptException e)
		{
		}

		if ((loDataBase.miHeight == 0) || (loDataBase.miWidth == 0))
		{
			return;
		}

		// Only 8-bit and 16-bit pixels are handled; other depths are logged and produce no data.
		switch (loDataBase.miDepth)
		{
			case 1:
				loProcessor = new ByteProcessor(loDataBase.miWidth, loDataBase.miHeight);
				break;
			case 2:
				loProcessor = new ShortProcessor(loDataBase.miWidth, loDataBase.miHeight);
				break;
			default:
				moAnalyser.logMessage("CairnImageProcessor::analyze() No image processor available");
				return;
		} // end switch

		// An unreadable channel index leaves channel 0, and that image is skipped too.
		if (loDataBase.miChannel == 0)
		{
			return;
		}

		loProcessor.setPixels(poImage.pix);
		moAnalyser.setChannelName(loDataBase.miChannel, lsChannelName);

		// Fetched for every image, so ROI edits take effect on the next image.
		maROI = moAnalyser.getROIManager().getRoisAsArray();

		// With no ROIs, the whole image is reported as ROI 1.
		if ((maROI == null) || (maROI.length == 0))
		{
			try
			{
				loStatistics = loProcessor.getStatistics();
				loDataBase.miROI = 1;
				loDataBase.mrIntensity = loStatistics.mean;
				moAnalyser.getData().add(loDataBase);
			} catch (Exception e)
			{
				moAnalyser.logMessage("Exception1: " + e.toString());
			}
		} // endif there are no ROIs

		else
		{
			for (i = 0; i < maROI.length; ++i)
			{
				if (maROI[i] != null)
				{
					loData = new CairnData(loDataBase);

					loProcessor.setRoi(maROI[i]);
					loStatistics = loProcessor.getStatistics();

					// Numbered by position in the ROI list, so null entries leave gaps rather than
					// shifting later ROIs.
					loData.miROI = i + 1;
					loData.mrIntensity = loStatistics.mean;
					moAnalyser.getData().add(loData);
				} // end if
			} // end for every ROI
		} // end else

		// Runs once, on the first analysed image since construction; reset() does not re-arm it.
		if (mbResetIntensity)
		{
			mbResetIntensity = false;
			moAnalyser.resetIntensity();
			moAnalyser.logMessage("A");
		}

		// Set only when an image was analysed; the early returns above leave it unchanged.
		moAnalyser.miLastImageTime = System.nanoTime();
	} // end analyze()
} // end class CairnImageProcessor

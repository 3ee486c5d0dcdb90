package com.cyverix.roianalyser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;

/**
 * Holds every data point from all experiments, tracks the minimum and maximum seen, and fills the
 * output arrays that get() hands to the graph.
 */
public class MultiGraphData
{
	private CairnAnalyser moAnalyser;																									// Cairn Analyser
	private boolean mbNextExperiment;																									// Implement the next experiment
	private int miExperiment;																											// Experiment number
	private List<CairnData> maData;																										// List of data points
	private CairnData moDataMinimum;																									// Minimum values
	private CairnData moDataMaximum;																									// Maximum values
	protected double[] maOutputX;   																									// X values list
	protected double[] maOutputY;   																									// Y values list
	protected double[] maMarkerX;	   										 															// X Marker values list
	protected double[] maMarkerY;	   										 															// Y Marker values list

	protected MultiGraphData(CairnAnalyser poAnalyser)																					// Class Constructor
	{
		mbNextExperiment = true;																										// Enable next experiment
		miExperiment=0;																													// Set experiment number
		// get() and saveData() read without the lock held by add(); the copy-on-write list lets
		// them run alongside appends.
		maData = new CopyOnWriteArrayList<CairnData>();																					// Initialise data array list	
		moDataMinimum = new CairnData();																								// Allocate memory for minimum values
		moDataMaximum = new CairnData();																								// Allocate memory for maximum values
		moAnalyser = poAnalyser;																										// Record Analyser
		reset();																														// Reset the internal data
	}
	
	protected void reset()																											// Reset the internal data
	{
		mbNextExperiment = true;																										// Enable next experiment 
		// Channel, ROI and depth maxima never start below 1, so the getters report at least one of
		// each and the test add() never divides by zero.
		moDataMinimum.miDepth = 1;																										// Set initial depth
		moDataMaximum.miDepth = 1;																										// Set initial depth
		moDataMinimum.miChannel = 1;																									// Set initial channel
		moDataMaximum.miChannel = 1;																									// Set initial channel
		moDataMinimum.miROI = 1;																										// Set initial ROI
		moDataMaximum.miROI = 1;																										// Set initial ROI
		maData.clear();																													// Clear data array list	 
		clear();																														// Clear the outputs
	}
	
	protected void clear()																											// Clear the outputs
	{
		// Time starts as 0 to 1, so a time range exists before any point arrives. Only the outputs
		// are cleared here; stored points remain, kept apart by experiment number.
		moDataMinimum.mrTime = 0; 																										// Set initial Time 
		moDataMaximum.mrTime = 1; 																										// Set initial Time 
		moDataMinimum.mrIntensity = 0;																									// Set initial Intensity
		moDataMaximum.mrIntensity = 0;																									// Set initial Intensity
		// Capacity of 10000 plotted points per get() call.
		maOutputX = new double[10000];																									// Reset X values list
		maOutputY = new double[10000];																									// Reset Y values list
		// Eleven markers: both ends plus nine evenly spaced between.
		maMarkerX = new double[10+1];																									// Reset X Marker values list
		maMarkerY = new double[10+1];																									// Reset Y Marker values list
		Arrays.fill(maOutputX,0);	   										 															// Reset X values list 
		Arrays.fill(maOutputY,0);	   										 															// Reset Y values list 
		Arrays.fill(maMarkerX,0);	   										 															// Reset X Marker values list 
		Arrays.fill(maMarkerY,0);	   										 															// Reset Y Marker values list 
	}
	
	protected void nextExperiment()																									// Implement a new experiment
	{
		mbNextExperiment = true;																										// Enable next experiment
	}
	
	protected int getExperiment()																									// Return the number of experiments
	{
		return(miExperiment);																										// Return the number of experiments
	}
	
	protected int getChannels()																										// Return the number of channels
	{
		return(moDataMaximum.miChannel);																								// Return the number of channels
	}
	
	protected int getROIs()																											// Return the number of ROIs
	{
		return(moDataMaximum.miROI);																									// Return the number of ROIs
	}
	
	protected int getDepth()																										// Return the depth
	{
		return(moDataMaximum.miDepth);																									// Return the depth
	}
	
	protected int getMaxIntensity()																									// Return maximum intensity
	{
		// Depth is in bytes: depth 1 gives 255, depth 2 gives 65535.
		return((1 << 8 * getDepth()) - 1);																								// Return maximum intensity
	}
	
	protected double getTimeStart()																									// Return time start
	{
		return(moDataMinimum.mrTime);																									// Return time start
	}
	
	protected double getTimeEnd()																									// Return time end
	{
		return(moDataMaximum.mrTime);																									// Return time end
	}
	
	protected synchronized void add(CairnData poData)																				// Add a data point
	{
		// Points arriving while the analyser is stopped are dropped, including test points.
		if(!moAnalyser.isRunning()) {																									// If not running
			return;																														// Abort adding data point 
		}
		// The first point after nextExperiment() opens a new experiment, so numbering starts at 1
		// and getExperiment() is 0 until then.
		if(mbNextExperiment) {																											// If a new experiment implemented
			miExperiment++;																												// Increment the experiment number
			clear();																													// Clear the data arrays
			mbNextExperiment = false;																									// Clear next experiment enable
		}
		// Compared with the analyser's own count before the local maximum below is raised.
		if(poData.miChannel > moAnalyser.getChannels()) {																				// If a new channel observed
			moAnalyser.updateChannels();																								// Update the number of channels
		}
		if(poData.miROI > moAnalyser.getROIs()) {																						// If a new ROI observed
			moAnalyser.updateROIs();																									// Update the number of ROIs
		}
		if(poData.mrTime<moDataMinimum.mrTime) {																						// If smaller time point 
			moDataMinimum.mrTime = poData.mrTime;																						// Record the value
		}
		if(poData.mrIntensity<moDataMinimum.mrIntensity) {																				// If smaller intensity point
			moDataMinimum.mrIntensity = poData.mrIntensity;																				// Record the value
		}
		if(poData.mrTime>moDataMaximum.mrTime) {																						// If larger time point
			moDataMaximum.mrTime = poData.mrTime;																						// Record the value
		}
		if(poData.mrIntensity>moDataMaximum.mrIntensity) {																				// If larger intensity point 
			moDataMaximum.mrIntensity = poData.mrIntensity;																				// Record the value
		}
		if(poData.miChannel>moDataMaximum.miChannel) {																					// If new channel number
			moDataMaximum.miChannel = poData.miChannel;																					// Record the value
		}
		if(poData.miROI>moDataMaximum.miROI) {																							// If new ROI number
			moDataMaximum.miROI = poData.miROI;																							// Record the value
		}
		if(poData.miDepth>moDataMaximum.miDepth) {																						// If new depth number
			moDataMaximum.miDepth = poData.miDepth;																						// Record the value
		}
		// Overwrites any experiment number the caller set.
		poData.miExperiment = miExperiment;																								// Record the experiment number
		maData.add(poData);																												// Add data point to array list
	}
	
	/**
	 * Besides the points inside the time range, one matching point just before and one just after
	 * are included so the line reaches the plot edges.
	 */
	protected synchronized int get(int piExperiment, int piChannel, int piROI, int piIntensityMinimum, int piIntensityMaximum, double prTimeStart, double prTimeEnd, int piWidth)	// Fill output points for range, return their count
	{
		int liPrevious = -1,liAfter=-1;																										// Initialise previous point and first point after range
		int riCount = 0;																												// Initialise return count
		List<Integer> laOutput;
		int i;
		
		laOutput = new ArrayList<Integer>();
		for(i=0;i<maData.size();i++) {																									// Loop over data points
			if(	piExperiment == maData.get(i).miExperiment &&																			// If this is the correct experiment
				piChannel == maData.get(i).miChannel && 																				// If this is the correct channel
				piROI == maData.get(i).miROI) {																							// If this is the correct ROI
				if(prTimeStart <= maData.get(i).mrTime &&																		// If greater than the minimum time
					prTimeEnd >= maData.get(i).mrTime) {																		// If smaller than the maximum time
					// liPrevious is the last matching point seen, so on the first in-range point
					// it is the one just before the range.
					if(liPrevious != -1 && 0 == laOutput.size()) {																	// If there is a point before the range
						laOutput.add(liPrevious);
					}
					laOutput.add(i);																								// Add data
				}
				else {																											// Possible point above
					// Only the first out-of-range point after output has started is kept.
					if(liAfter == -1 && 0 < laOutput.size()) {																	// If point is later than the range
						liAfter = i;																								// Record the possible point 
					}
				}
				liPrevious = i; 																									// Record last point
			}
		}
		if(0 == laOutput.size()) {																										// If the point array is empty
			return(0);																													// Return zero, no available data to publish 
		}
		if(liAfter != -1) {																												// If there is a point after the range
			laOutput.add(liAfter);
		}
		// Thins the points to fit the width: granularity 2, 3000 points, width 1000 gives step 7,
		// so every 7th point is used.
		int liStep = 1+moAnalyser.getConfig().miOutputGranularity*laOutput.size()/piWidth;												// Determine step size
		for(i=0;i<laOutput.size();i+=liStep) {																							// Loop over all potential points
			double lrTime = maData.get(laOutput.get(i)).mrTime;																			// Determine time 
			double lrIntensity = maData.get(laOutput.get(i)).mrIntensity;																// Determine intensity
			// Points with zero time or zero intensity are skipped, except the first.
			if((lrTime != 0 && lrIntensity != 0) || 0 == i) {																			// If this is a known value
				maOutputX[riCount] = lrTime;																							// Set X value
				maOutputY[riCount] = lrIntensity;																						// Set Y value
				riCount++;																												// Increment output count
			}
		}
		// i - liStep is the last index sampled; with 10 points and step 4 that is 8, so point 9 is
		// appended here.
		if(i-liStep<laOutput.size()-1) {																								// If the last data point has not been added
			maOutputX[riCount] = maData.get(laOutput.get(laOutput.size()-1)).mrTime;													// Set X value
			maOutputY[riCount] = maData.get(laOutput.get(laOutput.size()-1)).mrIntensity;												// Set Y value
			riCount++;																													// Increment output count
		}
		if(riCount > 1) {																												// If multiple values, need a meaningful range
			maMarkerX[0] = maOutputX[0];																								// Set marker
			maMarkerY[0] = maOutputY[0];																								// Set marker
			maMarkerX[10] = maOutputX[riCount-1];																						// Set marker
			maMarkerY[10] = maOutputY[riCount-1];																						// Set marker
			for(i=1;i<10;i++) {																											// Loop over each marker point
				// With 21 output points, marker 3 falls at index 6.
				int liMarker = (int)Math.round(i*(riCount-1)/10.0);																// Determine marker point position
				maMarkerX[i] = maOutputX[liMarker];																				 		// Set marker
				maMarkerY[i] = maOutputY[liMarker];																						// Set marker
			}
		}
		else {																															// If there is 1 value return a null marker set
			// An X of -1 in the first marker tells the caller there are no markers.
			maMarkerX[0] = -1;																											// Set marker
		}
		return(riCount);																												// Return a set of data
	}

	protected void saveData(File poFile)																								// Save data  
	{
		Formatter loFile=null;																											// Data file

		// If the file cannot be created the Formatter stays null and a dialog is shown instead.
		try {
			loFile = new Formatter(poFile);																								// Open file for writing formatted output
		} catch (FileNotFoundException e) {}																							// Trap file not found
		if(loFile == null) {																											// If file not opened
			JOptionPane.showMessageDialog(moAnalyser,"Data not saved");																	// Report file not saved
			return;																														// Drop out of save
		}
		// Four header lines, a column heading, then one row per point in columns 10 wide, with
		// time and intensity to three decimals.
		loFile.format("experiments %3d%n",miExperiment);																				// Save the number of experiments
		loFile.format("channels    %3d%n",moDataMaximum.miChannel);																		// Save the maximum number of channels
		loFile.format("rois        %3d%n",moDataMaximum.miROI);																			// Save the maximum number of ROIs
		loFile.format("count       %3d%n",maData.size());																				// Save the number of data points
		loFile.format("Experiment   Channel       ROI      Time Intensity%n");															// Save data headings
		for(int i=0;i<maData.size();i++) {																								// For each data set
			loFile.format("%10d",maData.get(i).miExperiment);																			// Save experiment number
			loFile.format("%10d",maData.get(i).miChannel);																				// Save channel number
			loFile.format("%10d",maData.get(i).miROI);																					// Save ROI number
			loFile.format("%10.3f",maData.get(i).mrTime);																				// Output time respectively
			loFile.format("%10.3f",maData.get(i).mrIntensity);																			// Output intensity respectively
			loFile.format("%n");																										// Output line end
		}
		loFile.flush();																													// Flush file
		loFile.close();																													// Close file
	}
	
	int miCount=0;
	double mrTimeStart = -1;
	/**
	 * Adds one synthetic point for every channel and ROI pair set by prepare().
	 */
	protected void add(double prTime)																								// Add a test data point
	{
		// Approximately how many earlier calls there have been; the sine below repeats every 100
		// calls.
		int liSize = (int)Math.round(1.0*maData.size()/moDataMaximum.miChannel/moDataMaximum.miROI);										// Size value for test data set
		double lrMaximum = getMaxIntensity(); 																						// Maximum for this data depth
		for(int i=1;i<=moDataMaximum.miChannel;i++) {																					// Loop over test values
			for(int j=1;j<=moDataMaximum.miROI;j++) {																					// Loop over each ROI	
				CairnData loData = new CairnData();																						// Allocate data value
				// Time is relative to the start recorded by prepare(), which is System.nanoTime()
				// in seconds.
				loData.mrTime = (prTime - mrTimeStart);																					// Set time value
				// Each channel and ROI pair gets its own band of the full range, with the sine
				// running within it. Depth 1 with 2 channels and 2 ROIs gives bands 63.75 wide;
				// channel 2 ROI 1 takes band 2, so 127.5 to 191.25.
				loData.mrIntensity =(lrMaximum/(moDataMaximum.miChannel*moDataMaximum.miROI)*(1+Math.sin(2*Math.PI*liSize/100))/2+lrMaximum/(moDataMaximum.miChannel*moDataMaximum.miROI)*((i-1)*moDataMaximum.miROI+j-1));					// Set intensity value
				loData.miChannel = i;																									// Set the channel
				loData.miROI = j;																										// Set the ROI
				loData.miDepth = getDepth();																							// Set the depth
				add(loData);																											// Add it to the data array
				miCount++;
			}
		}	
	}
	
	protected void prepare(int piChannel, int piROI, int piDepth)																		// Prepare for test data
	{
		// Sets the maxima directly so the test add() loops over these counts; reset() returns them
		// to 1.
		moDataMaximum.miChannel = piChannel;																							// Set channels if need be
		moDataMaximum.miROI = piROI;																									// Set ROIs if need be
		moDataMaximum.miDepth = piDepth;																								// Set depth
		mrTimeStart = System.nanoTime()/(double)1000000000;																				// Set initial time
	}
}

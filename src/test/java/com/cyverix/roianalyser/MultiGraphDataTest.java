/*
 * Tests MultiGraphData, the point store a running CairnAnalyser fills, by adding points and
 * reading them back through get(). Each test starts a fresh analyser and clicks Start before
 * adding anything, and the last test shows that points added after Stop don't come back. get() is
 * called on the Swing thread and its output is copied there, so the asserts read fixed arrays
 * after the call returns.
 */
package com.cyverix.roianalyser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MultiGraphDataTest
{
	private CairnAnalyser analyser;
	private MultiGraphData data;
	// what get() filled, as copied on the Swing thread
	private double[] x;
	private double[] y;
	private double[] markers;

	@Before
	public void start() throws Exception
	{
		analyser = Host.start().analyser;
		Host.click(analyser, "Start");
		data = analyser.getData();
	}

	@After
	public void stop() throws Exception
	{
		Host.edt(() -> analyser.dispose());
	}

	/**
	 * Builds a channel 1, depth 1 point; tests change depth or experiment on the result where they
	 * need to.
	 */
	private static CairnData point(int roi, double time, double intensity)
	{
		CairnData point = new CairnData();
		point.miChannel = 1;
		point.miROI = roi;
		point.mrTime = time;
		point.mrIntensity = intensity;
		point.miDepth = 1;
		return point;
	}

	// Runs get() on the Swing thread, as the graph does, and keeps what it fills
	private int get(int experiment, int channel, int roi, double start, double end, int width) throws Exception
	{
		int[] count = new int[1];
		Host.edt(() ->
		{
			// count[0] is how many leading entries of the output arrays are valid, so X and Y are
			// cut to that length; the marker array is cloned whole.
			count[0] = data.get(experiment, channel, roi, 0, 0, start, end, width);
			x = Arrays.copyOf(data.maOutputX, count[0]);
			y = Arrays.copyOf(data.maOutputY, count[0]);
			markers = data.maMarkerX.clone();
		});
		return count[0];
	}

	@Test
	public void getTakesThePointsJustBeforeAndAfterTheRange() throws Exception
	{
		for (int t = 1; t <= 5; ++t)
		{
			data.add(point(1, t, 10 * t));
			data.add(point(2, t + 0.5, 1));
		}
		// Only t=3 lies inside 2.5 to 3.5, yet t=2 and t=4 come back as well, while ROI 2's
		// half-step points stay out.
		assertEquals(3, get(1, 1, 1, 2.5, 3.5, 1000));
		assertArrayEquals(new double[] {2, 3, 4}, x, 0);
		assertArrayEquals(new double[] {20, 30, 40}, y, 0);
		// nothing inside the range, or another experiment: no data
		assertEquals(0, get(1, 1, 1, 6, 7, 1000));
		assertEquals(0, get(2, 1, 1, 0, 10, 1000));
	}

	@Test
	public void getThinsByGranularityAndWidthAndKeepsTheLastPoint() throws Exception
	{
		for (int t = 1; t <= 100; ++t)
		{
			data.add(point(1, t, t));
		}
		// granularity 3, width 40: every 8th point, then the last
		assertEquals(14, get(1, 1, 1, 0, 1000, 40));
		// x[1] = 9 gives the points 1, 9, 17, …, 97, which is 13 in all, and then 100 is added to
		// make 14.
		assertEquals(9, x[1], 0);
		assertEquals(100, x[13], 0);
		// granularity 1: every 3rd point, the last among them
		analyser.getConfig().miOutputGranularity = 1;
		// A stride of 3 gives 1, 4, …, 100, which is 34 points with 100 already among them, so it
		// isn't added again.
		assertEquals(34, get(1, 1, 1, 0, 1000, 40));
		assertEquals(100, x[33], 0);
	}

	@Test
	public void getSkipsZeroPointsButTheFirstAndPlacesElevenMarkers() throws Exception
	{
		data.add(point(1, 1, 0));
		data.add(point(1, 2, 0));
		for (int t = 3; t <= 22; ++t)
		{
			data.add(point(1, t, t));
		}
		// Of 22 points, the zero at time 2 is skipped but the zero at time 1 is kept, which gives
		// 21.
		assertEquals(21, get(1, 1, 1, 0, 100, 1000));
		assertEquals(1, x[0], 0);
		assertEquals(3, x[1], 0);
		assertArrayEquals(new double[] {1, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22}, markers, 0);

		data.add(point(2, 5, 5));
		assertEquals(1, get(1, 1, 2, 0, 100, 1000));
		// A single point gets no markers, and the first slot reads -1.
		assertEquals(-1, markers[0], 0);
	}

	@Test
	public void addNumbersExperimentsTracksTheMaximaAndDropsPointsWhileStopped() throws Exception
	{
		assertEquals(0, data.getExperiment());
		CairnData point = point(3, 5, 10);
		point.miDepth = 2;
		point.miExperiment = 7;
		data.add(point);
		// add() overwrites the point's experiment with the store's current number, 1 after Start.
		assertEquals(1, point.miExperiment);
		assertEquals(0, data.getTimeStart(), 0);
		assertEquals(5, data.getTimeEnd(), 0);
		assertEquals(3, data.getROIs());
		// getROIs reports the highest ROI number seen, and depth 2 raises the maximum intensity to
		// 65535.
		assertEquals(65535, data.getMaxIntensity());

		data.nextExperiment();
		data.add(point(1, 0.5, 10));
		assertEquals(2, data.getExperiment());
		// The end reads 1 for a point at 0.5, not the earlier 5.
		assertEquals(1, data.getTimeEnd(), 0);
		data.add(point(1, -2, 10));
		assertEquals(-2, data.getTimeStart(), 0);

		Host.click(analyser, "Stop");
		data.add(point(1, 3, 10));
		// Only the points at 0.5 and -2 come back.
		assertEquals(2, get(2, 1, 1, -10, 10, 1000));
	}

	@Test
	public void testDataPutsEachChannelAndRoiInItsOwnBand() throws Exception
	{
		data.prepare(2, 2, 1);
		data.add(data.mrTimeStart + 3);
		// 255 shared by 4 traces: bands 63.75 wide, each first point mid-band
		for (int c = 1; c <= 2; ++c)
		{
			for (int r = 1; r <= 2; ++r)
			{
				assertEquals(1, get(1, c, r, 0, 10, 1000));
				assertEquals(3, x[0], 1e-6);
				// For c=2 and r=1 the band index is 2, so y = 127.5 + 31.875 = 159.375.
				assertEquals(63.75 * (2 * (c - 1) + r - 1) + 31.875, y[0], 1e-9);
			}
		}
	}
}

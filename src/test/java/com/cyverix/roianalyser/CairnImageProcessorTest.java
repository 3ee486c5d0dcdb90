/*
 * Checks how the image processor handles a ROI list with a gap and images it cannot measure. Each
 * test starts with the analyser running after Start. stop() closes the shared ROI Manager, so a
 * replaced manager does not carry into later tests.
 */
package com.cyverix.roianalyser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.gui.Roi;
import ij.plugin.frame.RoiManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import mmcorej.TaggedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CairnImageProcessorTest
{
	private Host host;

	@Before
	public void start() throws Exception
	{
		host = Host.start();
		Host.click(host.analyser, "Start");
	}

	@After
	public void stop() throws Exception
	{
		RoiManager.getRoiManager().close();
		Host.edt(() -> host.analyser.dispose());
	}

	@Test
	public void aNullRoiLeavesAGapInTheNumbering() throws Exception
	{
		// Closes the current manager so that the new subclass becomes the one getRoiManager
		// returns.
		RoiManager.getRoiManager().close();
		new RoiManager()
		{
			@Override
			public synchronized Roi[] getRoisAsArray()
			{
				// The null in the middle takes number 2, so the ROIs keep their array positions.
				return new Roi[] {new Roi(0, 0, 2, 4), null, new Roi(4, 0, 4, 4)};
			}
		};
		host.send(Host.image(0, 2, 1000, 1000));
		// ROI 1 averages columns 0 and 1, 1000.5; ROI 2 stays empty; ROI 3 averages columns 4 to
		// 7, 1005.5.
		assertArrayEquals(new double[] {1000.5}, Host.trace(host.analyser, 1, 1, 1), 1e-9);
		assertEquals(0, Host.trace(host.analyser, 1, 1, 2).length);
		assertArrayEquals(new double[] {1005.5}, Host.trace(host.analyser, 1, 1, 3), 1e-9);
	}

	@Test
	public void imagesOfUnknownDepthOrNoWidthAreSkipped() throws Exception
	{
		TaggedImage unknown = Host.image(0, 2, 1000, 1000);
		// RGB32 is a depth the processor does not measure.
		unknown.tags.put("PixelType", "RGB32");
		TaggedImage narrow = Host.image(0, 2, 1000, 1000);
		// Width 0 gives nothing to measure.
		narrow.tags.put("Width", 0);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buffer, true));
		try
		{
			host.send(unknown, narrow);
		} finally
		{
			System.setOut(out);
		}
		// Both images are logged and skipped, so no experiment opens.
		assertTrue(buffer.toString().contains("No image processor available"));
		assertEquals(0, host.analyser.getData().getExperiment());
		// the first image analysed still sets the full intensity range
		host.send(Host.image(0, 2, 1000, 1000));
		// The first measurable 16-bit image still sets the maximum to 65535.
		assertEquals(65535, ((MultiGraphPanel) Host.field(host.analyser, "moPanel")).getIntensityMaximum());
	}
}

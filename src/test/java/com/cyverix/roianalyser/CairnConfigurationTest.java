/*
 * Checks CairnConfiguration on its own, built with a null analyser. save writes every key to a
 * file and load reads each key back into a fresh configuration. Numbers that do not parse load as
 * 0 for integer keys and as -1 for real ones.
 */
package com.cyverix.roianalyser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CairnConfigurationTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void saveAndLoadKeepEveryKey() throws Exception
	{
		CairnConfiguration config = new CairnConfiguration(null);
		config.mbDebug = false;
		config.miOutputGranularity = 7;
		config.miLineWidth = 5;
		config.miMaxData = 80000;
		config.miMaxChannels = 32;
		config.miMaxColours = 3;
		config.miMaxROIs = 8;
		config.mrScreenRate = 0.9;
		config.miResetTime = 12;
		config.maColours[0] = "red";
		config.maColours[8] = "green";
		File file = folder.newFile();
		config.save(file);

		CairnConfiguration loaded = new CairnConfiguration(null);
		loaded.load(file);
		assertFalse(loaded.mbDebug);
		// All seven integer keys must come back as saved.
		assertArrayEquals(new int[] {7, 5, 80000, 32, 3, 8, 12}, new int[] {loaded.miOutputGranularity, loaded.miLineWidth,
				loaded.miMaxData, loaded.miMaxChannels, loaded.miMaxColours, loaded.miMaxROIs, loaded.miResetTime});
		assertEquals(0.9, loaded.mrScreenRate, 0);
		assertArrayEquals(config.maColours, loaded.maColours);
		// reset brings the default colours back
		config.reset();
		assertEquals("yellow", config.maColours[8]);
	}

	@Test
	public void badNumbersLoadAsZeroAndMinusOne() throws Exception
	{
		File file = folder.newFile();
		// "x" is not a number, "4.5" is not an integer for the integer key, and "y" is not a real.
		Files.write(file.toPath(), Arrays.asList("granularity x", "linewidth 4.5", "screenrate y"));
		CairnConfiguration config = new CairnConfiguration(null);
		config.load(file);
		assertEquals(0, config.miOutputGranularity);
		assertEquals(0, config.miLineWidth);
		assertEquals(-1.0, config.mrScreenRate, 0);
	}
}

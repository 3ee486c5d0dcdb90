/*
 * Drives the plug-in through the test Host, which loads it by class name, feeds tagged images to
 * its processor over queues and waits for the processor and the Swing thread to go idle. Each test
 * gets a fresh analyser and then checks stored means, drawn pixels, form fields or written files.
 * The fixture images are 8 by 4 with each pixel equal to value plus its x, so a whole-image mean
 * is value + 3.5. The ImageJ ROI Manager is shared by every analyser, so stop() empties it after
 * each test.
 */
package com.cyverix.roianalyser;

import static com.cyverix.roianalyser.Host.click;
import static com.cyverix.roianalyser.Host.field;
import static com.cyverix.roianalyser.Host.image;
import static com.cyverix.roianalyser.Host.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ij.gui.Roi;
import ij.plugin.frame.RoiManager;

import java.awt.Color;
import java.awt.event.MouseWheelEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

import mmcorej.TaggedImage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test for each thing the analyser does, through the plug-in as the host loads it.
 */
public class CairnAnalyserTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Host host;
	private CairnAnalyser analyser;

	@Before
	public void start() throws Exception
	{
		// Host.start calls setApp and show on the Swing thread, so the processor thread is already
		// running before any image is sent.
		host = Host.start();
		analyser = host.analyser;
	}

	@After
	public void stop() throws Exception
	{
		// The ROI Manager outlives the analyser; without this reset, ROIs added in one test would
		// change the means in the next.
		analyser.getROIManager().reset();
		Host.edt(() -> analyser.dispose());
	}

	/**
	 * Experiment, channel and ROI are counted from 1, as they are stored, and Host.trace reads
	 * them over an unbounded time window.
	 */
	private double[] trace(int experiment, int channel, int roi) throws Exception
	{
		return Host.trace(analyser, experiment, channel, roi);
	}

	private void addRois()
	{
		// ROI 1 covers columns 0 and 1 and ROI 2 covers columns 4 to 7, so at value 1000 their
		// means are 1000.5 and 1005.5.
		analyser.getROIManager().addRoi(new Roi(0, 0, 2, 4));
		analyser.getROIManager().addRoi(new Roi(4, 0, 4, 4));
	}

	@Test
	public void startRegistersTheProcessorAndOpensTheWindows()
	{
		assertTrue(host.processor instanceof CairnImageProcessor);
		assertTrue(host.processor.isAlive());
		assertTrue(analyser.isShowing());
		assertEquals("Cairn ROI Analyser", analyser.getTitle());
		assertTrue(Host.find(analyser, MultiGraphPanel.class, null).isShowing());
		// A manager exists because the constructor calls getROIManager, which opens one if none is
		// open.
		assertNotNull(RoiManager.getInstance());
	}

	@Test
	public void imagesArePassedOnAndTheirMeansStoredPerChannelAndRoi() throws Exception
	{
		click(analyser, "Start");
		TaggedImage first = image(0, 2, 1000, 1000);
		host.send(first, image(1, 1, 100, 1000));
		// The processor hands on the very image object it received.
		assertSame(first, host.out.poll());
		// no ROI: the whole image is ROI 1
		assertArrayEquals(new double[] {1003.5}, trace(1, 1, 1), 1e-9);
		// Channel index 1 is stored as channel 2, and the GRAY8 bytes 100 to 107 average 103.5.
		assertArrayEquals(new double[] {103.5}, trace(1, 2, 1), 1e-9);
		JComboBox channels = field(analyser, "mgComboChannel");
		// The entry joins the channel number and the image's "Channel" tag, as fillSelector
		// formats it.
		assertEquals("2 C1", channels.getItemAt(2));

		addRois();
		// The tagless image in the middle ends experiment 1, so only the first of these images
		// lands there, where ROI 1 now averages columns 0 and 1 and gives 1000.5 after the earlier
		// 1003.5.
		host.send(image(0, 2, 1000, 2000), new TaggedImage(null, null), image(0, 2, 1000, 3000));
		assertArrayEquals(new double[] {1003.5, 1000.5}, trace(1, 1, 1), 1e-9);
		assertArrayEquals(new double[] {1005.5}, trace(1, 1, 2), 1e-9);
		// "All" plus one entry for each of the two ROIs.
		assertEquals(3, ((JComboBox) field(analyser, "mgComboROI")).getItemCount());
		// the image without tags ended the run
		assertEquals(2, analyser.getData().getExperiment());
		// The image at 3000 ms is the first point of experiment 2.
		assertArrayEquals(new double[] {1005.5}, trace(2, 1, 2), 1e-9);
	}

	@Test
	public void tracesFollowTheDataInTheirRoiColourAndFallBackToThePreviousExperiment() throws Exception
	{
		click(analyser, "Start");
		addRois();
		// Channels 1 and 2 at values 1000 and 1002, each at 1 s and 50 s, give four level traces
		// with means 1000.5, 1005.5, 1002.5 and 1007.5.
		host.send(image(0, 2, 1000, 1000), image(1, 2, 1002, 1000), image(0, 2, 1000, 50000), image(1, 2, 1002, 50000));
		// Gives the timer time to tick so the time axis is updated.
		Thread.sleep(700);
		MultiGraphPanel panel = field(analyser, "moPanel");
		// Time state 1 is follow, where the right edge sits at the last data time of 50 s, so the
		// left edge is 50 minus the range.
		assertEquals(1, panel.getTimeState());
		assertEquals(50 - panel.getTimeRange(), panel.getTimeLeft(), 1e-9);

		// four level traces, apart
		Host.edt(() ->
		{
			// A 100 s range and a 995 to 1010 band keep all four traces inside the plot.
			panel.setTimeRange(100);
			panel.setIntensityMinimum(995);
			panel.setIntensityMaximum(1010);
		});
		// Blue counts the ROI 2 traces; selecting ROI 1 alone leaves no blue in the next test.
		int blue = pixels(panel, Color.BLUE);
		assertTrue(blue > 0);
		// past one colour ROI 2 is dashed, and ROI 1 drawn after it stays solid
		analyser.getConfig().miMaxColours = 1;
		assertTrue(pixels(panel, Color.BLUE) < blue);
		JComboBox rois = field(analyser, "mgComboROI");
		Host.edt(() -> rois.setSelectedIndex(1));
		// The black count with only ROI 1 selected must equal the count with All, so ROI 2's
		// dashed traces hide none of ROI 1's pixels.
		int black = pixels(panel, Color.BLACK);
		Host.edt(() -> rois.setSelectedIndex(0));
		assertEquals(black, pixels(panel, Color.BLACK));
		// the next experiment has no ROI 2 yet, so the last one's is drawn
		analyser.getROIManager().reset();
		// The tagless image opens experiment 2, and with no ROIs the next image is measured as ROI
		// 1 only.
		host.send(new TaggedImage(null, null), image(0, 2, 1000, 60000));
		assertEquals(2, analyser.getData().getExperiment());
		// Blue still appears because ROI 2 is drawn from experiment 1.
		assertTrue(pixels(panel, Color.BLUE) > 0);
	}

	@Test
	public void intensityFieldsWheelSelectorsAndGrid() throws Exception
	{
		click(analyser, "Start");
		addRois();
		host.send(image(0, 2, 1000, 1000), image(0, 2, 1000, 1500));
		MultiGraphPanel panel = field(analyser, "moPanel");
		JComboBox rois = field(analyser, "mgComboROI");
		// ROI 1 alone paints no blue, which ties blue to ROI 2.
		Host.edt(() -> rois.setSelectedIndex(1));
		assertEquals(0, pixels(panel, Color.BLUE));
		Host.edt(() -> rois.setSelectedIndex(0));
		assertTrue(pixels(panel, Color.BLUE) > 0);
		// an empty list still renders
		Host.edt(() -> rois.getRenderer().getListCellRendererComponent(new JList(), null, -1, false, false));

		JTextField maximum = field(analyser, "mgTextIntensityMaximum");
		Host.edt(() ->
		{
			// 99999 is above the 16-bit range, and the field is rewritten with the 65535 the panel
			// applied.
			maximum.setText("99999");
			maximum.postActionEvent();
		});
		assertEquals("65535", maximum.getText());
		// One wheel notch at x 10 and mid-height lowers the maximum, and the field is updated to
		// match.
		Host.edt(() -> panel.dispatchEvent(new MouseWheelEvent(panel, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 10,
				panel.getHeight() / 2, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
		assertTrue(panel.getIntensityMaximum() < 65535);
		assertEquals(Integer.toString(panel.getIntensityMaximum()), maximum.getText());

		// The grid starts on, so one click turns the panel's flag off.
		click(analyser, "Grid");
		assertFalse((Boolean) field(panel, "mbGrid"));
	}

	@Test
	public void pointsAreRecordedOnlyWhileRunningAndResetClears() throws Exception
	{
		// Read by reflection because the configuration has no getter for this combo.
		JComboBox maxChannels = field(analyser.getConfig(), "mgComboMaxChannels");
		// Images sent before Start are dropped, so the experiment count stays 0.
		host.send(image(1, 2, 1000, 1000));
		assertEquals(0, analyser.getData().getExperiment());

		click(analyser, "Start");
		// Start tells the configuration it is running, which disables the channel limit.
		assertFalse(maxChannels.isEnabled());
		host.send(image(1, 2, 1000, 1000));
		assertEquals(1, trace(1, 2, 1).length);
		// Channel index 1 means two channels.
		assertEquals(2, analyser.getChannels());

		// While running, the button's text is "Stop".
		click(analyser, "Stop");
		assertTrue(maxChannels.isEnabled());
		// An image sent while stopped adds no point, so the count stays 1.
		host.send(image(1, 2, 1000, 2000));
		assertEquals(1, trace(1, 2, 1).length);

		// Reset rebuilds the selectors through invokeLater; click waits an extra Swing pass so the
		// rebuilt selector, with one channel, is what the next line reads.
		click(analyser, "Reset");
		assertEquals(0, trace(1, 2, 1).length);
		assertEquals(1, analyser.getChannels());
	}

	@Test
	public void configurationDialogAppliesToTheAnalyser() throws Exception
	{
		CairnConfiguration config = analyser.getConfig();
		// The window starts on top, in step with "Graphs on top".
		assertTrue(analyser.isAlwaysOnTop());
		click(analyser, "Configuration...");
		assertTrue(config.isShowing());
		// The dialog is placed at the analyser's bottom edge, so their bounds do not overlap.
		assertFalse(config.getBounds().intersects(analyser.getBounds()));
		JComboBox rate = field(config, "mgComboScreenRate");
		JComboBox colours = field(config, "mgComboMaxColours");
		JComboBox[] slots = field(config, "mgComboColour");
		Host.edt(() ->
		{
			// A 1.0 s screen rate and two colours.
			rate.setSelectedItem(1.0);
			colours.setSelectedItem(2);
		});
		// With two colours, colour slot 3 is disabled.
		assertFalse(slots[3].isEnabled());
		click(config, "Apply");
		// Apply reaches updateConfiguration, which sets the delay to 1000 times 1.0.
		assertEquals(1000, ((Timer) field(analyser, "moTimer")).getDelay());
		assertEquals(2, config.miMaxColours);

		Host.edt(() -> rate.setSelectedItem(0.5));
		// Cancel puts back the applied 1.0 and hides the dialog.
		click(config, "Cancel");
		assertEquals(1.0, rate.getSelectedItem());
		assertFalse(config.isShowing());

		click(analyser, "Configuration...");
		// Two clicks leave the option as it was, so the analyser stays on top.
		click(config, "Graphs on top");
		click(config, "Graphs on top");
		assertTrue(analyser.isAlwaysOnTop());
		click(config, "Ok");
		assertFalse(config.isShowing());
	}

	@Test
	public void configurationFilesAreReadAtStartSavedAndLoaded() throws Exception
	{
		// A cairn.cfg in the working directory is read when the analyser is built, so it is closed
		// before Host.start and deleted in finally so that other tests keep the defaults.
		File start = new File("cairn.cfg");
		Host other;
		try (FileWriter writer = new FileWriter(start))
		{
			writer.write("screenrate  0.7\nlinewidth   4\n");
			writer.close();
			other = Host.start();
		} finally
		{
			start.delete();
		}
		CairnConfiguration config = other.analyser.getConfig();
		Timer timer = field(other.analyser, "moTimer");
		assertEquals(4, config.miLineWidth);
		// 1000 times the file's screen rate of 0.7.
		assertEquals(700, timer.getDelay());

		File saved = folder.newFile();
		Host.choose(other.analyser, "Save configuration...", saved);
		// The fields are changed directly so that Load has to restore them from the file.
		config.miLineWidth = 1;
		config.mrScreenRate = 0.2;
		Host.choose(other.analyser, "Load configuration...", saved);
		assertEquals(4, config.miLineWidth);
		assertEquals(700, timer.getDelay());

		// a file picked and then cancelled is neither written nor read
		config.miLineWidth = 1;
		// The file is picked and then the chooser is cancelled.
		Host.choose(other.analyser, "Save configuration...", saved, false);
		Host.choose(other.analyser, "Load configuration...", saved, false);
		assertEquals(1, config.miLineWidth);
		// The file still holds the saved line, so the cancelled save did not write the width of 1.
		assertTrue(Files.readAllLines(saved.toPath()).contains("linewidth   4"));
		// stop() disposes only the first host's window, so this one is disposed here.
		Host.edt(() -> other.analyser.dispose());
	}

	@Test
	public void saveDataWritesTheTableOrSaysDataNotSaved() throws Exception
	{
		click(analyser, "Start");
		// The first image gives channel 1 a mean of 1003.5 at 1.5 s; after the tagless image,
		// value 10 on channel 2 gives 13.5 at 2.25 s in experiment 2.
		host.send(image(0, 2, 1000, 1500), new TaggedImage(null, null), image(1, 2, 10, 2250));
		File file = folder.newFile();
		Host.choose(analyser, "Save data...", file);
		// Header counts, then one row for each point, with times in seconds.
		assertEquals(Arrays.asList("experiments   2", "channels      2", "rois          1", "count         2",
				"Experiment   Channel       ROI      Time Intensity", "         1         1         1     1.500  1003.500",
				"         2         2         1     2.250    13.500"), Files.readAllLines(file.toPath()));
		// a file picked and then cancelled is not written
		File cancelled = folder.newFile();
		// The file stays empty.
		Host.choose(analyser, "Save data...", cancelled, false);
		assertEquals(0, cancelled.length());

		// The parent folder does not exist, so the write fails and a modal message appears.
		Host.choose(analyser, "Save data...", new File(folder.getRoot(), "missing/data.txt"));
		JDialog dialog = Host.dialog();
		assertEquals("Data not saved", Host.find(dialog, JOptionPane.class, null).getMessage());
		// Hides the modal message so it does not stay open after the test.
		Host.edt(() -> dialog.setVisible(false));
	}

	@Test
	public void testDataIsAddedWhileRunning() throws Exception
	{
		// Test alone adds nothing while stopped.
		click(analyser, "Test");
		Thread.sleep(700);
		assertEquals(0, analyser.getData().getExperiment());
		click(analyser, "Start");
		// Once running, the first tick prepares 2 channels and 2 ROIs and each later tick adds a
		// point, so 1300 ms allows more than one point.
		Thread.sleep(1300);
		assertTrue(trace(1, 2, 2).length > 1);
		assertEquals(2, analyser.getChannels());
		assertEquals(2, analyser.getROIs());
	}

	@Test
	public void anImageAfterTheResetTimeOpensANewExperiment() throws Exception
	{
		click(analyser, "Start");
		host.send(image(0, 2, 1000, 1000));
		// The last image now seems 2 s old, but at the default reset time no new experiment opens.
		analyser.miLastImageTime -= 2000000000L;
		Thread.sleep(700);
		host.send(image(0, 2, 1000, 2000));
		assertEquals(1, analyser.getData().getExperiment());

		// With a 1 s reset time, a tick sees the 2 s gap and calls nextExperiment, so the next
		// image lands in experiment 2.
		analyser.getConfig().miResetTime = 1;
		analyser.miLastImageTime -= 2000000000L;
		Thread.sleep(700);
		host.send(image(0, 2, 1000, 3000));
		assertEquals(2, analyser.getData().getExperiment());
	}

	@Test
	public void logMessageWritesOnlyInDebugAndUnreadableMetadataIsLogged() throws Exception
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Captures standard output so the log can be searched.
		System.setOut(new PrintStream(buffer, true));
		try
		{
			analyser.logMessage("loud");
			// "loud" is printed, so debug starts on, and this click turns it off.
			click(analyser.getConfig(), "Debug");
			analyser.logMessage("quiet");
			CairnAnalyser.slogMessage("always");
			// The image has no ElapsedTime-ms tag, and reading it is logged with the value 0.0.
			host.send(new TaggedImage(new short[4], new JSONObject("{Width:2,Height:2,PixelType:GRAY16,ChannelIndex:0}")));
		} finally
		{
			// Restores standard output even if a step fails.
			System.setOut(out);
		}
		String log = buffer.toString();
		assertTrue(log.contains("loud"));
		assertFalse(log.contains("quiet"));
		assertTrue(log.contains("always"));
		assertTrue(log.contains("getJSONdouble(): ElapsedTime-ms 0.0"));
	}
}

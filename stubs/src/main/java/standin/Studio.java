package standin;

import ij.ImagePlus;
import ij.gui.ImageWindow;
import ij.plugin.frame.RoiManager;
import ij.process.ShortProcessor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import mmcorej.TaggedImage;

import org.json.JSONObject;
import org.micromanager.api.DataProcessor;
import org.micromanager.api.MMPlugin;
import org.micromanager.api.ScriptInterface;

/**
 * Stand-in studio: plays the host's part and no more. It loads the plug-in class named on its
 * command line, hands it this host and shows it, then acquires synthetic 16-bit images of two
 * named channels (Acquire: one run ending with an image without tags; Live: images until the
 * button is released), sends them through the registered processors and shows what comes out in
 * an ImageJ image window, where ROIs can be drawn and added to the ROI Manager.
 */
public class Studio extends JFrame implements ScriptInterface
{
	private static final int ciSize = 256;
	// left edge of the studio's windows: beside the analyser, which is 900 wide and starts on top
	private static final int ciLeft = 910;
	private static final int ciPoints = 30;
	private static final long ciInterval = 200;
	private static final String[] caChannels = {"DAPI", "FITC"};
	// spot centres, x and y
	private static final int[][] caSpots = {{64, 64}, {190, 80}, {128, 190}};

	// acquired images go in here; each processor added takes the end of the pipeline as its input
	private final BlockingQueue<TaggedImage> moAcquired = new LinkedBlockingQueue<TaggedImage>();
	private BlockingQueue<TaggedImage> moTail = moAcquired;
	private volatile boolean mbLive;
	private ImagePlus moImage;

	public Studio()
	{
		setTitle("Stand-in studio");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setLayout(new FlowLayout());

		final JButton lgButtonAcquire = new JButton("Acquire");
		lgButtonAcquire.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				lgButtonAcquire.setEnabled(false);
				new Thread()
				{
					@Override
					public void run()
					{
						acquire(ciPoints);
						lgButtonAcquire.setEnabled(true);
					}
				}.start();
			}
		});
		add(lgButtonAcquire);

		// pressed while live
		final JToggleButton lgButtonLive = new JToggleButton("Live");
		lgButtonLive.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				mbLive = lgButtonLive.isSelected();
				if (mbLive)
				{
					new Thread()
					{
						@Override
						public void run()
						{
							acquire(-1);
						}
					}.start();
				}
			}
		});
		add(lgButtonLive);

		pack();
		setLocation(ciLeft, 0);
	} // end Studio()

	@Override
	public void addImageProcessor(DataProcessor<TaggedImage> poProcessor)
	{
		poProcessor.setInput(moTail);
		moTail = new LinkedBlockingQueue<TaggedImage>();
		poProcessor.setOutput(moTail);
		poProcessor.start();
	} // end addImageProcessor()

	// Acquire piPoints time points of every channel, or while live when piPoints is negative
	private void acquire(int piPoints)
	{
		long liStart = System.currentTimeMillis();

		for (int i = 0; (piPoints < 0) ? mbLive : (i < piPoints); ++i)
		{
			for (int c = 0; c < caChannels.length; ++c)
			{
				moAcquired.add(image(c, System.currentTimeMillis() - liStart));
			}
			try
			{
				Thread.sleep(ciInterval);
			} catch (InterruptedException e)
			{
				return;
			}
		}
		if (piPoints >= 0)
		{
			// the end of the run
			moAcquired.add(new TaggedImage(null, null));
		}
	} // end acquire()

	// A dim noisy background with Gaussian spots whose brightness swings with time, each spot and
	// channel out of step with the others
	static TaggedImage image(int piChannel, long piTime)
	{
		short[] laPixels = new short[ciSize * ciSize];
		double[] laBrightness = new double[caSpots.length];

		for (int s = 0; s < caSpots.length; ++s)
		{
			laBrightness[s] = 20000 * (1.2 + Math.sin(2 * Math.PI * piTime / 5000.0 + s + 2 * piChannel));
		}
		for (int y = 0; y < ciSize; ++y)
		{
			for (int x = 0; x < ciSize; ++x)
			{
				double lrValue = 500 + 100 * Math.random();
				for (int s = 0; s < caSpots.length; ++s)
				{
					double lrDistance = Math.pow(x - caSpots[s][0], 2) + Math.pow(y - caSpots[s][1], 2);
					lrValue += laBrightness[s] * Math.exp(-lrDistance / 72.0);
				}
				laPixels[y * ciSize + x] = (short) Math.min(lrValue, 65535);
			}
		}

		JSONObject loTags = new JSONObject();
		loTags.put("Width", ciSize);
		loTags.put("Height", ciSize);
		loTags.put("PixelType", "GRAY16");
		loTags.put("ChannelIndex", piChannel);
		loTags.put("Channel", caChannels[piChannel]);
		loTags.put("ElapsedTime-ms", piTime);
		return new TaggedImage(laPixels, loTags);
	} // end image()

	// Show what leaves the pipeline, for ever
	private void display() throws InterruptedException
	{
		while (true)
		{
			TaggedImage loImage = moTail.take();

			if (loImage.tags == null)
			{
				continue;
			}
			if (moImage == null)
			{
				ImageWindow.setNextLocation(ciLeft, 80);
				moImage = new ImagePlus("Acquired images", new ShortProcessor(ciSize, ciSize));
			}
			moImage.getProcessor().setPixels(loImage.pix);
			moImage.getProcessor().resetMinAndMax();
			moImage.show();
			moImage.updateAndDraw();
		}
	} // end display()

	public static void main(final String[] psArgs) throws Exception
	{
		final Studio loStudio = new Studio();

		SwingUtilities.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					RoiManager.getRoiManager().setLocation(ciLeft, 380);
					MMPlugin loPlugin = (MMPlugin) Class.forName(psArgs[0]).getDeclaredConstructor().newInstance();
					loPlugin.setApp(loStudio);
					loPlugin.show();
				} catch (Exception e)
				{
					throw new RuntimeException(e);
				}
				loStudio.setVisible(true);
			}
		});
		loStudio.display();
	} // end main()
} // end class Studio

package com.cyverix.roianalyser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import mmcorej.TaggedImage;

import org.json.JSONObject;
import org.micromanager.api.DataProcessor;
import org.micromanager.api.MMPlugin;
import org.micromanager.api.ScriptInterface;

/**
 * Test host: loads the plug-in as the host does, wires its processor between two queues, and
 * waits for it.
 */
class Host implements ScriptInterface
{
	final BlockingQueue<TaggedImage> in = new LinkedBlockingQueue<TaggedImage>();
	final BlockingQueue<TaggedImage> out = new LinkedBlockingQueue<TaggedImage>();
	DataProcessor<TaggedImage> processor;
	CairnAnalyser analyser;

	static Host start() throws Exception
	{
		final Host host = new Host();
		MMPlugin plugin = (MMPlugin) Class.forName("com.cyverix.roianalyser.CairnAnalyser").newInstance();
		edt(() ->
		{
			plugin.setApp(host);
			plugin.show();
		});
		host.analyser = (CairnAnalyser) plugin;
		return host;
	}

	public void addImageProcessor(DataProcessor<TaggedImage> processor)
	{
		this.processor = processor;
		processor.setInput(in);
		processor.setOutput(out);
		processor.start();
	}

	// Sends images through the processor and waits until it and the Swing thread are idle
	void send(TaggedImage... images) throws Exception
	{
		for (TaggedImage image : images)
		{
			in.add(image);
		}
		for (int i = 0; !in.isEmpty() || processor.getState() != Thread.State.WAITING; ++i)
		{
			if (i == 1000)
			{
				throw new AssertionError("the processor is stuck");
			}
			Thread.sleep(5);
		}
		edt(() ->
		{
		});
	}

	// An image whose pixels are value plus their x, so that every column has its own mean
	static TaggedImage image(int channel, int depth, int value, long ms)
	{
		JSONObject tags = new JSONObject().put("Width", 8).put("Height", 4).put("ChannelIndex", channel)
				.put("Channel", "C" + channel).put("ElapsedTime-ms", ms).put("PixelType", depth == 1 ? "GRAY8" : "GRAY16");
		byte[] bytes = new byte[32];
		short[] shorts = new short[32];
		for (int i = 0; i < 32; ++i)
		{
			bytes[i] = (byte) (value + i % 8);
			shorts[i] = (short) (value + i % 8);
		}
		return new TaggedImage(depth == 1 ? bytes : shorts, tags);
	}

	// The stored intensities of one trace, read on the Swing thread as the graph reads them
	static double[] trace(CairnAnalyser analyser, int experiment, int channel, int roi) throws Exception
	{
		MultiGraphData data = analyser.getData();
		double[][] trace = new double[1][];
		edt(() -> trace[0] = Arrays.copyOf(data.maOutputY, data.get(experiment, channel, roi, 0, 0, -1e9, 1e9, 1000)));
		return trace[0];
	}

	// How many pixels of this colour the component paints
	static int pixels(JComponent component, Color colour) throws Exception
	{
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> component.paint(image.getGraphics()));
		int count = 0;
		for (int x = 0; x < image.getWidth(); ++x)
		{
			for (int y = 0; y < image.getHeight(); ++y)
			{
				count += (image.getRGB(x, y) == colour.getRGB()) ? 1 : 0;
			}
		}
		return count;
	}

	static void edt(Runnable runnable) throws Exception
	{
		SwingUtilities.invokeAndWait(runnable);
	}

	// Clicks the button with this text in the container
	static void click(Container container, String text) throws Exception
	{
		AbstractButton button = find(container, AbstractButton.class, text);
		edt(() -> button.doClick());
		edt(() ->
		{
		});
	}

	static <T> T find(Container container, Class<T> type, String text)
	{
		for (Component component : container.getComponents())
		{
			if (type.isInstance(component)
					&& (text == null || text.equals(((AbstractButton) component).getText())))
			{
				return type.cast(component);
			}
			if (component instanceof Container)
			{
				T found = find((Container) component, type, text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) throws Exception
	{
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}

	// Presses a button that opens a modal dialog, and waits for the dialog
	static JDialog open(Container container, final String text) throws Exception
	{
		AbstractButton button = find(container, AbstractButton.class, text);
		SwingUtilities.invokeLater(() -> button.doClick());
		return dialog();
	}

	// Waits for a modal dialog
	static JDialog dialog() throws Exception
	{
		for (int i = 0; i < 500; ++i)
		{
			Thread.sleep(10);
			for (Window window : Window.getWindows())
			{
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal())
				{
					return (JDialog) window;
				}
			}
		}
		throw new AssertionError("no dialog");
	}

	// Chooses a file in the file chooser that the button opens
	static void choose(Container container, String text, File file) throws Exception
	{
		choose(container, text, file, true);
	}

	// Picks a file in the file chooser that the button opens, then approves or cancels
	static void choose(Container container, String text, File file, boolean approve) throws Exception
	{
		JFileChooser chooser = find(open(container, text), JFileChooser.class, null);
		edt(() ->
		{
			chooser.setSelectedFile(file);
			if (approve)
			{
				chooser.approveSelection();
			} else
			{
				chooser.cancelSelection();
			}
		});
		edt(() ->
		{
		});
	}
}

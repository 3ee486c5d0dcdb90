/*
 * Holds the analyser's settings (debug flag, line width, channel, ROI and data limits,
 * granularity, screen rate, reset time and a colour per slot) and shows them in a fixed-layout
 * Swing dialog. The constructor builds the widgets and then calls reset(), which restores
 * defaults, lets "cairn.cfg" override them if that file exists, and copies the values into the
 * widgets. Ok and Apply copy the widgets back into the public fields through dialogToData() and
 * tell the analyser to call updateConfiguration(). Cancel copies the fields back over the widgets,
 * which drops unapplied edits. load and save read and write plain "key value" text lines, and the
 * static helpers parse strings or read JSON values, falling back to defaults when that fails.
 */
package com.cyverix.roianalyser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the configuration menu
 */
public final class CairnConfiguration extends JDialog
{
	/**
	 * May be null; the graphs-on-top listener and dialogToData() check it before calling the
	 * analyser.
	 */
	private CairnAnalyser moAnalyser;

	/**
	 * The fields from here down hold applied values; edits in the widgets reach them only through
	 * dialogToData() or load().
	 */
	public boolean mbDebug;
	public int miLineWidth;
	public int miMaxColours;
	public int miMaxChannels;
	public int miMaxROIs;
	public int miMaxData;
	public int miOutputGranularity;
	public int miResetTime;
	public double mrScreenRate;

	/**
	 * Default colour names per slot; reset() copies them back into maColours, and each colour
	 * combo lists every entry here as its choices.
	 */
	public String[] caColours = {"black", "black", "blue", "red", "green", "orange", "magenta", "pink", "yellow"};
	/**
	 * Working copy of the colour names; slots 1 to 8 follow the colour combos, while slot 0
	 * changes only through load() or reset().
	 */
	public String[] maColours;
	/**
	 * Keys are taken from maColours at construction only, so later changes to maColours never
	 * alter this map.
	 */
	public HashMap<String, Color> maColourMap;

	/**
	 * Platform line separator used to end each line that save() writes.
	 */
	public static String ssEndLine = System.getProperty("line.separator");

	//  components of the form
	private JComboBox[]	mgComboColour;
	private JComboBox	mgComboLineWidth;
	private JComboBox	mgComboMaxChannels;
	private JComboBox	mgComboMaxColours;
	private JComboBox	mgComboMaxData;
	private JComboBox	mgComboMaxROIs;
	private JComboBox	mgComboOutputGranularity;
	private JComboBox	mgComboScreenRate;
	private JCheckBox	mgCheckConfigOnTop;
	private JCheckBox	mgCheckGraphsOnTop;
	private JCheckBox	mgCheckDebug;

	private JTextField	mgTextReset;

	//constructor
	public CairnConfiguration(CairnAnalyser poAnalyser)
	{
		moAnalyser = poAnalyser;
		this.setFont(CairnAnalyser.soFont);

		maColours = new String[caColours.length];
		// Copying keeps caColours intact as the defaults when maColours is edited.
		System.arraycopy(caColours, 0, maColours, 0, caColours.length);

		maColourMap = new HashMap();

		maColourMap.put(maColours[1], Color.BLACK);
		maColourMap.put(maColours[2], Color.BLUE);
		maColourMap.put(maColours[3], Color.RED);
		maColourMap.put(maColours[4], Color.GREEN);
		maColourMap.put(maColours[5], Color.ORANGE);
		maColourMap.put(maColours[6], Color.MAGENTA);
		maColourMap.put(maColours[7], Color.PINK);
		maColourMap.put(maColours[8], Color.YELLOW);

		JLabel[] lgColourNumber;

		// Replaces the font set from CairnAnalyser.soFont a few lines above.
		setFont(new Font("Arial", Font.PLAIN, 10));

		// use a pretty icon
		setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("images/Cairn.png")));

		// With no layout manager, every component below is placed by setBounds in absolute pixels
		// inside the 390 by 235 window.
		setLayout(null);
		setSize(390, 235);
		setResizable(false);
		setTitle("Cairn ROI Analyser: Configuration");

		JLabel lgOutputGranularity = new JLabel("Granularity");
		JLabel lgLineWidth = new JLabel("Line width");
		JLabel lgMaxChannels = new JLabel("Max channels");
		JLabel lgMaxColours = new JLabel("Max colours");
		JLabel lgMaxData = new JLabel("Max data");
		JLabel lgMaxROIs = new JLabel("Max ROIs");
		JLabel lgScreenRate = new JLabel("Screen rate");
		JLabel lgColours = new JLabel("Colours");
		JLabel lgReset = new JLabel("Reset time");
		lgColourNumber = new JLabel[caColours.length];

		// Labels "0" to "8" are made, but only 1 to 8 are added to the dialog.
		for (int i = 0; i < caColours.length; ++i)
		{
			lgColourNumber[i] = new JLabel("" + i);
		}

		JButton lgButtonOk = new JButton("Ok");
		JButton lgButtonApply = new JButton("Apply");
		JButton lgButtonCancel = new JButton("Cancel");

		mgCheckConfigOnTop = new JCheckBox("Config on top", false);
		mgCheckConfigOnTop.setHorizontalTextPosition(SwingConstants.LEADING);
		mgCheckConfigOnTop.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Takes effect at once, without waiting for Ok or Apply.
				setAlwaysOnTop(mgCheckConfigOnTop.isSelected());
			}
		});
		mgCheckConfigOnTop.setBounds(245, 35, 120, 20);
		add(mgCheckConfigOnTop);

		mgCheckGraphsOnTop = new JCheckBox("Graphs on top", false);
		// The listener runs only on user clicks, so selecting it here does not change the
		// analyser's on-top state.
		mgCheckGraphsOnTop.setSelected(true);
		mgCheckGraphsOnTop.setHorizontalTextPosition(SwingConstants.LEADING);
		mgCheckGraphsOnTop.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (moAnalyser != null)
				{
					moAnalyser.setAlwaysOnTop(mgCheckGraphsOnTop.isSelected());
				}
			}
		});
		mgCheckGraphsOnTop.setBounds(245, 65, 120, 20);
		add(mgCheckGraphsOnTop);

		mgCheckDebug = new JCheckBox("Debug", false);
		mgCheckDebug.setHorizontalTextPosition(SwingConstants.LEADING);
		mgCheckDebug.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Updates mbDebug at once; Cancel's dataToDialog() then shows this new value
				// rather than reverting it.
				mbDebug = mgCheckDebug.isSelected();
			}
		});
		mgCheckDebug.setBounds(0, 185, 80, 20);
		add(mgCheckDebug);

		mgComboColour = new JComboBox[caColours.length];

		// Slot 0 gets no combo and mgComboColour[0] stays null, which is why every colour loop
		// starts at 1.
		for (int i = 1; i < caColours.length; ++i)
		{
			mgComboColour[i] = new JComboBox();
			mgComboColour[i].setRenderer(new ColourCombo(this, true));
			for (int j = 0; j < caColours.length; ++j)
			{
				mgComboColour[i].addItem(caColours[j]);
			}
		}

		mgComboOutputGranularity = new JComboBox();
		for (int i = 1; i <= 10; ++i)
		{
			mgComboOutputGranularity.addItem(i);
		}
		mgComboLineWidth = new JComboBox();
		for (int i = 1; i <= 5; ++i)
		{
			mgComboLineWidth.addItem(i);
		}
		mgComboMaxChannels = new JComboBox();
		for (int i = 1; i <= 5; ++i)
		{
			// Gives 4, 8, 16, 32, 64; the default of 16 is the third choice.
			mgComboMaxChannels.addItem((int) Math.pow(2, i) * 2);
		}
		mgComboMaxColours = new JComboBox();
		for (int i = 1; i <= 8; ++i)
		{
			mgComboMaxColours.addItem(i);
		}
		mgComboMaxData = new JComboBox();
		for (int i = 1; i <= 8; ++i)
		{
			// Gives 10000 to 1280000 by doubling; the default 20000 is 2^2 * 5000.
			mgComboMaxData.addItem((int) Math.pow(2, i) * 5000);
		}
		mgComboMaxROIs = new JComboBox();
		for (int i = 1; i <= 5; ++i)
		{
			mgComboMaxROIs.addItem((int) Math.pow(2, i) * 2);
		}
		mgComboScreenRate = new JComboBox();
		for (int i = 1; i <= 10; ++i)
		{
			// Items are Doubles 0.1 to 1.0; 3 / 10.0 equals the literal 0.3, so the default
			// matches an item under equals().
			mgComboScreenRate.addItem(i / 10.0);
		}

		lgMaxChannels.setBounds(5, 5, 80, 20);
		add(lgMaxChannels);
		mgComboMaxChannels.setBounds(75, 5, 40, 20);
		add(mgComboMaxChannels);

		lgMaxROIs.setBounds(125, 5, 80, 20);
		add(lgMaxROIs);
		mgComboMaxROIs.setBounds(195, 5, 40, 20);
		add(mgComboMaxROIs);

		lgMaxData.setBounds(245, 5, 80, 20);
		add(lgMaxData);
		mgComboMaxData.setBounds(300, 5, 80, 20);
		add(mgComboMaxData);

		lgOutputGranularity.setBounds(5, 35, 80, 20);
		add(lgOutputGranularity);
		mgComboOutputGranularity.setBounds(75, 35, 40, 20);
		add(mgComboOutputGranularity);

		lgScreenRate.setBounds(125, 35, 80, 20);
		add(lgScreenRate);
		mgComboScreenRate.setBounds(195, 35, 45, 20);
		add(mgComboScreenRate);

		lgLineWidth.setBounds(5, 65, 80, 20);
		add(lgLineWidth);
		mgComboLineWidth.setBounds(75, 65, 40, 20);
		add(mgComboLineWidth);

		lgMaxColours.setBounds(125, 65, 80, 20);
		add(lgMaxColours);
		mgComboMaxColours.setBounds(195, 65, 40, 20);
		// Changing the colour count enables or disables the colour combos straight away.
		mgComboMaxColours.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				enableColours();
			}
		});
		add(mgComboMaxColours);

		lgColours.setBounds(5, 95, 40, 20);
		add(lgColours);

		// Lays slots out in two rows of four: slot i on the first row and slot i + 4 below it,
		// with the combo at x = 80 * i - 5 (75 for i = 1, 315 for i = 4).
		for (int i = 1; i <= 4; ++i)
		{
			lgColourNumber[i].setBounds(-15 + 80 * i, 95, 20, 20);
			add(lgColourNumber[i]);
			mgComboColour[i].setBounds(-5 + 80 * i, 95, 65, 20);
			add(mgComboColour[i]);

			lgColourNumber[4 + i].setBounds(-15 + 80 * i, 125, 20, 20);
			add(lgColourNumber[4 + i]);
			mgComboColour[4 + i].setBounds(-5 + 80 * i, 125, 65, 20);
			add(mgComboColour[4 + i]);
		}

		// Free text; anything that is not an integer becomes 0 when parsed by getINumber.
		mgTextReset = new JTextField("0");
		mgTextReset.setBounds(75, 155, 65, 20);
		add(mgTextReset);
		lgReset.setBounds(5, 155, 70, 20);
		add(lgReset);

		lgButtonOk.setBounds(150, 185, 70, 20);
		lgButtonOk.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dialogToData();
				setVisible(false);
			}
		});
		add(lgButtonOk);

		lgButtonApply.setBounds(230, 185, 70, 20);
		lgButtonApply.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dialogToData();
			}
		});
		add(lgButtonApply);

		lgButtonCancel.setBounds(310, 185, 70, 20);
		lgButtonCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Restores the widgets from the last applied values before hiding.
				dataToDialog();
				setVisible(false);
			}
		});
		add(lgButtonCancel);

		// Must come last, because dataToDialog() inside reset() uses every widget created above.
		reset();
	} // end CairnConfiguration()

	/**
	 * Defaults are set first so that a config file only overrides the keys it contains.
	 */
	public void reset()
	{
		// Set defaults
		mbDebug = true;
		miLineWidth = 2;
		miMaxChannels = 16;
		miMaxROIs = 16;
		miMaxData = 20000;
		miOutputGranularity = 3;
		mrScreenRate = 0.3;
		miMaxColours = 6;
		miResetTime = 0;
		System.arraycopy(caColours, 0, maColours, 0, caColours.length);

		// Relative name, so it is looked for in the process's working directory.
		File loFile = new File("cairn.cfg");

		if (loFile.exists())
		{
			load(loFile);
		}

		dataToDialog();
	} // end reset()

	// Put data into dialog
	private void dataToDialog()
	{
		// setSelectedItem matches items with equals(); a value not in the list, such as a loaded
		// screen rate of 0.25, leaves the previous selection in place on these non-editable
		// combos.
		mgComboOutputGranularity.setSelectedItem(miOutputGranularity);
		mgComboLineWidth.setSelectedItem(miLineWidth);
		mgComboMaxColours.setSelectedItem(miMaxColours);
		mgComboMaxChannels.setSelectedItem(miMaxChannels);
		mgComboMaxData.setSelectedItem(miMaxData);
		mgComboMaxROIs.setSelectedItem(miMaxROIs);
		mgComboScreenRate.setSelectedItem(mrScreenRate);
		mgTextReset.setText(Integer.toString(miResetTime));

		for (int i = 1; i < caColours.length; ++i)
		{
			mgComboColour[i].setSelectedItem(maColours[i]);
		}

		// Reads the max-colours combo, so it must run after that combo has been set above.
		enableColours();
		mgCheckDebug.setSelected(mbDebug);
	} // end dataToDialog()

	// Put dialog data into our class
	private void dialogToData()
	{
		// Items are Integers, so toString and getINumber round-trip them exactly; screen rate goes
		// through getRNumber instead.
		miOutputGranularity = getINumber(mgComboOutputGranularity.getSelectedItem().toString());
		miLineWidth = getINumber(mgComboLineWidth.getSelectedItem().toString());
		miMaxChannels = getINumber(mgComboMaxChannels.getSelectedItem().toString());
		miMaxColours = getINumber(mgComboMaxColours.getSelectedItem().toString());
		miMaxData = getINumber(mgComboMaxData.getSelectedItem().toString());
		miMaxROIs = getINumber(mgComboMaxROIs.getSelectedItem().toString());
		mrScreenRate = getRNumber(mgComboScreenRate.getSelectedItem().toString());
		miResetTime = getINumber(mgTextReset.getText());

		for (int i = 1; i < caColours.length; ++i)
		{
			maColours[i] = (String) mgComboColour[i].getSelectedItem();
		}

		enableColours();

		// Some constant values may be changed
		if (moAnalyser != null)
		{
			moAnalyser.updateConfiguration();
		}
	} // end dialogToData()

	// Disable unused colours
	private void enableColours()
	{
		// Slots 1 to liMaxColours are enabled and the rest disabled; for example 6 enables slots 1
		// to 6 and disables 7 and 8.
		int liMaxColours = getINumber(mgComboMaxColours.getSelectedItem().toString());

		for (int i = 1; i < caColours.length; ++i)
		{
			if (i <= liMaxColours)
			{
				mgComboColour[i].setEnabled(true);
			} else
			{
				mgComboColour[i].setEnabled(false);
			}
		}
	} // end enableColours()

	/**
	 * Passing true disables the channel, data and ROI limits; passing false enables them again.
	 */
	public void setRunning(boolean pbRunning)
	{
		mgComboMaxChannels.setEnabled(!pbRunning);
		mgComboMaxData.setEnabled(!pbRunning);
		mgComboMaxROIs.setEnabled(!pbRunning);
	} // end setRunning()

	// Let the user choose a file and load it
	public void loadConfiguration()
	{
		JFileChooser lgFileChooser = new JFileChooser("");
		int liChoice = lgFileChooser.showOpenDialog(this);

		File loFile = lgFileChooser.getSelectedFile();

		// A file picked and then cancelled is not loaded.
		if (loFile != null && liChoice == JFileChooser.APPROVE_OPTION)
		{
			load(loFile);
		}
	} // end loadConfiguration()

	// Load configuration from a file
	public void load(File poFile)
	{
		FileReader loFile;
		BufferedReader loBuffered;
		String lsLine;
		String[] lsKeyValue;

		try
		{
			loFile = new FileReader(poFile);
			loBuffered = new BufferedReader(loFile);

			// Reads line by line while the reader reports more input.
			while (loBuffered.ready())
			{
				lsLine = loBuffered.readLine();
				// save() pads keys with several spaces, so splitting on one space yields empty
				// tokens; the value is therefore taken from the last token, e.g. "maxdata
				// 20000" gives "20000". A blank line yields only "", which matches no key.
				lsKeyValue = lsLine.split(" ");

				if (lsKeyValue[0].equals("debug"))
				{
					mbDebug = getBoolean(lsKeyValue[lsKeyValue.length - 1]);
				} else if (lsKeyValue[0].equals("granularity"))
				{
					miOutputGranularity = getINumber(lsKeyValue[lsKeyValue.length - 1]);
				} else if (lsKeyValue[0].equals("linewidth"))
				{
					miLineWidth = getINumber(lsKeyValue[lsKeyValue.length - 1]);
				} else if (lsKeyValue[0].equals("maxdata"))
				{
					miMaxData = getINumber(lsKeyValue[lsKeyValue.length - 1]);
				} else if (lsKeyValue[0].equals("maxchannels"))
				{
					miMaxChannels = getINumber(lsKeyValue[lsKeyValue.length - 1]);
				} else if (lsKeyValue[0].equals("maxcolours"))
				{
					miMaxColours = getINumber(lsKeyValue[lsKeyValue.length - 1]);
				} else if (lsKeyValue[0].equals("maxrois"))
				{
					miMaxROIs = getINumber(lsKeyValue[lsKeyValue.length - 1]);
				} else if (lsKeyValue[0].equals("screenrate"))
				{
					mrScreenRate = getRNumber(lsKeyValue[lsKeyValue.length - 1]);
				} else if (lsKeyValue[0].equals("reset"))
				{
					miResetTime = getINumber(lsKeyValue[lsKeyValue.length - 1]);
				} else
				{
					// Keys "colour0" to "colour8" set the matching slot; any other unknown key is
					// ignored.
					for (int i = 0; i < caColours.length; ++i)
					{
						if (lsKeyValue[0].equals("colour" + i))
						{
							maColours[i] = lsKeyValue[lsKeyValue.length - 1];
						}
					}
				}
			}

			loBuffered.close();
			loFile.close();
		} catch (Exception e)
		{
			// Any failure stops reading; fields already set from earlier lines keep their new
			// values.
			JOptionPane.showMessageDialog(this, "Configuration not loaded");
		}

		// Runs whether or not loading succeeded, so the widgets always show the current fields.
		dataToDialog();

	} // end load()

	public void saveConfiguration()
	{
		JFileChooser lgFileChooser = new JFileChooser("");
		int liChoice = lgFileChooser.showSaveDialog(this);

		File loFile = lgFileChooser.getSelectedFile();

		if (loFile != null && liChoice == JFileChooser.APPROVE_OPTION)
		{
			save(loFile);
		}

	} // end saveConfiguration()

	//write the file
	public void save(File poFile)
	{
		FileWriter loFile;

		try
		{
			loFile = new FileWriter(poFile);
			// Keys are padded to line up the values; load() relies on the value being the last
			// space-separated token.
			loFile.write("debug       " + mbDebug + ssEndLine);
			loFile.write("granularity " + miOutputGranularity + ssEndLine);
			loFile.write("linewidth   " + miLineWidth + ssEndLine);
			loFile.write("maxdata     " + miMaxData + ssEndLine);
			loFile.write("maxchannels " + miMaxChannels + ssEndLine);
			loFile.write("maxcolours  " + miMaxColours + ssEndLine);
			loFile.write("maxrois     " + miMaxROIs + ssEndLine);
			loFile.write("screenrate  " + mrScreenRate + ssEndLine);
			loFile.write("reset       " + miResetTime + ssEndLine);
			// Writes all nine colour slots, including slot 0, which has no combo.
			for (int i = 0; i < caColours.length; ++i)
			{
				loFile.write("colour" + i + "     " + maColours[i] + ssEndLine);
			}

			loFile.close();
		} catch (Exception e)
		{
			// Any write failure is reported to the user with this message.
			JOptionPane.showMessageDialog(this, "Configuration not saved");
			return;
		}
	} // end save()

	public static boolean getBoolean(String psBoolean)
	{
		try
		{
			// parseBoolean gives true only for "true" in any letter case; every other string,
			// including null, gives false.
			return Boolean.parseBoolean(psBoolean);
		} catch (Exception e)
		{
			return false;
		}
	} // end getBoolean()

	public static int getINumber(String psNumber)
	{
		try
		{
			// Returns 0 for input that is not a base-10 int, e.g. "abc", "3.5" or null.
			return Integer.parseInt(psNumber, 10);
		} catch (Exception e)
		{
			return 0;
		}
	} // end getINumber()

	public static double getRNumber(String psNumber)
	{
		try
		{
			// Returns -1.0 when the string is not a valid double.
			return Double.parseDouble(psNumber);
		} catch (Exception e)
		{
			return -1.0;
		}
	}

	// Get a subobject, with exception handling and default value
	public static JSONObject getJSONobject(JSONObject poJSON, String psKey, JSONObject poDefault)
	{
		// A null object yields the default without logging; a missing key is logged and also
		// yields the default.
		if (poJSON == null)
		{
			return poDefault;
		}
		try
		{
			return (JSONObject) poJSON.get(psKey);
		} catch (JSONException e)
		{
			CairnAnalyser.slogMessage("CairnConfiguration::getJSONobject(): " + psKey + " " + e.getMessage());
			return poDefault;
		}
	} // end getJSONobject()

	public static int getJSONint(JSONObject poJSON, String psKey, int piDefault)
	{
		if (poJSON == null)
		{
			return piDefault;
		}
		try
		{
			// Returns the default and logs the key, the default and the error when the value is
			// missing or cannot be read as an int.
			return poJSON.getInt(psKey);
		} catch (JSONException e)
		{
			CairnAnalyser.slogMessage("CairnConfiguration::getJSONint(): " + psKey + " " + piDefault + " " + e.getMessage());
			return piDefault;
		}
	} // end getJSONint()

	public static double getJSONdouble(JSONObject poJSON, String psKey, double prDefault)
	{
		if (poJSON == null)
		{
			return prDefault;
		}
		try
		{
			// Same fallback as getJSONint, for doubles; the image processor uses it to read
			// "ElapsedTime-ms" with a default of 0.
			return poJSON.getDouble(psKey);
		} catch (JSONException e)
		{
			CairnAnalyser.slogMessage("CairnConfiguration::getJSONdouble(): " + psKey + " " + prDefault + " " + e.getMessage());
			return prDefault;
		}
	} // end getJSONdouble()

	// Display all the keys - for debugging
	public static void showJSONkeys(JSONObject poJSON)
	{
		// Logs its own call even when poJSON is null.
		CairnAnalyser.slogMessage("CairnConfiguration::showJSONkeys()");
		if (poJSON == null)
		{
			return;
		}

		Iterator<String> loKey;
		String lsKey;
		String lsValue;

		loKey = poJSON.keys();

		synchronized (poJSON)
		{
			while (loKey.hasNext())
			{
				lsKey = loKey.next();
				try
				{
					// A value that getString cannot return is logged as "Error" instead of
					// stopping the listing.
					lsValue = poJSON.getString(lsKey);
				} catch (Exception e)
				{
					lsValue = "Error";
				}
				CairnAnalyser.slogMessage("CairnConfiguration::showJSONkeys(): " + lsKey + " " + lsValue);
			}
		}
	} // end showJSONkeys()
} // end class CairnConfiguration

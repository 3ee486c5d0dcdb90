package com.cyverix.roianalyser;

import ij.plugin.frame.RoiManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.micromanager.api.MMPlugin;
import org.micromanager.api.ScriptInterface;

/**
 * The analyser window, and the plug-in class that the host loads: it registers the image
 * processor in the host's pipeline and draws the mean intensity of every ROI live.
 */
public final class CairnAnalyser extends JFrame implements MMPlugin
{
	public static Font soFont = new Font("Arial", Font.PLAIN, 10);

	/**
	 * System.nanoTime() of the last analysed image, for the reset time.
	 */
	public long miLastImageTime;

	private MultiGraphData moData;
	private CairnConfiguration moConfig;
	private MultiGraphPanel moPanel;
	private Timer moTimer;
	private volatile boolean mbRunning;
	private boolean mbTestPrepared;
	private double mrTimeRangeShown;
	private Map<Integer, String> maChannelNames;

	//  components of the form
	private JButton		mgButtonStart;
	private JCheckBox	mgCheckTest;
	private JRadioButton[]	mgRadioTime;
	private JTextField	mgTextTimeRange;
	private JComboBox	mgComboChannel;
	private JComboBox	mgComboROI;
	private JTextField	mgTextIntensityMinimum;
	private JTextField	mgTextIntensityMaximum;

	//constructor
	public CairnAnalyser()
	{
		miLastImageTime = System.nanoTime();
		maChannelNames = new ConcurrentHashMap<Integer, String>();
		moData = new MultiGraphData(this);
		moConfig = new CairnConfiguration(this);
		moPanel = new MultiGraphPanel(this);

		setFont(soFont);
		setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("images/Cairn.png")));
		setTitle("Cairn ROI Analyser");
		setSize(900, 500);
		// in step with "Graphs on top", which the configuration dialog starts checked
		setAlwaysOnTop(true);

		JPanel lgControls = new JPanel(new GridLayout(2, 1));
		JPanel lgRun = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel lgFiles = new JPanel(new FlowLayout(FlowLayout.LEFT));
		lgControls.add(lgRun);
		lgControls.add(lgFiles);

		mgButtonStart = new JButton("Start");
		mgButtonStart.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				mbRunning = !mbRunning;
				mgButtonStart.setText(mbRunning ? "Stop" : "Start");
				moConfig.setRunning(mbRunning);
			}
		});
		lgRun.add(mgButtonStart);

		JButton lgButtonReset = new JButton("Reset");
		lgButtonReset.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				moData.reset();
				mbTestPrepared = false;
				// rebuilds both selectors
				updateChannels();
				moPanel.repaint();
			}
		});
		lgRun.add(lgButtonReset);

		mgCheckTest = new JCheckBox("Test", false);
		lgRun.add(mgCheckTest);

		// Indexed like the panel's time state: 0 static, 1 follow, 2 all
		ButtonGroup lgTimeGroup = new ButtonGroup();
		mgRadioTime = new JRadioButton[] {new JRadioButton("Static"), new JRadioButton("Follow"), new JRadioButton("All")};
		ActionListener loTimeListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (mgRadioTime[0].isSelected())
				{
					moPanel.setTimeStatic();
				} else if (mgRadioTime[1].isSelected())
				{
					moPanel.setTimeFollow();
				} else
				{
					moPanel.setTimeAll();
				}
				updateTime();
			}
		};
		for (int i = 0; i < mgRadioTime.length; ++i)
		{
			lgTimeGroup.add(mgRadioTime[i]);
			mgRadioTime[i].addActionListener(loTimeListener);
			lgRun.add(mgRadioTime[i]);
		}

		lgRun.add(new JLabel("Time range"));
		mgTextTimeRange = new JTextField(5);
		mgTextTimeRange.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				moPanel.setTimeRange(CairnConfiguration.getRNumber(mgTextTimeRange.getText()));
				updateTime();
			}
		});
		lgRun.add(mgTextTimeRange);

		// The panel starts with the grid on
		final JCheckBox lgCheckGrid = new JCheckBox("Grid", true);
		lgCheckGrid.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				moPanel.toggleGrid();
			}
		});
		lgRun.add(lgCheckGrid);

		lgRun.add(new JLabel("Channel"));
		mgComboChannel = new JComboBox();
		fillSelector(mgComboChannel, moData.getChannels(), maChannelNames);
		mgComboChannel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				moPanel.setChannel(mgComboChannel.getSelectedIndex());
			}
		});
		lgRun.add(mgComboChannel);

		lgRun.add(new JLabel("ROI"));
		mgComboROI = new JComboBox();
		mgComboROI.setRenderer(new ColourCombo(moConfig, false));
		fillSelector(mgComboROI, moData.getROIs(), null);
		mgComboROI.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				moPanel.setROI(mgComboROI.getSelectedIndex());
			}
		});
		lgRun.add(mgComboROI);

		JButton lgButtonConfiguration = new JButton("Configuration...");
		lgButtonConfiguration.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// below the analyser, which stays on top and would hide it
				moConfig.setLocation(getX(), getY() + getHeight());
				moConfig.setVisible(true);
			}
		});
		lgFiles.add(lgButtonConfiguration);

		JButton lgButtonLoad = new JButton("Load configuration...");
		lgButtonLoad.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				moConfig.loadConfiguration();
				updateConfiguration();
			}
		});
		lgFiles.add(lgButtonLoad);

		JButton lgButtonSave = new JButton("Save configuration...");
		lgButtonSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				moConfig.saveConfiguration();
			}
		});
		lgFiles.add(lgButtonSave);

		JButton lgButtonData = new JButton("Save data...");
		lgButtonData.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser lgFileChooser = new JFileChooser("");
				int liChoice = lgFileChooser.showSaveDialog(CairnAnalyser.this);

				File loFile = lgFileChooser.getSelectedFile();

				// A file picked and then cancelled is not written.
				if (loFile != null && liChoice == JFileChooser.APPROVE_OPTION)
				{
					moData.saveData(loFile);
				}
			}
		});
		lgFiles.add(lgButtonData);

		// The intensity fields sit on the graph; the value the panel applies is written back
		mgTextIntensityMinimum = new JTextField();
		mgTextIntensityMinimum.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				moPanel.setIntensityMinimum(CairnConfiguration.getINumber(mgTextIntensityMinimum.getText()));
				updateIntensity();
			}
		});
		mgTextIntensityMaximum = new JTextField();
		mgTextIntensityMaximum.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				moPanel.setIntensityMaximum(CairnConfiguration.getINumber(mgTextIntensityMaximum.getText()));
				updateIntensity();
			}
		});
		moPanel.setTextIntensities(mgTextIntensityMinimum, mgTextIntensityMaximum);

		add(lgControls, BorderLayout.NORTH);
		add(moPanel, BorderLayout.CENTER);

		// Every Screen rate seconds: test points, the reset time, and the time axis
		moTimer = new Timer((int) (1000 * moConfig.mrScreenRate), new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (mgCheckTest.isSelected() && mbRunning)
				{
					if (!mbTestPrepared)
					{
						moData.prepare(2, 2, 2);
						mbTestPrepared = true;
						resetIntensity();
					}
					moData.add(System.nanoTime() / 1000000000.0);
				} else if ((moConfig.miResetTime > 0)
						&& (System.nanoTime() - miLastImageTime > moConfig.miResetTime * 1000000000L))
				{
					moData.nextExperiment();
				}
				moPanel.setTimeCurrent(System.nanoTime());
				updateTime();
			}
		});
		moTimer.start();

		updateIntensity();
		updateTime();
		getROIManager();
	} // end CairnAnalyser()

	// Register the image processor in the host's pipeline
	@Override
	public void setApp(ScriptInterface poApp)
	{
		poApp.addImageProcessor(new CairnImageProcessor(this));
	} // end setApp()

	// Rebuild a selector: "All", then one entry for each channel or ROI, keeping the selection
	private void fillSelector(JComboBox pgCombo, int piCount, Map<Integer, String> paNames)
	{
		int liSelected = Math.max(0, Math.min(pgCombo.getSelectedIndex(), piCount));

		pgCombo.removeAllItems();
		pgCombo.addItem("All");
		for (int i = 1; i <= piCount; ++i)
		{
			pgCombo.addItem((paNames == null) ? Integer.toString(i) : (i + " " + paNames.getOrDefault(i, "")).trim());
		}
		pgCombo.setSelectedIndex(liSelected);
	} // end fillSelector()

	public static void slogMessage(String psMessage)
	{
		System.out.println(psMessage);
	} // end slogMessage()

	public void logMessage(String psMessage)
	{
		if (moConfig.mbDebug)
		{
			slogMessage(psMessage);
		}
	} // end logMessage()

	public MultiGraphData getData()
	{
		return moData;
	} // end getData()

	public CairnConfiguration getConfig()
	{
		return moConfig;
	} // end getConfig()

	// ImageJ's ROI Manager, opened if none is
	public RoiManager getROIManager()
	{
		return RoiManager.getRoiManager();
	} // end getROIManager()

	public boolean isRunning()
	{
		return mbRunning;
	} // end isRunning()

	// Channels the selector lists
	public int getChannels()
	{
		return mgComboChannel.getItemCount() - 1;
	} // end getChannels()

	// ROIs the selector lists
	public int getROIs()
	{
		return mgComboROI.getItemCount() - 1;
	} // end getROIs()

	// Called from add() before the data's own maximum is raised, so the selectors are rebuilt later
	public void updateChannels()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// waits for the add() that called this to raise the maximum
				synchronized (moData)
				{
					fillSelector(mgComboChannel, moData.getChannels(), maChannelNames);
					fillSelector(mgComboROI, moData.getROIs(), null);
				}
			}
		});
	} // end updateChannels()

	public void updateROIs()
	{
		updateChannels();
	} // end updateROIs()

	public void setChannelName(int piChannel, String psName)
	{
		if (!psName.equals(maChannelNames.put(piChannel, psName)))
		{
			updateChannels();
		}
	} // end setChannelName()

	// Full intensity range: the maximum -1 stands for the data maximum
	public void resetIntensity()
	{
		moPanel.setIntensityMinimum(0);
		moPanel.setIntensityMaximum(-1);
		updateIntensity();
	} // end resetIntensity()

	public void updateIntensity()
	{
		mgTextIntensityMinimum.setText(Integer.toString(moPanel.getIntensityMinimum()));
		mgTextIntensityMaximum.setText(Integer.toString(moPanel.getIntensityMaximum()));
	} // end updateIntensity()

	// The range is only written when it changed, so that typing in the field is not undone
	public void updateTime()
	{
		mgRadioTime[moPanel.getTimeState()].setSelected(true);
		if (moPanel.getTimeRange() != mrTimeRangeShown)
		{
			mrTimeRangeShown = moPanel.getTimeRange();
			mgTextTimeRange.setText(Double.toString(Math.round(10 * mrTimeRangeShown) / 10.0));
		}
	} // end updateTime()

	// Apply what the configuration dialog changed
	public void updateConfiguration()
	{
		moTimer.setDelay((int) (1000 * moConfig.mrScreenRate));
		mgComboROI.repaint();
		moPanel.repaint();
	} // end updateConfiguration()
} // end class CairnAnalyser

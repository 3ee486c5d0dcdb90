/*
 * Tests MultiGraphPanel by calling its setters and mouse handlers directly, then reading back its
 * state and the analyser's intensity text fields. The setup stops the analyser's timer, which it
 * reaches by name through Host.field. It also takes the panel out of the window at 252 by 281, so
 * the wheel and drag pixel positions map to known data values. The intensity tests rely on 8-bit
 * data, so every limit tops out at 255.
 */
package com.cyverix.roianalyser;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MultiGraphPanelTest
{
	private CairnAnalyser analyser;
	private MultiGraphPanel panel;
	private JTextField minimum;
	private JTextField maximum;

	@Before
	public void start() throws Exception
	{
		analyser = Host.start().analyser;
		((Timer) Host.field(analyser, "moTimer")).stop();
		panel = Host.field(analyser, "moPanel");
		minimum = Host.field(analyser, "mgTextIntensityMinimum");
		maximum = Host.field(analyser, "mgTextIntensityMaximum");
		// out of the window, so that no layout changes its size: the graph area becomes 200 by 256
		Host.edt(() ->
		{
			analyser.remove(panel);
			panel.setSize(252, 281);
			panel.doLayout();
		});
	}

	@After
	public void stop() throws Exception
	{
		Host.edt(() -> analyser.dispose());
	}

	/**
	 * Adds channel 1, ROI 1 points with only a time set, which stretches the data's time extent.
	 */
	private void record(double... times)
	{
		for (double time : times)
		{
			CairnData point = new CairnData();
			point.miChannel = 1;
			point.miROI = 1;
			point.mrTime = time;
			analyser.getData().add(point);
		}
	}

	// Presses the button at one point, drags to another and releases it there
	private void drag(int button, int x1, int y1, int x2, int y2)
	{
		// The same button goes to all three events, so the panel sees one press, drag and release.
		panel.mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, x1, y1, 1, false, button));
		panel.mouseDragged(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, x2, y2, 1, false, button));
		panel.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, button));
	}

	private void wheel(int x, int y, int clicks)
	{
		panel.mouseWheelMoved(new MouseWheelEvent(panel, MouseWheelEvent.MOUSE_WHEEL, 0, 0, x, y, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, clicks));
	}

	@Test
	public void intensityLimitsAreClampedToTheDataAndToEachOther()
	{
		// 8-bit data: at most 255
		assertEquals(0, panel.setIntensityMinimum(-5));
		assertEquals(255, panel.setIntensityMaximum(1000));
		// A minimum at or above the maximum is pulled to one below it, so 300 becomes 254.
		assertEquals(254, panel.setIntensityMinimum(300));
		assertEquals(255, panel.setIntensityMaximum(100));
		assertEquals(10, panel.setIntensityMinimum(10));
		// A maximum under the minimum is raised to minimum + 1 = 11, and a negative one goes back
		// to 255.
		assertEquals(11, panel.setIntensityMaximum(5));
		assertEquals(255, panel.setIntensityMaximum(-1));
	}

	@Test
	public void timeRangeAndModesKeepTheWindowInsideTheData() throws Exception
	{
		Host.click(analyser, "Start");
		record(2, 10);
		panel.setTimeStatic();
		panel.setTimeLeft(8);
		// A window of 4 from 8 would end past the data end of 10, so the left edge moves back to
		// 6.
		assertEquals(4, panel.setTimeRange(4), 0);
		assertEquals(6, panel.getTimeLeft(), 0);
		panel.setTimeRange(20);
		assertEquals(0, panel.getTimeLeft(), 0);

		panel.setTimeRange(4);
		panel.setTimeFollow();
		// Follow mode puts the right edge at the data end: 10 - 4 = 6.
		assertEquals(6, panel.getTimeLeft(), 0);
		panel.setTimeAll();
		assertEquals(0, panel.getTimeLeft(), 0);
		assertEquals(10, panel.getTimeRange(), 0);
		// in all-time mode a range is only kept for later
		panel.setTimeLeft(2);
		panel.setTimeRange(3);
		assertEquals(2, panel.getTimeLeft(), 0);
		record(12);
		panel.setTimeCurrent(0);
		assertEquals(10, panel.getTimeRange(), 0);
		panel.setTimeFollow();
		assertEquals(3, panel.getTimeRange(), 0);
		// Follow brings back the kept range of 3, ending at the new data end 12, so the left edge
		// is 9.
		assertEquals(9, panel.getTimeLeft(), 0);
		// static mode leaves a set left edge alone
		panel.setTimeStatic();
		record(20);
		panel.setTimeCurrent(0);
		assertEquals(9, panel.getTimeLeft(), 0);
	}

	@Test
	public void wheelZoomsIntensityOnTheLeftStripAndTimeOnTheBottomStrip()
	{
		panel.setIntensityMaximum(100);
		wheel(10, 70 + 1, 1);
		// centre 100 - 100 * 71 / 281 = 74.7
		assertEquals("37", minimum.getText());
		assertEquals("87", maximum.getText());
		// out from 0 to 100 at centre 50.2: the minimum stays at 0
		panel.setIntensityMinimum(0);
		panel.setIntensityMaximum(100);
		wheel(10, 140, -1);
		assertEquals("0", minimum.getText());
		assertEquals("125", maximum.getText());

		panel.setTimeRange(8);
		wheel(100, 270, 1);
		// One click in on the bottom strip halves the range from 8 to 4 and sets the time state to
		// 0, and one click out doubles it back.
		assertEquals(4, panel.getTimeRange(), 0);
		assertEquals(0, panel.getTimeState());
		wheel(100, 270, -1);
		assertEquals(8, panel.getTimeRange(), 0);
	}

	@Test
	public void leftDragZoomsIntoTheBoxAndRightDragPans()
	{
		panel.setIntensityMaximum(128);
		panel.setTimeRange(10);
		// a box under 5 pixels tall is a click
		drag(MouseEvent.BUTTON1, 102, 64, 202, 67);
		assertEquals(128, panel.getIntensityMaximum());

		drag(MouseEvent.BUTTON1, 102, 64, 202, 128);
		// The graph starts at x 52 and y 0. Pixels 50 to 150 of 200, over a range of 10, give 2.5
		// to 7.5. Rows 64 to 128 of 256, over 0 to 128, give 96 down to 64.
		assertEquals("64", minimum.getText());
		assertEquals("96", maximum.getText());
		assertEquals(2.5, panel.getTimeLeft(), 1e-9);
		assertEquals(5, panel.getTimeRange(), 0);
		assertEquals(0, panel.getTimeState());

		// 32 over 256 pixels: 160 pixels down raise the window by 20
		drag(MouseEvent.BUTTON3, 152, 0, 192, 160);
		assertEquals("84", minimum.getText());
		assertEquals("116", maximum.getText());
		// 40 pixels right, over 200 for a range of 5, moves the window back by 1: 2.5 becomes 1.5.
		assertEquals(1.5, panel.getTimeLeft(), 1e-9);

		// a box with no width still leaves a time range
		drag(MouseEvent.BUTTON1, 152, 64, 152, 128);
		// The zero-width box gives a range of 1 rather than 0.
		assertEquals(1, panel.getTimeRange(), 0);
	}
}

/*
 * Plots intensity-over-time traces for each channel and ROI in the analyser's data. The outer
 * panel draws the axis box, labels and tick values. An inner JPanelGraph, placed by SpringLayout
 * inside fixed left and bottom margins, draws the grid, the traces and the selection box. Both
 * panels read the same view fields: the time window's left edge and range, the intensity limits,
 * the time mode and the ROI and channel selection. The setters clamp values and repaint, and mouse
 * handlers change the same fields. After a mouse-driven change the handlers call the analyser's
 * updateIntensity or updateTime so the parent can refresh.
 */
package com.cyverix.roianalyser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.MouseInputListener;

public class MultiGraphPanel extends JPanel implements MouseInputListener, MouseWheelListener {

	/**
	 * Supplies the data series and display config on each paint, and is notified after
	 * mouse-driven changes to the view.
	 */
	private CairnAnalyser moAnalyser; /**< parent window */
	private boolean mbGrid = false;
	// time mode: 0 static, 1 follow, 2 all
	private int meTime = 1;
	/**
	 * Left edge of the visible time window, in the same units as getTimeStart and getTimeEnd.
	 */
	private double mrTimeLeft;
	private double mrTimeRange;
	/**
	 * Range to restore when leaving all-mode, because setTimeAll overwrites mrTimeRange with the
	 * full data span.
	 */
	private double mrTimeRangeHidden;
	/**
	 * Visible intensity limits; the setters keep the minimum below the maximum, so getDevicePoint
	 * never divides by zero.
	 */
	private int miIntensityMinimum;
	private int miIntensityMaximum;
	/**
	 * Zero draws every ROI (or channel); otherwise only the matching 1-based index is drawn.
	 */
	private int miROI;
	private int miChannel;

	/**
	 * Button that started the current drag, or -1 when none; mouseDragged switches on this stored
	 * value, not on the event's button.
	 */
	private int meButton;
	/**
	 * Selection corners with x already shifted into graph-area coordinates; -1 means no selection
	 * is in progress.
	 */
	private int miSelectedX1, miSelectedY1;
	private int miSelectedX2, miSelectedY2;

	/**
	 * The fields from here to mrTimeClick are a snapshot taken at the right-button press, so each
	 * drag step is measured from the press and not accumulated.
	 */
	private int miIntensityOriginalMinimum;

	private int miIntensityOriginalMaximum;
	private int miIntensityRange;

	/**
	 * Intensity units per pixel of graph height at the time of the press.
	 */
	private double mrIntensityScale;

	private double mrIntensityClick;

	private double mrTimeOriginalLeft;
	/**
	 * Time per pixel of graph width, and the cursor's time offset from the window's left edge at
	 * the press.
	 */
	private double mrTimeScale;
	private double mrTimeClick;

	private JPanelGraph mgPanelGraph; /**< an area to display the graphs on */
	private JTextField mgTextIntensityMinimum;
	private JTextField mgTextIntensityMaximum;
	private SpringLayout moSpringLayout;

	// inner margins of graph
	private final static int ciXMargin = 52;
	/**
	 * The graph area is inset by these margins to leave room for axis labels, and mouse x values
	 * are shifted by ciXMargin into graph coordinates.
	 */
	private final static int ciYMargin = 25;

	public MultiGraphPanel(CairnAnalyser poAnalyser) {
		moAnalyser = poAnalyser;
		setFont(CairnAnalyser.soFont);
		reset();

		// spring layout makes it easier to place other JComponents on the graph
		moSpringLayout = new SpringLayout();
		setLayout(moSpringLayout);

		// graph area
		mgPanelGraph = new JPanelGraph();
		// The graph area fills the panel except for the left label strip and the bottom label
		// strip.
		moSpringLayout.putConstraint(SpringLayout.NORTH, mgPanelGraph, 0, SpringLayout.NORTH, this);
		moSpringLayout.putConstraint(SpringLayout.EAST, mgPanelGraph, 0, SpringLayout.EAST, this);
		moSpringLayout.putConstraint(SpringLayout.WEST, mgPanelGraph, ciXMargin, SpringLayout.WEST, this);
		moSpringLayout.putConstraint(SpringLayout.SOUTH, mgPanelGraph, -ciYMargin, SpringLayout.SOUTH, this);

		add(mgPanelGraph);

		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
	}

	/**
	 * Restores the default view: grid on, follow mode, a 0 to 255 intensity range, a one-unit time
	 * window at 0, all ROIs and channels, and no drag in progress.
	 */
	protected final void reset() {
		mbGrid = true;
		meTime = 1;
		mrTimeLeft = 0;
		mrTimeRange = 1.0;
		mrTimeRangeHidden = 1.0;
		miIntensityMinimum = 0;
		miIntensityMaximum = 255;
		miROI = 0;
		miChannel = 0;

		meButton = -1;
		miSelectedX1 = -1;
		miSelectedX2 = -1;
		miSelectedY1 = -1;
		miSelectedY2 = -1;

		miIntensityOriginalMinimum = 0;
		miIntensityOriginalMaximum = 255;
		miIntensityRange = -1;
		mrIntensityScale = 1.0;
		mrIntensityClick = 0.0;

		mrTimeOriginalLeft = -1.0;
		mrTimeScale = 1.0;
		mrTimeClick = 0.0;
	}

	protected int getIntensityMinimum() {
		return miIntensityMinimum;
	}

	public int getIntensityMaximum() {
		return miIntensityMaximum;
	}

	public double getTimeStart() {
		// Read from the data on every call, so the bounds follow the data as it grows.
		return moAnalyser.getData().getTimeStart();
	}

	public double getTimeEnd() {
		return moAnalyser.getData().getTimeEnd();
	}

	public double getTimeLeft() {
		return mrTimeLeft;
	}

	public double getTimeRange() {
		return mrTimeRange;
	}

	public int getTimeState() {
		return meTime;
	}

	protected void setAnalyser(CairnAnalyser poAnalyser) {
		moAnalyser = poAnalyser;
	}

	public void setROI(int piROI) {
		// Repaints only when the selection changes.
		if (miROI == piROI)
			return;
		miROI = piROI;
		repaint();
	}

	public void setChannel(int piChannel) {
		if (miChannel == piChannel)
			return;
		miChannel = piChannel;
		repaint();
	}

	/**
	 * Toggle showing gridlines on the graph.
	 */
	public void toggleGrid() {
		mbGrid = !mbGrid;
		repaint();
	}

	public void setTimeCurrent(long piTime) {
		// Adjusts the window to the latest data by mode. Static keeps its left edge unless that
		// edge is still 0. Follow slides the window to end at the data end without going before
		// the start: end 50 and range 20 give left 30. All stretches the range to reach the end.
		switch (meTime) {
		case 0:
			if (0 == mrTimeLeft) {
				mrTimeLeft = getTimeStart();
			}
			break;
		case 1:
			mrTimeLeft = Math.max(getTimeEnd() - mrTimeRange, getTimeStart());
			break;
		case 2:
			mrTimeRange = getTimeEnd() - mrTimeLeft;
			break;
		}
		repaint();
	}

	public void setTimeLeft(double prTimeLeft) {
		mrTimeLeft = prTimeLeft;
		repaint();
	}

	/**
	 * The requested range is also stored as the hidden range; in all-mode nothing else moves and
	 * no repaint happens. The argument is returned unchanged.
	 */
	public double setTimeRange(double prTimeRange) {
		mrTimeRange = prTimeRange;
		mrTimeRangeHidden = mrTimeRange;

		if (2 != meTime) {
			// A range wider than the data snaps left to the start; otherwise left is clamped so
			// the window ends by the data end. With start 0, end 100, left 90 and range 20, left
			// becomes 80.
			if (mrTimeRange > getTimeEnd() - getTimeStart()) {
				mrTimeLeft = getTimeStart();
			} else {
				mrTimeLeft = Math.min(mrTimeLeft, getTimeEnd() - mrTimeRange);
				mrTimeLeft = Math.max(mrTimeLeft, getTimeStart());
			}
			repaint();
		}
		return prTimeRange;
	}

	public void setTimeStatic() {
		meTime = 0;
		// Restores the range saved before all-mode, then re-clamps left to the data.
		mrTimeRange = mrTimeRangeHidden;
		mrTimeLeft = Math.min(mrTimeLeft, getTimeEnd() - mrTimeRange);
		mrTimeLeft = Math.max(mrTimeLeft, getTimeStart());
		repaint();
	}

	public void setTimeFollow() {
		meTime = 1;
		mrTimeRange = mrTimeRangeHidden;
		mrTimeLeft = Math.max(getTimeEnd() - mrTimeRange, getTimeStart());
		repaint();
	}

	public void setTimeAll() {
		meTime = 2;
		mrTimeLeft = getTimeStart();
		mrTimeRange = getTimeEnd() - mrTimeLeft;
		// An empty data span would give a zero range, which getDevicePoint divides by, so the
		// saved range is used instead.
		if (0 == mrTimeRange) {
			mrTimeRange = mrTimeRangeHidden;
		}
		repaint();
	}

	/**
	 * Set the minimum intensity displayed on the Y axis.
	 */
	public int setIntensityMinimum(int piIntensityMinimum) {
		// Clamps the request to between 0 and the data maximum minus 1, then below the current
		// maximum; the later check wins. Returns the value actually applied: with maximum 100, a
		// request of 150 gives 99.
		if (miIntensityMinimum == piIntensityMinimum) {
			return miIntensityMinimum;
		}

		if (0 > piIntensityMinimum) {
			piIntensityMinimum = 0;
		}

		if (moAnalyser.getData().getMaxIntensity() - 1 < piIntensityMinimum) {
			piIntensityMinimum = moAnalyser.getData().getMaxIntensity() - 1;
		}

		if (miIntensityMaximum <= piIntensityMinimum) {
			piIntensityMinimum = miIntensityMaximum - 1;
		}

		miIntensityMinimum = piIntensityMinimum;
		repaint();
		return miIntensityMinimum;
	}

	/**
	 * Set the maximum intensity displayed on the Y axis.
	 */
	public int setIntensityMaximum(int piIntensityMaximum) {
		if (miIntensityMaximum == piIntensityMaximum) {
			return miIntensityMaximum;
		}

		// -1 asks for the data's maximum intensity.
		if (-1 == piIntensityMaximum) {
			piIntensityMaximum = moAnalyser.getData().getMaxIntensity();
		}

		// Clamps to between 1 and the data maximum, then above the current minimum; the last check
		// takes precedence over the others.
		if (1 > piIntensityMaximum) {
			piIntensityMaximum = 1;
		}

		if (moAnalyser.getData().getMaxIntensity() < piIntensityMaximum) {
			piIntensityMaximum = moAnalyser.getData().getMaxIntensity();
		}

		if (miIntensityMinimum >= piIntensityMaximum) {
			piIntensityMaximum = miIntensityMinimum + 1;
		}

		miIntensityMaximum = piIntensityMaximum;
		repaint();
		return miIntensityMaximum;
	}

	/**
	 * Assign JTextFields to update with entered intensities.
	 */
	public void setTextIntensities(JTextField pgTextIntensityMinimum, JTextField pgTextIntensityMaximum) {
		// Each call adds both fields to this panel. The minimum field is pinned level with the
		// graph's bottom edge and the maximum field at the top, both on the left.
		mgTextIntensityMinimum = pgTextIntensityMinimum;
		mgTextIntensityMinimum.setColumns(5);
		add(mgTextIntensityMinimum);
		moSpringLayout.putConstraint(SpringLayout.SOUTH, mgTextIntensityMinimum, -ciYMargin, SpringLayout.SOUTH, this);
		moSpringLayout.putConstraint(SpringLayout.WEST, mgTextIntensityMinimum, 0, SpringLayout.WEST, this);

		mgTextIntensityMaximum = pgTextIntensityMaximum;
		mgTextIntensityMaximum.setColumns(5);
		add(mgTextIntensityMaximum);
		moSpringLayout.putConstraint(SpringLayout.NORTH, mgTextIntensityMaximum, 0, SpringLayout.NORTH, this);
		moSpringLayout.putConstraint(SpringLayout.WEST, mgTextIntensityMaximum, 0, SpringLayout.WEST, this);
	}

	@Override
	public void mouseClicked(MouseEvent poEvent) {
	}

	@Override
	public void mouseEntered(MouseEvent poEvent) {
	}

	@Override
	public void mouseMoved(MouseEvent poEvent) {
	}

	@Override
	public void mousePressed(MouseEvent poEvent) {
		// The left button records the selection's start point. The right button snapshots the view
		// and derives per-pixel scales: intensity 0 to 200 over 400 px gives 0.5 per px, and a
		// click at y 100 lands on intensity 150.
		switch (poEvent.getButton()) {
		case MouseEvent.BUTTON1:
			meButton = MouseEvent.BUTTON1;
			miSelectedX1 = poEvent.getX() - ciXMargin;
			miSelectedX2 = poEvent.getX() - ciXMargin;
			miSelectedY1 = poEvent.getY();
			miSelectedY2 = poEvent.getY();
			break;
		case MouseEvent.BUTTON3:
			meButton = MouseEvent.BUTTON3;
			miIntensityOriginalMinimum = miIntensityMinimum;
			miIntensityOriginalMaximum = miIntensityMaximum;
			miIntensityRange = miIntensityMaximum - miIntensityMinimum;
			mrIntensityScale = 1.0 * miIntensityRange / mgPanelGraph.getHeight();
			mrIntensityClick = miIntensityMaximum - mrIntensityScale * poEvent.getY();

			mrTimeOriginalLeft = mrTimeLeft;
			mrTimeScale = mrTimeRange / mgPanelGraph.getWidth();
			mrTimeClick = mrTimeScale * (poEvent.getX() - ciXMargin);
			break;
		default:
			break;
		}
	}

	@Override
	public void mouseDragged(MouseEvent poEvent) {
		switch (meButton) {
		case MouseEvent.BUTTON1:
			// drag of selection
			miSelectedX2 = poEvent.getX() - ciXMargin;
			miSelectedY2 = poEvent.getY();
			mgPanelGraph.repaint();
			break;
		case MouseEvent.BUTTON3:
			// compute new intensity
			double lrIntensityNew = miIntensityOriginalMaximum - mrIntensityScale * poEvent.getY();
			int liIntensityChange = (int) Math.floor(Math.abs(lrIntensityNew - mrIntensityClick));

			if (lrIntensityNew > mrIntensityClick) {
				// Clamping at 0 here and at the data maximum below keeps the shifted range inside
				// the data.
				miIntensityMinimum = Math.max(miIntensityOriginalMinimum - liIntensityChange, 0);
				miIntensityMaximum = miIntensityMinimum + miIntensityRange;
			} else {
				miIntensityMaximum = Math.min(miIntensityOriginalMaximum + liIntensityChange, moAnalyser.getData()
						.getMaxIntensity());
				miIntensityMinimum = miIntensityMaximum - miIntensityRange;
			}

			// update intensity etc
			moAnalyser.updateIntensity();

			// compute new time and range
			meTime = 0;
			// Dragging right moves the window earlier: scale 0.02 and a 50 px drag give a change
			// of 1. Left is clamped at 0, not at the data start.
			double lrTimeChange = mrTimeScale * (poEvent.getX() - ciXMargin) - mrTimeClick;
			mrTimeLeft = Math.max(mrTimeOriginalLeft - lrTimeChange, 0);

			// paint new trace
			moAnalyser.updateTime();
			repaint();
			break;
		default:
			break;
		}
	}

	@Override
	public void mouseReleased(MouseEvent poEvent) {
		// enlarge selected graph section to fill window
		switch (poEvent.getButton()) {
		case MouseEvent.BUTTON1:
			// Returns before mouseClean when no selection was started.
			if (-1 == miSelectedX1) {
				return;
			}
			// Selections less than 5 px tall only fall through to mouseClean, leaving the view
			// unchanged.
			if (Math.abs(miSelectedY1 - miSelectedY2) < 5) {
				break;
			}

			// calculate new intensity scaling
			double lrIntensity = 1.0 * (miIntensityMaximum - miIntensityMinimum) / mgPanelGraph.getHeight();
			miIntensityMinimum = miIntensityMaximum - (int) Math.ceil(lrIntensity * Math.max(miSelectedY1, miSelectedY2));
			miIntensityMaximum -= (int) Math.floor(lrIntensity * Math.min(miSelectedY1, miSelectedY2));

			// update UI and redraw graph
			moAnalyser.updateIntensity();

			// calculate new time start point and range
			meTime = 0;

			// X positions are already relative to the graph area. For example, a range of 10 over
			// 500 pixels with a selection from x 100 to 350 moves left by 2 and gives a range of
			// ceil(5) = 5. A selection with no width still gives a range of 1.
			mrTimeLeft += mrTimeRange * Math.min(miSelectedX1, miSelectedX2) / mgPanelGraph.getWidth();
			mrTimeRange = Math.max(1.0, Math.ceil(mrTimeRange * Math.abs(miSelectedX1 - miSelectedX2)
					/ mgPanelGraph.getWidth()));
			mrTimeRangeHidden = mrTimeRange;
			moAnalyser.updateTime();

			repaint();

			break;
		default:
			break;
		}
		// Also runs after a right-button release, which clears the drag snapshot.
		mouseClean();
	}

	@Override
	public void mouseExited(MouseEvent poEvent) {
		// Only a left-button selection is cancelled on exit; a right-button drag keeps its
		// snapshot.
		if (MouseEvent.BUTTON1 == meButton) {
			mouseClean();
		}
	}

	/**
	 * Returns all drag state to the values reset uses, and repaints the graph area so the
	 * selection box disappears.
	 */
	public void mouseClean() {
		meButton = -1;
		miSelectedX1 = -1;
		miSelectedY1 = -1;
		miSelectedX2 = -1;
		miSelectedY2 = -1;
		miIntensityOriginalMinimum = 0;
		miIntensityOriginalMaximum = 255;
		miIntensityRange = -1;
		mrIntensityScale = 1.0;
		mrIntensityClick = 0.0;
		mrTimeOriginalLeft = -1.0;
		mrTimeScale = 1.0;
		mrTimeClick = 0.0;
		mgPanelGraph.repaint();
	}

	/**
	 * Change scaling of X/Y axis.
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent poEvent) {
		// A positive rotation zooms in. Positions are in this panel's pixels, not the graph
		// area's.
		int liClicks = poEvent.getWheelRotation();
		int liX = poEvent.getX();
		int liY = poEvent.getY();
		// The intensity zone is the strip left of x 60, between y 70 and 30 px above the bottom.
		// The time zone is the strip below that, right of x 60. At exactly x 60 neither zone
		// matches.
		if (liX < 60 && liY > 70 && liY < this.getHeight() - 30) {
			int liMin = getIntensityMinimum();
			int liMax = getIntensityMaximum();
			// The intensity under the cursor, using the whole panel height: range 0 to 200, height
			// 400 and y 100 give a centre of 150.
			double lrCentre = liMax - 1.0 * (liMax - liMin) * (liY) / (this.getBounds().height);
			if (liClicks > 0) {// zoom in
				// Zooming in halves each side's distance to the centre, so 0 to 200 around 150
				// becomes 75 to 175. The minimum is set first, so it is checked against the old
				// maximum.
				setIntensityMinimum((int) Math.round((liMin + lrCentre) / 2));
				setIntensityMaximum((int) Math.round((liMax + lrCentre) / 2));
			} else {// zoom out
				// Zooming out doubles each side's distance, and the setters clamp the result to
				// the data. If clamping leaves a limit unchanged, it is nudged by one, and the
				// setters then clamp that nudge too.
				setIntensityMinimum((int) Math.round(liMin - (lrCentre - liMin) / 2));
				setIntensityMaximum((int) Math.round(liMax + (liMax - lrCentre) / 2));
				if (getIntensityMinimum() == liMin) {
					setIntensityMinimum(liMin - 1);
				}
				if (getIntensityMaximum() == liMax) {
					setIntensityMaximum(liMax + 1);
				}
			}
			moAnalyser.updateIntensity();
		}
		if (liX > 60 && liY > this.getHeight() - 30) {
			// Halves or doubles the range; setTimeRange re-clamps the left edge because the mode
			// is now static.
			meTime = 0;
			double lrTimeRange = getTimeRange();
			if (liClicks > 0) { // zoom in
				setTimeRange(0.5 * lrTimeRange);
			} else { // zoom out
				setTimeRange(2.0 * lrTimeRange);
			}
			moAnalyser.updateTime();
		}
		repaint();
	}

	/**
	 * Paint the axis box, axis labels, axis values and ticks.
	 * 
	 * @param pgGraphics
	 *            destination context
	 */
	public void drawGrid(Graphics2D pgGraphics, Rectangle pgBoundingBox) {
		// The steps come from the inner graph's bounds, so ticks line up with its grid lines. Time
		// values are shown relative to the data start: left 30, start 0 and range 20 give labels
		// 30, 32 and so on up to 50.
		Rectangle lgPanelBox = mgPanelGraph.getBounds();
		double lrTimeStart = getTimeStart();
		double lrXStep = (lgPanelBox.width - 1) / 10.0;
		double lrYStep = (lgPanelBox.height - 1) / 10.0;

		// draw box around viewing area
		pgGraphics.draw(new Rectangle2D.Float(ciXMargin, 0, pgBoundingBox.width - ciXMargin - 1,
				pgBoundingBox.height - ciYMargin - 1));

		// x axis label
		pgGraphics.drawString("Time", 0, pgBoundingBox.height - 2);

		// y axis label
		pgGraphics.drawString("Intensity", 0, (int) (1.5 * lrYStep + 4));

		// x axis values
		for (int i = 0; i <= 10; ++i) {
			double lrTime = mrTimeLeft - lrTimeStart + i * mrTimeRange / 10.0;
			int liTimeOffset = 0;
			// These offsets shift each label left according to its digit count, centring it under
			// its tick. Values of 100000 or more keep an offset of 0.
			if (lrTime < 10.0) { // 1 digit
				liTimeOffset = 14;
			} else if (lrTime < 100.0) { // 2 digits
				liTimeOffset = 20;
			} else if (lrTime < 1000.0) { // 3 digits
				liTimeOffset = 26;
			} else if (lrTime < 10000.0) { // 4 digits
				liTimeOffset = 32;
			} else if (lrTime < 100000.0) { // 5 digits
				liTimeOffset = 42;
			}
			pgGraphics.drawString(String.format("%1.1f", lrTime), 1.0f * ciXMargin + i * (float) lrXStep
					- liTimeOffset, pgBoundingBox.height - 2);
		}

		// y axis values
		for (int i = 1; i <= 9; ++i) {
			double lrIntensity = miIntensityMinimum + (10 - i)
					* (miIntensityMaximum - miIntensityMinimum) / 10.0;
			int liIntensityOffset = 0;
			if (lrIntensity < 10.0) { // 1 digit
				liIntensityOffset = 24;
			} else if (lrIntensity < 100.0) { // 2 digits
				liIntensityOffset = 18;
			} else if (lrIntensity < 1000.0) { // 3 digits
				liIntensityOffset = 12;
			} else if (lrIntensity < 10000.0) { // 4 digits
				liIntensityOffset = 6;
			}
			pgGraphics.drawString(String.format("%1.1f", lrIntensity), liIntensityOffset, i * (float) lrYStep + 4);
		}

		// axis ticks
		for (int i = 0; i <= 10; ++i) {
			pgGraphics.draw(new Line2D.Double(ciXMargin - 6, i * lrYStep, ciXMargin, i * lrYStep));
			pgGraphics
					.draw(new Line2D.Double(ciXMargin + i * lrXStep, pgBoundingBox.height - ciYMargin + 6, ciXMargin + i
							* lrXStep, pgBoundingBox.height - ciYMargin));
		}
	}

	/**
	 * Paint the graph.
	 */
	@Override
	public void paintComponent(Graphics pgGraphics) {
		// The Graphics object's colour, paint and stroke are restored after drawing, and the graph
		// area's stroke is set separately.
		super.paintComponent(pgGraphics);
		Graphics2D lg2D = (Graphics2D) pgGraphics;
		Color lgOldColor = lg2D.getColor();
		Paint lgOldPaint = lg2D.getPaint();
		Stroke lgOldStroke = lg2D.getStroke();
		Rectangle lgBox = getBounds();

		lg2D.setStroke(new BasicStroke(1));
		drawGrid(lg2D, lgBox);

		// reset old colour, paint and stroke
		lg2D.setColor(lgOldColor);
		lg2D.setPaint(lgOldPaint);
		lg2D.setStroke(lgOldStroke);
	}

	/**
	 * Draws in its own coordinates, which start ciXMargin to the right of the outer panel's, and
	 * reads the outer panel's view fields directly.
	 */
	class JPanelGraph extends JPanel {
		/**
		 * Paint horizontal and vertical lines at every tenth of the graph area.
		 * 
		 * @param pgGraphics
		 *            destination context
		 */
		public void drawGrid(Graphics2D pgGraphics, Rectangle pgBoundingBox) {
			double lrXStep = (pgBoundingBox.width - 1) / 10.0;
			double lrYStep = (pgBoundingBox.height - 1) / 10.0;

			// grid lines; the outer border is always drawn
			pgGraphics.setColor(Color.lightGray);
			for (int i = 0; i <= 10; ++i) {
				// horizontal and vertical lines
				if (mbGrid || i == 0 || i == 10) {
					pgGraphics.draw(new Line2D.Double(0, i * lrYStep, pgBoundingBox.width, i * lrYStep));
					pgGraphics.draw(new Line2D.Double(i * lrXStep, 0, i * lrXStep, pgBoundingBox.height));
				}
			}

		}

		/**
		 * Draw profile on graph.
		 * 
		 * @param pgGraphics
		 *            destination context
		 * @param pgBoundingBox
		 *            graph dimensions
		 */
		private void drawGraph(Graphics2D pgGraphics, Rectangle pgBoundingBox, int piChannel, int piROI) {
			// Asks the data to fill maOutputX and maOutputY for the visible window, passing the
			// width in pixels, and gets back the number of points. When none come back, it retries
			// with the previous experiment index and gives up if that is empty too.
			int liExperiment = moAnalyser.getData().getExperiment();
			int liCount = moAnalyser.getData().get(liExperiment, piChannel, piROI, miIntensityMinimum, miIntensityMaximum,
					mrTimeLeft, mrTimeLeft + mrTimeRange, pgBoundingBox.width);
			if (0 == liCount) {
				// no data..
				liCount = moAnalyser.getData().get(liExperiment - 1, piChannel, piROI, miIntensityMinimum,
						miIntensityMaximum, mrTimeLeft, mrTimeLeft + mrTimeRange, pgBoundingBox.width);
				if (0 == liCount) {
					// no previous data..
					return;
				}
			}

			// draw trace
			GeneralPath lgTrace = new GeneralPath(GeneralPath.WIND_EVEN_ODD, liCount);
			Point2D.Double lgPoint = getDevicePoint(pgBoundingBox, moAnalyser.getData().maOutputX[0],
					moAnalyser.getData().maOutputY[0]);
			lgTrace.moveTo(lgPoint.x, lgPoint.y);
			for (int i = 1; i < liCount; ++i) {
				lgPoint = getDevicePoint(pgBoundingBox, moAnalyser.getData().maOutputX[i], moAnalyser.getData().maOutputY[i]);
				lgTrace.lineTo(lgPoint.x, lgPoint.y);
			}

			// assign colour and dash line flag
			pgGraphics.setColor(moAnalyser.getConfig().maColourMap.get(moAnalyser.getConfig().maColours[piROI
					% moAnalyser.getConfig().caColours.length]));
			if (piROI > moAnalyser.getConfig().miMaxColours) {
				float[] laDash = { 5.0f };
				pgGraphics.setStroke(new BasicStroke(moAnalyser.getConfig().miLineWidth, BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_ROUND, 5.0f, laDash, 0.0f));
			} else {
				pgGraphics.setStroke(new BasicStroke(moAnalyser.getConfig().miLineWidth));
			}

			// draw trace
			pgGraphics.draw(lgTrace);

			// draw shapes culled with trace
			if (moAnalyser.getData().maMarkerX[0] > -0.5) {
				for (int i = 0; i < 11; ++i) {
					lgPoint = getDevicePoint(pgBoundingBox, moAnalyser.getData().maMarkerX[i], moAnalyser.getData().maMarkerY[i]);
					drawChannel(pgGraphics, piChannel, (int) Math.round(lgPoint.x), (int) Math.round(lgPoint.y));
				}
			}
		}

		/**
		 * Convert ROI coordinates to graphic device space.
		 */
		private Point2D.Double getDevicePoint(Rectangle pgBoundingBox, double prX, double prY) {
			// x is linear in time: mrTimeLeft maps to 0 and the window's end to the width. y keeps
			// 1 px clear at the top and bottom: height 402, range 0 to 200 and value 50 give 400 *
			// 0.75 + 1 = 301.
			Point2D.Double rgPoint = new Point2D.Double();
			rgPoint.x = pgBoundingBox.width * (prX - mrTimeLeft) / mrTimeRange;
			rgPoint.y = (pgBoundingBox.height - 2) * (1 - (prY - miIntensityMinimum)
					/ (miIntensityMaximum - miIntensityMinimum)) + 1;

			return rgPoint;
		}

		/**
		 * Plot different shapes for different channels on a graph.
		 * 
		 * @param pgGraphics
		 *            destination
		 * @param piChannel
		 *            channel to plot (shape)
		 * @param piX
		 *            centre x
		 * @param piY
		 *            centre y
		 */
		private void drawChannel(Graphics2D pgGraphics, int piChannel, int piX, int piY) {
			// The channel modulo 4 picks a square, circle, cross or triangle, each 10 px across
			// and centred on the point.
			switch (piChannel % 4) {
			case 0:
				pgGraphics.drawRect(piX - 5, piY - 5, 10, 10);
				break;
			case 1:
				pgGraphics.drawOval(piX - 5, piY - 5, 10, 10);
				break;
			case 2:
				pgGraphics.drawLine(piX - 5, piY - 5, piX + 5, piY + 5);
				pgGraphics.drawLine(piX + 5, piY - 5, piX - 5, piY + 5);
				break;
			case 3:
				int[] liX = { piX - 5, piX + 5, piX };
				int[] liY = { piY + 5, piY + 5, piY - 5 };
				pgGraphics.drawPolygon(liX, liY, 3);
				break;
			default:
				break;
			}
		}

		/**
		 * Paint the traces and the selection box onto the graph area.
		 */
		@Override
		public void paintComponent(Graphics pgGraphics) {
			super.paintComponent(pgGraphics);
			Graphics2D lg2D = (Graphics2D) pgGraphics;
			Color lgOldColor = lg2D.getColor();
			Paint lgOldPaint = lg2D.getPaint();
			Stroke lgOldStroke = lg2D.getStroke();
			Rectangle lgBox = getBounds();

			drawGrid(lg2D, lgBox);

			lg2D.setStroke(new BasicStroke(moAnalyser.getConfig().miLineWidth));
			// draw traces of the selected channels and ROIs
			for (int i = 1; i <= moAnalyser.getData().getChannels(); ++i) {
				if (miChannel == i || 0 == miChannel) {
					for (int j = 1; j <= moAnalyser.getData().getROIs(); ++j) {
						// draw trace
						if (miROI == j || 0 == miROI) {
							drawGraph(lg2D, lgBox, i, j);
						}
					}
				}
			}

			// draw selection box
			if (MouseEvent.BUTTON1 == meButton) {
				float[] laDash = { 5.0f };
				lg2D.setColor(Color.black);
				lg2D.setStroke(new BasicStroke(moAnalyser.getConfig().miLineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
						5.0f, laDash, 0.0f));
				lg2D.drawRect(Math.min(miSelectedX1, miSelectedX2), Math.min(miSelectedY1, miSelectedY2),
						Math.abs(miSelectedX1 - miSelectedX2), Math.abs(miSelectedY1 - miSelectedY2));
			}

			// reset old colour, paint and stroke
			lg2D.setColor(lgOldColor);
			lg2D.setPaint(lgOldPaint);
			lg2D.setStroke(lgOldStroke);
		}
	}

}

package com.cyverix.roianalyser;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders each combo entry as its own text in a colour picked by position, so the same slot always
 * gets the same colour.
 */
public class ColourCombo extends JLabel implements ListCellRenderer
{
	private CairnConfiguration moConfig;																								// CairnConfiguration Object
	private boolean mbConfig;																										// Use known configuration flag

	public ColourCombo(CairnConfiguration poConfig, boolean pbConfig)																	// Class Constructor
	{
		super();
		moConfig = poConfig;																										// Record the Configuration
		mbConfig = pbConfig;																										// Record configuration known
		// JLabel is not opaque by default, and without this the selection background set below
		// would never be painted.
		setOpaque(true);
	}

	@Override
	public Component getListCellRendererComponent											    									// Provide list renderer
	(
			JList paList,  																											// JList List
			Object poValue, 																										// Object Value
			int piIndex,																											// Selected Index
			boolean pbIsSelected,																									// Is Selected flag		
			boolean pbCellHasFocus																									// Cell has Focus flag
	)
	{
		// Swing passes a negative index for the closed combo's display area, so the colour comes
		// from the list's selected index instead, or from entry 0 when nothing is selected.
		if(piIndex < 0) {																											// If not yet set
			if(mbConfig) {																											// If configuring try and offer a predefined default
				// The modulo wraps the palette, so index 7 with 5 colours uses entry 2.
				setForeground(moConfig.maColourMap.get(moConfig.caColours[Math.max(paList.getSelectedIndex(), 0) % moConfig.caColours.length]));	// Set using observed values if configured
			}
			else {																													// Else not previously set
				setForeground(moConfig.maColourMap.get(moConfig.maColours[Math.max(paList.getSelectedIndex(), 0) % moConfig.miMaxColours]));		// Set to indexed one if can't determine
			}
			setText((String)paList.getSelectedValue());																				// Set text for the cell
		}
		else {
			if(mbConfig) {																											// If configuring try and offer a predefined default
				setForeground(moConfig.maColourMap.get(moConfig.caColours[piIndex % moConfig.caColours.length]));					// Set using observed values if configured
			}
			else {
				setForeground(moConfig.maColourMap.get(moConfig.maColours[piIndex % moConfig.miMaxColours]));						// Set to indexed one if can't determine
			}
			setText((String)poValue);																								// Set text for the cell
		}
		if(pbIsSelected) {																											// If cell is selected
			setBackground(Color.LIGHT_GRAY);																						// Make colour light grey
		}
		else {
			setBackground(Color.WHITE);																							// Else make background white
		}
		// One shared label is returned for every cell, so each call must set foreground, text and
		// background again.
		return this;
	}
}

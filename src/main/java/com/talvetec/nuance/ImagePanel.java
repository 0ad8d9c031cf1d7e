package com.talvetec.nuance;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Preview: the source image scaled to this panel, through the filter stack.
 */
public class ImagePanel extends JPanel {

	private static final long	serialVersionUID	= 1L;

	private Nuance				nuance;

	public ImagePanel(Nuance nuance){
		this.nuance = nuance;
		setPreferredSize(new Dimension(640, 480));
	}

	@Override
	protected void paintComponent(Graphics graphics){
		super.paintComponent(graphics);
		// With no image loaded there is nothing to filter or paint.
		if(nuance.getScaled() != null){
			// getTarget is drawn at its own size at the top-left; panel area beyond it keeps the
			// background.
			graphics.drawImage(nuance.getTarget(), 0, 0, null);
		}
	}
}

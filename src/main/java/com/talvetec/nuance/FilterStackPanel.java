/*
 * Holds the working filters in order and runs an image through them, reusing each filter's cached
 * output until something above it changes. Filters enter through addFilter and leave through
 * removeFilter or clearStack, and both Nuance's preview and save call filter.
 */
package com.talvetec.nuance;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class FilterStackPanel extends JPanel {

	private static final long	serialVersionUID	= 1L;

	private Nuance				nuance;

	public FilterStackPanel(Nuance nuance){
		this.nuance = nuance;
		setLayout(new GridBagLayout());
	}

	public Nuance getNuance(){
		return nuance;
	}

	public void addFilter(Filter filter){
		// Clones so the prototype from the select panel is never placed in the stack.
		filter = filter.clone();
		filter.init(nuance);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		add(filter, constraints);
		validate();
		repaint();
	}

	public void removeFilter(Filter filter){
		boolean found = false;
		// The removed filter and every filter after it are marked dirty, since their input
		// changes; filters before it keep their caches.
		for(Component component : getComponents()){
			if(component instanceof Filter){
				if(component == filter){
					found = true;
				}
				if(found){
					((Filter)component).dirty();
				}
			}
		}
		remove(filter);
		validate();
		repaint();
	}

	public void clearStack(){
		removeAll();
		validate();
		repaint();
		nuance.dirty();
	}

	// Filter the image.
	public BufferedImage filter(BufferedImage image, boolean force){
		// Once one filter is recomputed, every later filter is recomputed too. For example, with
		// stack A, B, C where only B has no target, A's cached output is reused, B runs again, and
		// C runs because dirty is now true. With force true, every filter runs and its cache is
		// dropped after use, so the next preview recomputes the whole stack.
		boolean dirty = force;
		for(Component component : getComponents()){
			if(component instanceof Filter){
				Filter filter = (Filter)component;
				if(dirty || (filter.getTarget() == null)){
					dirty = true;
					// The target starts as a copy of the input, so an inactive filter passes the
					// image through unchanged.
					filter.setTarget(ImageUtil.cloneImage(image));
					if(filter.isActive()){
						filter.filter(image);
					}
				}
				image = filter.getTarget();
				if(force){
					// Don't consume memory if not nec.
					filter.setTarget(null);
				}
			}
		}
		return image;
	}
}

/*
 * Defines the base for image filters that appear both as prototypes in the add list and as panels
 * in the filter stack. Each filter keeps an active flag and a cached output image in target, which
 * the stack reuses until dirty clears it. A prototype becomes a working stack entry through clone,
 * which builds a new instance, and then init, which adds the Active checkbox and Delete button.
 * Subclasses supply the title and the pixel work in filter.
 */
package com.talvetec.nuance;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public abstract class Filter extends JPanel implements Comparable<Filter>, Cloneable {

	private static final long	serialVersionUID	= 1L;

	private Nuance				nuance;

	private boolean				active				= true;

	/**
	 * Cached output of this filter for the current input; null means it must be computed again on
	 * the next stack pass.
	 */
	private BufferedImage		target;

	public Filter(Nuance nuance){
		this.nuance = nuance;
	}

	public Nuance getNuance(){
		return nuance;
	}

	public boolean isActive(){
		return active;
	}

	public void setActive(boolean active){
		this.active = active;
	}

	public BufferedImage getTarget(){
		return target;
	}

	public void setTarget(BufferedImage target){
		this.target = target;
	}

	/**
	 * Must run once after clone and before the panel is shown, since it builds the controls; its
	 * final dirty call makes sure the new filter has no stale output and triggers a repaint.
	 */
	public void init(Nuance nuance){
		setLayout(new GridBagLayout());
		TitledBorder border = BorderFactory.createTitledBorder(getTitle());
		setBorder(border);
		JCheckBox filterCheckbox = new JCheckBox("Active", active);
		filterCheckbox.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent event){
				setActive(((JCheckBox)event.getSource()).isSelected());
				dirty();
			}
		});
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 0;
		add(filterCheckbox, constraints);
		JPanel buttonPanel = new JPanel();
		JButton delete = new JButton("Delete");
		delete.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event){
				Filter.this.getNuance().getFilterStackPanel().removeFilter(Filter.this);
			}
		});
		buttonPanel.add(delete, constraints);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 0;
		add(buttonPanel, constraints);
		dirty();
	}

	public abstract String getTitle();

	/**
	 * Called by the stack with the input image after target has been set to a copy of it; the
	 * stack then takes getTarget() as this filter's output.
	 */
	public abstract void filter(BufferedImage image);

	/**
	 * Only this filter's cache is cleared here; filters later in the stack are recomputed because
	 * the stack's pass stays dirty once any earlier filter is rebuilt.
	 */
	public void dirty(){
		target = null;
		nuance.dirty();
	}

	@Override
	public int compareTo(Filter filter){
		return getTitle().compareTo(filter.getTitle());
	}

	@Override
	public Filter clone(){
		try{
			return getClass().getConstructor(Nuance.class).newInstance(nuance);
		}
		catch(Exception exception){
			throw new IllegalArgumentException("Error creating filter", exception);
		}
	}
}

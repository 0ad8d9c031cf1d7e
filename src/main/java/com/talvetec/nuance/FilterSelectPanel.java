/*
 * Shows one button per filter prototype, in title order from the set, and sends the chosen
 * prototype to the stack panel when its button is clicked.
 */
package com.talvetec.nuance;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class FilterSelectPanel extends JPanel {

	private static final long	serialVersionUID	= 1L;

	private Nuance				nuance;

	public Nuance getNuance(){
		return nuance;
	}

	public FilterSelectPanel(Nuance nuance){
		this.nuance = nuance;
		setLayout(new GridBagLayout());
		TitledBorder border = BorderFactory.createTitledBorder("Add Filter");
		setBorder(border);
		GridBagConstraints constraints = new GridBagConstraints();
		for(final Filter filter : nuance.getFilters()){
			JButton button = new JButton(filter.getTitle());
			button.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e){
					// The stack clones the prototype, so the same button can add several
					// independent copies.
					getNuance().getFilterStackPanel().addFilter(filter);
				}
			});
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 0;
			// With gridx fixed at 0 and no gridy set, each button goes in the next row of one
			// column.
			add(button, constraints);
		}
		// The glue in the last row takes all spare height, which keeps the buttons packed at the
		// top.
		constraints.weighty = 1;
		add(Box.createGlue(), constraints);
	}
}

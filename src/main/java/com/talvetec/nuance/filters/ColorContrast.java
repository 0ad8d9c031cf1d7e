/*
 * Scales each of the red, green and blue channels of an image by its own factor. init adds one
 * label and slider per channel, and each slider's listener writes its value into the shared color
 * array and calls dirty(). filter reads that array for every pixel: each channel goes through
 * ImageUtil.toInf, is multiplied by its factor, and goes through ImageUtil.toOne before being
 * written to the target from getTarget().
 */
package com.talvetec.nuance.filters;

import com.talvetec.nuance.Filter;
import com.talvetec.nuance.ImageUtil;
import com.talvetec.nuance.Nuance;

import java.awt.GridBagConstraints;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorContrast extends Filter {
  public final static String[] COLOR_TEXT = new String[] { "Red", "Green", "Blue" };

  /**
   * Factors indexed 0 red, 1 green, 2 blue, matching COLOR_TEXT; all three start at 1.
   */
  private float[] color = new float[] { 1, 1, 1 }; 

  public ColorContrast(Nuance nuance) {
    super(nuance);
  }
  
  public float[] getColor() {
    return color;
  }

  public String getTitle() {
    return "Color Contrast";
  }

  public void init(final Nuance nuance) {
    super.init(nuance);
    
    GridBagConstraints constraints = new GridBagConstraints();
    
    for(int i = 0; i < 3; i++) {
      final int c = i;
      
      JLabel colorLabel = new JLabel(COLOR_TEXT[i]);

      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridx = 0;
      constraints.gridy = 1 + i;
      add(colorLabel, constraints);
      
      // The slider value divided by 100 gives a factor from -5 to 5; the start value 100 gives 1,
      // and 250 gives 2.5.
      JSlider color = new JSlider(-500, 500, 100);
      color.setLabelTable(FilterLabels.getMulArcLabels());
      color.setPaintLabels(true);
      color.setSnapToTicks(true);
   
      color.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent event) {
          // The local slider named color hides the field here, so the field is reached through
          // getColor(); c is a final copy of i, so each listener keeps its own channel.
          getColor()[c] = ((JSlider)event.getSource()).getValue() / 100f;
          dirty();
        }
      });

      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridx = 1;
      constraints.gridy = 1 + i;
      add(color, constraints);
    }
  }

  public void filter(BufferedImage source) {
    BufferedImage target = getTarget();
    
    float[] rgb = new float[3];
    
    for(int y=0; y<source.getHeight(); y++)
      for(int x=0; x<source.getWidth(); x++) {
        ImageUtil.getColor(source.getRaster(), x, y, rgb);
        
        for(int i = 0; i < 3; i++) {
          float v = ImageUtil.toInf(rgb[i]);
          rgb[i] = ImageUtil.toOne(v * color[i]);
        }

        ImageUtil.setColor(target.getRaster(), x, y, rgb);
      }
  }
}

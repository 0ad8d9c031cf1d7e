/*
 * Shifts each of the red, green and blue channels of an image by its own offset. init adds one
 * label and slider per channel, and each slider's listener stores its value in the color array and
 * calls dirty(). filter reads that array for every pixel: each channel goes through
 * ImageUtil.toInf, gets its offset added, and the sum goes through ImageUtil.toOne into the target
 * from getTarget().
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

/**
 * Alters each color according to a certain value. 
 */
public class ColorFilter extends Filter {
  private static final long serialVersionUID = 1L;
  
  public final static String[] COLOR_TEXT = new String[] { "Red", "Green", "Blue" };

  /**
   * Offsets for red, green and blue in COLOR_TEXT order; Java's array default leaves all three at
   * 0.
   */
  private float color[] = new float[3];

  public ColorFilter(Nuance nuance) {
    super(nuance);
  }
  
  public float[] getColor() {
    return color;
  }

  public String getTitle() {
    return "Color";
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
      
      // The value over 100 gives an offset from -2 to 2, starting at 0; a slider at -50 stores
      // -0.5.
      JSlider color = new JSlider(-200, 200, 0);
      color.setLabelTable(FilterLabels.getAddArcLabels());
      color.setPaintLabels(true);
      color.setSnapToTicks(true);
   
      color.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent event) {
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
    
    // One buffer is reused for every pixel: it is read, adjusted in place channel by channel, then
    // written.
    float[] rgb = new float[3];
    
    for(int y=0; y<source.getHeight(); y++)
      for(int x=0; x<source.getWidth(); x++) {
        ImageUtil.getColor(source.getRaster(), x, y, rgb);
        
        for(int i = 0; i < 3; i++) {
          float v = ImageUtil.toInf(rgb[i]);
          rgb[i] = ImageUtil.toOne(v + color[i]);
        }

        ImageUtil.setColor(target.getRaster(), x, y, rgb);
      }
  }
}

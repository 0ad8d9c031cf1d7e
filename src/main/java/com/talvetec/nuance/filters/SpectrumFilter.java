/*
 * Remaps each pixel's hue around a chosen center while leaving saturation and value as they are.
 * init adds three labelled sliders whose listeners store shift, contrast and center through the
 * setters and then call dirty(). filter converts each source pixel to HSV and measures its hue
 * relative to center. It scales that through ImageUtil.toInf, contrast and ImageUtil.toOne, adds
 * center and shift back, and converts to RGB for the target from getTarget().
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
 * Alters the spectrum as shift, contrast and source center.
 */
public class SpectrumFilter extends Filter {
  private static final long serialVersionUID = 1L;
  
  /**
   * Hue offset and center are fractions of a full turn (0 to 1 from the degree sliders); both
   * start at 0, and contrast starts at 1.
   */
  private float shift;
  private float contrast = 1f;
  private float center;
  
  public SpectrumFilter(Nuance nuance) {
    super(nuance);
  }

  public float getShift() {
    return shift;
  }

  public void setShift(float shift) {
    this.shift = shift;
  }
  
  public float getContrast() {
    return contrast;
  }

  public void setContrast(float contrast) {
    this.contrast = contrast;
  }
  
  public float getCenter() {
    return center;
  }

  public void setCenter(float center) {
    this.center = center;
  }

  public String getTitle() {
    return "Spectrum";
  }

  public void init(final Nuance nuance) {
    super.init(nuance);
    
    GridBagConstraints constraints = new GridBagConstraints();
    
    
    JLabel shiftLabel = new JLabel("Shift");

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 1;
    add(shiftLabel, constraints);
    
    // Degrees divided by 360 give a fraction of the hue circle; a slider at 90 stores 0.25.
    JSlider shift = new JSlider(0, 360, 0);
    shift.setLabelTable(FilterLabels.getDegreeLabels());
    shift.setPaintLabels(true);
    shift.setSnapToTicks(true);

    shift.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent event) {
        setShift(((JSlider)event.getSource()).getValue() / 360f);
        dirty();
      }
    });

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 1;
    constraints.gridy = 1;
    add(shift, constraints);

    
    JLabel contrastLabel = new JLabel("Contrast");

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 2;
    add(contrastLabel, constraints);
    
    // The value over 100 gives a hue multiplier from -5 to 5, starting at 1.
    JSlider contrast = new JSlider(-500, 500, 100);
    contrast.setLabelTable(FilterLabels.getMulArcLabels());
    contrast.setPaintLabels(true);
    contrast.setSnapToTicks(true);
    
    contrast.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent event) {
        setContrast(((JSlider)event.getSource()).getValue() / 100f);
        dirty();
      }
    });

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 1;
    constraints.gridy = 2;
    add(contrast, constraints);
    
    
    JLabel centerLabel = new JLabel("Center");
    
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 3;
    add(centerLabel, constraints);
    
    JSlider center = new JSlider(0, 360, 0);
    center.setLabelTable(FilterLabels.getDegreeLabels());
    center.setPaintLabels(true);
    center.setSnapToTicks(true);
 
    center.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent event) {
        setCenter(((JSlider)event.getSource()).getValue() / 360f);
        dirty();
      }
    });

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 1;
    constraints.gridy = 3;
    add(center, constraints);
    
  }

  public void filter(BufferedImage source) {
    BufferedImage target = getTarget();
    
    float[] rgb = new float[3];
    float[] hsv = new float[3];
    
    for(int y=0; y<source.getHeight(); y++)
      for(int x=0; x<source.getWidth(); x++) {
        ImageUtil.getColor(source.getRaster(), x, y, rgb);
        ImageUtil.toHSV(rgb, hsv);

        // Subtracting center makes center the origin. The difference passed to normalHue is
        // negative when the hue lies below center, for example 0.1 - 0.25 = -0.15.
        float h = ImageUtil.toInf(ImageUtil.normalHue(hsv[0] - center));
        
        // Only the scaled part goes through toOne; center and shift are added afterwards, so the
        // stored hue is toOne's result plus center plus shift.
        hsv[0] = ImageUtil.toOne(contrast * h) + center + shift;

        ImageUtil.toRGB(hsv, rgb);

        ImageUtil.setColor(target.getRaster(), x, y, rgb);
      }
  }
}

/*
 * Adjusts an image's saturation and value in HSV space while keeping each pixel's hue. init adds
 * four labelled sliders in rows 1 to 4. Each slider's listener stores its value through a setter
 * and then calls dirty(); the setters themselves never call dirty(). filter converts each source
 * pixel to HSV and maps saturation to colorContrast times s plus saturation, and value to contrast
 * times v plus brightness. Both channels go through ImageUtil.toInf first and ImageUtil.toOne
 * after, and the pixel is converted back to RGB and written to the target from getTarget().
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
 * Alters the exposure as brightness, contrast and saturation.
 */
public class ExposureFilter extends Filter {
  private static final long serialVersionUID = 1L;
  
  /**
   * Additive offsets for the saturation and value channels; as fields they start at 0.
   */
  private float saturation, brightness;
  /**
   * Multiplier for the value channel; at 1 it leaves toInf's output unchanged before the offset is
   * added.
   */
  private float contrast = 1f;
  /**
   * Multiplier for the saturation channel, paired with the saturation offset in filter.
   */
  private float colorContrast = 1f;
  
  public ExposureFilter(Nuance nuance) {
    super(nuance);
  }
  
  public float getSaturation() {
    return saturation;
  }

  public void setSaturation(float saturation) {
    this.saturation = saturation;
  }

  public float getBrightness() {
    return brightness;
  }

  public void setBrightness(float brightness) {
    this.brightness = brightness;
  }
  
  public float getContrast() {
    return contrast;
  }

  public void setContrast(float contrast) {
    this.contrast = contrast;
  }
  
  public float getColorContrast() {
    return colorContrast;
  }

  public void setColorContrast(float colorContrast) {
    this.colorContrast = colorContrast;
  }

  public String getTitle() {
    return "Exposure";
  }

  public void init(final Nuance nuance) {
    super.init(nuance);
    
    GridBagConstraints constraints = new GridBagConstraints();
    
    JLabel saturationLabel = new JLabel("Saturation");

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 1;
    add(saturationLabel, constraints);
    
    // Additive slider: the value over 100 spans -2 to 2 from a start of 0, so a setting of 35
    // stores 0.35.
    JSlider saturation = new JSlider(-200, 200, 0);
    saturation.setLabelTable(FilterLabels.getAddArcLabels());
    saturation.setPaintLabels(true);
    saturation.setSnapToTicks(true);
 
    saturation.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent event) {
        setSaturation(((JSlider)event.getSource()).getValue() / 100f);
        dirty();
      }
    });

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 1;
    constraints.gridy = 1;
    add(saturation, constraints);

    
    JLabel brightnessLabel = new JLabel("Brightness");

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 2;
    add(brightnessLabel, constraints);
    
    JSlider brightness = new JSlider(-200, 200, 0);
    brightness.setLabelTable(FilterLabels.getAddArcLabels());
    brightness.setPaintLabels(true);
    brightness.setSnapToTicks(true);
 
    brightness.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent event) {
        setBrightness(((JSlider)event.getSource()).getValue() / 100f);
        dirty();
      }
    });

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 1;
    constraints.gridy = 2;
    add(brightness, constraints);
    
    
    JLabel contrastLabel = new JLabel("Contrast");

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 3;
    add(contrastLabel, constraints);
    
    // Multiplier slider: the value over 100 spans -5 to 5 and starts at 1, matching the field's
    // default; negative settings give a negative factor.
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
    constraints.gridy = 3;
    add(contrast, constraints);
    
    
    JLabel colorContrastLabel = new JLabel("Color Contrast");

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 4;
    add(colorContrastLabel, constraints);
    
    JSlider colorContrast = new JSlider(-500, 500, 100);
    colorContrast.setLabelTable(FilterLabels.getMulArcLabels());
    colorContrast.setPaintLabels(true);
    colorContrast.setSnapToTicks(true);
    
    colorContrast.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent event) {
        setColorContrast(((JSlider)event.getSource()).getValue() / 100f);
        dirty();
      }
    });

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 1;
    constraints.gridy = 4;
    add(colorContrast, constraints);
  }

  public void filter(BufferedImage source) {
    BufferedImage target = getTarget();
    
    // Both buffers are allocated once and reused for every pixel.
    float[] rgb = new float[3];
    float[] hsv = new float[3];
    
    for(int y=0; y<source.getHeight(); y++)
      for(int x=0; x<source.getWidth(); x++) {
        ImageUtil.getColor(source.getRaster(), x, y, rgb);
        ImageUtil.toHSV(rgb, hsv);

        // Saturation is scaled first and then offset, so with colorContrast 2 and saturation 0.1,
        // a toInf result of 0.3 becomes 0.7 before toOne.
        float s = ImageUtil.toInf(hsv[1]);
        hsv[1] = ImageUtil.toOne(colorContrast * s + saturation);

        float v = ImageUtil.toInf(hsv[2]);
        hsv[2] = ImageUtil.toOne(contrast * v + brightness);

        // hsv[0], the hue, goes back unchanged, so only saturation and value differ from the
        // source.
        ImageUtil.toRGB(hsv, rgb);

        ImageUtil.setColor(target.getRaster(), x, y, rgb);
      }
  }
}

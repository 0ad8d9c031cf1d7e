package com.talvetec.nuance.filters;

import java.util.Hashtable;

import javax.swing.JLabel;

/**
 * Label tables for the filters' sliders, keyed by slider value and labelled in the slider's unit.
 */
public class FilterLabels {

  // Factors: slider values are hundredths, -500..500.
  public static Hashtable<Integer, JLabel> getMulArcLabels() {
    return getLabels(100, "", -500, 0, 500);
  }

  // Offsets: slider values are hundredths, -200..200.
  public static Hashtable<Integer, JLabel> getAddArcLabels() {
    return getLabels(100, "", -200, 0, 200);
  }

  // Degrees, 0..360.
  public static Hashtable<Integer, JLabel> getDegreeLabels() {
    return getLabels(1, "\u00b0", 0, 180, 360);
  }

  /**
   * Each value is both the table key and, divided by unit, the label text.
   */
  private static Hashtable<Integer, JLabel> getLabels(int unit, String suffix, int... values) {
    Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
    for(int value : values) {
      // Integer division turns hundredths into whole units: -500 reads -5 and 200 reads 2.
      labels.put(value, new JLabel(value / unit + suffix));
    }
    return labels;
  }
}

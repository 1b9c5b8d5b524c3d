package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.DtpField;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 
 * This class sorts a linked list of DtpFields into field position order.
 *
 */
public class DtpFieldComparator implements Comparator, Serializable {

  /**
   * Normal constructor.
   */
  DtpFieldComparator() {
  }
  
  /**
   * 
   * Compares two DtpFields on their position in their querylist.
   * 
   * @param   o1          pointer to a DtpField
   * @param   o2          pointer to a second DtpField
   * @return              -1 if o1 < o2
   *                      0  if o1 = o2
   *                      1  if o1 > o2
   */
  public int compare(Object o1, Object o2) {
    
    // Get the position of the first object.
    int pos1 = ((DtpField) o1).getFieldPosition();
    
    // Get the position of the second object.
    int pos2 = ((DtpField) o2).getFieldPosition();
    
    // Explicit comparisons are used rather than pos1 - pos2, which would overflow for positions
    // far apart with opposite signs. Equal positions compare as 0.
    if (pos1 < pos2) {
      return -1;
    }
    if (pos1 > pos2) {
      return 1;
    }
    return 0;
  }
}

/*
 * Holds one shared string constant, NA, for classes using Constants.
 */
package org.calbetor.quickquizz.extras;

public interface Constants {
    String NA = "NA";
}

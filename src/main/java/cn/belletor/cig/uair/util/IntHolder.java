/*
 * Holds an int array field, initially null, with no accessors.
 */
package cn.belletor.cig.uair.util;

public class IntHolder {

    private int[] values = null;
}

/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package com.nordelor.marble2.jungle.util;

public interface Marker {
}

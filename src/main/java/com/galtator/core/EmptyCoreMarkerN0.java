/*
 * Declares an empty, non-final public class with no fields or methods.
 */
package com.galtator.core;

public class EmptyCoreMarkerN0 {

}

/*
 * Declares an empty final class holding no fields, methods or constructors.
 */
package com.galtator.core;

public final class EmptyCoreMarkerQ {
}

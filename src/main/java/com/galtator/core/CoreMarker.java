/*
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
package com.galtator.core;

public final class CoreMarker {
}

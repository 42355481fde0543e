/*
 * An empty final class that declares no fields or methods.
 */
package com.galtator.openapp.utils;

public final class EmptyUtils {
}

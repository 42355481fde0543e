/*
 * An empty final class with no fields or methods of its own.
 */
package com.galtator.openapp.utils;

public final class UtilsStub {
}

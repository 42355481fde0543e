/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.galtator.exsocket.sample.rom;

public final class ReservedE {
}

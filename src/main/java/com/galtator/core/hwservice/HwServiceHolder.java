/*
 * Declares an empty final class with no declared members.
 */
package com.galtator.core.hwservice;

public final class HwServiceHolder {
}

/*
 * Empty final class with no members, state or behavior.
 */
package com.galtator.sdk;

public final class SdkMarker {
}

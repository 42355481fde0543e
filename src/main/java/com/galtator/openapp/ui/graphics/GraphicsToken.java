/*
 * Declares an empty final class with no members.
 */
package com.galtator.openapp.ui.graphics;

public final class GraphicsToken {}

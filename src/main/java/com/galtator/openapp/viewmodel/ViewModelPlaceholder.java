/*
 * An empty final class; no fields, no methods.
 */
package com.galtator.openapp.viewmodel;

public final class ViewModelPlaceholder {
}

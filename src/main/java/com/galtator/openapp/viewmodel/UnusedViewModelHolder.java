/*
 * An empty final class that declares nothing beyond its default constructor.
 */
package com.galtator.openapp.viewmodel;

public final class UnusedViewModelHolder {
}

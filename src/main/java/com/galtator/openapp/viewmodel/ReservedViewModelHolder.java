/*
 * An empty final class with no members of its own.
 */
package com.galtator.openapp.viewmodel;

public final class ReservedViewModelHolder {
}

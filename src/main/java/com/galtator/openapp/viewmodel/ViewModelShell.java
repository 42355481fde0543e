/*
 * An empty final class that declares no fields or methods.
 */
package com.galtator.openapp.viewmodel;

public final class ViewModelShell {
}

package com.galtator.openapp.viewmodel;

/**
 * No fields or methods are declared here.
 */
public final class ViewModelStub {
}

/*
 * Declares an empty final class with no members.
 */
package com.galtator.openapp.ui.fragments;

public final class FragmentsStub {}

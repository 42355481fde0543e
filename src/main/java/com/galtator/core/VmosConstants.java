package com.galtator.core;

/**
 * Declares a final class with no members.
 */
public final class VmosConstants {}

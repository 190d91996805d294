/*
 * Empty final class with no fields, methods or behaviour at all.
 */
package com.calveria.android.location;

public final class EmptyMarkerG0 {}

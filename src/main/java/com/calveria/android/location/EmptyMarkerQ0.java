/*
 * Empty final class declaring no members, so it holds no state.
 */
package com.calveria.android.location;

public final class EmptyMarkerQ0 {}

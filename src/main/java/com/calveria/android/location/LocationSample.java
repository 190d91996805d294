/*
 * Package-private holder of three ints and two floats, set once by the constructor and read
 * through package-private getters, with no setters, so values never change after construction.
 */
package com.calveria.android.location;

final class LocationSample {
    private static long[] constants = new long[4];
    private int firstValue;
    private int secondValue;
    private int thirdValue;
    private float ratio;
    private float offset;

    static {
        constants[0] = 137906376L;
        constants[1] = 1474474081L;
        constants[2] = 673171119L;
        constants[3] = 8971326L;
    }

    /**
     * Arguments are stored in order: v1, v2 and v3 become the first, second and third values, f1
     * the ratio and f2 the offset.
     */
    LocationSample(int v1, int v2, int v3, float f1, float f2) {
        this.firstValue = v1;
        this.secondValue = v2;
        this.thirdValue = v3;
        this.ratio = f1;
        this.offset = f2;
    }

    final float getRatio() {
        return this.ratio;
    }

    final float getOffset() {
        return this.offset;
    }

    final int getThirdValue() {
        return this.thirdValue;
    }

    final int getSecondValue() {
        return this.secondValue;
    }

    final int getFirstValue() {
        return this.firstValue;
    }
}

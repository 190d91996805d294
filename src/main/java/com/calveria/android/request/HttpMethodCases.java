package com.calveria.android.request;

// Maps each HTTP method to its case number in the switch over request types.
final class HttpMethodCases {
    static final int[] CASES;

    static {
        CASES = new int[BaseRequest.HttpMethod.allValues().length];
        try {
            CASES[BaseRequest.HttpMethod.POST.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            CASES[BaseRequest.HttpMethod.PUT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            CASES[BaseRequest.HttpMethod.GET.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}

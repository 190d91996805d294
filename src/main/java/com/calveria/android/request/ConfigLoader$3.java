package com.calveria.android.request;

// Maps each HTTP method to its case number in the switch over request types.
final class ConfigLoader$3 {
    static final int[] $SwitchMap$com$shield$android$request$BaseRequest$HttpMethod;

    static {
        $SwitchMap$com$shield$android$request$BaseRequest$HttpMethod = new int[BaseRequest.HttpMethod.allValues().length];
        try {
            $SwitchMap$com$shield$android$request$BaseRequest$HttpMethod[BaseRequest.HttpMethod.POST.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$shield$android$request$BaseRequest$HttpMethod[BaseRequest.HttpMethod.PUT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$shield$android$request$BaseRequest$HttpMethod[BaseRequest.HttpMethod.GET.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}

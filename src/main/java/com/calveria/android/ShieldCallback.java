package com.calveria.android;

/** Receives the result of an SDK call. */
public interface ShieldCallback<T> {
    void onSuccess(T result);

    void onFailure(ShieldException error);
}

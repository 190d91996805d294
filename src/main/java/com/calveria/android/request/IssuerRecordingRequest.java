package com.calveria.android.request;

/** A request whose server certificate issuer is recorded for later checks. */
public interface IssuerRecordingRequest {}

package com.calveria.android.request;

/** A request whose server certificate issuer is compared with the one recorded; a change re-sends the device signature. */
public interface IssuerCheckedRequest {}

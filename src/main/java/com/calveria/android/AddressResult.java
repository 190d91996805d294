package com.calveria.android;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** A device address: the STUN-mapped port and IPs, or (from create) the advertising id. */
public final class AddressResult {
    private String port;
    private String ipv4;
    private String ipv6;
    private Context context;

    public static AddressResult create(Context context) {
        AddressResult result = new AddressResult();
        result.context = context;
        return result;
    }

    /** The advertising id from Google Play services; throws where that is not available. */
    public String resolve() throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }

    public String getPort() { return port; }

    public void setPort(String port) { this.port = port; }

    public String getIpv4() { return ipv4; }

    public void setIpv4(String ipv4) { this.ipv4 = ipv4; }

    public String getIpv6() { return ipv6; }

    public void setIpv6(String ipv6) { this.ipv6 = ipv6; }
}

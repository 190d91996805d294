package com.calveria.android.shieldsignature;

/** Network time for the signature. No NTP server is configured in this build, so the device clock is given and isNTP() is false. */
public final class ShieldSignatureGenerator {
    public static final class NtpResult {
        private final boolean ntp;
        private final long timestamp;

        NtpResult(boolean ntp, long timestamp) {
            this.ntp = ntp;
            this.timestamp = timestamp;
        }

        public boolean isNTP() { return ntp; }

        public long getTimestamp() { return timestamp; }
    }

    public static NtpResult getNTPTime() {
        return new NtpResult(false, System.currentTimeMillis());
    }
}

/*
 * Reads the signers of the APK file through apksig. A builder takes the file and builds the
 * verifier. getSignatureInfo runs verification and wraps the result, and SignatureInfo exposes,
 * for each scheme from v1 to v4, whether it has signers and a list of their certificates.
 */
package com.calveria.android.security;

import com.android.apksig.ApkVerifier;

import java.io.File;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/** Reads an APK's signers (schemes v1 to v4) through apksig's ApkVerifier. */
public final class ApkSignatureReader {
    private final ApkVerifier verifier;

    private ApkSignatureReader(ApkVerifier verifier) {
        this.verifier = verifier;
    }

    public SignatureInfo getSignatureInfo() throws Exception {
        // Verification runs again on every call, reading the APK each time. Any error from apksig
        // reaches the caller.
        return new SignatureInfo(verifier.verify());
    }

    public static final class ApkSignatureReaderBuilder {
        private final File apk;

        public ApkSignatureReaderBuilder(File apk) {
            this.apk = apk;
        }

        public ApkSignatureReader build() {
            // The verifier is built once per reader and uses apksig's default settings for the
            // file.
            return new ApkSignatureReader(new ApkVerifier.Builder(apk).build());
        }
    }

    public static final class SignatureInfo {
        private final ApkVerifier.Result result;

        SignatureInfo(ApkVerifier.Result result) {
            this.result = result;
        }

        /**
         * Each has-check is true only when that scheme's signer list is non-empty.
         */
        public boolean hasV1Signers() { return !result.getV1SchemeSigners().isEmpty(); }

        public boolean hasV2Signers() { return !result.getV2SchemeSigners().isEmpty(); }

        public boolean hasV3Signers() { return !result.getV3SchemeSigners().isEmpty(); }

        public boolean hasV4Signers() { return !result.getV4SchemeSigners().isEmpty(); }

        /**
         * Returns a new list on every call, holding one entry per signer in apksig's order. v1
         * signers are wrapped as SignerCertificate, v2 and v3 as SignerCertificateChain, and v4 as
         * SignerCertificateSet.
         */
        public List<Object> getV1Signers() {
            List<Object> list = new ArrayList<>();
            for (ApkVerifier.Result.V1SchemeSignerInfo s : result.getV1SchemeSigners()) list.add(new SignerCertificate(s.getCertificate()));
            return list;
        }

        public List<Object> getV2Signers() {
            List<Object> list = new ArrayList<>();
            for (ApkVerifier.Result.V2SchemeSignerInfo s : result.getV2SchemeSigners()) list.add(new SignerCertificateChain(s.getCertificate()));
            return list;
        }

        public List<Object> getV3Signers() {
            List<Object> list = new ArrayList<>();
            for (ApkVerifier.Result.V3SchemeSignerInfo s : result.getV3SchemeSigners()) list.add(new SignerCertificateChain(s.getCertificate()));
            return list;
        }

        public List<Object> getV4Signers() {
            List<Object> list = new ArrayList<>();
            for (ApkVerifier.Result.V4SchemeSignerInfo s : result.getV4SchemeSigners()) list.add(new SignerCertificateSet(s.getCertificate()));
            return list;
        }

        /**
         * Holds the single certificate that the signer's getCertificate returned. The two
         * subclasses add only a distinct type, so callers can tell schemes apart.
         */
        public static class SignerCertificate {
            private final Certificate certificate;

            SignerCertificate(Certificate certificate) { this.certificate = certificate; }

            public Certificate getCertificate() { return certificate; }
        }

        public static final class SignerCertificateChain extends SignerCertificate {
            SignerCertificateChain(Certificate certificate) { super(certificate); }
        }

        public static final class SignerCertificateSet extends SignerCertificate {
            SignerCertificateSet(Certificate certificate) { super(certificate); }
        }
    }
}

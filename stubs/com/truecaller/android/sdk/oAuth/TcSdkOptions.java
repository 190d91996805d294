// Stand-in for the sign-in SDK's options and their builder.
package com.truecaller.android.sdk.oAuth;

import android.content.Context;

public class TcSdkOptions {
    final Context context;
    final TcOAuthCallback callback;

    private TcSdkOptions(Context context, TcOAuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static class Builder {
        private final Context context;
        private final TcOAuthCallback callback;

        public Builder(Context context, TcOAuthCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * Here, and in ctaText, buttonShapeOptions and footerType below, the value is ignored in
         * this stub, whereas the SDK's builder keeps these options for its consent screen.
         */
        public Builder loginTextPrefix(int value) {
            return this;
        }

        public Builder ctaText(int value) {
            return this;
        }

        public Builder buttonShapeOptions(int value) {
            return this;
        }

        public Builder footerType(int value) {
            return this;
        }

        public TcSdkOptions build() {
            return new TcSdkOptions(context, callback);
        }
    }
}

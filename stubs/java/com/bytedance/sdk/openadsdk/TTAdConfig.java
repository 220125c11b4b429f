// Stand-in for the Pangle (CSJ) ad SDK configuration (com.bytedance.sdk.openadsdk.TTAdConfig); placeholder ads read none of it.
package com.bytedance.sdk.openadsdk;

/**
 * Each setter here ignores its value, whereas the SDK's config carries the app id and options into
 * init.
 */
public final class TTAdConfig {

    public static final class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            return this;
        }

        public Builder asyncInit(boolean async) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}

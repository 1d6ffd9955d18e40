/*
 * Stand-in for the Crashlytics core kit (see com.crashlytics.android.Crashlytics). Nothing is
 * reported anywhere, so the disabled flag the app builds it with changes nothing.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}

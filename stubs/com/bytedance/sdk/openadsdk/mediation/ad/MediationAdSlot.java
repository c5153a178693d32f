// Stand-in for the Pangle ad SDK's mediation options of an ad request.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {
    public static class Builder {
        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}

// Stand-in for the Pangle ad SDK's mediation manager: reports the eCPM of the shown ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationBaseManager {
    // The eCPM that every shown ad reports; a run sets it
    public static String showEcpm = "0";

    public EcpmInfo getShowEcpm() {
        return new EcpmInfo(showEcpm);
    }

    public static class EcpmInfo {
        private final String ecpm;

        EcpmInfo(String ecpm) {
            this.ecpm = ecpm;
        }

        public String getEcpm() {
            return ecpm;
        }
    }
}

// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
// A bean, so that the app can keep it in its preferences as JSON.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosAIPDeviceInfo {

    public static class Capability {
        private boolean supportElecSign;
        private boolean supportPrint;
        private boolean supportRFCard;

        public boolean isSupportElecSign() {
            return supportElecSign;
        }

        public void setSupportElecSign(boolean supportElecSign) {
            this.supportElecSign = supportElecSign;
        }

        public boolean isSupportPrint() {
            return supportPrint;
        }

        public void setSupportPrint(boolean supportPrint) {
            this.supportPrint = supportPrint;
        }

        public boolean isSupportRFCard() {
            return supportRFCard;
        }

        public void setSupportRFCard(boolean supportRFCard) {
            this.supportRFCard = supportRFCard;
        }
    }

    private String deviceSN;
    private String hardwareSN;
    private String productType;
    private String deviceSoftVer;
    private Capability capability = new Capability();

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getHardwareSN() {
        return hardwareSN;
    }

    public void setHardwareSN(String hardwareSN) {
        this.hardwareSN = hardwareSN;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getDeviceSoftVer() {
        return deviceSoftVer;
    }

    public void setDeviceSoftVer(String deviceSoftVer) {
        this.deviceSoftVer = deviceSoftVer;
    }

    public Capability getCapability() {
        return capability;
    }

    public void setCapability(Capability capability) {
        this.capability = capability;
    }
}

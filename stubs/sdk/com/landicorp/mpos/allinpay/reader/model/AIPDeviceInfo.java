// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
// The reader found by the app; its name picks the reader implementation ("M35").
package com.landicorp.mpos.allinpay.reader.model;

public class AIPDeviceInfo {

    private String name;

    public AIPDeviceInfo() {
    }

    public AIPDeviceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

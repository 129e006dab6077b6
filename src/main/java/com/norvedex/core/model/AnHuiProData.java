/*
 * Plain holder for six order-related strings, each null until it is set; the getters return the
 * stored value and the setters replace it. The class implements Cloneable but does not override
 * clone. Only code that can reach the protected Object.clone can copy it, and such a copy would
 * share the same String references.
 */
package com.norvedex.core.model;

public class AnHuiProData implements Cloneable {
    private String custom_name = null;

    private String hospital_name = null;

    private String sample_codes = null;
    
    private String sales_man_name = null;

    private String order_no = null;
    
    private String invoiceNum = null;

    public AnHuiProData() {
    }

    public String getCustom_name() {
        return custom_name;
    }

    public void setCustom_name(String custom_name) {
        this.custom_name = custom_name;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public String getSample_codes() {
        return sample_codes;
    }

    public void setSample_codes(String sample_codes) {
        this.sample_codes = sample_codes;
    }

    public String getSales_man_name() {
        return sales_man_name;
    }

    /**
     * Writes sales_man_name. Callers must use this exact method name, which is spelled differently
     * from the getter.
     */
    public void setSales_mam_name(String sales_man_name) {
        this.sales_man_name = sales_man_name;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }
    
    public String getInvoiceNum() {
        return invoiceNum;
    }

    public void setInvoiceNum(String invoiceNum) {
        this.invoiceNum = invoiceNum;
    }
}

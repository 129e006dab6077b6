// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
package com.landicorp.mpos.allinpay.reader.model;

public enum MPosAIPDOLType {
    ONLINE_DOL, RESPONSE_DOL
}

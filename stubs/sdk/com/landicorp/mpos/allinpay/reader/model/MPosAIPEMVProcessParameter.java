// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
// The card library passes null: the reader then runs the EMV process with its defaults.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosAIPEMVProcessParameter {
}

/*
 * Close-device callback whose closeSucc does nothing; ExitApp passes it when it closes the reader
 * just before killing the process.
 */
package com.norvedex.core.model;

import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;

class CloseSuccListener implements AIPReaderListeners.CloseDeviceListener {

    @Override
    public void closeSucc() {
    }
}

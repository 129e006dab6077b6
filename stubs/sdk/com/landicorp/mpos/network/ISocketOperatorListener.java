// Stand-in for the Landi mPOS SDK's socket callbacks (com.landicorp.mpos.network).
package com.landicorp.mpos.network;

public interface ISocketOperatorListener {

    enum SocketOperatorError {
        CONNECTED_FIAILED, SEND_FAILED, RECV_FAILED
    }

    void onConnected();

    void onDisconnected();

    void onDataSent(byte[] data);

    /** The whole frame: the 2-byte big-endian length and the bytes it counts. */
    void onDataReceived(byte[] frame);

    void onError(SocketOperatorError error);
}

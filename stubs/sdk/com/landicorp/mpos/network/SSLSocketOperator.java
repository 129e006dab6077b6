// Stand-in for the Landi mPOS SDK's TLS client (com.landicorp.mpos.network.SSLSocketOperator): a real
// TLS socket that trusts the certificates of the PKCS12 key store handed over as hex text. Each
// operation runs on its own thread and answers through the ISocketOperatorListener.
package com.landicorp.mpos.network;

import android.util.Log;

import com.landicorp.mpos.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLSocketOperator {

    private static final String TAG = "SSLSocketOperator";

    private final String ip;
    private final int port;
    private final String certificate;
    private final String password;
    private final int timeout;
    private ISocketOperatorListener listener;
    private volatile Socket socket;

    public SSLSocketOperator(String ip, int port, String certificate, String password, int timeout) {
        this.ip = ip;
        this.port = port;
        this.certificate = certificate;
        this.password = password;
        this.timeout = timeout;
    }

    public void setSocketOperatorListener(ISocketOperatorListener listener) {
        this.listener = listener;
    }

    /** Opens a new connection, closing one that is still open. */
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                close();
                try {
                    KeyStore keyStore = KeyStore.getInstance("PKCS12");
                    keyStore.load(new ByteArrayInputStream(StringUtil.hexStringToBytes(certificate)),
                            password == null ? null : password.toCharArray());
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(keyStore);
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, tmf.getTrustManagers(), null);
                    Socket plain = new Socket();
                    plain.connect(new InetSocketAddress(ip, port), timeout);
                    Socket tls = context.getSocketFactory().createSocket(plain, ip, port, true);
                    tls.setSoTimeout(timeout);
                    ((javax.net.ssl.SSLSocket) tls).startHandshake();
                    socket = tls;
                } catch (Exception e) {
                    Log.e(TAG, "connect " + ip + ":" + port + " failed", e);
                    close();
                    listener.onError(ISocketOperatorListener.SocketOperatorError.CONNECTED_FIAILED);
                    return;
                }
                listener.onConnected();
            }
        }, TAG).start();
    }

    public void send(final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(data);
                    out.flush();
                } catch (Exception e) {
                    Log.e(TAG, "send failed", e);
                    listener.onError(ISocketOperatorListener.SocketOperatorError.SEND_FAILED);
                    return;
                }
                listener.onDataSent(data);
            }
        }, TAG).start();
    }

    /** Reads one frame: a 2-byte big-endian length and that many bytes. */
    public void recv() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] frame;
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    int length = in.readUnsignedShort();
                    frame = new byte[length + 2];
                    frame[0] = (byte) (length >> 8);
                    frame[1] = (byte) length;
                    in.readFully(frame, 2, length);
                } catch (Exception e) {
                    Log.e(TAG, "recv failed", e);
                    listener.onError(ISocketOperatorListener.SocketOperatorError.RECV_FAILED);
                    return;
                }
                listener.onDataReceived(frame);
            }
        }, TAG).start();
    }

    public void disconnect() {
        if (close() && listener != null) {
            listener.onDisconnected();
        }
    }

    private synchronized boolean close() {
        if (socket == null) {
            return false;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.w(TAG, "close", e);
        }
        socket = null;
        return true;
    }
}

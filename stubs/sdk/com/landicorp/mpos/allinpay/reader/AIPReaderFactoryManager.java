// Stand-in for the Landi mPOS reader SDK: hands out the reader for a device name ("M35", ...).
// There is one reader stand-in, so every name gets the same one.
package com.landicorp.mpos.allinpay.reader;

public class AIPReaderFactoryManager {

    public interface AIPReaderFactory {
        AIPReaderInterface getAIPReaderInstance();
    }

    private static final AIPReaderFactory FACTORY = new AIPReaderFactory() {
        @Override
        public AIPReaderInterface getAIPReaderInstance() {
            return AIPReader.getInstance();
        }
    };

    public static AIPReaderFactory getFactory(String deviceName) {
        return FACTORY;
    }
}

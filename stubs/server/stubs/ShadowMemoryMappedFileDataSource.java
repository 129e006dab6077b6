// Stand-in for the platform's memory-mapped APK reader (android.util.apk.MemoryMappedFileDataSource):
// it maps the file with a java.nio.DirectByteBuffer constructor that only Android's own libcore
// opens, so under Robolectric on a JDK it throws IllegalAccessError and the platform cannot check
// an APK's signature. This hands the digester the same bytes, read from the file, so that
// PackageManager.getPackageArchiveInfo(.., GET_SIGNATURES) checks the APK's v2 signature itself.
package stubs;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowMemoryMappedFileDataSource {
    @RealObject
    Object real;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset, int size)
            throws IOException {
        FileDescriptor fd = ReflectionHelpers.getField(real, "mFd");
        long position = ReflectionHelpers.<Long>getField(real, "mFilePosition") + offset;
        FileChannel file = new FileInputStream(fd).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate(size);
        while (bytes.hasRemaining() && file.read(bytes, position + bytes.position()) > 0) {
        }
        bytes.flip();
        ReflectionHelpers.callInstanceMethod(digester, "consume", ClassParameter.from(ByteBuffer.class, bytes));
    }
}

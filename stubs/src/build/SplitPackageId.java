/*
 * Stand-in for aapt2's --package-id, run by the build as a single-file program:
 *   java SplitPackageId.java IN.apk OUT.apk 0x81 [NAME]
 * Debian's aapt (aapt1) builds a resource package only at 0x7f (a feature split keeps 0x7f and
 * moves its type ids), but the plugin split's code names its resources at 0x81. This copies the
 * APK and moves its own package to the given id: the package header of resources.arsc, and every
 * reference to one of its own resources (0x7f......) in the table's values and in the compiled
 * XML files. A reference to a type the split does not hold names the base app's resource (a split
 * built against the base, as a feature split is) and stays. With NAME the package is also renamed,
 * so that the base app's table can be built against the split under a name of its own; run on the
 * base app's APK at 0x7f, it moves nothing and makes its references to the split plain (below).
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class SplitPackageId {
    private static int packageId;
    private static String packageName;
    private static final java.util.BitSet ownTypes = new java.util.BitSet();

    public static void main(String[] args) throws Exception {
        packageId = Integer.decode(args[2]);
        packageName = args.length > 3 ? args[3] : null;
        // The split's own types, read from its table before anything is moved.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().equals("resources.arsc")) {
                    ByteBuffer b = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
                    for (int chunk = b.getShort(2); chunk < b.getInt(4); chunk += b.getInt(chunk + 4)) {
                        for (int c = chunk + b.getShort(chunk + 2); b.getShort(chunk) == 0x0200
                                && c < chunk + b.getInt(chunk + 4); c += b.getInt(c + 4)) {
                            if (b.getShort(c) == 0x0202) {
                                ownTypes.set(b.get(c + 8) & 0xff);
                            }
                        }
                    }
                }
            }
        }
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                String name = entry.getName();
                if (name.equals("resources.arsc")) {
                    table(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                } else if (name.endsWith(".xml")) {
                    xml(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                }
                ZipEntry copy = new ZipEntry(name);
                // Stored entries stay stored, so the table and media can be opened in place.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setMethod(ZipEntry.STORED);
                    copy.setSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
    }

    private static void ref(ByteBuffer b, int at) {
        int value = b.getInt(at);
        if (value >>> 24 == 0x7f && ownTypes.get((value >> 16) & 0xff)) {
            b.putInt(at, (value & 0x00ffffff) | (packageId << 24));
        }
    }

    /**
     * A Res_value (size, res0, dataType, data): references and attributes are moved. aapt1 writes a
     * reference to a package other than the app's and the framework's as a shared library's (dynamic)
     * one; the base app and the split load at fixed package ids, so it becomes a plain reference.
     */
    private static void value(ByteBuffer b, int at) {
        int type = b.get(at + 3) & 0xff;
        if (type == 7) {
            b.put(at + 3, (byte) 1);
        }
        if (type == 1 || type == 2 || type == 7 || type == 8) {
            ref(b, at + 4);
        }
    }

    private static void table(ByteBuffer b) {
        int end = b.getInt(4);
        for (int chunk = b.getShort(2); chunk < end; chunk += b.getInt(chunk + 4)) {
            if (b.getShort(chunk) != 0x0200) {
                continue;
            }
            b.putInt(chunk + 8, packageId);
            for (int i = 0; packageName != null && i < 128; i++) {
                b.putChar(chunk + 12 + 2 * i, i < packageName.length() ? packageName.charAt(i) : 0);
            }
            int packageEnd = chunk + b.getInt(chunk + 4);
            for (int c = chunk + b.getShort(chunk + 2); c < packageEnd; c += b.getInt(c + 4)) {
                if (b.getShort(c) == 0x0201) {
                    type(b, c);
                }
            }
        }
    }

    private static void type(ByteBuffer b, int chunk) {
        int count = b.getInt(chunk + 12);
        int entries = chunk + b.getInt(chunk + 16);
        int offsets = chunk + b.getShort(chunk + 2);
        for (int i = 0; i < count; i++) {
            int offset = b.getInt(offsets + 4 * i);
            if (offset == -1) {
                continue;
            }
            int entry = entries + offset;
            int size = b.getShort(entry) & 0xffff;
            if ((b.getShort(entry + 2) & 1) == 0) {
                value(b, entry + size);
                continue;
            }
            ref(b, entry + 8);
            int maps = b.getInt(entry + 12);
            for (int m = 0, at = entry + size; m < maps; m++, at += 12) {
                ref(b, at);
                value(b, at + 4);
            }
        }
    }

    private static void xml(ByteBuffer b) {
        if (b.limit() < 8 || b.getShort(0) != 0x0003) {
            return;
        }
        for (int chunk = b.getShort(2); chunk < b.limit(); chunk += b.getInt(chunk + 4)) {
            int kind = b.getShort(chunk);
            int body = chunk + b.getShort(chunk + 2);
            if (kind == 0x0102) {
                int start = body + (b.getShort(body + 8) & 0xffff);
                int size = b.getShort(body + 10) & 0xffff;
                int count = b.getShort(body + 12) & 0xffff;
                for (int i = 0; i < count; i++) {
                    value(b, start + i * size + 12);
                }
            } else if (kind == 0x0104) {
                value(b, body + 4);
            }
        }
    }
}

/*
 * Rewrites compiled classes in place so that their references to the old support-library names
 * point at the AndroidX ones. main walks a directory and passes each .class file's bytes to
 * rewrite, writing the result back only when rewrite returns non-null. rewrite copies the header,
 * re-encodes every constant-pool entry while editing only UTF-8 text through NAMES, and copies
 * everything after the pool byte for byte. That tail stays valid because no pool entry is added or
 * removed, so every index keeps its meaning.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * What Gradle's Jetifier does for an AAR still built against the old support library
 * (SmartRefreshLayout): points its class files at the AndroidX names. Only the constant pool's
 * UTF-8 entries change, so the rest of each class file is copied as it is.
 * Run: java build/Jetify.java DIR (every .class file under DIR).
 */
public class Jetify {
    /**
     * Pairs are applied in order, and each one replaces every occurrence of its prefix. Specific
     * classes must therefore precede broader prefixes: ViewPager comes before
     * android/support/v4/view/, or it would become androidx/core/view/ViewPager.
     */
    static final String[][] NAMES = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws IOException {
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            // The stream is cast to Iterable so a plain loop can call the IOException-throwing
            // file methods, which a forEach lambda could not.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                byte[] in = Files.readAllBytes(file);
                byte[] out = rewrite(in);
                if (out != null) {
                    Files.write(file, out);
                }
            }
        }
    }

    /** The class file with its names changed, or null when it names nothing of the support library. */
    static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        // The extra 256 bytes are only an initial capacity; the buffer grows if the longer names
        // need more.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(bytes.length + 256);
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(in.readInt()); // magic
        out.writeInt(in.readInt()); // minor, major version
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: // Utf8
                    // readUTF and writeUTF use the same two-byte length and modified UTF-8 as the
                    // class format. writeUTF throws UTFDataFormatException if a renamed string
                    // passes 65535 encoded bytes.
                    String text = in.readUTF();
                    String named = text;
                    for (String[] name : NAMES) {
                        // Example: (Landroid/support/v4/view/ViewPager;)V becomes
                        // (Landroidx/viewpager/widget/ViewPager;)V, since replace also works
                        // inside descriptors and signatures.
                        named = named.replace(name[0], name[1]);
                    }
                    changed |= !named.equals(text);
                    out.writeUTF(named);
                    break;
                case 5: case 6: // Long, Double: two slots
                    copy(in, out, 8);
                    // Long and Double take two index slots, so the extra step keeps i in line with
                    // the pool count.
                    i++;
                    break;
                // Fixed-size entries are copied unparsed by their payload length after the tag: 4,
                // 3 or 2 bytes.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    copy(in, out, 4);
                    break;
                case 15:
                    copy(in, out, 3);
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    copy(in, out, 2);
                    break;
                default:
                    // An unknown tag aborts the whole file, because its payload length cannot be
                    // known.
                    throw new IOException("constant pool tag " + tag);
            }
        }
        if (!changed) {
            return null;
        }
        // available() on the array-backed stream is the number of bytes left, so everything after
        // the pool is copied unchanged.
        copy(in, out, in.available());
        return buffer.toByteArray();
    }

    static void copy(DataInputStream in, DataOutputStream out, int n) throws IOException {
        byte[] part = new byte[n];
        in.readFully(part);
        out.write(part);
    }
}

package com.galtator.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Java face of the engine's native access to a kernel-solution ROM's system.img (unpack to a
 * directory, change files inside the image, repack). One instance works on one image between
 * init and close.
 */
public class VMKrnFilesystem {

    static {
        System.loadLibrary("native-lib");
    }

    /** Native state of the opened image; 0 when none is open. */
    private long handle;

    public native boolean init(String imagePath, String unpackDir, int flags);

    public native boolean unpack();

    public native boolean pack();

    public native void close();

    /** Fills buffer (an Inode.newBuffer()) with the inode of path inside the image. */
    public native boolean getInodeByPath(String path, byte[] buffer);

    /** Adds every file and directory under dir to the image at the same relative path. */
    public native boolean walkDirForInstallPlugin(String dir);

    /** Replaces the file at path inside the image with the content of srcPath. */
    public native boolean modFile(String srcPath, String path, String mode);

    public native boolean rmFile(String path);

    public native boolean rmDir(String path);

    /**
     * An inode as the native side fills it: the byte offset of the file's data inside the image
     * (little-endian int64), then its size (int32); the last 4 bytes are not read here.
     */
    public static class Inode {
        private long offset;
        private int size;

        public byte[] newBuffer() {
            return new byte[16];
        }

        public void parse(byte[] buffer) {
            ByteBuffer buf = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
            offset = buf.getLong();
            size = buf.getInt();
        }

        public long getOffset() {
            return offset;
        }

        public int getSize() {
            return size;
        }
    }
}

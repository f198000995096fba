package com.google.android.gms.internal.auth;

import java.lang.reflect.Field;
import java.nio.ByteOrder;

import sun.misc.Unsafe;

/**
 * Stand-in for play-services-auth's Unsafe helper (the library is not served here): the byte-level
 * boolean reads and writes that zzhg and zzhh call. A boolean is one byte inside the aligned
 * 4-byte word at the offset; zza tells which byte order places it.
 */
final class zzhj {
    private static final Unsafe UNSAFE = loadUnsafe();

    /** True on big-endian machines. */
    static final boolean zza = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

    private zzhj() {
    }

    private static Unsafe loadUnsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int shift(long offset, boolean bigEndian) {
        int index = (int) (offset & 3);
        return (bigEndian ? 3 - index : index) << 3;
    }

    private static byte getByte(Object obj, long offset, boolean bigEndian) {
        return (byte) (UNSAFE.getInt(obj, offset & ~3L) >>> shift(offset, bigEndian));
    }

    private static void putByte(Object obj, long offset, byte value, boolean bigEndian) {
        int shift = shift(offset, bigEndian);
        int word = UNSAFE.getInt(obj, offset & ~3L);
        UNSAFE.putInt(obj, offset & ~3L, (word & ~(0xFF << shift)) | ((value & 0xFF) << shift));
    }

    static void access$3700(Object obj, long offset, boolean value) {
        putByte(obj, offset, (byte) (value ? 1 : 0), true);
    }

    static void access$4000(Object obj, long offset, boolean value) {
        putByte(obj, offset, (byte) (value ? 1 : 0), false);
    }

    static boolean zzq(Object obj, long offset) {
        return getByte(obj, offset, true) != 0;
    }

    static boolean zzr(Object obj, long offset) {
        return getByte(obj, offset, false) != 0;
    }
}

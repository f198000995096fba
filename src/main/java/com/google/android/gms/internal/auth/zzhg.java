/*
 * Reads and writes double, float and boolean values at a raw field offset inside an object through
 * the Unsafe passed to the superclass. Doubles and floats travel as their 64-bit and 32-bit
 * patterns through getLong/putLong and getInt/putInt. Booleans are handed to static helpers on
 * zzhj, and the static flag zzhj.zza picks which pair of helpers is used.
 */
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzhg extends zzhi {
    zzhg(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final double zza(Object obj, long offset) {
        // longBitsToDouble reinterprets the stored bits with no numeric conversion, so a value
        // written by zzd, including NaN payloads and negative zero, reads back bit for bit.
        return Double.longBitsToDouble(this.zza.getLong(obj, offset));
    }

    @Override
    public final float zzb(Object obj, long offset) {
        return Float.intBitsToFloat(this.zza.getInt(obj, offset));
    }

    @Override
    public final void zzc(Object obj, long offset, boolean value) {
        // The same zzhj.zza test appears in zzf, so a boolean written here is read back through
        // the matching branch.
        if (zzhj.zza) {
            zzhj.access$3700(obj, offset, value);
        } else {
            zzhj.access$4000(obj, offset, value);
        }
    }

    @Override
    public final void zzd(Object obj, long offset, double value) {
        this.zza.putLong(obj, offset, Double.doubleToLongBits(value));
    }

    @Override
    public final void zze(Object obj, long offset, float value) {
        this.zza.putInt(obj, offset, Float.floatToIntBits(value));
    }

    @Override
    public final boolean zzf(Object obj, long offset) {
        return zzhj.zza ? zzhj.zzq(obj, offset) : zzhj.zzr(obj, offset);
    }
}

/*
 * Gives the same double, float and boolean access at a raw object offset as zzhg, with identical
 * method bodies. Floating values are stored as their raw bit patterns through the superclass's
 * Unsafe. Boolean reads and writes go to static zzhj helpers, and the flag zzhj.zza chooses
 * between the two helper pairs.
 */
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzhh extends zzhi {
    zzhh(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final double zza(Object obj, long offset) {
        return Double.longBitsToDouble(this.zza.getLong(obj, offset));
    }

    @Override
    public final float zzb(Object obj, long offset) {
        return Float.intBitsToFloat(this.zza.getInt(obj, offset));
    }

    @Override
    public final void zzc(Object obj, long offset, boolean value) {
        if (zzhj.zza) {
            zzhj.access$3700(obj, offset, value);
        } else {
            zzhj.access$4000(obj, offset, value);
        }
    }

    @Override
    public final void zzd(Object obj, long offset, double value) {
        // doubleToLongBits collapses every NaN to one canonical pattern, so a NaN read back
        // through zza may carry different bits than the one written.
        this.zza.putLong(obj, offset, Double.doubleToLongBits(value));
    }

    @Override
    public final void zze(Object obj, long offset, float value) {
        this.zza.putInt(obj, offset, Float.floatToIntBits(value));
    }

    @Override
    public final boolean zzf(Object obj, long offset) {
        // Reads with the same flag test that zzc uses for writes, so both calls take the matching
        // helper.
        return zzhj.zza ? zzhj.zzq(obj, offset) : zzhj.zzr(obj, offset);
    }
}

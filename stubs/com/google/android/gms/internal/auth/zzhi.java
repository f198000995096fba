package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

/**
 * Stand-in for the obfuscated base class of play-services-auth's Unsafe field accessors (the
 * library is not served here): holds the Unsafe and declares the typed reads and writes that
 * zzhg and zzhh implement.
 */
abstract class zzhi {
    final Unsafe zza;

    zzhi(Unsafe unsafe) {
        this.zza = unsafe;
    }

    public abstract double zza(Object obj, long offset);

    public abstract float zzb(Object obj, long offset);

    public abstract void zzc(Object obj, long offset, boolean value);

    public abstract void zzd(Object obj, long offset, double value);

    public abstract void zze(Object obj, long offset, float value);

    public abstract boolean zzf(Object obj, long offset);
}

/*
 * Callback contract of five no-argument methods plus m, which takes an rb0 and two strings.
 */
package com.google.android.gms.internal.ads;

public interface l11 {
    void b();

    void c();

    void d();

    void m(rb0 item, String first, String second);

    void zza();

    void zzb();

}

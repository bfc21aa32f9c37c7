/*
 * Holds one ml1 instance, created at class initialisation and shared through the static field a.
 */
package com.google.android.gms.internal.ads;

public abstract class ll1 {
    public static final ml1 a = new ml1();
}

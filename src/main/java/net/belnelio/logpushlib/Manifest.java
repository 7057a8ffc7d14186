/*
 * Holds one permission name as a compile-time string constant.
 */
package net.belnelio.logpushlib;

public final class Manifest {
    public static final class permission {
        /**
         * Same value as net.nortavan.logpush.Manifest's constant.
         */
        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
    }
}

package net.nortavan.logpush;

/**
 * Holds the same permission string as net.belnelio.logpushlib.Manifest.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
    }
}

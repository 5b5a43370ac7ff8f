/*
 * Holds one custom permission-name string as a constant in a nested permission class for code to
 * reference.
 */
package belnedex.com.meetingmanager;

public final class Manifest {
    public static final class permission {
        /**
         * Permission to use C2D messaging
         */
        public static final java.lang.String C2D_MESSAGE = "belnedex.com.meetingmanager.permission.C2D_MESSAGE";
    }
}

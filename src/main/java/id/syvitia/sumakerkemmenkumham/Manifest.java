/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package id.syvitia.sumakerkemmenkumham;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "id.syvitia.sumakerkemmenkumham.permission.C2D_MESSAGE";
    }
}

/*
 * Integer constants with distinct values, inlined into callers as compile-time constants.
 */
package id.syvitia.sumakerkemmenkumham.Data;

public class IntentCode {
    public static final int INTENT_SPLASH = 1000;
    public static final int INTENT_FILE = 1001;
    public static final int INTENT_FILE_LAMPIRAN = 1002;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
}

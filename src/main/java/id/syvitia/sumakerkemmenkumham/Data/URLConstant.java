/*
 * Gathers the server endpoints as strings, built by appending fixed paths to one base URL that is
 * read once from the system property sumaker.base_url or else falls back to a built-in default.
 * Every api endpoint except LOGIN ends in ?key= so that callers append the key value directly,
 * while each esaki/ws endpoint ends at its path with no query. It also holds page-size strings and
 * final preference key names.
 */
package id.syvitia.sumakerkemmenkumham.Data;

public class URLConstant {

    // URL e-Saki Basic API
    // Base url; the system property sumaker.base_url points it at another portal, such as the stand-in in stubs/
    private static String BASE_URL = System.getProperty("sumaker.base_url", "https://mail-portal.example/");

    /**
     * Each URL is concatenated once when the class initialises, so BASE_URL must end with a slash,
     * and setting the property after that point does not reach these strings; for example LOGIN is
     * the base followed by "api/login/".
     */
    public static String LOGIN = BASE_URL+"api/login/";
    public static String DETAIL_USER = BASE_URL+"api/user-details/?key=";
    public static String MAIL_INBOX_TAB = BASE_URL+"api/inbox-tabs/?key=";
    public static String MAIL_OUTBOX_TAB = BASE_URL+"api/outbox-tabs/?key=";
    public static String MAIL_SIFAT = BASE_URL+"api/mail-sifat/?key=";
    public static String MAIL_INBOX_LIST = BASE_URL+"api/inbox-mails/?key=";
    public static String MAIL_OUTBOX_LIST = BASE_URL+"api/outbox-mails/?key=";
    public static String TUJUAN_KIRIM_SURAT = BASE_URL+"api/mail-tujuan-kirim/?key=";
    public static String CHANGE_READ_STATUS_INBOX = BASE_URL+"api/inbox-change-read-status/?key=";
    public static String HISTORY_DISTRIBUSI_INBOX = BASE_URL+"api/inbox-history-distribusi/?key=";
    public static String HISTORY_DISTRIBUSI_OUTBOX = BASE_URL+"api/outbox-history-distribusi/?key=";
    public static String INBOX_READ = BASE_URL+"api/inbox-read/?key=";

    // URL Fitur e-Saki
    public static String PENANDATANGANAN = BASE_URL+"esaki/ws/get_penandatangan";
    public static String SIFAT_SURAT_ESAKI = BASE_URL+"esaki/ws/get_sifat_surat";
    public static String DISTRIBUSI_SURAT_MASUK = BASE_URL+"esaki/ws/distribusi_surat_masuk";
    public static String DISTRIBUSI_SURAT_KELUAR = BASE_URL+"esaki/ws/distribusi_surat_keluar";
    public static String TANDA_TANGANI_SURAT = BASE_URL+"esaki/ws/tanda_tangani_surat";
    public static String TANDAI_SURAT_SUDAH_DIPROSES = BASE_URL+"esaki/ws/tandai_surat_sudah_diproses";
    public static String DISPOSISI_SURAT = BASE_URL+"esaki/ws/disposisi_surat";
    public static String OUTBOX_READ = BASE_URL+"api/outbox-read/?key=";
    public static String COUNT_INBOX_UNREAD = BASE_URL+"esaki/ws/jumlah_inbox_unread";
    public static String DISTRIBUSI_LAPORAN = BASE_URL+"esaki/ws/distribusi_laporan";

    /**
     * Held as String values, not numbers, and not final, unlike the preference keys below.
     */
    public static String numrow_inbox = "30";
    public static String numrow_outbox = "30";

    /**
     * Unlike the fields above, these four are final compile-time constants, so the compiler copies
     * their values into each caller.
     */
    public static final String PREF_LOGIN = "login";
    public static final String PREF_TAB_USER = "preftab";
    public static final String PREF_TOKEN = "preftoken";
    public static final String PREF_DETAIL_USER = "prefdetailuser";
}

/*
 * Drives the inbox list on the home screen and the letter detail screen against the portal,
 * checking several behaviours: the first page, the filters, paging, the unread count and recycled
 * rows. Every test starts from a login made with the PortalTestCase helpers. It then pumps the
 * main looper with waitFor until the network answers have been applied, so assertions run only
 * after the screen has caught up. Tests that reroute a URLConstant address put it back as soon as
 * the screen that reads it is built, because those fields are static and every later test sees
 * them.
 */
package id.syvitia.sumakerkemmenkumham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import id.syvitia.sumakerkemmenkumham.Activities.DetailSuratMasuk;
import id.syvitia.sumakerkemmenkumham.Activities.LoginActivity;
import id.syvitia.sumakerkemmenkumham.Adapters.HistorySuratMasukAdapter;
import id.syvitia.sumakerkemmenkumham.Adapters.SuratMasukAdapter;
import id.syvitia.sumakerkemmenkumham.Data.URLConstant;
import id.syvitia.sumakerkemmenkumham.Models.HistorySuratMasukList;
import id.syvitia.sumakerkemmenkumham.Models.SuratMasukList;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InboxTest extends PortalTestCase {

    /**
     * Opens the inbox row at this adapter position on the home screen and returns the detail
     * screen that the tap starts; tapRow scrolls the row into view first.
     */
    private static DetailSuratMasuk openRow(MainActivity home, int position) {
        return tapRow(home, R.id.rvSuratMasuk, position, DetailSuratMasuk.class);
    }

    /**
     * The seed gives this user 30 letters on the first page and 15 unread, and the newest subject
     * ends in "No. 35", so finding it in row 0 shows that the list is sorted newest first.
     */
    @Test
    public void inboxListsTheFirstPageNewestFirstWithTheUnreadCount() {
        MainActivity home = home("andi", "andi123").get();
        // The unread label is filled by its own answer, so the row wait inside home() does not
        // guarantee that it is set yet.
        waitFor("the unread count", () -> !text(home, R.id.lblCountInboxUnread).isEmpty());
        assertEquals(30, rows(home, R.id.rvSuratMasuk));
        assertEquals("15", text(home, R.id.lblCountInboxUnread));
        List<String> perihal = column(home.findViewById(R.id.rvSuratMasuk), R.id.tvPerihalSuratMasuk);
        assertTrue(perihal.get(0), perihal.get(0).endsWith("No. 35"));
        assertEquals("Budi Santoso", column(home.findViewById(R.id.rvSuratMasuk), R.id.tvNamaPengirimSuratMasuk).get(0));
    }

    @Test
    public void aFilterReloadsTheListAndAnEmptyOneShowsThePortalsDetail() {
        MainActivity home = home("andi", "andi123").get();
        // Choosing a sifat filter reloads from the first page; seven letters carry Penting, and
        // the set comparison checks that every row shows it, not only that the count is right.
        choose(home.findViewById(R.id.spinnerSifatSurat), "Penting");
        waitFor("only Penting letters", () -> rows(home, R.id.rvSuratMasuk) == 7);
        assertEquals(new HashSet<>(List.of("Penting")),
                new HashSet<>(column(home.findViewById(R.id.rvSuratMasuk), R.id.tvSifatSuratMasuk)));

        // Switching the origin tab to Nota Dinas gives this user no letters, so the no-data panel
        // takes the list's place and the list becomes GONE.
        choose((MaterialSpinner) home.findViewById(R.id.spinnerInboxTabs), "Nota Dinas");
        waitFor("the no-data detail", () -> home.findViewById(R.id.relatNoDataInbox).getVisibility() == View.VISIBLE);
        assertEquals("Tidak ada surat untuk ditampilkan", text(home, R.id.titleErrorInbox));
        assertEquals(View.GONE, home.findViewById(R.id.rvSuratMasuk).getVisibility());
    }

    @Test
    public void reachingTheBottomAppendsTheNextPageAndAFullReloadStartsAtTheFirst() throws Exception {
        ActivityController<MainActivity> controller = home("andi", "andi123");
        MainActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.rvSuratMasuk);
        // The fake fling at the last row asks for the next page: 30 + 5 = 35 rows, all with
        // distinct subjects, and the last one ends in "No. 1", so the second page was appended in
        // order and did not repeat the first.
        scrollToBottom(list);
        waitFor("the second page", () -> rows(home, R.id.rvSuratMasuk) == 35);
        List<String> perihal = column(list, R.id.tvPerihalSuratMasuk);
        assertEquals(35, new HashSet<>(perihal).size());
        assertTrue(perihal.get(34), perihal.get(34).endsWith("No. 1"));
        // After settling, row 29 still has a view holder, so the append did not throw the list
        // back to the top; the absence of any toast shows that the single fling did not also fetch
        // the empty third page.
        settle();
        assertNotNull("the first page's last row on screen", list.findViewHolderForAdapterPosition(29));
        assertNull("one fling asks for one page", ShadowToast.getLatestToast());

        scrollToBottom(list); // the third page is empty
        // An empty page only raises the portal's message as a toast, while the list stays visible
        // with its 35 rows, unlike an empty first load, where the no-data panel takes over.
        waitFor("the portal's detail", () -> "Tidak ada surat untuk ditampilkan".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(35, rows(home, R.id.rvSuratMasuk));

        // Pausing and resuming reloads from page one, so the list drops back to 30 rows.
        controller.pause().resume();
        waitFor("the first page on return", () -> rows(home, R.id.rvSuratMasuk) == 30);

        scrollToBottom(list);
        waitFor("the second page again", () -> rows(home, R.id.rvSuratMasuk) == 35);
        // After paging back up to 35 rows, a filter change must also restart at page one, giving
        // the seven Penting letters rather than 35 or more.
        choose(home.findViewById(R.id.spinnerSifatSurat), "Penting");
        waitFor("the first page of Penting letters", () -> rows(home, R.id.rvSuratMasuk) == 7);
    }

    @Test
    public void theFirstLoadWaitsForBothFilterAnswersAndARefusedOneLeavesTheInboxEmpty() throws Exception {
        LoginActivity login = session("andi", "andi123");
        // Only this home screen's tab request is delayed, because the address is put back right
        // after setup and before any later screen reads it.
        String tabs = URLConstant.MAIL_INBOX_TAB;
        URLConstant.MAIL_INBOX_TAB = slow(tabs); // the sifat answer comes first
        MainActivity home = next(login, MainActivity.class).get();
        URLConstant.MAIL_INBOX_TAB = tabs;
        waitFor("the inbox", () -> rows(home, R.id.rvSuratMasuk) > 0
                || home.findViewById(R.id.relatNoDataInbox).getVisibility() == View.VISIBLE);
        // Exactly 30 rows shows that the list waited for the later tab answer instead of loading
        // with the sifat answer alone.
        assertEquals(30, rows(home, R.id.rvSuratMasuk));

        // Stores a token the portal refuses, so a fresh home screen gets a refusal for both filter
        // requests.
        RuntimeEnvironment.getApplication().getSharedPreferences("preftoken", Context.MODE_PRIVATE)
                .edit().putString("token", "kedaluwarsa").commit();
        MainActivity stale = Robolectric.buildActivity(MainActivity.class).setup().get();
        MaterialSpinner origins = stale.findViewById(R.id.spinnerInboxTabs);
        MaterialSpinner sifat = stale.findViewById(R.id.spinnerSifatSurat);
        // Non-null items on both spinners are taken as the sign that both refusals were handled;
        // settle then gives any list request time to land before the assertion that none filled
        // the list.
        waitFor("both refusals", () -> origins.getItems() != null && sifat.getItems() != null);
        settle();
        assertEquals(0, rows(stale, R.id.rvSuratMasuk));
    }

    @Test
    public void recycledRowsShowNothingOfTheLetterBoundBefore() {
        Context app = RuntimeEnvironment.getApplication();
        // The first letter has a process status, so its label shows; binding the second letter,
        // whose status is the string "null", into the same view must hide that label again.
        View row = rebound(new SuratMasukAdapter(List.of(letter("Belum Diproses"), letter("null")), app),
                shown -> shown.findViewById(R.id.tvStatusProsesSuratMasuk).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.tvStatusProsesSuratMasuk).getVisibility());

        // The paraf address is built on the same base URL as the portal, so the first history row
        // loads a real image; the second row has an empty paraf and must clear the drawable the
        // first one left.
        String paraf = System.getProperty("sumaker.base_url") + "paraf/budi.png";
        row = rebound(new HistorySuratMasukAdapter(List.of(history(paraf), history("")), app),
                shown -> ((ImageView) shown.findViewById(R.id.imgViewParafHistoryInbox)).getDrawable() != null);
        assertNull(((ImageView) row.findViewById(R.id.imgViewParafHistoryInbox)).getDrawable());
    }

    /**
     * Builds an inbox letter in which only the process status varies, since the recycled-row test
     * looks at nothing else.
     */
    private static SuratMasukList letter(String statusDiproses) {
        return new SuratMasukList("1", "Surat Masuk", "Budi Santoso", "Biro Umum", "2026-10-02 08:15", "Budi Santoso",
                "2026-10-02 08:15", "Perihal", "1", "Biasa", "Belum Dibaca", statusDiproses, "null");
    }

    /**
     * Builds a history row in which only the paraf address varies.
     */
    private static HistorySuratMasukList history(String paraf) {
        return new HistorySuratMasukList("Budi Santoso", "Kepala Bagian Umum", "Biro Umum", paraf,
                "Andi Pratama", "Kepala Seksi Persuratan", "Sekretariat Jenderal", "2026-10-02 08:15", "null");
    }

    @Test
    public void detailShowsTheLetterAndItsHistoryAndTheInboxShowsItReadOnReturn() {
        ActivityController<MainActivity> controller = home("andi", "andi123");
        MainActivity home = controller.get();
        waitFor("the unread count", () -> !text(home, R.id.lblCountInboxUnread).isEmpty());
        // The home screen is paused before the detail opens, so that resuming it later triggers
        // the reload that should show the letter as read.
        controller.pause();
        // Row 0 is the newest letter, No. 35.
        DetailSuratMasuk detail = openRow(home, 0);
        waitFor("the letter", () -> !text(detail, R.id.lblInboxPerihal).isEmpty());
        assertEquals("Detail Surat Masuk", detail.getTitle().toString());
        assertEquals("Budi Santoso", text(detail, R.id.lblInboxDari));
        assertEquals("Andi Pratama", text(detail, R.id.lblInboxKpd));
        assertTrue(text(detail, R.id.lblInboxPerihal).endsWith("No. 35"));
        assertEquals("Biasa", text(detail, R.id.lblInboxSifat));
        assertTrue(text(detail, R.id.lblInboxRingkasanSurat).startsWith("Ringkasan surat nomor 35"));
        settle(); // the letter is marked read once it shows

        detail.findViewById(R.id.btnHistorySuratMasuk).performClick();
        waitFor("the history popup", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rvHistoryMasuk) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView history = popup.findViewById(R.id.rvHistoryMasuk);
        // The history holds a single entry from the sender, and its read-date column shows a date
        // rather than "Belum dibaca" because the letter has just been opened.
        assertEquals(List.of("Budi Santoso"), column(history, R.id.lblPegawaiDariHistoryInbox));
        assertEquals(1, column(history, R.id.lblTglBacaHistoryInbox).size());
        assertTrue(!column(history, R.id.lblTglBacaHistoryInbox).get(0).equals("Belum dibaca"));
        // column binds detached holders, so the image check needs the real on-screen holder, whose
        // ImageView is the one the paraf loads into.
        waitFor("the paraf row", () -> history.findViewHolderForAdapterPosition(0) != null);
        ImageView paraf = history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgViewParafHistoryInbox);
        waitFor("the paraf", () -> paraf.getDrawable() instanceof BitmapDrawable);
        assertEquals(0xFF1B5E20, ((BitmapDrawable) paraf.getDrawable()).getBitmap().getPixel(0, 0)); // stubs/paraf/budi.png

        // Resuming reloads the inbox: the unread count falls from 15 to 14 and row 0 reads Sudah
        // Dibaca.
        controller.resume();
        waitFor("the count after reading", () -> text(home, R.id.lblCountInboxUnread).equals("14"));
        waitFor("the row read", () -> column(home.findViewById(R.id.rvSuratMasuk), R.id.tvStatusBacaSuratMasuk)
                .get(0).equals("Sudah Dibaca"));
    }

    @Test
    public void detailToastsAMissingHistoryAndRetriesAFailedRead() {
        MainActivity home = home("andi", "andi123").get();
        String inboxRead = URLConstant.INBOX_READ;
        // Only INBOX_READ is pointed at an address the portal does not serve, so the detail's
        // first load fails, the refresh row appears and the main container stays hidden.
        URLConstant.INBOX_READ = inboxRead.replace("api/inbox-read/", "api/no-such-address/");
        DetailSuratMasuk detail = openRow(home, 2); // letter 33 has no history
        // Restored before the retry, so the tap on the refresh image reaches the real address.
        URLConstant.INBOX_READ = inboxRead;
        waitFor("the refresh row", () -> detail.findViewById(R.id.linearInboxRefresh).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.relatMainContainerInbox).getVisibility());

        // The retry loads letter 33 and brings the main container back into view.
        detail.findViewById(R.id.imgRefreshInbox).performClick();
        waitFor("the letter", () -> text(detail, R.id.lblInboxPerihal).endsWith("No. 33"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relatMainContainerInbox).getVisibility());

        // An empty history is reported with a toast instead of the popup dialog.
        detail.findViewById(R.id.btnHistorySuratMasuk).performClick();
        waitFor("the toast", () -> "Belum ada history pada surat ini".equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Drives the outbox screen, reached from home by a sending user, and its detail screen. It covers
 * the first page, the tab filter, paging, the first load's wait for both filter answers, recycled
 * rows, and the detail's history and retry. It follows the inbox tests, except that no read count
 * is checked and the history entry of the letter shown in detail is still unread. Any URLConstant
 * address that a test redirects is put back as soon as the screen using it has been built.
 */
package id.syvitia.sumakerkemmenkumham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import id.syvitia.sumakerkemmenkumham.Activities.DetailSuratKeluar;
import id.syvitia.sumakerkemmenkumham.Activities.SuratKeluar;
import id.syvitia.sumakerkemmenkumham.Adapters.HistorySuratkeluarAdapter;
import id.syvitia.sumakerkemmenkumham.Adapters.SuratKeluarAdapter;
import id.syvitia.sumakerkemmenkumham.Data.URLConstant;
import id.syvitia.sumakerkemmenkumham.Models.HistorySuratKeluarList;
import id.syvitia.sumakerkemmenkumham.Models.SuratKeluarList;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OutboxTest extends PortalTestCase {

    @Test
    public void kotakKeluarListsTheSendersFirstPageAndAnEmptyFilterShowsThePortalsDetail() {
        // outbox() logs in, opens home and taps its outbox button, returning once rows or the
        // no-data panel appear.
        SuratKeluar outbox = outbox("budi", "budi123");
        assertEquals("Surat Keluar", outbox.getTitle().toString());
        assertEquals(30, rows(outbox, R.id.rvSuratKeluar));
        RecyclerView list = outbox.findViewById(R.id.rvSuratKeluar);
        // Row 0 is the newest letter sent, No. 35, and it shows the recipient's name.
        assertEquals("Andi Pratama", column(list, R.id.tvNamaPenerimaSuraKeluar).get(0));
        assertTrue(column(list, R.id.tvPerihalSuratKeluar).get(0).endsWith("No. 35"));

        // Nota Dinas gives this sender no letters, so the no-data panel appears with the portal's
        // text.
        choose(outbox.findViewById(R.id.spinnerOutboxTabs), "Nota Dinas");
        waitFor("the no-data detail", () -> outbox.findViewById(R.id.relatNoDataOutbox).getVisibility() == View.VISIBLE);
        assertEquals("Tidak ada surat untuk ditampilkan", text(outbox, R.id.titleErrorOutbox));
    }

    @Test
    public void reachingTheBottomAppendsTheNextPagesOwnRowsAndAFilterStartsAtTheFirst() throws Exception {
        SuratKeluar outbox = outbox("budi", "budi123");
        RecyclerView list = outbox.findViewById(R.id.rvSuratKeluar);
        scrollToBottom(list);
        // The wait is only for more than 30 rows, and the exact count is checked after settling,
        // so a second page request landing late would show up as more than 35 rows.
        waitFor("more rows", () -> rows(outbox, R.id.rvSuratKeluar) > 30);
        settle();
        List<String> perihal = column(list, R.id.tvPerihalSuratKeluar);
        assertEquals(35, perihal.size());
        assertEquals(35, new HashSet<>(perihal).size());
        // Row 29 keeps its holder and no toast appeared, so the append did not scroll the list
        // away and the one fling fetched only one page.
        assertNotNull("the first page's last row on screen", list.findViewHolderForAdapterPosition(29));
        assertNull("one fling asks for one page", ShadowToast.getLatestToast());

        scrollToBottom(list); // the third page is empty
        // The empty third page only raises a toast; the list stays visible with its 35 rows.
        waitFor("the portal's detail", () -> "Tidak ada surat untuk ditampilkan".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(35, rows(outbox, R.id.rvSuratKeluar));

        // Switching the tab to Surat Keluar restarts at page one, showing the 12 letters of that
        // type instead of adding to the 35.
        choose(outbox.findViewById(R.id.spinnerOutboxTabs), "Surat Keluar");
        waitFor("the first page of Surat Keluar letters", () -> rows(outbox, R.id.rvSuratKeluar) == 12);
    }

    @Test
    public void theFirstLoadWaitsForBothFilterAnswersAndARefusedOneLeavesTheOutboxEmpty() throws Exception {
        // The outbox is built directly rather than through home, so the delayed tab request is the
        // outbox's own.
        session("budi", "budi123");
        String tabs = URLConstant.MAIL_OUTBOX_TAB;
        URLConstant.MAIL_OUTBOX_TAB = slow(tabs); // the sifat answer comes first
        SuratKeluar outbox = Robolectric.buildActivity(SuratKeluar.class).setup().get();
        URLConstant.MAIL_OUTBOX_TAB = tabs;
        waitFor("the outbox", () -> rows(outbox, R.id.rvSuratKeluar) > 0
                || outbox.findViewById(R.id.relatNoDataOutbox).getVisibility() == View.VISIBLE);
        // Exactly 30 rows shows that the list waited for the slower tab answer.
        assertEquals(30, rows(outbox, R.id.rvSuratKeluar));

        // Stores a token the portal refuses, so a fresh outbox gets refusals for both filter
        // requests and must stay empty.
        RuntimeEnvironment.getApplication().getSharedPreferences("preftoken", Context.MODE_PRIVATE)
                .edit().putString("token", "kedaluwarsa").commit();
        SuratKeluar stale = Robolectric.buildActivity(SuratKeluar.class).setup().get();
        MaterialSpinner origins = stale.findViewById(R.id.spinnerOutboxTabs);
        MaterialSpinner sifat = stale.findViewById(R.id.spinnerSifatSuratKeluar);
        waitFor("both refusals", () -> origins.getItems() != null && sifat.getItems() != null);
        settle();
        assertEquals(0, rows(stale, R.id.rvSuratKeluar));
    }

    @Test
    public void recycledRowsShowNothingOfTheLetterBoundBefore() {
        Context app = RuntimeEnvironment.getApplication();
        // The first letter's status label shows; the second letter, with an empty status, must
        // hide it when bound into the same row view.
        View row = rebound(new SuratKeluarAdapter(List.of(letter("Belum Diproses"), letter("")), app),
                shown -> shown.findViewById(R.id.tvStatusProsesSuratKeluar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.tvStatusProsesSuratKeluar).getVisibility());

        // A real paraf image loads for the first history row; the second row's empty paraf must
        // clear it.
        String paraf = System.getProperty("sumaker.base_url") + "paraf/budi.png";
        row = rebound(new HistorySuratkeluarAdapter(List.of(history(paraf), history("")), app),
                shown -> ((ImageView) shown.findViewById(R.id.imgViewParafHistoryOutbox)).getDrawable() != null);
        assertNull(((ImageView) row.findViewById(R.id.imgViewParafHistoryOutbox)).getDrawable());
    }

    /**
     * Builds an outbox letter in which only the process status varies.
     */
    private static SuratKeluarList letter(String statusDiproses) {
        return new SuratKeluarList("1", "Surat Keluar", "Budi Santoso", "Biro Umum", "2026-10-02 08:15", "Andi Pratama",
                "2026-10-02 08:15", "Perihal", "1", "Biasa", "Belum Dibaca", statusDiproses, "null");
    }

    /**
     * Builds an outbox history row in which only the paraf address varies.
     */
    private static HistorySuratKeluarList history(String paraf) {
        return new HistorySuratKeluarList("Budi Santoso", "Kepala Bagian Umum", "Biro Umum", paraf,
                "Andi Pratama", "Kepala Seksi Persuratan", "Sekretariat Jenderal", "2026-10-02 08:15", "null");
    }

    @Test
    public void detailShowsTheLetterAndItsHistory() {
        // Row 1 is the second newest letter, No. 34, whose sifat is Rahasia.
        DetailSuratKeluar detail = openRow(outbox("budi", "budi123"), 1);
        waitFor("the letter", () -> !text(detail, R.id.lblOutboxPerihal).isEmpty());
        assertTrue(text(detail, R.id.lblOutboxPerihal).endsWith("No. 34"));
        assertEquals("Budi Santoso", text(detail, R.id.lblOutboxDari));
        assertEquals("Andi Pratama", text(detail, R.id.lblOutboxKpd));
        assertEquals("Rahasia", text(detail, R.id.lblOutboxSifat));

        detail.findViewById(R.id.btnHistorySuratKeluar).performClick();
        waitFor("the history popup", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rvHistoryKeluar) != null);
        RecyclerView history = ShadowDialog.getLatestDialog().findViewById(R.id.rvHistoryKeluar);
        assertEquals(List.of("Andi Pratama"), column(history, R.id.lblPegawaiKeHistoryOutbox));
        // The history's only entry has not yet been read by its recipient, so its read column
        // shows Belum dibaca.
        assertEquals(List.of("Belum dibaca"), column(history, R.id.lblTglBacaHistoryOutbox));
    }

    @Test
    public void detailToastsAMissingHistoryAndRetriesAFailedRead() {
        SuratKeluar outbox = outbox("budi", "budi123");
        String outboxRead = URLConstant.OUTBOX_READ;
        // Only OUTBOX_READ is pointed at an address the portal does not serve; it is restored as
        // soon as the detail screen is built, so only the first load fails.
        URLConstant.OUTBOX_READ = outboxRead.replace("api/outbox-read/", "api/no-such-address/");
        DetailSuratKeluar detail = openRow(outbox, 2); // letter 33 has no history
        URLConstant.OUTBOX_READ = outboxRead;
        waitFor("the refresh row", () -> detail.findViewById(R.id.linearOutboxRefresh).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.relatMainContainerOutbox).getVisibility());

        // The refresh image retries against the real address and loads letter 33.
        detail.findViewById(R.id.imgRefreshOutbox).performClick();
        waitFor("the letter", () -> text(detail, R.id.lblOutboxPerihal).endsWith("No. 33"));

        // An empty history is reported with a toast, not the popup.
        detail.findViewById(R.id.btnHistorySuratKeluar).performClick();
        waitFor("the toast", () -> "Belum ada history pada surat ini".equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Robolectric tests that drive the distribution forms against a running server whose address comes
 * from the sumaker.base_url system property, and then check the results through other screens.
 * distribute fills and sends a form from the sender account to the recipient. The tests then read
 * the recipient's inbox or the sender's outbox to check the stored kind and the uploaded file.
 * Answers arrive asynchronously, so each check waits with waitFor instead of asserting at once.
 */
package id.syvitia.sumakerkemmenkumham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jaredrummler.materialspinner.MaterialSpinner;

import id.syvitia.sumakerkemmenkumham.Activities.DetailSuratKeluar;
import id.syvitia.sumakerkemmenkumham.Activities.DistribusiLaporan;
import id.syvitia.sumakerkemmenkumham.Activities.DistribusiSuratMasuk;
import id.syvitia.sumakerkemmenkumham.Activities.DistribusiSuratkeluar;
import id.syvitia.sumakerkemmenkumham.Activities.PilihJenisSurat;
import id.syvitia.sumakerkemmenkumham.Data.IntentCode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DistribusiTest extends PortalTestCase {

    /**
     * Each picked file gets its own new folder, and the folders are removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Fills the form as andi for budi, Penting, picks both files, sends, and confirms the success. */
    private void distribute(Class<? extends DistribusiSuratMasuk> type, String perihal) throws Exception {
        session("andi", "andi123");
        // setup() runs create, start and resume, so both list requests are already in flight here.
        DistribusiSuratMasuk form = Robolectric.buildActivity(type).setup().get();
        MaterialSpinner tujuan = form.findViewById(R.id.spinnerTujuanDistribusi);
        MaterialSpinner sifat = form.findViewById(R.id.spinnerSifatDistribusi);
        // Spinner items stay null until setItems runs in the success handlers, so non-null means
        // both lists have arrived.
        waitFor("recipients and sifat", () -> tujuan.getItems() != null && sifat.getItems() != null);
        // Expected from the server's fixed data: two recipients and five sifat values.
        assertEquals(2, tujuan.getItems().size());
        assertEquals(5, sifat.getItems().size());
        choose(tujuan, "Budi Santoso");
        choose(sifat, "Penting");
        ((EditText) form.findViewById(R.id.editTextPerihal)).setText(perihal);
        ((EditText) form.findViewById(R.id.editTextRingkasan)).setText("Ringkasan " + perihal);
        pick(form, R.id.btnPilihFileSurat, IntentCode.INTENT_FILE, "surat.txt", "isi " + perihal);
        pick(form, R.id.btnPilihLampiran, IntentCode.INTENT_FILE_LAMPIRAN, "lampiran.txt", "lampiran");
        assertEquals("surat.txt", text(form, R.id.lblFileSurat));
        assertEquals("lampiran.txt", text(form, R.id.lblLampiran));
        form.findViewById(R.id.btnKirimDistribusi).performClick();
        // Waiting on the latest dialog's type skips the progress dialog and stops only when the
        // alert appears.
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog answer = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Berhasil", answer.getTitleText());
        answer.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the success alert must finish the form.
        assertTrue(form.isFinishing());
    }

    /**
     * Clicks a pick button and checks that the chooser wraps a GET_CONTENT intent and carries the
     * right request code. It then writes a real file and returns its file: URI as the result,
     * which namaFile names by its last path segment.
     */
    private void pick(Activity form, int button, int requestCode, String name, String content) throws Exception {
        form.findViewById(button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(requestCode, chooser.requestCode);
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        File file = new File(folder.newFolder(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The newest letter in budi's inbox: its perihal and origin. */
    private static String budisNewestLetter() {
        MainActivity home = home("budi", "budi123").get();
        RecyclerView list = home.findViewById(R.id.rvSuratMasuk);
        return column(list, R.id.tvPerihalSuratMasuk).get(0) + " / " + column(list, R.id.tvAsalSuratMasuk).get(0);
    }

    @Test
    public void tulisSuratOffersTheThreeKindsOfLetter() {
        MainActivity home = home("andi", "andi123").get();
        home.findViewById(R.id.btnTulisSurat).performClick();
        PilihJenisSurat pilih = next(home, PilihJenisSurat.class).get();
        pilih.findViewById(R.id.cvDistriSuratMasuk).performClick();
        // Each card opens its form, and the titles show that the subclass constructors set judul
        // before onCreate.
        assertEquals("Distribusi Surat Masuk", next(pilih, DistribusiSuratMasuk.class).get().getTitle().toString());
        pilih.findViewById(R.id.cvDistriSuratKeluar).performClick();
        assertEquals("Distribusi Surat Keluar", next(pilih, DistribusiSuratkeluar.class).get().getTitle().toString());
        pilih.findViewById(R.id.cvDistriLaporan).performClick();
        assertEquals("Distribusi Laporan", next(pilih, DistribusiLaporan.class).get().getTitle().toString());
    }

    @Test
    public void anIncomingLetterReachesTheRecipientsInboxAndTheSendersOutboxWithItsFile() throws Exception {
        distribute(DistribusiSuratMasuk.class, "Undangan Uji Distribusi");
        assertEquals("Undangan Uji Distribusi / Surat Masuk", budisNewestLetter());

        // The same letter must also head the sender's outbox, with summary and sifat as sent.
        DetailSuratKeluar detail = openRow(outbox("andi", "andi123"), 0);
        waitFor("the letter", () -> text(detail, R.id.lblOutboxPerihal).equals("Undangan Uji Distribusi"));
        assertEquals("Ringkasan Undangan Uji Distribusi", text(detail, R.id.lblOutboxRingkasanSurat));
        assertEquals("Penting", text(detail, R.id.lblOutboxSifat));
        detail.findViewById(R.id.cvOutboxFileSurat).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file card wraps the stored file's address in the viewer URL; getQueryParameter
        // decodes it back.
        assertTrue(view.getData().toString().startsWith("https://docs.google.com/viewer?url="));
        String address = view.getData().getQueryParameter("url");
        assertTrue(address, address.startsWith(System.getProperty("sumaker.base_url") + "files/"));
        // Downloads the file through that address to show the upload kept its exact content.
        try (InputStream in = new URL(address).openStream()) {
            assertEquals("isi Undangan Uji Distribusi", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void anOutgoingLetterIsStoredAsSuratKeluar() throws Exception {
        distribute(DistribusiSuratkeluar.class, "Balasan Uji Distribusi");
        assertEquals("Balasan Uji Distribusi / Surat Keluar", budisNewestLetter());
    }

    @Test
    public void aReportIsStoredAsLaporanAndBadgesBudisOpenInbox() throws Exception {
        // The recipient's home screen stays open across the distribution, and its badge is checked
        // again after a pause and resume of that same screen.
        ActivityController<MainActivity> budi = home("budi", "budi123"); // no unread letter
        TextView badge = budi.get().findViewById(R.id.lblCountInboxUnread);
        waitFor("no badge", () -> badge.getVisibility() == View.GONE);
        distribute(DistribusiLaporan.class, "Laporan Uji Distribusi");
        budi.pause().resume();
        waitFor("the unread count", () -> badge.getText().toString().equals("1"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("Laporan Uji Distribusi / Laporan", budisNewestLetter());
    }

    @Test
    public void anEmptyPerihalTakesFocusAndSendsNothing() {
        session("andi", "andi123");
        DistribusiSuratMasuk form = Robolectric.buildActivity(DistribusiSuratMasuk.class).setup().get();
        waitFor("the sifat", () -> ((MaterialSpinner) form.findViewById(R.id.spinnerSifatDistribusi)).getItems() != null);
        // Counts dialogs before the click so the check below shows that no progress dialog or
        // alert opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        form.findViewById(R.id.btnKirimDistribusi).performClick();
        settle();
        // Focus must move to the emptied perihal field.
        assertTrue(form.findViewById(R.id.editTextPerihal).hasFocus());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(form.isFinishing());
    }
}

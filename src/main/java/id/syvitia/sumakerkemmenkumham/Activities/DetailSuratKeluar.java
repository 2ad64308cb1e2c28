/*
 * Shows the details of one outgoing letter. onCreate takes the letter JSON from the intent's
 * "DATA" extra, reads its "id", loads the saved token and posts both to the outbox-read endpoint.
 * The first record returned fills the text views. Tapping the file card opens the letter's file in
 * a web viewer, the history button fetches the distribution history into a popup list, and the
 * refresh icon repeats the read request. Both requests share one progress dialog and the client
 * field, which each request replaces; cancelling the dialog aborts this activity's pending
 * requests.
 */
package id.syvitia.sumakerkemmenkumham.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import id.syvitia.sumakerkemmenkumham.Adapters.HistorySuratkeluarAdapter;
import id.syvitia.sumakerkemmenkumham.Data.URLConstant;
import id.syvitia.sumakerkemmenkumham.Models.HistorySuratKeluarList;
import id.syvitia.sumakerkemmenkumham.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailSuratKeluar extends AppCompatActivity implements View.OnClickListener {
    private Button bHistoryOutbox;
    /**
     * Replaced by a new instance on every request, so the cancel listener always acts on the
     * client most recently created.
     */
    private AsyncHttpClient client;
    private CardView cvFileSurat;
    /**
     * Taken from the "id" key of the intent JSON and sent as mail_id in both requests; it stays
     * null if that JSON cannot be parsed.
     */
    private String idMail;
    private ImageView imgRefresh;
    private LinearLayout linearOutboxRefresh;
    private JSONObject objData;
    private ProgressDialog progressDialog;
    private RelativeLayout relatMainContent;
    /**
     * Set only when a read request parses successfully; the file card click depends on it.
     */
    private String sFileSurat;
    /**
     * Appended straight onto both endpoint URLs; it is an empty string when no token has been
     * saved.
     */
    private String sTokenUser;
    private TextView tvCatatanDispo;
    private TextView tvKepada;
    private TextView tvPegawaiDari;
    private TextView tvPerihal;
    private TextView tvRingkasan;
    private TextView tvSifat;
    private TextView tvTglSurat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_surat_keluar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarDetailSuratKeluar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.master_color));
        // The title view is taken as the toolbar's first child, so the cast depends on the layout
        // putting a TextView there.
        TextView toolbarTitle = (TextView) toolbar.getChildAt(0);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "Prototype.ttf");
        toolbarTitle.setTypeface(typeFace);
        // Called after setSupportActionBar, so the title is shown in the custom toolbar.
        setTitle("Detail Surat Keluar");
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelable so the back key can dismiss the spinner, which runs the cancel listener
        // below; touches outside it are ignored.
        progressDialog.setCancelable(true);
        // With no title and a transparent background, only the custom progres_dialog layout is
        // visible.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The true flag lets requests that are already running be interrupted, not only
                // queued ones.
                client.cancelRequests(DetailSuratKeluar.this, true);
            }
        });
        // Order matters: initialize sets idMail and binds the views used by the callbacks, and the
        // token must be loaded before it is appended to the request URL.
        initialize();
        getPrefTokenUser();
        getOutboxRead(idMail, sTokenUser);
    }

    private void initialize() {
        try {
            // A parse failure is only logged; the views are still bound below, and the request is
            // sent with a null idMail.
            objData = new JSONObject(getIntent().getStringExtra("DATA"));
            idMail = objData.getString("id");
            Log.d("cekidMail", idMail);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        cvFileSurat = (CardView) findViewById(R.id.cvOutboxFileSurat);
        cvFileSurat.setOnClickListener(this);
        imgRefresh = (ImageView) findViewById(R.id.imgRefreshOutbox);
        imgRefresh.setOnClickListener(this);
        linearOutboxRefresh = (LinearLayout) findViewById(R.id.linearOutboxRefresh);
        relatMainContent = (RelativeLayout) findViewById(R.id.relatMainContainerOutbox);
        bHistoryOutbox = (Button) findViewById(R.id.btnHistorySuratKeluar);
        bHistoryOutbox.setOnClickListener(this);
        tvPegawaiDari = (TextView) findViewById(R.id.lblOutboxDari);
        tvTglSurat = (TextView) findViewById(R.id.lblTglOutbox);
        tvKepada = (TextView) findViewById(R.id.lblOutboxKpd);
        tvSifat = (TextView) findViewById(R.id.lblOutboxSifat);
        tvPerihal = (TextView) findViewById(R.id.lblOutboxPerihal);
        tvRingkasan = (TextView) findViewById(R.id.lblOutboxRingkasanSurat);
        tvCatatanDispo = (TextView) findViewById(R.id.lblOutboxDispo);
    }

    private void getPrefTokenUser() {
        // Falls back to an empty string when the preference is missing.
        sTokenUser = getSharedPreferences(URLConstant.PREF_TOKEN, MODE_PRIVATE).getString("token", "");
    }

    private void getOutboxRead(String mailid, String token) {
        // setContentView comes after show() because ProgressDialog installs its own layout when
        // first shown, which would replace a layout set earlier.
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 60000 is 60 seconds.
        client.setTimeout(60000);
        RequestParams params = new RequestParams();
        params.put("mail_id", mailid);
        // The token goes in the URL path and the mail id goes in the form body.
        client.post(this, URLConstant.OUTBOX_READ + token, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    progressDialog.dismiss();
                    // The toast joins the status code and the error text, for example "500 "
                    // followed by the R.string.error_request message.
                    Toast.makeText(DetailSuratKeluar.this, String.valueOf(statusCode) + " " + getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
                    // The refresh row replaces the content, and tapping imgRefresh repeats this
                    // request.
                    linearOutboxRefresh.setVisibility(View.VISIBLE);
                    relatMainContent.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    progressDialog.dismiss();
                    Log.d("onsuksesOutboxRead", responseString);
                    // The content is revealed before parsing; a parse failure below hides it
                    // again.
                    linearOutboxRefresh.setVisibility(View.GONE);
                    relatMainContent.setVisibility(View.VISIBLE);
                    try {
                        // Only the first element of "data" is read; an empty array or a missing
                        // key throws into the catch, which offers the refresh row instead.
                        JSONObject jsonData = new JSONObject(responseString).getJSONArray("data").getJSONObject(0);
                        String namapegawaidari = jsonData.getString("nama_pegawai_dari");
                        String namapegawaike = jsonData.getString("nama_pegawai_ke");
                        String tglsurat = jsonData.getString("tgl_surat");
                        String sifatsurat = jsonData.getString("sifat_surat");
                        String perihal = jsonData.getString("perihal");
                        String ringkasan = jsonData.getString("ringkasan_surat");
                        String catatandispo = jsonData.getString("catatan_disposisi");
                        String filesurat = jsonData.getString("file_surat");
                        tvPegawaiDari.setText(namapegawaidari);
                        tvTglSurat.setText(tglsurat);
                        tvKepada.setText(namapegawaike);
                        tvSifat.setText(sifatsurat);
                        tvPerihal.setText(perihal);
                        tvRingkasan.setText(ringkasan);
                        tvCatatanDispo.setText(catatandispo);
                        // Kept for onClick, which builds the viewer address from it.
                        sFileSurat = filesurat;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        linearOutboxRefresh.setVisibility(View.VISIBLE);
                        relatMainContent.setVisibility(View.GONE);
                    }
                }
            });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on the toolbar's up arrow, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but a click comes from one view, so only one branch runs.
        if (v == bHistoryOutbox) {
            getHistoryOutbox(sTokenUser, idMail);
        }
        if (v == cvFileSurat) {
            // Wraps the file address, encoded as one query value, in the Google Docs viewer so an
            // external browser can display it.
            String driveViewer = "https://docs.google.com/viewer?url=";
            // Uri.encode escapes reserved characters so the whole address stays one query value;
            // for example, a space in the file name becomes %20, and ':' and '/' are escaped as
            // well.
            String fixFile = driveViewer + Uri.encode(sFileSurat);
            Intent openFile = new Intent(Intent.ACTION_VIEW, Uri.parse(fixFile));
            startActivity(openFile);
        }
        if (v == imgRefresh) {
            getOutboxRead(idMail, sTokenUser);
        }
    }

    /**
     * The token comes first here, the reverse of getOutboxRead, and the call in onClick follows
     * that order.
     */
    private void getHistoryOutbox(String token, String mailid) {
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        client.setTimeout(60000);
        RequestParams params = new RequestParams();
        params.put("mail_id", mailid);
        client.post(this, URLConstant.HISTORY_DISTRIBUSI_OUTBOX + token, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Unlike a failed read, this only shows a toast; the letter content stays
                    // visible and no refresh row appears.
                    progressDialog.dismiss();
                    Toast.makeText(DetailSuratKeluar.this, String.valueOf(statusCode) + " " + getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    progressDialog.dismiss();
                    try {
                        JSONArray jsonArray = new JSONObject(responseString).getJSONArray("data");
                        // An empty array shows a toast saying the letter has no history yet and no
                        // popup opens. A missing "data" key throws and is only logged, so the user
                        // sees nothing after the spinner closes.
                        if (jsonArray.length() > 0) {
                            popupHistoryKeluar(jsonArray);
                        } else {
                            Toast.makeText(DetailSuratKeluar.this, "Belum ada history pada surat ini", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
    }

    /**
     * Builds a centered, full-width dialog and fills its RecyclerView with one
     * HistorySuratKeluarList per element of jsonArray.
     */
    private void popupHistoryKeluar(JSONArray jsonArray) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_history_keluar);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Assigning rather than OR-ing replaces every window flag with FLAG_DIM_BEHIND alone.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        dialog.show();
        RecyclerView recyclerViewHistory = (RecyclerView) dialog.findViewById(R.id.rvHistoryKeluar);
        recyclerViewHistory.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManagerHistory = new LinearLayoutManager(this);
        recyclerViewHistory.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerViewHistory.setLayoutManager(layoutManagerHistory);
        recyclerViewHistory.setItemAnimator(new DefaultItemAnimator());
        List<HistorySuratKeluarList> historySuratKeluarLists = new ArrayList<>();
        try {
            // If any element lacks one of the nine keys, the loop throws before setAdapter runs,
            // so the dialog opens with an empty list.
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                historySuratKeluarLists.add(new HistorySuratKeluarList(jsonObject.getString("pegawai_dari"), jsonObject.getString("jabatan_dari"), jsonObject.getString("unitkerja_dari"), jsonObject.getString("paraf"), jsonObject.getString("pegawai_ke"), jsonObject.getString("jabatan_ke"), jsonObject.getString("unitkerja_ke"), jsonObject.getString("tgl_kirim"), jsonObject.getString("tgl_baca")));
            }
            // The adapter gets the application context, not the activity.
            RecyclerView.Adapter<HistorySuratkeluarAdapter.ViewHolder> adapterHistory = new HistorySuratkeluarAdapter(historySuratKeluarLists, getApplicationContext());
            recyclerViewHistory.setAdapter(adapterHistory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView tClose = (TextView) dialog.findViewById(R.id.lblClosePopupHistoryKeluar);
        tClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is final so this listener can close it.
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.lblTitlePopupHistoryKeluar)).setText("History Surat Keluar");
    }
}

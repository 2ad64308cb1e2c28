/*
 * Loads one incoming letter by its id from the server, fills the detail labels from the first
 * record of the answer, and then reports the letter as read with a second post. The id comes from
 * the JSON row in the "DATA" extra and the token from the token preferences. Both are read in
 * onCreate before the first request, so initialize and getPrefTokenUser must run before
 * getInboxRead. The client field is replaced by every request, and the progress dialog's cancel
 * listener cancels what that latest client holds for this activity. The file card, history button
 * and refresh icon share onClick, which reuses idMail, sTokenUser and sFileSurat set earlier.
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

import id.syvitia.sumakerkemmenkumham.Adapters.HistorySuratMasukAdapter;
import id.syvitia.sumakerkemmenkumham.Data.URLConstant;
import id.syvitia.sumakerkemmenkumham.Models.HistorySuratMasukList;
import id.syvitia.sumakerkemmenkumham.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one incoming letter loaded by id from the server, can open its file or its distribution
 * history, and marks it read once it has been shown.
 */
public class DetailSuratMasuk extends AppCompatActivity implements View.OnClickListener {
    private Button bHistoryInbox;
    /**
     * Replaced by a new client on every request, so the cancel listener reaches only requests
     * started through the latest one.
     */
    private AsyncHttpClient client;
    private CardView cvFileSurat;
    /**
     * Set once in initialize from the "DATA" extra, and stays null when that JSON fails to parse
     * or lacks "id".
     */
    private String idMail;
    private ImageView imgRefresh;
    private LinearLayout linearInboxRefresh;
    private ProgressDialog progressDialog;
    private RelativeLayout relatMainContent;
    /**
     * Address of the letter file from the last successful load, read by the file card; null until
     * a load succeeds.
     */
    private String sFileSurat;
    /**
     * Appended to each endpoint address; empty when no token is stored.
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
        setContentView(R.layout.activity_detail_surat_masuk);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarDetailSuratMasuk);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.master_color));
        // Takes the toolbar's first child as its title view, which exists once setSupportActionBar
        // has given the toolbar a title; the asset font stays when setTitle changes the text.
        TextView toolbarTitle = (TextView) toolbar.getChildAt(0);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "Prototype.ttf");
        toolbarTitle.setTypeface(typeFace);
        setTitle("Detail Surat Masuk");
        // One progress dialog serves both the load and the history requests; no title and a
        // transparent window so only the custom progres_dialog layout shows.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back cancels it but an outside touch does not; a cancel also stops the pending request
        // through the listener below.
        progressDialog.setCancelable(true);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // With true, requests already running for this context are interrupted as well as
                // queued ones.
                client.cancelRequests(DetailSuratMasuk.this, true);
            }
        });
        // Order matters: initialize sets idMail and the views, getPrefTokenUser sets the token,
        // and only then can getInboxRead use both.
        initialize();
        getPrefTokenUser();
        getInboxRead(idMail, sTokenUser);
    }

    private void initialize() {
        try {
            // The "DATA" extra is the tapped inbox row as a JSON object string; its "id" is sent as
            // mail_id.
            JSONObject objData = new JSONObject(getIntent().getStringExtra("DATA"));
            idMail = objData.getString("id");
            Log.d("cekidMail", idMail);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        cvFileSurat = (CardView) findViewById(R.id.cvInboxFileSurat);
        cvFileSurat.setOnClickListener(this);
        imgRefresh = (ImageView) findViewById(R.id.imgRefreshInbox);
        imgRefresh.setOnClickListener(this);
        linearInboxRefresh = (LinearLayout) findViewById(R.id.linearInboxRefresh);
        relatMainContent = (RelativeLayout) findViewById(R.id.relatMainContainerInbox);
        bHistoryInbox = (Button) findViewById(R.id.btnHistorySuratMasuk);
        bHistoryInbox.setOnClickListener(this);
        tvPegawaiDari = (TextView) findViewById(R.id.lblInboxDari);
        tvTglSurat = (TextView) findViewById(R.id.lblTglInbox);
        tvKepada = (TextView) findViewById(R.id.lblInboxKpd);
        tvSifat = (TextView) findViewById(R.id.lblInboxSifat);
        tvPerihal = (TextView) findViewById(R.id.lblInboxPerihal);
        tvRingkasan = (TextView) findViewById(R.id.lblInboxRingkasanSurat);
        tvCatatanDispo = (TextView) findViewById(R.id.lblInboxDispo);
    }

    private void getPrefTokenUser() {
        sTokenUser = getSharedPreferences(URLConstant.PREF_TOKEN, MODE_PRIVATE).getString("token", "");
    }

    /**
     * Posts mail_id to the read endpoint with the token appended to its address. A success fills
     * the labels from data[0] and chains changeReadStatus; a failure or an unparsable answer hides
     * the content and shows the refresh row. Called from onCreate and again from the refresh icon.
     */
    private void getInboxRead(String mailid, String token) {
        progressDialog.show();
        // Called after show() because the dialog's own onCreate, run on first show, installs the
        // standard progress content; set afterwards, the custom layout replaces it.
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        // Timeout in milliseconds, one minute.
        client.setTimeout(60000);
        RequestParams params = new RequestParams();
        params.put("mail_id", mailid);
        client.post(this, URLConstant.INBOX_READ + token, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(DetailSuratMasuk.this, String.valueOf(statusCode) + " " + getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
                // The refresh row replaces the content, and tapping imgRefresh repeats this request.
                linearInboxRefresh.setVisibility(View.VISIBLE);
                relatMainContent.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressDialog.dismiss();
                Log.d("onsuksesInboxRead", responseString);
                // Hidden again here so that a successful retry from the refresh icon brings the
                // content back.
                linearInboxRefresh.setVisibility(View.GONE);
                relatMainContent.setVisibility(View.VISIBLE);
                try {
                    // Reads only the first record of "data", so any later records are ignored;
                    // getString throws on any missing key.
                    JSONObject jsonData = new JSONObject(responseString).getJSONArray("data").getJSONObject(0);
                    tvPegawaiDari.setText(jsonData.getString("nama_pegawai_dari"));
                    tvTglSurat.setText(jsonData.getString("tgl_surat"));
                    tvKepada.setText(jsonData.getString("nama_pegawai_ke"));
                    tvSifat.setText(jsonData.getString("sifat_surat"));
                    tvPerihal.setText(jsonData.getString("perihal"));
                    tvRingkasan.setText(jsonData.getString("ringkasan_surat"));
                    tvCatatanDispo.setText(jsonData.getString("catatan_disposisi"));
                    // If this getString throws, the labels above are already filled, yet the catch
                    // still hides the whole content.
                    sFileSurat = jsonData.getString("file_surat");
                    // The letter has now been read by its recipient.
                    changeReadStatus(idMail, sTokenUser);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // An empty or incomplete answer offers the refresh row, not blank labels.
                    linearInboxRefresh.setVisibility(View.VISIBLE);
                    relatMainContent.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posts mail_id to the read-status endpoint with no dialog; both outcomes are only logged, so
     * the screen looks the same whether or not the status changed. It also replaces client, so a
     * later cancel reaches this client.
     */
    private void changeReadStatus(String mailid, String token) {
        client = new AsyncHttpClient();
        client.setTimeout(60000);
        RequestParams params = new RequestParams();
        params.put("mail_id", mailid);
        client.post(this, URLConstant.CHANGE_READ_STATUS_INBOX + token, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("failChangeReadStatus", statusCode + " " + throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("sucChangeReadStatus", responseString);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The three checks compare by identity with the views stored in initialize; at most one
        // matches per click.
        if (v == bHistoryInbox) {
            getHistoryInbox(sTokenUser, idMail);
        }
        if (v == cvFileSurat) {
            // Opened the way DetailSuratKeluar opens its file: through the Google Docs viewer.
            String driveViewer = "https://docs.google.com/viewer?url=";
            // Uri.encode escapes the file address so characters such as & or ? in it stay inside
            // the viewer's url parameter and do not split the outer query.
            Intent openFile = new Intent(Intent.ACTION_VIEW, Uri.parse(driveViewer + Uri.encode(sFileSurat)));
            startActivity(openFile);
        }
        if (v == imgRefresh) {
            // Reloads with the same id and token; a success also repeats the read-status post.
            getInboxRead(idMail, sTokenUser);
        }
    }

    /**
     * Takes the token first and the mail id second, the reverse of getInboxRead. Posts mail_id to
     * the history endpoint: a non-empty data array opens the popup, an empty one shows a toast,
     * and a parse error only dismisses the progress dialog.
     */
    private void getHistoryInbox(String token, String mailid) {
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        client.setTimeout(60000);
        RequestParams params = new RequestParams();
        params.put("mail_id", mailid);
        client.post(this, URLConstant.HISTORY_DISTRIBUSI_INBOX + token, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(DetailSuratMasuk.this, String.valueOf(statusCode) + " " + getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONObject(responseString).getJSONArray("data");
                    // Example: {"data": []} gives length 0 and only the toast; three records open
                    // the popup with three rows.
                    if (jsonArray.length() > 0) {
                        popupHistoryMasuk(jsonArray);
                    } else {
                        Toast.makeText(DetailSuratMasuk.this, "Belum ada history pada surat ini", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a full-width, centred dialog over a dimmed activity and fills its list with one
     * HistorySuratMasukList per record of jsonArray.
     */
    private void popupHistoryMasuk(JSONArray jsonArray) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_history_masuk);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = android.view.Gravity.CENTER;
        // Assigning flags replaces every earlier window flag with FLAG_DIM_BEHIND alone.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // MATCH_PARENT because a plain dialog window otherwise wraps its content.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Changing wlp has no effect until setAttributes applies gravity, flags and width to the
        // window.
        window.setAttributes(wlp);
        dialog.show();
        RecyclerView recyclerViewHistory = (RecyclerView) dialog.findViewById(R.id.rvHistoryMasuk);
        recyclerViewHistory.setHasFixedSize(true);
        recyclerViewHistory.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerViewHistory.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewHistory.setItemAnimator(new DefaultItemAnimator());
        List<HistorySuratMasukList> historySuratMasukLists = new ArrayList<>();
        try {
            // Each record needs all nine keys; one missing key ends the loop before setAdapter,
            // leaving an empty list in the already open dialog.
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                historySuratMasukLists.add(new HistorySuratMasukList(jsonObject.getString("pegawai_dari"), jsonObject.getString("jabatan_dari"), jsonObject.getString("unitkerja_dari"), jsonObject.getString("paraf"), jsonObject.getString("pegawai_ke"), jsonObject.getString("jabatan_ke"), jsonObject.getString("unitkerja_ke"), jsonObject.getString("tgl_kirim"), jsonObject.getString("tgl_baca")));
            }
            recyclerViewHistory.setAdapter(new HistorySuratMasukAdapter(historySuratMasukLists, getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.findViewById(R.id.lblClosePopupHistoryMasuk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.lblTitlePopupHistoryMasuk)).setText("History Surat Masuk");
    }
}

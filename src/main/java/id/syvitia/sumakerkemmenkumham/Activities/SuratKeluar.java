/*
 * Shows the outgoing letters of the user saved in shared preferences, filtered by two spinners,
 * origin and sifat. onCreate reads the user id and token, then starts two filter requests side by
 * side. Each one fills its spinner, and whichever one succeeds once the other id is already set
 * starts the first list load at offset 0. Picking in either spinner resets the offset and reloads
 * the list through getDataSuratKeluar, which replaces the rows. A scroll that stops at the bottom
 * calls loadMoreOutbox, which appends rows, and every request shares one ProgressDialog and the
 * client field.
 */
package id.syvitia.sumakerkemmenkumham.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import id.syvitia.sumakerkemmenkumham.Adapters.SuratKeluarAdapter;
import id.syvitia.sumakerkemmenkumham.Data.URLConstant;
import id.syvitia.sumakerkemmenkumham.Models.SuratKeluarList;
import id.syvitia.sumakerkemmenkumham.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * suratKeluarLists is the one list every load writes to; after each successful answer a new
 * adapter is built around it instead of keeping the old one.
 */
public class SuratKeluar extends AppCompatActivity {

    //inisiasi Recyclerview
    private RecyclerView recyclerView;
    /**
     * Shown in place of the RecyclerView when a full list load gets a non-200 status, with
     * lblNoData holding the server's error detail.
     */
    private RelativeLayout relatNoData;
    private TextView lblNoData;
    private RecyclerView.Adapter adapter;

    //Listdata SuratKeluar
    private List<SuratKeluarList> suratKeluarLists;

    //inisiasi reponse parser array
    private MaterialSpinner spinnerSuratDari, spinnerSifatSurat;
    /**
     * Parallel lists: originidList.get(n) is the id for the label at spinner position n. Both are
     * appended together and read only by the spinner's selected index, and they are never cleared.
     */
    private ArrayList<String> originidList, originlabelList;
    /**
     * The same pairing for the sifat filter: sifatidList.get(n) is the id sent for the label shown
     * at position n.
     */
    private ArrayList<String> sifatidList, sifatlabelList;

    //inisialisasi untuk request data surat keluar
    private AsyncHttpClient client;
    /**
     * Shared by all four requests: each one calls show() and sets its own layout, so the request
     * started last decides what is shown.
     */
    private ProgressDialog progressDialog;
    /**
     * Read once from preferences in onCreate; both become the empty string when nothing is stored,
     * and are still sent that way.
     */
    private String sUserId, sTokenUser;
    /**
     * Both stay null until their filter answer has been parsed with at least one entry. The two
     * start-the-list checks use this null to learn whether the other filter request has finished.
     */
    private String idOrigin, idSifat;

    //bagi pengiriman offset numrowtiap load
    private int offsetnya = 0;

    /**
     * The order matters here: the dialog, its cancel listener, the RecyclerView and the spinners
     * must exist before the requests at the end start, because their handlers write to all of
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surat_keluar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarSuratKeluar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.master_color));
        // Relies on the toolbar's first child being its title TextView; the cast fails if it is
        // not.
        TextView toolbarTitle = (TextView) toolbar.getChildAt(0);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "Prototype.ttf");
        toolbarTitle.setTypeface(typeFace);
        setTitle("Surat Keluar");

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back press can cancel the dialog but a touch outside cannot, and cancelling runs the
        // listener below, which stops requests.
        progressDialog.setCancelable(true);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background, so only the custom progress layout is visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                // Cancels, with interruption allowed, the requests started with this activity as
                // context on the client object the field holds at that moment.
                client.cancelRequests(SuratKeluar.this, true);
            }
        });

        // initialize must come first because the request handlers fill the lists and spinners it
        // creates. The preference reads come next because the token and user id are passed by
        // value when each request starts.
        initialize();
        getPrefUserID();
        getPrefTokenUser();
        // These two requests run at the same time and neither waits for the other. The later
        // successful answer, seeing the other id already set, starts the list load.
        getSuratDari(sTokenUser, sUserId);
        getSifatSurat(sTokenUser);
    }

    /**
     * Builds the list with its bottom-of-list paging listener, the empty-state views and both
     * filter spinners, and creates the empty lists the handlers append to.
     */
    private void initialize() {
        recyclerView = (RecyclerView) findViewById(R.id.rvSuratKeluar);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down,
                // including when all rows fit on screen. Like the inbox, a scroll that comes to rest
                // there advances the offset by one and requests the next page, once per gesture.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)){
                    offsetnya++;
                    Log.d("laste","last brooffsetnya"+String.valueOf(offsetnya));
                    loadMoreOutbox(sTokenUser, sUserId, idOrigin, idSifat, offsetnya);
                }
            }
        });

        originidList = new ArrayList<>();
        originlabelList = new ArrayList<>();
        sifatidList = new ArrayList<>();
        sifatlabelList = new ArrayList<>();
        suratKeluarLists = new ArrayList<>();
        lblNoData = (TextView)findViewById(R.id.titleErrorOutbox);
        relatNoData = (RelativeLayout)findViewById(R.id.relatNoDataOutbox);

        spinnerSuratDari = (MaterialSpinner)findViewById(R.id.spinnerOutboxTabs);
        spinnerSuratDari.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Picking a filter reloads the list from the first page. The filter not being
                // changed keeps its last id.
                int indexOrigin = spinnerSuratDari.getSelectedIndex();
                // getSelectedIndex points into originidList because the spinner's items are
                // originlabelList in the same order.
                idOrigin = originidList.get(indexOrigin);
                Log.d("idOriginSuratByListener",idOrigin);
                // With offsetnya back at 0, the next scroll to the bottom asks for offset 1 under
                // the new filter.
                offsetnya = 0;
                getDataSuratKeluar(sTokenUser, sUserId, idOrigin, idSifat, offsetnya);
            }
        });

        spinnerSifatSurat = (MaterialSpinner)findViewById(R.id.spinnerSifatSuratKeluar);
        spinnerSifatSurat.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                int indexSifat = spinnerSifatSurat.getSelectedIndex();
                // Same reload as the origin spinner: the new sifat id, the current origin id and
                // offset 0.
                idSifat = sifatidList.get(indexSifat);
                Log.d("idSifatSuratByListener",idSifat);
                offsetnya = 0;
                getDataSuratKeluar(sTokenUser, sUserId, idOrigin, idSifat, offsetnya);
            }
        });
    }

    /**
     * Reads the stored login id; with no stored value, user_id goes out as an empty string.
     */
    private void getPrefUserID() {
        SharedPreferences prefGetUserID = getSharedPreferences(URLConstant.PREF_LOGIN, Context.MODE_PRIVATE);
        sUserId = prefGetUserID.getString("idlogin", "");
    }

    /**
     * The token is not a parameter: every request appends it to the end of its URL.
     */
    private void getPrefTokenUser() {
        SharedPreferences prefGetTokenUser = getSharedPreferences(URLConstant.PREF_TOKEN, Context.MODE_PRIVATE);
        sTokenUser = prefGetTokenUser.getString("token","");
    }

    /**
     * Posts user_id to MAIL_OUTBOX_TAB plus the token and fills the origin spinner from each data
     * entry's origin_id and origin_label.
     */
    private void getSuratDari(String token, String userid) {
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        // 60 * 1000 ms, that is 60 seconds.
        client.setTimeout(60 * 1000);
        RequestParams params = new RequestParams();
        params.put("user_id",userid);
        client.post(this,URLConstant.MAIL_OUTBOX_TAB+token,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                Log.d("failSuratDari",String.valueOf(s));
                progressDialog.dismiss();
                // The toast shows the status code, then the error text.
                Toast.makeText(SuratKeluar.this, String.valueOf(i) + " " + getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, final String s) {

                Log.d("sucSuratDari",s);
                progressDialog.dismiss();
                try {
                    JSONObject responseJson = new JSONObject(s);
                    // A missing "data" array or key throws JSONException. Entries parsed before it
                    // stay in the lists, and the code still reaches setItems with them.
                    JSONArray dataSuratDari = responseJson.getJSONArray("data");
                    for (int o = 0; o < dataSuratDari.length(); o++) {
                        JSONObject data = dataSuratDari.getJSONObject(o);
                        String id = data.getString("origin_id");
                        String label = data.getString("origin_label");

                        originidList.add(id);
                        originlabelList.add(label);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                spinnerSuratDari.setItems(originlabelList);
                // A refused or unreadable answer leaves no origin to pick, and nothing to load.
                if (originidList.isEmpty()) {
                    return;
                }
                // The spinner's selected index after setItems picks the starting origin from the
                // matching position in originidList.
                int indexOriginFirst = spinnerSuratDari.getSelectedIndex();
                idOrigin = originidList.get(indexOriginFirst);
                Log.d("idOriginSuratKeluar",idOrigin);
                // The first list load waits for both filters: when the sifat answer came first,
                // this one starts it.
                if (idSifat != null) {
                    getDataSuratKeluar(sTokenUser, sUserId, idOrigin, idSifat, offsetnya);
                }

            }
        });
    }

    /**
     * Fills the sifat spinner from MAIL_SIFAT plus the token, posted with no parameters, by the
     * same parse-then-gate steps as getSuratDari.
     */
    private void getSifatSurat(String token) {
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        client.post(this,URLConstant.MAIL_SIFAT+token,null,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                progressDialog.dismiss();
                Toast.makeText(SuratKeluar.this, String.valueOf(i) + " " + getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                // Each data entry gives sifat_id and sifat_label, kept at the same index in the
                // two sifat lists.
                try {
                    JSONObject responseJson = new JSONObject(s);
                    JSONArray dataSuratDari = responseJson.getJSONArray("data");
                    for (int o = 0; o < dataSuratDari.length(); o++) {
                        JSONObject data = dataSuratDari.getJSONObject(o);
                        String id = data.getString("sifat_id");
                        String label = data.getString("sifat_label");

                        sifatidList.add(id);
                        sifatlabelList.add(label);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                spinnerSifatSurat.setItems(sifatlabelList);
                // As with the origins, a refused or unreadable answer leaves nothing to load.
                if (sifatidList.isEmpty()) {
                    return;
                }
                int indexSifatFirst = spinnerSifatSurat.getSelectedIndex();
                idSifat = sifatidList.get(indexSifatFirst);
                Log.d("idOriginSifat",idSifat);
                // The first list load starts here once idOrigin is known too. When the origin
                // answer comes later, it starts the load instead.
                if (idOrigin != null) {
                    getDataSuratKeluar(sTokenUser, sUserId, idOrigin, idSifat, offsetnya);
                }
            }
        });
    }

    /**
     * Loads the first page for the current filters. It posts user_id, both filter ids, offset and
     * num_row, then replaces suratKeluarLists with the answer's rows.
     */
    private void getDataSuratKeluar(final String token, final String userid, final String ID_Origin,
                                    final String SIFAT_ID, final int OFF_SET) {
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        RequestParams params = new RequestParams();
        params.put("user_id",userid);
        params.put("origin_id",ID_Origin);
        // read_status, proses_status and limit_waktu_status stay at "all" and keyword is empty, so
        // only origin and sifat narrow the list in this activity.
        params.put("read_status","all");
        params.put("sifat_id",SIFAT_ID);
        params.put("proses_status","all");
        params.put("limit_waktu_status","all");
        // offsetnya starts at 0 here and goes up by one per load-more, not by numrow_outbox.
        params.put("offset",OFF_SET);
        params.put("num_row",URLConstant.numrow_outbox);
        params.put("keyword","");
        Log.d("paramgetDataSurat",userid+ID_Origin+SIFAT_ID+OFF_SET+URLConstant.numrow_outbox);
        client.post(this,URLConstant.MAIL_OUTBOX_LIST+token,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                progressDialog.dismiss();

                Log.d("failDataSurat",String.valueOf(s));
                Toast.makeText(SuratKeluar.this, String.valueOf(i) + " " + getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, final String s) {

                progressDialog.dismiss();
                // Cleared as soon as a success answer arrives, before parsing. Rows from earlier
                // pages and filters are dropped even when the status is not 200.
                suratKeluarLists.clear();
                Log.d("sucDataSuratKeluar",s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("status");
                    // The status is compared as a string. getString also turns a JSON number 200
                    // into "200", so both forms match.
                    if (status.equals("200")) {

                        JSONArray data = jsonObject.getJSONArray("data");
                        relatNoData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        for(int k = 0; k < data.length(); k++) {

                            JSONObject dataInbox = data.getJSONObject(k);
                            SuratKeluarList item = new SuratKeluarList(
                                    dataInbox.getString("id"),
                                    dataInbox.getString("asal_surat"),
                                    dataInbox.getString("nama_konseptor"),
                                    dataInbox.getString("bidang_konseptor"),
                                    dataInbox.getString("tgl_dibuat"),
                                    dataInbox.getString("nama_penerima"),
                                    dataInbox.getString("tgl_dikirim"),
                                    dataInbox.getString("perihal"),
                                    dataInbox.getString("id_sifat_surat"),
                                    dataInbox.getString("label_sifat_surat"),
                                    dataInbox.getString("status_dibaca"),
                                    dataInbox.getString("status_diproses"),
                                    dataInbox.getString("batas_limit_waktu"));

                            suratKeluarLists.add(item);
                        }

                        // The adapter gets the same list object that load-more appends to later.
                        adapter = new SuratKeluarAdapter(suratKeluarLists,getApplicationContext());
                        recyclerView.setAdapter(adapter);
                    } else {

                        // On a non-200 status, error.detail fills the empty-state label and the
                        // list is hidden until a later 200 answer shows it again.
                        JSONObject jsonError = jsonObject.getJSONObject("error");
                        lblNoData.setText(jsonError.getString("detail"));
                        relatNoData.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends the next page. It sends the same request as getDataSuratKeluar with the incremented
     * offsetnya, and keeps the rows already loaded.
     */
    private void loadMoreOutbox(final String token, final String userid, final String ID_Origin,
                              final String SIFAT_ID, final int OFF_SET) {
        progressDialog.show();
        // A separate progress layout tells a load-more apart from a full reload.
        progressDialog.setContentView(R.layout.progres_dialog_loadmore);
        client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        RequestParams params = new RequestParams();
        params.put("user_id",userid);
        params.put("origin_id",ID_Origin);
        params.put("read_status","all");
        params.put("sifat_id",SIFAT_ID);
        params.put("proses_status","all");
        params.put("limit_waktu_status","all");
        params.put("offset",OFF_SET);
        params.put("num_row",URLConstant.numrow_outbox);
        params.put("keyword","");
        Log.d("paramgetDataSuratMore",userid+ID_Origin+SIFAT_ID+OFF_SET+URLConstant.numrow_outbox);
        client.post(this,URLConstant.MAIL_OUTBOX_LIST+token,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                progressDialog.dismiss();

                Log.d("failDataSurat",String.valueOf(s));
                Toast.makeText(SuratKeluar.this, String.valueOf(i) + " " + getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, final String s) {

                // Unlike getDataSuratKeluar, the list is not cleared, so new rows go after the
                // existing ones.
                progressDialog.dismiss();
                Log.d("sucDataSurat",s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("status");
                    if (status.equals("200")) {

                        JSONArray data = jsonObject.getJSONArray("data");
                        relatNoData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        for(int k = 0; k < data.length(); k++) {
                            JSONObject dataInbox = data.getJSONObject(k);
                            SuratKeluarList item = new SuratKeluarList(
                                    dataInbox.getString("id"),
                                    dataInbox.getString("asal_surat"),
                                    dataInbox.getString("nama_konseptor"),
                                    dataInbox.getString("bidang_konseptor"),
                                    dataInbox.getString("tgl_dibuat"),
                                    dataInbox.getString("nama_penerima"),
                                    dataInbox.getString("tgl_dikirim"),
                                    dataInbox.getString("perihal"),
                                    dataInbox.getString("id_sifat_surat"),
                                    dataInbox.getString("label_sifat_surat"),
                                    dataInbox.getString("status_dibaca"),
                                    dataInbox.getString("status_diproses"),
                                    dataInbox.getString("batas_limit_waktu"));
                            suratKeluarLists.add(item);
                        }
                        // The rows this answer brought, fewer than numrow_outbox on a last page.
                        // For example, with 30 rows loaded before and 3 more now, the size is 33
                        // and the scroll target is 33 - 3 - 1 = 29, the last old row.
                        int rowsnya = data.length();
                        // If a 200 answer brings an empty data array, rowsnya is 0 and the scroll
                        // target is size - 1, the last row.
                        adapter = new SuratKeluarAdapter(suratKeluarLists,getApplicationContext());
                        recyclerView.setAdapter(adapter);
                        // keep the view near the end of the previously loaded rows
                        recyclerView.scrollToPosition(suratKeluarLists.size()-rowsnya-1);
                        adapter.notifyDataSetChanged();
                    } else {
                        // No more letters: the loaded list stays, the detail shows as a toast, and
                        // offsetnya steps back so that a later scroll asks for this page again.
                        JSONObject jsonError = jsonObject.getJSONObject("error");
                        Toast.makeText(SuratKeluar.this, jsonError.getString("detail"), Toast.LENGTH_SHORT).show();
                        offsetnya--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The up arrow enabled in onCreate closes this activity; every item still goes on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

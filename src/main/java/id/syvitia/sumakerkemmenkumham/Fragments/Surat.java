/*
 * Lists incoming letters (the inbox), with two filters and page-by-page loading. onCreateView
 * builds the views, reads the token and user id from shared preferences, and starts three requests
 * side by side: the origin filter list, the sifat filter list and the unread count. Whichever
 * filter answer arrives second starts the first inbox load through getDataSuratMasuk, which
 * replaces the list. Scrolling to the bottom calls loadMoreInbox, which appends the next page.
 * Every request shares one progress dialog, the client field and the offsetnya page counter, and a
 * spinner change or a later onResume reloads from page 0.
 */
package id.syvitia.sumakerkemmenkumham.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import id.syvitia.sumakerkemmenkumham.Activities.PilihJenisSurat;
import id.syvitia.sumakerkemmenkumham.Activities.SuratKeluar;
import id.syvitia.sumakerkemmenkumham.Adapters.SuratMasukAdapter;
import id.syvitia.sumakerkemmenkumham.Data.URLConstant;
import id.syvitia.sumakerkemmenkumham.Models.SuratMasukList;
import id.syvitia.sumakerkemmenkumham.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the compose and outbox buttons share the single onClick
 * below, which tells them apart by reference.
 */
public class Surat extends Fragment implements View.OnClickListener {

    View rootView;

    private Button bTulisSurat,bOutbox;
    private FrameLayout frameTitle;
    private TextView lblTitle,lblCountUnread,lblNoData;
    /**
     * sUserId and sTokenUser are set once from shared preferences in onCreateView. idOrigin and
     * idSifat stay null until the matching filter answer has arrived, and the null checks in
     * getSuratDari and getSifatSurat depend on that.
     */
    private String sUserId,sTokenUser,idSifat,idOrigin;
    private RelativeLayout relatNoData;

    private MaterialSpinner spinnerSuratDari, spinnerSifatSurat;

    /**
     * Two pairs of parallel lists. Entry i of an id list belongs to entry i of its label list, the
     * labels feed the spinner, and the spinner's selected index picks the id sent to the server.
     */
    private ArrayList<String> originidList,originlabelList,sifatidList,sifatlabelList;

    /**
     * The rows shown in the RecyclerView. getDataSuratMasuk clears it before refilling it, while
     * loadMoreInbox only appends to it.
     */
    private List<SuratMasukList> suratMasukLists;
    private RecyclerView recyclerView ;
    private RecyclerView.Adapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Every request method replaces this with a new instance, so the cancel listener acts on
     * whichever client was created last.
     */
    private AsyncHttpClient client;
    /**
     * Set true at the end of onCreateView so that the onResume that follows creation skips the
     * reload, because the initial data is already being requested there.
     */
    private boolean firstVisit;

    /**
     * The page that load-more asked for last. The scroll listener advances it; a full reload (filter
     * change, resume) starts again from 0.
     */
    private int offsetnya =0,rows;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_surat, container, false);

        frameTitle = (FrameLayout) rootView.findViewById(R.id.frameTitleSurat);
        frameTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.master_color));

        lblTitle = (TextView) rootView.findViewById(R.id.lblTitleSurat);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Prototype.ttf");
        lblTitle.setTypeface(typeface);
        lblTitle.setText("Surat Masuk");

        // lblNoData and relatNoData form the panel shown in place of the list when the server
        // answers with an error. lblCountUnread is the unread badge.
        lblNoData= (TextView) rootView.findViewById(R.id.titleErrorInbox);
        relatNoData= (RelativeLayout) rootView.findViewById(R.id.relatNoDataInbox);
        lblCountUnread = (TextView) rootView.findViewById(R.id.lblCountInboxUnread);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The back key may cancel the dialog, which runs the cancel listener below, but a touch
        // outside it may not.
        progressDialog.setCancelable(true);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets the custom progres_dialog layout, set after each
        // show(), appear without the default dialog frame.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Passing true lets requests that are already running be interrupted, not only
                // those still waiting.
                client.cancelRequests(getActivity(), true);
            }
        });

        // Each spinner listener changes one filter, resets the page and reloads. The other filter
        // keeps its current id.
        spinnerSuratDari = (MaterialSpinner) rootView.findViewById(R.id.spinnerInboxTabs);
        spinnerSuratDari.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Reads the index from the spinner itself and uses it to pick from originidList.
                // This works because the spinner items were set from originlabelList in the same
                // order.
                int indexOrigin = spinnerSuratDari.getSelectedIndex();
                idOrigin = originidList.get(indexOrigin);
                Log.d("idOriginSuratByListener",idOrigin);
                // Changing a filter reloads from the first page.
                offsetnya = 0;
                getDataSuratMasuk(sTokenUser, sUserId, idOrigin, idSifat, offsetnya);
            }
        });

        spinnerSifatSurat = (MaterialSpinner) rootView.findViewById(R.id.spinnerSifatSurat);
        spinnerSifatSurat.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                int indexSifat = spinnerSifatSurat.getSelectedIndex();
                idSifat = sifatidList.get(indexSifat);
                Log.d("idSifatSuratByListener",idSifat);
                offsetnya = 0;
                getDataSuratMasuk(sTokenUser, sUserId, idOrigin, idSifat, offsetnya);
            }
        });

        bTulisSurat= (Button) rootView.findViewById(R.id.btnTulisSurat);
        bTulisSurat.setOnClickListener(this);

        bOutbox= (Button) rootView.findViewById(R.id.btnKotakKeluar);
        bOutbox.setOnClickListener(this);

        // A vertical list with dividers. Its adapter is set only once an inbox answer arrives.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvSuratMasuk);
        // Tells the RecyclerView that its own size does not depend on how many rows the adapter
        // holds.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Registered before any data arrives. Its page requests use whatever token, user id and
        // filter ids are in the fields at the moment of the scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false only at the bottom. A scroll that comes to rest
                // there advances the offset by one and requests the next page, once per gesture.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    offsetnya++;
                    loadMoreInbox(sTokenUser, sUserId, idOrigin, idSifat, offsetnya);
                }
            }
        });

        // The lists are created before the requests below start, because the request callbacks add
        // to them.
        originidList = new ArrayList<String>();
        originlabelList = new ArrayList<String>();
        sifatidList = new ArrayList<String>();
        sifatlabelList = new ArrayList<String>();
        suratMasukLists = new ArrayList<>();

        // Token and user id must be read first, because they are passed by value into the requests
        // right after.
        getPrefTokenUser();
        getPrefUserID();
        // These three requests run at the same time. Each calls show() on the same dialog, so the
        // first callback that dismisses it hides it while the others may still be running.
        getSuratDari(sTokenUser,sUserId);
        getSifatSurat(sTokenUser);
        getCountUnread(sUserId);

        firstVisit = true;
        return rootView;
    }

    //AMBIL ID USER DARI LOGIN
    private void getPrefUserID(){
        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences(URLConstant.PREF_LOGIN, Context.MODE_PRIVATE);
        // Falls back to an empty string when no login id has been saved, and the requests then go
        // out with that empty user_id.
        sUserId = sharedPreferences.getString("idlogin", "");
    }

    //AMBIL TOKEN USER DARI LOGIN
    private void getPrefTokenUser(){
        SharedPreferences sharedPreferencesIn = this.getActivity().getSharedPreferences(URLConstant.PREF_TOKEN, Context.MODE_PRIVATE);
        sTokenUser = sharedPreferencesIn.getString("token", "");
    }

    /**
     * Posts only user_id, with no token in the URL, and sets the unread badge from the answer. On
     * an HTTP failure it shows the status code with the error_request text.
     */
    private void getCountUnread(String userid){
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        // 60000 milliseconds, so a request that gets no answer ends in onFailure after one minute.
        client.setTimeout(60000);
        RequestParams params = new RequestParams();
        params.put("user_id",userid);
        client.post(getActivity(), URLConstant.COUNT_INBOX_UNREAD, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), String.valueOf(statusCode)+" "+getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressDialog.dismiss();
                Log.d("onsuksesCount",responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The status checked is the string field in the JSON body, not the HTTP status
                    // code, so an HTTP 200 reply can still land in the error branch.
                    if (jsonObject.getString("status").equals("200")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The count comes from the first element of data. An empty array throws
                        // JSONException, which is only printed, and the badge keeps its previous
                        // state.
                        JSONObject dataCount = jsonArray.getJSONObject(0);
                        String jml = dataCount.getString("jumlah");
                        // A count of "0" hides the badge. Any other value shows it, with that text.
                        if (jml.equals("0")){
                            lblCountUnread.setVisibility(View.GONE);
                        }
                        else{
                            lblCountUnread.setText(jml);
                            lblCountUnread.setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        JSONObject jsonObjectError = jsonObject.getJSONObject("error");
                        Toast.makeText(getActivity(), jsonObjectError.getString("detail"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts user_id to MAIL_INBOX_TAB with the token appended to the URL. It then fills the origin
     * lists and spinner and takes the spinner's selected origin id.
     */
    private void getSuratDari(String token, final String userid){
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        client.setTimeout(60000);
        RequestParams params = new RequestParams();
        params.put("user_id",userid);
        client.post(getActivity(), URLConstant.MAIL_INBOX_TAB+token, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("failSuratDari",String.valueOf(responseString));
                progressDialog.dismiss();
                Toast.makeText(getActivity(), String.valueOf(statusCode)+" "+getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("sucSuratDari",responseString);
                progressDialog.dismiss();
                try {
                    // The data array is read without checking status, unlike the count and inbox
                    // answers. A body without data throws, and nothing is added to the lists.
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Both fields are read before either add, so an element missing origin_id or
                    // origin_label ends the loop with the two lists still the same length. Entries
                    // read before it stay.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataSuratDari = jsonArray.getJSONObject(i);
                        String originId = dataSuratDari.getString("origin_id");
                        String label = dataSuratDari.getString("origin_label");
                        originidList.add(originId);
                        originlabelList.add(label);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Runs even after a parse error, so the spinner shows whatever labels were read.
                spinnerSuratDari.setItems(originlabelList);
                // A refused or unreadable answer leaves no origin to pick, and nothing to load.
                if (originidList.isEmpty()) {
                    return;
                }
                // The items were just set from originlabelList, so this index lines up with
                // originidList.
                int indexOriginFirst = spinnerSuratDari.getSelectedIndex();
                idOrigin = originidList.get(indexOriginFirst);
                Log.d("idOriginSurat", idOrigin);
                // The first inbox load waits for both filters: when the sifat answer came first,
                // this one starts it.
                if (idSifat != null) {
                    getDataSuratMasuk(sTokenUser, sUserId, idOrigin, idSifat, offsetnya);
                }
            }
        });
    }

    /**
     * Posts with no parameters, only the token in the URL. It then fills the sifat lists and
     * spinner the same way getSuratDari fills the origins.
     */
    private void getSifatSurat(String token){
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getActivity(), URLConstant.MAIL_SIFAT+token, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), String.valueOf(statusCode)+" "+getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            // Unlike the other callbacks, this one does not dismiss the dialog. getDataSuratMasuk
            // shows it again and its callbacks dismiss it, or else the origin answer does.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataSuratDari = jsonArray.getJSONObject(i);
                        String sifatId = dataSuratDari.getString("sifat_id");
                        String label = dataSuratDari.getString("sifat_label");
                        sifatidList.add(sifatId);
                        sifatlabelList.add(label);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Set even when parsing stopped part way, as with the origin spinner.
                spinnerSifatSurat.setItems(sifatlabelList);
                // As with the origins, a refused or unreadable answer leaves nothing to load.
                if (sifatidList.isEmpty()) {
                    return;
                }
                int indexSifatFirst = spinnerSifatSurat.getSelectedIndex();
                idSifat = sifatidList.get(indexSifatFirst);
                Log.d("idOriginSifat", idSifat);
                // The first inbox load starts here once the origin id is known too. The origin
                // request runs at the same time; when its answer comes later, it starts the load.
                if (idOrigin != null) {
                    getDataSuratMasuk(sTokenUser, sUserId, idOrigin, idSifat, offsetnya);
                }
            }
        });
    }

    /**
     * Loads one page of inbox rows for the chosen origin and sifat and replaces the current list
     * with it. The read, process and time-limit filters are fixed at all and the keyword is empty.
     * OFF_SET is sent as offset, with URLConstant.numrow_inbox as num_row.
     */
    private void getDataSuratMasuk(String token, String userid, String ID_Origin, String SIFAT_ID, int OFF_SET){
        progressDialog.show();
        // The layout is set after show(), because a ProgressDialog builds its own content the
        // first time it is shown and would replace a layout set earlier.
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        client.setTimeout(60000);
        RequestParams params = new RequestParams();
        params.put("user_id", userid);
        params.put("origin_id", ID_Origin);
        // These three filters are sent as all every time; only origin and sifat can be chosen in
        // this screen.
        params.put("read_status", "all");
        params.put("sifat_id", SIFAT_ID);
        params.put("proses_status", "all");
        params.put("limit_waktu_status", "all");
        params.put("offset", OFF_SET);
        params.put("num_row", URLConstant.numrow_inbox);
        params.put("keyword", "");
        Log.d("paramgetDataSurat", userid + ID_Origin + SIFAT_ID + OFF_SET + URLConstant.numrow_inbox);
        client.post(getActivity(), URLConstant.MAIL_INBOX_LIST + token, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the rows already shown are left as they were.
                progressDialog.dismiss();
                Log.d("failDataSurat", String.valueOf(responseString));
                Toast.makeText(getActivity(), String.valueOf(statusCode) + " " + getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressDialog.dismiss();
                // Cleared before the status check, so a reload replaces the rows rather than
                // adding to them. This happens for error answers too.
                suratMasukLists.clear();
                Log.d("sucDataSurat", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getString("status").equals("200")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        relatNoData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataInbox = jsonArray.getJSONObject(i);

                            // Every field is read with getString, so a row missing any key throws.
                            // The rows parsed before it stay in suratMasukLists, but no new
                            // adapter is set for this answer.
                            SuratMasukList list = new SuratMasukList(dataInbox.getString("id"),
                                    dataInbox.getString("asal_surat"),
                                    dataInbox.getString("nama_konseptor"),
                                    dataInbox.getString("bidang_konseptor"),
                                    dataInbox.getString("tgl_dibuat"),
                                    dataInbox.getString("nama_pengirim"),
                                    dataInbox.getString("tgl_dikirim"),
                                    dataInbox.getString("perihal"),
                                    dataInbox.getString("id_sifat_surat"),
                                    dataInbox.getString("label_sifat_surat"),
                                    dataInbox.getString("status_dibaca"),
                                    dataInbox.getString("status_diproses"),
                                    dataInbox.getString("batas_limit_waktu"));
                            suratMasukLists.add(list);
                        }
                        // A new adapter is built for each answer rather than notifying the old
                        // one.
                        adapter = new SuratMasukAdapter(suratMasukLists, getActivity());
                        recyclerView.setAdapter(adapter);
                    }
                    else{
                        // On a non-200 status, the server's error detail is shown in the no-data
                        // panel, which takes the list's place.
                        JSONObject jsonObjectError = jsonObject.getJSONObject("error");
                        lblNoData.setText(jsonObjectError.getString("detail"));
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
     * Sends the same parameters as getDataSuratMasuk, but its answer is appended to
     * suratMasukLists instead of replacing it, and its dialog shows the progres_dialog_loadmore
     * layout.
     */
    private void loadMoreInbox(String token, String userid, String ID_Origin, String SIFAT_ID, int OFF_SET) {
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog_loadmore);
        client = new AsyncHttpClient();
        client.setTimeout(60000);
        RequestParams params = new RequestParams();
        params.put("user_id", userid);
        params.put("origin_id", ID_Origin);
        params.put("read_status", "all");
        params.put("sifat_id", SIFAT_ID);
        params.put("proses_status", "all");
        params.put("limit_waktu_status", "all");
        params.put("offset", OFF_SET);
        params.put("num_row", URLConstant.numrow_inbox);
        params.put("keyword", "");
        Log.d("paramgetDataSuratMore", userid + ID_Origin + SIFAT_ID + OFF_SET + URLConstant.numrow_inbox);
        client.post(getActivity(), URLConstant.MAIL_INBOX_LIST + token, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                Log.d("failDataSurat", String.valueOf(responseString));
                Toast.makeText(getActivity(), String.valueOf(statusCode) + " " + getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // There is no clear() here, unlike getDataSuratMasuk; this is what makes each page
                // add to the rows already shown.
                progressDialog.dismiss();
                Log.d("sucDataSurat", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getString("status").equals("200")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // A successful page also hides the no-data panel, in case the previous
                        // load had shown it.
                        relatNoData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataInbox = jsonArray.getJSONObject(i);

                            SuratMasukList list = new SuratMasukList(dataInbox.getString("id"),
                                    dataInbox.getString("asal_surat"),
                                    dataInbox.getString("nama_konseptor"),
                                    dataInbox.getString("bidang_konseptor"),
                                    dataInbox.getString("tgl_dibuat"),
                                    dataInbox.getString("nama_pengirim"),
                                    dataInbox.getString("tgl_dikirim"),
                                    dataInbox.getString("perihal"),
                                    dataInbox.getString("id_sifat_surat"),
                                    dataInbox.getString("label_sifat_surat"),
                                    dataInbox.getString("status_dibaca"),
                                    dataInbox.getString("status_diproses"),
                                    dataInbox.getString("batas_limit_waktu"));
                            suratMasukLists.add(list);
                        }
                        // The rows this answer brought, which a last page may hold fewer of than
                        // numrow_inbox.
                        rows = jsonArray.length();
                        // The adapter is rebuilt over the whole list, with old and new rows
                        // together.
                        adapter = new SuratMasukAdapter(suratMasukLists, getActivity());
                        recyclerView.setAdapter(adapter);
                        // Scrolls back to the last row of the previous page. For example, 30 rows
                        // and then 3 more give position 29.
                        recyclerView.scrollToPosition(suratMasukLists.size() - rows - 1);
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        // No more letters: the loaded list stays, the detail shows as a toast, and
                        // offsetnya steps back so that a later scroll asks for this page again.
                        JSONObject jsonObjectError = jsonObject.getJSONObject("error");
                        Toast.makeText(getActivity(), jsonObjectError.getString("detail"), Toast.LENGTH_SHORT).show();
                        offsetnya--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Views are compared by reference with the two button fields, so a click from any other
        // view does nothing.
        if (v == bTulisSurat){
            //buka view pilih jenis surat
            Intent toPilihJenisSurat = new Intent(getActivity(), PilihJenisSurat.class);
            startActivity(toPilihJenisSurat);
        }
        if (v == bOutbox){
            //buka kotak keluar
            Intent toOutBox = new Intent(getActivity(), SuratKeluar.class);
            startActivity(toOutBox);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, for example after returning from compose or outbox, reload the first
        // page and the unread count.
        if (firstVisit) {
            firstVisit = false;
        } else{
            offsetnya = 0;
            // Reuses the filter ids currently held in idOrigin and idSifat, so the reload keeps
            // the user's spinner choices.
            getDataSuratMasuk(sTokenUser, sUserId, idOrigin, idSifat, offsetnya);
            getCountUnread(sUserId);
        }
    }

}

/*
 * Builds a letter-distribution form. onCreate loads the recipient list and the sifat list into two
 * spinners, the pick buttons store chosen content URIs, and the send button posts everything as
 * one request to urlDistribusi. Each spinner keeps its ids and labels in two parallel lists filled
 * in the same loop, so a selected index maps to the id at that index. The client field is replaced
 * by every request, and the progress dialog's cancel listener reaches only the latest one.
 * Subclasses change judul and urlDistribusi in their constructors, which run before onCreate.
 */
package id.syvitia.sumakerkemmenkumham.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import id.syvitia.sumakerkemmenkumham.Data.IntentCode;
import id.syvitia.sumakerkemmenkumham.Data.URLConstant;
import id.syvitia.sumakerkemmenkumham.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Distributes an incoming letter: recipient, sifat, perihal, summary, the letter file and an
 * attachment, sent as one multipart post. DistribusiSuratkeluar and DistribusiLaporan are the same
 * screen with their own title and endpoint.
 */
public class DistribusiSuratMasuk extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read by setTitle in onCreate; subclass constructors overwrite it first.
     */
    protected String judul = "Distribusi Surat Masuk";
    /**
     * Full send address used by kirimDistribusi; unlike the list requests, no token is appended to
     * it.
     */
    protected String urlDistribusi = URLConstant.DISTRIBUSI_SURAT_MASUK;

    private MaterialSpinner spinnerTujuan, spinnerSifat;
    /**
     * Parallel pairs: tujuanidList[i] is the id for the label tujuanlabelList[i], and the same
     * holds for sifat; sending maps the spinner's selected index into the id list.
     */
    private ArrayList<String> tujuanidList, tujuanlabelList, sifatidList, sifatlabelList;
    private EditText etPerihal, etRingkasan;
    private Button bPilihFile, bPilihLampiran, bKirim;
    private TextView lblFile, lblLampiran;
    /**
     * Content URIs from the pickers; each stays null until picked, and a null one leaves that part
     * out of the post.
     */
    private Uri uriFile, uriLampiran;

    private String sUserId, sTokenUser;
    private ProgressDialog progressDialog;
    private AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribusi_surat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarDistribusi);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.master_color));
        TextView toolbarTitle = (TextView) toolbar.getChildAt(0);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "Prototype.ttf");
        toolbarTitle.setTypeface(typeFace);
        // Reads judul after any subclass constructor has set it.
        setTitle(judul);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Interrupts running and queued requests made for this activity through the
                // current client.
                client.cancelRequests(DistribusiSuratMasuk.this, true);
            }
        });

        initialize();
        // User id from the login preferences; both values fall back to an empty string when
        // missing.
        sUserId = getSharedPreferences(URLConstant.PREF_LOGIN, MODE_PRIVATE).getString("idlogin", "");
        sTokenUser = getSharedPreferences(URLConstant.PREF_TOKEN, MODE_PRIVATE).getString("token", "");
        // Both loads start together; only the recipient load shows the progress dialog, and the
        // sifat load runs without one.
        getTujuan(sTokenUser, sUserId);
        getSifatSurat();
    }

    private void initialize() {
        tujuanidList = new ArrayList<>();
        tujuanlabelList = new ArrayList<>();
        sifatidList = new ArrayList<>();
        sifatlabelList = new ArrayList<>();
        spinnerTujuan = (MaterialSpinner) findViewById(R.id.spinnerTujuanDistribusi);
        spinnerSifat = (MaterialSpinner) findViewById(R.id.spinnerSifatDistribusi);
        etPerihal = (EditText) findViewById(R.id.editTextPerihal);
        etRingkasan = (EditText) findViewById(R.id.editTextRingkasan);
        lblFile = (TextView) findViewById(R.id.lblFileSurat);
        lblLampiran = (TextView) findViewById(R.id.lblLampiran);
        bPilihFile = (Button) findViewById(R.id.btnPilihFileSurat);
        bPilihFile.setOnClickListener(this);
        bPilihLampiran = (Button) findViewById(R.id.btnPilihLampiran);
        bPilihLampiran.setOnClickListener(this);
        bKirim = (Button) findViewById(R.id.btnKirimDistribusi);
        bKirim.setOnClickListener(this);
    }

    /**
     * Posts user_id to the recipient endpoint with the token appended. Each data record adds its
     * tujuan_id and tujuan_label to the parallel lists, and then the labels go to the spinner.
     */
    private void getTujuan(String token, String userid) {
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        client.setTimeout(60000);
        RequestParams params = new RequestParams();
        params.put("user_id", userid);
        client.post(this, URLConstant.TUJUAN_KIRIM_SURAT + token, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(DistribusiSuratMasuk.this, statusCode + " " + getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONObject(responseString).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        tujuanidList.add(jsonArray.getJSONObject(i).getString("tujuan_id"));
                        tujuanlabelList.add(jsonArray.getJSONObject(i).getString("tujuan_label"));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Runs even after a parse error, so the spinner gets whatever labels were added up
                // to that point, possibly none.
                spinnerTujuan.setItems(tujuanlabelList);
            }
        });
    }

    /**
     * Posts with no parameters and no token to the sifat endpoint and fills the sifat pair the
     * same way. It shows no progress dialog, and a failure only shows a toast.
     */
    private void getSifatSurat() {
        client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(this, URLConstant.SIFAT_SURAT_ESAKI, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(DistribusiSuratMasuk.this, statusCode + " " + getResources().getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONArray jsonArray = new JSONObject(responseString).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        sifatidList.add(jsonArray.getJSONObject(i).getString("sifat_id"));
                        sifatlabelList.add(jsonArray.getJSONObject(i).getString("sifat_label"));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                spinnerSifat.setItems(sifatlabelList);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both pick buttons share pilihFile; the request code tells onActivityResult which field
        // the result fills.
        if (v == bPilihFile) {
            pilihFile(IntentCode.INTENT_FILE);
        }
        if (v == bPilihLampiran) {
            pilihFile(IntentCode.INTENT_FILE_LAMPIRAN);
        }
        if (v == bKirim) {
            String perihal = etPerihal.getText().toString().trim();
            // An empty or all-space perihal blocks sending. Focus moves to the field and its text
            // is cleared, so "   " leaves an empty field; ringkasan may be empty.
            if (perihal.isEmpty()) {
                etPerihal.requestFocus();
                etPerihal.setText("");
            } else {
                kirimDistribusi(perihal, etRingkasan.getText().toString().trim());
            }
        }
    }

    private void pilihFile(int requestCode) {
        Intent pilih = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type, limited to openable content so openInputStream can read it at send time;
        // wrapped in a chooser titled Pilih File.
        pilih.setType("*/*");
        pilih.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(pilih, "Pilih File"), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a URI, keeps the earlier choice and its label.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == IntentCode.INTENT_FILE) {
            uriFile = data.getData();
            lblFile.setText(namaFile(uriFile));
        }
        if (requestCode == IntentCode.INTENT_FILE_LAMPIRAN) {
            uriLampiran = data.getData();
            lblLampiran.setText(namaFile(uriLampiran));
        }
    }

    // The picked file's display name where its provider gives one, else the last part of its address.
    private String namaFile(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                // Closed in finally so the early return inside the try still releases the cursor.
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * Builds the parameters and opens both file streams before any dialog shows, so an unreadable
     * file stops with a toast and nothing is posted. A JSON status of "200" means success; any
     * other status shows the body's error title and detail.
     */
    private void kirimDistribusi(String perihal, String ringkasan) {
        RequestParams params = new RequestParams();
        params.put("user_id", sUserId);
        // An empty list sends an empty id; otherwise the spinner's selected index, 0 unless
        // changed, picks the id. Example: labels [A, B] with ids [7, 9] and B chosen give index 1
        // and tujuan_id 9.
        params.put("tujuan_id", tujuanidList.isEmpty() ? "" : tujuanidList.get(spinnerTujuan.getSelectedIndex()));
        params.put("sifat_id", sifatidList.isEmpty() ? "" : sifatidList.get(spinnerSifat.getSelectedIndex()));
        params.put("perihal", perihal);
        params.put("ringkasan_surat", ringkasan);
        try {
            if (uriFile != null) {
                // A stream with a name is added as a file part, which makes the post multipart;
                // the name from namaFile becomes its filename.
                params.put("file_surat", getContentResolver().openInputStream(uriFile), namaFile(uriFile));
            }
            if (uriLampiran != null) {
                params.put("lampiran", getContentResolver().openInputStream(uriLampiran), namaFile(uriLampiran));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        client.setTimeout(60000);
        // Posted to urlDistribusi as it stands, with no token appended.
        client.post(this, urlDistribusi, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("Failure Distribusi: ", statusCode + " " + throwable.getMessage());
                progressDialog.dismiss();
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DistribusiSuratMasuk.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText(getResources().getString(R.string.error));
                sweetAlertDialog.setContentText(statusCode + " " + getResources().getString(R.string.error_request));
                sweetAlertDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // getString returns the value as text, so a number 200 and a string "200" both
                    // match.
                    if (jsonObject.getString("status").equals("200")) {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DistribusiSuratMasuk.this, SweetAlertDialog.SUCCESS_TYPE);
                        sweetAlertDialog.setTitleText("Berhasil");
                        sweetAlertDialog.setContentText("Surat berhasil didistribusikan");
                        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // Only this path closes the form, and only after the user confirms
                                // the success alert.
                                finish();
                            }
                        });
                        sweetAlertDialog.show();
                    } else {
                        // A non-200 body must carry error.title and error.detail; without them the
                        // JSONException is only logged and no alert appears.
                        JSONObject jsonObjectError = jsonObject.getJSONObject("error");
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DistribusiSuratMasuk.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText(jsonObjectError.getString("title"));
                        sweetAlertDialog.setContentText(jsonObjectError.getString("detail"));
                        sweetAlertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the form without sending.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

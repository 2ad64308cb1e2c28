/*
 * Logs a user in through a chain of three POST requests, saving each answer to shared preferences
 * before the next request starts, and opens MainActivity only when the last one succeeds. onCreate
 * first loads any stored login id into the username field, and a non-empty value skips this screen
 * entirely. A button tap checks both fields and calls doLogin, whose success handler calls
 * getDetailUser, whose success handler calls getTabTitleUser. The fields idUser, tokenUser, client
 * and progressDialog carry state between these asynchronous steps. Any failed step shows an error
 * dialog and keeps the user here.
 */
package id.syvitia.sumakerkemmenkumham.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import id.syvitia.sumakerkemmenkumham.Data.URLConstant;
import id.syvitia.sumakerkemmenkumham.MainActivity;
import id.syvitia.sumakerkemmenkumham.R;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etUsername, etPass;
    private Button bLogin;

    /**
     * Both are set only in doLogin's success handler and read again in getDetailUser's handler to
     * start the third request, so they must be assigned before that handler runs.
     */
    private String idUser;
    private String tokenUser;

    /**
     * One dialog is shared by all three steps: each step shows it and every handler of that step
     * dismisses it before doing anything else.
     */
    private ProgressDialog progressDialog;
    /**
     * Replaced by a new client at the start of each step, so the cancel listener always acts on
     * the most recent request.
     */
    private AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarLogin);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.master_color));
        // The toolbar's first child is taken as its title view so the font loaded from assets can
        // be applied to it.
        TextView toolbarTitle = (TextView)toolbar.getChildAt(0);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Prototype.ttf");
        toolbarTitle.setTypeface(typeface);
        setTitle("Login");

        //create progressdialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog, which fires the listener below, while touches outside it are
        // ignored.
        progressDialog.setCancelable(true);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // make the background of the window transparent, dialog doesn't show the white background
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Passing true interrupts a request already in progress; every post in this class
                // uses this activity as its context, so whichever step is running gets cancelled.
                client.cancelRequests(LoginActivity.this, true);
            }
        });
        etUsername = (EditText) findViewById(R.id.editTextUsername);
        etPass = (EditText) findViewById(R.id.editTextPassword);
        bLogin = (Button) findViewById(R.id.btnLogin);
        bLogin.setOnClickListener(this);
        // getPref must run first, because prefNotNull reads the login id back out of the username
        // field that getPref fills.
        getPref();
        prefNotNull();
    }

    private void getPref(){
        SharedPreferences getPref = getSharedPreferences(URLConstant.PREF_LOGIN, MODE_PRIVATE);
        // An empty default means no id has been stored, which prefNotNull treats as logged out.
        String idne = getPref.getString("idlogin", "");
        etUsername.setText(idne);
    }
    // a stored user id means the user is already logged in
    private void prefNotNull(){
        String cekID = etUsername.getText().toString().trim();
        // trim makes a stored id made only of spaces count as empty, so the login form is shown.
        if (cekID.length() > 0){
            Intent toHome = new Intent(this, MainActivity.class);
            startActivity(toHome);
            // Finishing keeps this screen off the back stack, so Back from MainActivity does not
            // return here.
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        if (v == bLogin) {
            final String user = etUsername.getText().toString().trim();
            final String pass = etPass.getText().toString().trim();
            // A blank field, including one holding only spaces, gets the focus and is cleared, and
            // no request is sent.
            if (user.isEmpty()) {
                etUsername.requestFocus();
                etUsername.setText("");
            } else if (pass.isEmpty()) {
                etPass.requestFocus();
                etPass.setText("");
            } else {
                // Both values are trimmed, so surrounding spaces in the password are dropped
                // before it is hashed.
                doLogin(user, pass);
            }
        }
    }
    // hex MD5 of the password, always 32 lower-case digits (leading zeros kept), as expected by the server; returns the input unchanged on failure
    private String md5string(String password){
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() with no argument encodes with the platform default charset.
            byte[] messageDigest = md.digest(password.getBytes());
            // Signum 1 reads the digest as a non-negative number, so a first byte of 0x80 or
            // higher gives no minus sign in the hex text.
            BigInteger number = new BigInteger(1, messageDigest);
            password = String.format("%032x", number);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return password;
    }

    private void doLogin(final String username, String password){
        try {
            progressDialog.show();
            // The custom layout is set after show(), so it replaces the dialog's own content
            // instead of being overwritten when the dialog first builds its view.
            progressDialog.setContentView(R.layout.progres_dialog);
            client = new AsyncHttpClient();
            // Timeout is in milliseconds, so 60000 is one minute.
            client.setTimeout(60000);
            RequestParams params = new RequestParams();
            params.put("username", username);
            params.put("password", md5string(password));
            // The activity is passed as context so that cancelRequests(LoginActivity.this, true)
            // can find this request.
            client.post(this, URLConstant.LOGIN, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("Failure Login: ", statusCode+" "+throwable.getMessage());
                    progressDialog.dismiss();
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText(getResources().getString(R.string.error));
                    // The HTTP status code is placed before the message, for example "404 "
                    // followed by the error_request string.
                    sweetAlertDialog.setContentText(statusCode+" "+getResources().getString(R.string.error_request));
                    sweetAlertDialog.show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // The status is read from the JSON body, not from the HTTP code; getString
                        // also turns a numeric 200 into "200", so both forms match.
                        if (jsonObject.getString("status").equals("200")){
                            JSONArray jaData = jsonObject.getJSONArray("data");
                            // Only the first element of data is used; an empty array throws
                            // JSONException and ends in the catch below.
                            JSONObject joData = jaData.getJSONObject(0);
                            idUser = joData.getString("user_id");
                            tokenUser = joData.getString("token");

                            // The token is stored before the details request, so a later failure
                            // leaves the token saved but no login id, and the next launch shows
                            // this screen again.
                            saveTokenUser(tokenUser);
                            getDetailUser(idUser, tokenUser);
                        }else {
                            // A non-200 body must carry an error object with title and detail; if
                            // either is missing, the catch shows the generic error instead.
                            JSONObject jsonObjectError = jsonObject.getJSONObject("error");
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText(jsonObjectError.getString("title"));
                            sweetAlertDialog.setContentText(jsonObjectError.getString("detail"));
                            sweetAlertDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An answer without the expected fields stops the login: say so.
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText(getResources().getString(R.string.error));
                        sweetAlertDialog.setContentText(getResources().getString(R.string.error_request));
                        sweetAlertDialog.show();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getDetailUser(String iduser, String token){
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        client.setTimeout(60000);
        RequestParams params = new RequestParams();
        params.put("user_id", iduser);
        // The token is appended directly to the URL, while the user id goes in the POST body.
        client.post(this, URLConstant.DETAIL_USER+token, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("Failure DetailUser: ", statusCode+" "+throwable.getMessage());
                progressDialog.dismiss();
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText(getResources().getString(R.string.error));
                sweetAlertDialog.setContentText(statusCode+" "+getResources().getString(R.string.error_request));
                sweetAlertDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getString("status").equals("200")){
                        JSONArray jaData = jsonObject.getJSONArray("data");
                        JSONObject joData = jaData.getJSONObject(0);
                        String nama = joData.getString("pegawai_nama");
                        String photo = joData.getString("photo");
                        String golongan = joData.getString("golongan_nama");
                        String jabatan = joData.getString("jabatan_nama");
                        String unitkerja = joData.getString("unitkerja_nama");
                        saveAttUser(nama, photo, golongan, jabatan, unitkerja);
                        // Uses the fields set by doLogin, which hold the same values as this
                        // method's parameters.
                        getTabTitleUser(idUser, tokenUser);
                    }else {
                        JSONObject jsonObjectError = jsonObject.getJSONObject("error");
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText(jsonObjectError.getString("title"));
                        sweetAlertDialog.setContentText(jsonObjectError.getString("detail"));
                        sweetAlertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An answer without the expected fields stops the login: say so.
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText(getResources().getString(R.string.error));
                    sweetAlertDialog.setContentText(getResources().getString(R.string.error_request));
                    sweetAlertDialog.show();
                }
            }
        });
    }
    private void saveAttUser(String nama, String photo, String gol, String jab, String unit){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(URLConstant.PREF_DETAIL_USER, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nama", nama);
        editor.putString("photo", photo);
        editor.putString("golongan", gol);
        editor.putString("jabatan", jab);
        editor.putString("unitkerja", unit);
        // commit() writes synchronously and blocks the UI thread that runs this handler until the
        // write finishes.
        editor.commit();
    }
    private void saveTokenUser(String token){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(URLConstant.PREF_TOKEN, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", token);
        editor.commit();
    }
    private void getTabTitleUser(String iduser, String tokenuser){
        progressDialog.show();
        progressDialog.setContentView(R.layout.progres_dialog);
        client = new AsyncHttpClient();
        client.setTimeout(60000);
        RequestParams params = new RequestParams();
        params.put("user_id", iduser);
        // Same request pattern as getDetailUser, but the token is appended to the MAIL_INBOX_TAB
        // address.
        client.post(this, URLConstant.MAIL_INBOX_TAB+tokenuser, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("Failure TabTitleUser: ", statusCode+" "+throwable.getMessage());
                progressDialog.dismiss();
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText(getResources().getString(R.string.error));
                sweetAlertDialog.setContentText(statusCode+" "+getResources().getString(R.string.error_request));
                sweetAlertDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getString("status").equals("200")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // data must hold at least five entries, read in order into tab1 to tab5;
                        // fewer throw JSONException and any extra entries are ignored.
                        String tab1 = jsonArray.getJSONObject(0).getString("origin_label");
                        String tab2 = jsonArray.getJSONObject(1).getString("origin_label");
                        String tab3 = jsonArray.getJSONObject(2).getString("origin_label");
                        String tab4 = jsonArray.getJSONObject(3).getString("origin_label");
                        String tab5 = jsonArray.getJSONObject(4).getString("origin_label");
                        saveTabUser(tab1, tab2, tab3, tab4, tab5);
                        // The login id is saved last, so a stored id proves the whole chain
                        // finished, which is what prefNotNull relies on at the next start.
                        saveUserId(idUser);
                        Intent toHome = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(toHome);
                        finish();
                    }else {
                        JSONObject jsonObjectError = jsonObject.getJSONObject("error");
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText(jsonObjectError.getString("title"));
                        sweetAlertDialog.setContentText(jsonObjectError.getString("detail"));
                        sweetAlertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An answer without the expected fields stops the login: say so.
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText(getResources().getString(R.string.error));
                    sweetAlertDialog.setContentText(getResources().getString(R.string.error_request));
                    sweetAlertDialog.show();
                }
            }
        });
    }
    /**
     * Stores the labels under fixed keys tab1 to tab5, in the order the server returned them.
     */
    private void saveTabUser(String tab1, String tab2, String tab3, String tab4, String tab5){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(URLConstant.PREF_TAB_USER, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tab1", tab1);
        editor.putString("tab2", tab2);
        editor.putString("tab3", tab3);
        editor.putString("tab4", tab4);
        editor.putString("tab5", tab5);
        editor.commit();
    }
    private void saveUserId(String id){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(URLConstant.PREF_LOGIN, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("idlogin", id);
        editor.commit();
    }
}

/*
 * The button checks for a network, then resendToken sends one GET to resendtoken.php on an
 * AsyncTask. onPreExecute shows a progress dialog and clears timeOut. doInBackground fills status
 * and notif from the reply. onPostExecute, on the main thread, picks the toast. The status, notif
 * and timeOut fields carry the result from the worker thread back to the main thread.
 */
package club.fenvotia.mathdogefaucet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sdsmdg.tastytoast.TastyToast;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the faucet server to send the confirmation token of the email again, then leads back to
 * TokenConfirmation with that email.
 */
public class ResendToken extends AppCompatActivity {

    private EditText resendEmail;
    private Button btnResend;
    private String status;
    private String notif;
    /**
     * Set true for any failure in the call or in parsing, not only for a timeout, and reset at the
     * start of each run.
     */
    private Boolean timeOut;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resend_token);

        resendEmail = findViewById(R.id.resendEmail);
        btnResend = findViewById(R.id.btnResend);
        // Prefilled from the "email" extra of the starting intent; the test sees it filled when
        // coming from TokenConfirmation.
        resendEmail.setText(getIntent().getStringExtra("email"));

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkConnected()) {
                    resendToken(resendEmail.getText().toString());
                } else {
                    TastyToast.makeText(ResendToken.this, "Please check your connection!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
            }
        });
    }

    private void resendToken(final String email) {
        new AsyncTask<Integer, Void, Void>() {
            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(ResendToken.this);
                progressDialog.setTitle("Processing...");
                progressDialog.setMessage("Please wait...");
                // The user can dismiss the dialog, but the task keeps running and onPostExecute
                // still fires.
                progressDialog.setCancelable(true);
                progressDialog.show();
                timeOut = false;
            }

            @Override
            protected Void doInBackground(Integer... params) {
                // 15 seconds to connect and 15 for each read; a server that stays silent longer
                // ends up in the catch.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .readTimeout(15, TimeUnit.SECONDS)
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .build();
                HttpUrl url = HttpUrl.parse(ServerUrl.base() + "resendtoken.php").newBuilder()
                        .addQueryParameter("email", email)
                        .build();
                try {
                    Response response = okHttpClient.newCall(new Request.Builder().url(url).build()).execute();
                    // The reply must be a JSON array whose first object holds both "status" and
                    // "notif". An empty array, a missing key or non-JSON text throws and is
                    // reported as a time out.
                    JSONObject jsonObject = new JSONArray(response.body().string()).getJSONObject(0);
                    status = jsonObject.getString("status");
                    notif = jsonObject.getString("notif");
                } catch (Exception e) {
                    timeOut = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                progressDialog.dismiss();
                if (timeOut) {
                    TastyToast.makeText(ResendToken.this, "Time Out, Check your connection!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                } else if (status.equals("true")) {
                    TastyToast.makeText(ResendToken.this, notif, TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                    Intent in = new Intent(ResendToken.this, TokenConfirmation.class);
                    in.putExtra("email", email);
                    startActivity(in);
                    // Finishing here means Back from the reopened TokenConfirmation does not
                    // return to this screen.
                    finish();
                } else {
                    TastyToast.makeText(ResendToken.this, notif, TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
            }
        }.execute();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}

/*
 * Shows server-provided HTML text with tappable links. onCreate checks the session and the network
 * and then calls loadData, which runs the request in an AsyncTask. doInBackground fetches the text
 * on a background thread and sets either info or the timeOut flag, and onPostExecute reads them on
 * the main thread to show the text or an error toast.
 */
package club.fenvotia.mathdogefaucet;

import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdsmdg.tastytoast.TastyToast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends AppCompatActivity {

    private UserSessionManager session;

    /**
     * Reset in onPreExecute, set in doInBackground and read in onPostExecute. It becomes true
     * after any failure, not only a timeout.
     */
    private boolean timeOut;
    private String info;

    private TextView txtInfo;

    private ImageView btnClose;
    //progres dialog
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        txtInfo = findViewById(R.id.txtInfo);

        btnClose = findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        session = new UserSessionManager(InfoActivity.this);
        // Leaves at once when checkLogin reports no login, so no network request is made.
        if (session.checkLogin()) {
            finish();
            return;
        }

        session.getUserDetails();

        if (!isNetworkConnected()) {
            TastyToast.makeText(InfoActivity.this, "Please, Check your connection!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            // With no active network, the screen closes through onBackPressed instead of loading.
            onBackPressed();
        } else {
            loadData("fj8kddk9e");
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    private void loadData(String infoId) {
        new AsyncTask<Integer, Void, Void>() {
            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(InfoActivity.this);
                progressDialog.setTitle("Processing...");
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                timeOut = false;
            }

            @Override
            protected Void doInBackground(Integer... params) {
                // Connect and read each time out after 15 seconds; a timeout surfaces as
                // SocketTimeoutException.
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(15, TimeUnit.SECONDS)
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(ServerUrl.base() + "info.php?id=" + infoId)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // The body is expected to be a JSON array whose first object holds an "info"
                    // string. An empty array or a missing key throws JSONException, which is
                    // reported the same way as a timeout.
                    JSONArray jArray = new JSONArray(response.body().string());
                    JSONObject isi = jArray.getJSONObject(0);
                    info = isi.getString("info");
                } catch (final SocketTimeoutException e) {
                    timeOut = true;
                    return null;
                } catch (final IOException e) {
                    timeOut = true;
                    return null;
                } catch (JSONException e) {
                    timeOut = true;
                    return null;
                } catch (Exception e) {
                    timeOut = true;
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (timeOut) {
                    TastyToast.makeText(InfoActivity.this, "Time Out, Check your connection!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    // Html.fromHtml turns the markup into styled text, and LinkMovementMethod
                    // makes its links respond to taps.
                    txtInfo.setText(Html.fromHtml(info));
                    txtInfo.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }.execute();
    }
}

/*
 * Lets a user confirm an account by entering a token for an email passed in by the launching
 * screen, then sends both to the server and acts on its JSON reply. onCreate fills the email field
 * from the intent extras and wires three taps: confirm, go to login, or go to resend. Confirm runs
 * confirmToken, whose background task writes status, notif and timeOut into fields. onPostExecute
 * then reads those fields on the main thread to show a toast and, on success, open the login
 * screen.
 */
package club.fenvotia.mathdogefaucet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sdsmdg.tastytoast.TastyToast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TokenConfirmation extends AppCompatActivity {

    private Button btnConfirm;
    /**
     * status and notif hold the "status" and "notif" strings of the reply's first object; they are
     * written off the main thread and read only after the task finishes.
     */
    private String status;
    private String notif;
    private EditText token;
    private EditText tokenEmail;
    private TextView txtLogin;
    /**
     * Reset to false before each request and set to true on any exception, so onPostExecute treats
     * every failure, parse errors included, as a time out.
     */
    private Boolean timeOut;
    private TextView txtResendToken;


    /**
     * Kept as a field so onPostExecute can dismiss the same dialog that onPreExecute showed.
     */
    ProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_confirmation);

        btnConfirm =findViewById(R.id.btnConfirm);
        token = findViewById(R.id.token);
        tokenEmail = findViewById(R.id.tokenEmail);
        txtLogin = findViewById(R.id.txtLogin);
        txtLogin.setPaintFlags(txtLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtLogin.setText("Sign here!");

        txtResendToken = findViewById(R.id.txtResendToken);
        txtResendToken.setPaintFlags(txtResendToken.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtResendToken.setText("Resend Token Here!");

        // The screen expects an "email" extra; getExtras() returns null when the intent carries no
        // extras.
        Bundle extras = getIntent().getExtras();
        String email = extras.getString("email");
        tokenEmail.setText(email);

        // Focusing the token field and asking for the keyboard lets the user type at once.
        token.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(token, InputMethodManager.SHOW_IMPLICIT);


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (isNetworkConnected()){
                    // Only tokens of four or more characters are sent; for example "123" shows the
                    // warning toast and makes no request.
                    if (token.length()>3){
                        confirmToken(token.getText().toString(),tokenEmail.getText().toString());

                    }else {
                        TastyToast.makeText(TokenConfirmation.this, "Please enter email and password!", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                    }

                }else {
                    TastyToast.makeText(TokenConfirmation.this, "Please check your connection!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }



            }
        });

        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(TokenConfirmation.this,LoginActivity.class);
                // Calling finish() removes this screen from the back stack, so Back from the login
                // screen does not return here.
                finish();
                startActivity(in);
            }
        });


        txtResendToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(TokenConfirmation.this,ResendToken.class);
                // The current email is carried over so the resend screen knows which account to
                // use.
                in.putExtra("email",tokenEmail.getText().toString());
                finish();
                startActivity(in);
            }
        });





    }

    private void confirmToken(final String token, final String email){
        new AsyncTask<Integer, Void, Void>(){
            @Override
            protected void onPreExecute() {

                // A new dialog is built on each call; it is cancelable, so the user can dismiss it
                // while the request keeps running.
                progressDialog = new ProgressDialog(TokenConfirmation.this);
                progressDialog.setTitle("Processing...");
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                timeOut = false;
            }

            @Override
            protected Void doInBackground(Integer... params) {

                // Connect and read timeouts are each 15 seconds, so a silent server leads to the
                // time-out toast instead of an endless wait.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .readTimeout(15, TimeUnit.SECONDS)
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .build();

                // Query values are encoded so user input cannot alter the request
                HttpUrl url = HttpUrl.parse(ServerUrl.base() + "tokenconfirmation.php").newBuilder()
                        .addQueryParameter("id", token)
                        .addQueryParameter("email", email)
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                try {
                    Response response = okHttpClient.newCall(request).execute();

                    // The body must be a JSON array whose first element has "status" and "notif",
                    // for example [{"status":"true","notif":"..."}]; any other shape throws and
                    // lands in a catch below.
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    status = jsonObject.getString("status");
                    notif = jsonObject.getString("notif");

                } catch (SocketTimeoutException e) {
                    timeOut = true;
                } catch (IOException e) {
                    timeOut = true;
                } catch (Exception e) {
                    timeOut = true;
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                progressDialog.dismiss();
                // timeOut is checked first because after a failure status may be unset or left
                // from an earlier call.
                if (timeOut){
                    TastyToast.makeText(TokenConfirmation.this, "Time Out, Check your connection!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }else {
                    // Success is the exact string "true"; any other value shows notif as an error
                    // toast and leaves the user here to retry.
                    if (status.equals("true")){

                        TastyToast.makeText(TokenConfirmation.this, notif, TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);

                        Intent in = new Intent(TokenConfirmation.this,LoginActivity.class);
                        startActivity(in);
                        finish();

                    }else {

                        TastyToast.makeText(TokenConfirmation.this, notif, TastyToast.LENGTH_SHORT, TastyToast.ERROR);

                    }

                }

            }
        }.execute();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // This only checks that some network is active, not that the server can be reached.
        return cm.getActiveNetworkInfo() != null;
    }
}

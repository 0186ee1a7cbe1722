/*
 * Signs a user in with email and password. The button handler checks that both fields are filled
 * and that a network is active, then signIn asks FirebaseAuth. On success it reads user/<uid> once
 * and saves name, email, uid and ref_code in the session, then opens MainActivity and closes
 * itself. A failure at either step shows only a toast and leaves the screen open. The session must
 * be written before MainActivity opens, because SplashScreen later picks the first screen from
 * UserSessionManager.checkLogin.
 */
package club.fenvotia.mathdogefaucet;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sdsmdg.tastytoast.TastyToast;

public class LoginActivity extends AppCompatActivity {

    private EditText loginEmail, loginPassword;
    private Button btnLogin;
    private FirebaseAuth mAuth;
    /**
     * Created in onCreate and written only inside the database callback, after the sign-in has
     * succeeded.
     */
    UserSessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAuth = FirebaseAuth.getInstance();
        session = new UserSessionManager(LoginActivity.this);

        loginEmail = findViewById(R.id.loginEmail);
        loginPassword = findViewById(R.id.loginPassword);
        btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = loginEmail.getText().toString();
                String password = loginPassword.getText().toString();
                // The text is not trimmed, so a lone space counts as filled. Both checks come
                // before any request is sent.
                if (email.isEmpty() || password.isEmpty()) {
                    TastyToast.makeText(LoginActivity.this, "Please enter email and password!", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                } else if (!isNetworkConnected()) {
                    TastyToast.makeText(LoginActivity.this, "Please check your connection!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                } else {
                    signIn(email, password);
                }
            }
        });
    }

    /**
     * email is final because the nested listener stores it. The session therefore keeps the typed
     * email, not the one FirebaseAuth reports.
     */
    private void signIn(final String email, String password) {
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    TastyToast.makeText(LoginActivity.this, "Sign in failed! Check your email and password!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    return;
                }
                // Read only after a successful task, when FirebaseAuth holds the signed-in user.
                final String uid = mAuth.getCurrentUser().getUid();
                FirebaseDatabase.getInstance().getReference().child("user").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // If the name or ref_code child is missing, getValue returns null, and
                        // that null goes into the session as is.
                        session.createUserLoginSession(snapshot.child("name").getValue(String.class), email, uid,
                                snapshot.child("ref_code").getValue(String.class));
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // finish removes the login screen, so pressing Back in MainActivity does
                        // not return here.
                        finish();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // Any read error ends here. No session is saved, although FirebaseAuth is
                        // not signed out.
                        TastyToast.makeText(LoginActivity.this, "Permission Denied, Need to Update!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    }
                });
            }
        });
    }

    /**
     * This checks only that some network is active, not that the server can be reached.
     * getActiveNetworkInfo is null when there is no network.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}

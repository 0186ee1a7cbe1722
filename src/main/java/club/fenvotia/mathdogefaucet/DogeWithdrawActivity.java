/*
 * Lets a logged-in user request a Doge withdrawal and see their past requests. onCreate reads the
 * session; then loadData fetches this user's records under "redeem" and chains into loadAccount,
 * which stores the balance in wallet and closes the shared progress dialog. The withdraw button
 * checks the input and writes a Pending record through goWithdraw. On success, updateWallet
 * subtracts the amount from the user's "wallet" field and reloads the list. Rooted devices are
 * blocked on resume and on each withdraw click, and each database step first checks the Firebase
 * user through userLoggedIn.
 */
package club.fenvotia.mathdogefaucet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.scottyab.rootbeer.RootBeer;
import com.sdsmdg.tastytoast.TastyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DogeWithdrawActivity extends AppCompatActivity {

    /**
     * wallet holds the balance as text, as read by loadAccount. The click handler and goWithdraw
     * parse it with Float.valueOf, so they depend on loadAccount having completed. wlnow is the
     * new balance, computed after a request is written.
     */
    private String wlnow, address = "", wallet;
    //firebase
    private FirebaseAuth mAuth;
    private DatabaseReference myRef;
    private FirebaseDatabase mFirebaseDatabase;

    /**
     * k_name, k_email and k_id come from UserSessionManager in onCreate. k_id selects both the
     * user's redeem records and their node under "user".
     */
    private String k_name, k_email, k_id, amount;

    UserSessionManager session;

    private EditText DogeWallet, DogeAmount;

    private ImageView btnClose;

    private Button btnDogeWithdraw;
    private DataRedeem dataRedeem;

    //recyclerview
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private DogeWithdrawAdapter adapter;
    /**
     * Backing list for adapter; loadData clears and refills it, then notifies the adapter.
     */
    private List<DataWithdrawDoge> data_list;

    /**
     * Shared by loadData and goWithdraw, each of which replaces it with a new dialog. loadAccount
     * or a completion callback dismisses whichever dialog is current.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doge_withdraw);

        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance();

        btnClose = findViewById(R.id.btnClose);
        btnDogeWithdraw = findViewById(R.id.btnWithdrawDoge);

        DogeWallet = findViewById(R.id.DogeWallet);
        DogeAmount = findViewById(R.id.DogeAmount);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes this screen and starts MainActivity explicitly instead of
                // relying on the back stack.
                finish();
                Intent in = new Intent(DogeWithdrawActivity.this, MainActivity.class);
                startActivity(in);
            }
        });

        session = new UserSessionManager(DogeWithdrawActivity.this);
        // A true result from checkLogin is treated as not logged in: an error toast is shown and
        // the activity is finished.
        if (session.checkLogin()) {
            TastyToast.makeText(DogeWithdrawActivity.this, "Not Login!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            finish();
        }

        HashMap<String, String> user = session.getUserDetails();
        k_name = user.get("name");
        k_email = user.get("email");
        k_id = user.get("id");

        //recyclerview init
        recyclerView = findViewById(R.id.rec_dogewd);
        data_list = new ArrayList<>();

        // Without an active network, the screen goes back to MainActivity and clears the
        // activities above it. Otherwise the list is loaded. loadData is called before the adapter
        // is created, which works because its result arrives in an asynchronous callback after
        // onCreate has set adapter.
        if (!isNetworkConnected()) {
            TastyToast.makeText(DogeWithdrawActivity.this, "Please, Check your connection!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            Intent intent = new Intent(DogeWithdrawActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            loadData(k_id);
            //recycler view
            gridLayoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter = new DogeWithdrawAdapter(this, data_list);
            recyclerView.setAdapter(adapter);
        }

        btnDogeWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address must be longer than 6 characters and the amount non-empty before the
                // root check and the numeric checks run.
                if (DogeWallet.length() > 6 && DogeAmount.length() > 0) {
                    //check if device is rooted
                    RootBeer rb = new RootBeer(DogeWithdrawActivity.this);
                    if (rb.isRooted()) {
                        showDialExit();
                    } else {
                        address = DogeWallet.getText().toString();
                        amount = DogeAmount.getText().toString();

                        // Amounts from 10 to 20 inclusive are accepted, and the amount must not
                        // exceed the balance. For example, wallet "25.0" with amount "15"
                        // proceeds, while "9.5" or "21" fails the range check.
                        if (Float.valueOf(amount) >= 10 && Float.valueOf(amount) <= 20) {
                            if (Float.valueOf(wallet) >= Float.valueOf(amount)) {
                                goWithdraw(k_id, address, amount);
                            } else {
                                TastyToast.makeText(DogeWithdrawActivity.this, "Wallet must be more than the amount!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                            }
                        } else {
                            TastyToast.makeText(DogeWithdrawActivity.this, "Amount must be more than 10, and maximum amount 20 Doge!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                        }
                    }
                } else {
                    TastyToast.makeText(DogeWithdrawActivity.this, "Please enter your Doge address!", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        //check if device is rooted
        RootBeer rb = new RootBeer(this);
        // Checked on every resume, so the blocking dialog appears again after the user comes back
        // to the app.
        if (rb.isRooted()) {
            showDialExit();
        }
        super.onResume();
    }

    private void goWithdraw(final String Id_user, final String address, final String amount) {
        if (userLoggedIn()) {
            progressDialog = new ProgressDialog(DogeWithdrawActivity.this);
            progressDialog.setTitle("Processing...");
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // push().getKey() creates a unique key on the client without writing anything; that
            // key is used both as the node name and as the record's id field.
            String id = mFirebaseDatabase.getReference("redeem").push().getKey();

            // The date is stored as text in the device's default time zone and locale.
            String date1 = new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(new Date());
            dataRedeem = new DataRedeem();
            dataRedeem.setId(id);
            dataRedeem.setId_user(Id_user);
            dataRedeem.setDate(date1);
            dataRedeem.setAmount(amount);
            dataRedeem.setStatus("Pending");
            dataRedeem.setDogeaddress(address);
            dataRedeem.setUser_email(k_email);

            // The balance is reduced only after this write succeeds, and that happens in a second,
            // separate write through updateWallet.
            FirebaseDatabase.getInstance().getReference().child("redeem").child(id).setValue(dataRedeem).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    progressDialog.dismiss();
                    if (task.isSuccessful()) {
                        // Example: wallet "25.0" minus amount "15" gives 10.0, which is stored as
                        // the string "10.0".
                        Float remaining = Float.valueOf(wallet) - Float.valueOf(amount);
                        wlnow = String.valueOf(remaining);
                        updateWallet(wlnow);
                    } else {
                        TastyToast.makeText(DogeWithdrawActivity.this, "ERROR!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    }
                }
            });
        }
    }

    private void updateWallet(String wallet) {
        if (userLoggedIn()) {
            // updateChildren replaces only the wallet child and leaves the user's other fields as
            // they are. The new balance is written as a string.
            myRef = mFirebaseDatabase.getReference().child("user").child(k_id);
            Map<String, Object> taskMap = new HashMap<String, Object>();
            taskMap.put("wallet", wallet);
            myRef.updateChildren(taskMap, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        TastyToast.makeText(DogeWithdrawActivity.this, "ERROR!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                        return;
                    }
                    TastyToast.makeText(DogeWithdrawActivity.this, "REDEEM ON PROCESS!", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                    // On success the list is cleared and reloaded, which also rereads the balance
                    // through loadAccount, and both input fields are emptied.
                    data_list.clear();
                    loadData(k_id);
                    DogeWallet.setText("");
                    DogeAmount.setText("");
                }
            });
        }
    }

    private void loadData(String idusr) {
        if (userLoggedIn()) {
            progressDialog = new ProgressDialog(DogeWithdrawActivity.this);
            progressDialog.setTitle("Processing...");
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Matches redeem records whose id_user equals the given id. This is a single read, not
            // a live listener, so the list changes only when loadData runs again.
            mFirebaseDatabase.getReference().child("redeem").orderByChild("id_user").equalTo(idusr)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            data_list.clear();
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                // Each field gets a display prefix; a missing child turns into the
                                // text "null" through string concatenation.
                                DataWithdrawDoge data = new DataWithdrawDoge(
                                        "Date: " + ds.child("date").getValue(String.class),
                                        "Amount: " + ds.child("amount").getValue(String.class) + " Doge",
                                        "Status: " + ds.child("status").getValue(String.class),
                                        "Address: " + ds.child("dogeaddress").getValue(String.class)
                                );

                                data_list.add(data);

                            }
                            adapter.notifyDataSetChanged();
                            // The progress dialog stays open here. loadAccount dismisses it once
                            // the balance arrives, so the two reads run one after the other.
                            loadAccount(idusr);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            progressDialog.dismiss();
                            TastyToast.makeText(DogeWithdrawActivity.this, "No data!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                            finish();
                            startActivity(new Intent(DogeWithdrawActivity.this, MainActivity.class));
                        }
                    });
        }
    }

    private void loadAccount(String idnow) {
        if (userLoggedIn()) {
            myRef = mFirebaseDatabase.getReference().child("user").child(idnow);
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    progressDialog.dismiss();
                    // String.valueOf turns whatever type is stored into text; a missing wallet
                    // child gives the text "null".
                    wallet = String.valueOf(dataSnapshot.child("wallet").getValue());
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    progressDialog.dismiss();
                    TastyToast.makeText(DogeWithdrawActivity.this, "No data!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    finish();
                    startActivity(new Intent(DogeWithdrawActivity.this, MainActivity.class));
                }
            });
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Any active network counts as connected; whether it actually reaches the internet is not
        // checked.
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onBackPressed() {
        // Like the close button, back finishes this screen and then starts MainActivity
        // explicitly.
        super.onBackPressed();
        finish();
        startActivity(new Intent(DogeWithdrawActivity.this, MainActivity.class));
    }

    private void showDialExit() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("ERROR");
        alertDialog.setMessage("This device is rooted. You can't use this app.").setCancelable(
                false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                @SuppressWarnings("unused") final int id) {
                // The dialog cannot be cancelled, so OK is the only way out. It closes this
                // activity and those below it in the task.
                finishAffinity();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private boolean userLoggedIn() {
        // With no signed-in Firebase user, the task is closed and SplashScreen is started, and the
        // caller skips its database work.
        if (mAuth.getCurrentUser() == null) {
            TastyToast.makeText(DogeWithdrawActivity.this, "SESSION TIME OUT!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            finishAffinity();
            startActivity(new Intent(DogeWithdrawActivity.this, SplashScreen.class));
            return false;
        } else {
            return true;
        }
    }
}

/*
 * Runs an addition quiz that credits a reward to the signed-in user's wallet in the Firebase
 * Realtime Database, then locks the quiz behind a cooldown countdown. On each start, prepare reads
 * the user's wallet, total and stored end time, fetches the reward amount once from settings, and
 * then either shows a new sum through loadSoal or resumes the countdown through cektimer. A
 * correct answer on Enter goes to cekEndTime, which re-checks the server end time before showing
 * the second interstitial. Closing that ad runs loadReward, which writes the new balances and a
 * history entry and then calls startTimer. Countdown state is kept in fields, in the "prefs"
 * SharedPreferences and in the user's end_timer_reward node, and an alarm broadcast is scheduled
 * when a countdown starts.
 */
package club.fenvotia.mathdogefaucet;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.scottyab.rootbeer.RootBeer;
import com.sdsmdg.tastytoast.TastyToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Activity that owns the quiz, countdown and ad state; the database and ad callbacks below update
 * the same fields the click handlers read.
 */
public class StartMtc extends AppCompatActivity {

    /**
     * Shows the wallet string cut to at most five characters by setBalanceChar.
     */
    private TextView balanceMtc;
    /**
     * Displays x, the first addend.
     */
    private TextView txtSoal1;
    /**
     * Displays y, the second addend.
     */
    private TextView txtSoal2;
    /**
     * Shows the remaining cooldown as m:ss, filled by updateTimer.
     */
    private TextView txtTimer;
    /**
     * Mirrors ansNew as the user types.
     */
    private TextView txtJawab;

    private FirebaseAuth mAuth;
    /**
     * Wallet value in the string form read from the database; loadReward parses it as a float.
     */
    private String balance = "0";

    /**
     * x and y are the two addends and n is their sum, all set by loadSoal.
     */
    private int x,y,n;
    /**
     * Digits typed on the keypad; compared as a string with ans, and cleared by startTimer and
     * cektimer.
     */
    private String ansNew = "";

    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnDel,btnEnter;
    private ImageView btnClose;
    private FirebaseDatabase mFirebaseDatabase;
    /**
     * One reference reused by every database call; each method and callback reassigns it before
     * use.
     */
    private DatabaseReference myRef;
    /**
     * Reused by prepare, loadReward and cekEndTime; each call replaces the field with a new
     * dialog.
     */
    ProgressDialog progressDialog;

    /**
     * Interstitial that is rebuilt and reloaded each time it closes.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Interstitial that gates the reward: Enter requires it to be loaded, and closing it runs
     * loadReward.
     */
    private InterstitialAd mInterstitialAd2;
    /**
     * Countdown currently running; cancelled in onStop.
     */
    CountDownTimer countDownTimer;
    /**
     * Wall-clock millisecond at which the current countdown ends; saved to prefs and to
     * end_timer_reward.
     */
    long endTime;
    /**
     * Milliseconds left; updated on every tick and used as the length of the next countdown.
     */
    long mLeft;
    /**
     * Boxed flags stay null until first assigned, which is why onStop checks mTimerRunning for
     * null.
     */
    Boolean mTimerRunning;
    Boolean timerFinish;
    Boolean alarmSet;

    private String k_name;
    private String k_email;
    private String k_id;
    private String notif_reward;
    private String ttlW = ""; // total wallet
    /**
     * Reward amount read from settings; the empty string tells prepare that it has not been
     * fetched yet.
     */
    private String reward = "";
    UserSessionManager session;
    /**
     * Full countdown length in milliseconds, reset to 181000 (3:01) in onStart and after each
     * reward; prepare may replace it with the time left on the server.
     */
    private long longTimer;
    RelativeLayout timerView;
    LinearLayout numPadView;

    /**
     * Expected answer as a decimal string, set by loadSoal.
     */
    private String ans;

    /**
     * Only pass is initialised here; wlen, twlen and emailen receive AesClass output in loadReward
     * and keep their previous value if encryption throws.
     */
    private String wlen,twlen,emailen,pass = "YOUR_AES_PASSPHRASE";

    private DataHistory dataHistory;

    private int jumAns = 0;
    private boolean appStop = false;
    private String k_ref_code;
    /**
     * Set to true only when a database read in prepare is cancelled.
     */
    private Boolean timeOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_mtc);

        // Initialises the mobile ads SDK with the app id before any ad is created.
        MobileAds.initialize(StartMtc.this, getString(R.string.appId));

        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        balanceMtc  = findViewById(R.id.txtBalance);
        txtSoal1 = findViewById(R.id.txtSoal1);
        txtSoal2 = findViewById(R.id.txtSoal2);
        txtJawab = findViewById(R.id.txtJawab);
        txtTimer = findViewById(R.id.txtTimer);
        numPadView = findViewById(R.id.numbPadView);
        timerView = findViewById(R.id.timerView);
        btn0 = findViewById(R.id.btnpad0);
        btn1 = findViewById(R.id.btnpad1);
        btn2 = findViewById(R.id.btnpad2);
        btn3 = findViewById(R.id.btnpad3);
        btn4 = findViewById(R.id.btnpad4);
        btn5 = findViewById(R.id.btnpad5);
        btn6 = findViewById(R.id.btnpad6);
        btn7 = findViewById(R.id.btnpad7);
        btn8 = findViewById(R.id.btnpad8);
        btn9 = findViewById(R.id.btnpad9);
        btnDel = findViewById(R.id.btnpadDel);
        btnEnter = findViewById(R.id.btnpadEnter);
        btnClose = findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // finish() only schedules closing, so the rest of onCreate still runs after it.
        session = new UserSessionManager(StartMtc.this);
        if (session.checkLogin())
            finish();
        // get user from shared prefs
        HashMap<String, String> user = session.getUserDetails();
        // Values come from the session map; a key missing from the map yields null.
        k_name = user.get("name");
        k_email = user.get("email");
        k_id  = user.get("id");
        k_ref_code = user.get("ref_code");
        // prepare ads
        if(isNetworkConnected()) {
            prepareAd();
            loadRewardAd();
        }else{
            TastyToast.makeText(getApplicationContext(), "Error..! check your internet connection!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            finish();
            startActivity(new Intent(StartMtc.this, MainActivity.class));
        }
        // Each digit button appends its digit and shows the whole string; there is no length
        // limit.
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansNew += "0";
                txtJawab.setText(ansNew);
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansNew += "1";
                txtJawab.setText(ansNew);

            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansNew += "2";
                txtJawab.setText(ansNew);
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansNew += "3";
                txtJawab.setText(ansNew);
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansNew += "4";
                txtJawab.setText(ansNew);
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansNew += "5";
                txtJawab.setText(ansNew);
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansNew += "6";
                txtJawab.setText(ansNew);
            }
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansNew += "7";
                txtJawab.setText(ansNew);
            }
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansNew += "8";
                txtJawab.setText(ansNew);
            }
        });
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansNew += "9";
                txtJawab.setText(ansNew);
            }
        });
        // Removes the last typed character; on an empty string it stays empty.
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ansNew.equals("")){
                    ansNew = "";
                } else {
                    ansNew = ansNew.substring(0, ansNew.length()-1);
                }
                txtJawab.setText(ansNew);
            }
        });

        // Checks run in order: network, root, reward ad loaded, answer match. Only a full pass
        // reaches cekEndTime. For example, with 23 + 57, ans is "80", so typing 8 then 0 passes.
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnected()) {
                    final RootBeer rootBeer = new RootBeer(StartMtc.this);
                    if (rootBeer.isRooted()) {
                        showDialExit();
                    } else if (mInterstitialAd2.isLoaded()) {
                        if (ansNew.equals(ans)) {
                            if (mInterstitialAd2.isLoaded()) {
                                cekEndTime(k_id);
                            }
                        } else {
                            // A wrong answer keeps ansNew, so the user must delete before
                            // retyping.
                            TastyToast.makeText(StartMtc.this, "Wrong..! Please try again!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                        }
                    } else {
                        TastyToast.makeText(StartMtc.this, "Ads not loaded! Please check your connection, or use VPN!", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                }else {
                    TastyToast.makeText(StartMtc.this, "Error..! check your internet connection!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    finish();
                }
            }
        });

        // Loads the banner ad on every create, independent of the network check above.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the full cooldown before prepare, so every return to the foreground re-reads the
        // database and recomputes the timer state.
        longTimer = 181000;
        prepare();
    }

    @Override
    public void onResume() {
        // Repeats the root check on every resume; the exit dialog blocks further use.
        final RootBeer rootBeer = new RootBeer(StartMtc.this);
        if (rootBeer.isRooted()) {
            showDialExit();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Saves the countdown state so cektimer can resume it on the next start; a null running
        // flag is saved as false.
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("mLeft", mLeft);
        editor.putLong("endTime", endTime);
        editor.putBoolean("mTimerRunning", mTimerRunning != null && mTimerRunning);
        editor.apply();
        // Stops ticking while the activity is not visible; the saved endTime lets the remaining
        // time be recomputed later.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Switches from the timer view to the keypad and draws a new sum. y is from 10 to 99 and x
     * from 10 to 30, so the answer ranges from 20 to 129. For example, y=57 and x=23 give ans
     * "80".
     */
    public void loadSoal(){
        timerView.setVisibility(View.GONE);
        numPadView.setVisibility(View.VISIBLE);
        y = new Random().nextInt(90) + 10;
        x = new Random().nextInt(21) + 10;
        n =  x + y;
        ans = Integer.toString(n);
        txtSoal1.setText(Integer.toString(x));
        txtSoal2.setText(Integer.toString(y));
    }

    /**
     * Credits one reward: it adds reward to both the wallet and the total, writes both, reads the
     * node back, stores an encrypted history entry under memberuser, and then restarts the
     * cooldown. Nothing runs if no Firebase user is signed in.
     */
    private void loadReward(final String id) {
        if (userLoggedIn()) {
            progressDialog = new ProgressDialog(StartMtc.this);
            progressDialog.setTitle("Processing...");
            progressDialog.setMessage("Load balance...");
            progressDialog.setCancelable(false);
            progressDialog.show();


        // Float arithmetic on the string values: balance "1.5" plus reward "0.25" gives "1.75". A
        // non-numeric string such as "null" makes parseFloat throw NumberFormatException.
        Float newWallet = Float.parseFloat(balance) + Float.parseFloat(reward);
        Float newTotal = Float.parseFloat(ttlW) + Float.parseFloat(reward);
        final String wallet = String.valueOf(newWallet);
        final String totalWallet = String.valueOf(newTotal);
            // add reward to database
            myRef = mFirebaseDatabase.getReference().child("user").child(id);
            Map<String, Object> twall = new HashMap<>();
            twall.put("wallet", wallet);
            twall.put("total_wallet", totalWallet);

            myRef.updateChildren(twall, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                    // On a failed write, the local balance is left unchanged and no countdown is
                    // started.
                    if (databaseError != null) {
                        TastyToast.makeText(StartMtc.this, "ERROR!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                        progressDialog.dismiss();
                        return;
                    }
                    // Local copies change only after the server has confirmed the write.
                    balance = wallet;
                    ttlW = totalWallet;
                    balanceMtc.setText(setBalanceChar(balance));
                    TastyToast.makeText(StartMtc.this, "You get " + reward + "!", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                    myRef = mFirebaseDatabase.getReference().child("user").child(id);
                    myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // The history entry uses the values read back from the node rather
                            // than the local strings.
                            String nw = String.valueOf(snapshot.child("wallet").getValue());
                            String ttlw = String.valueOf(snapshot.child("total_wallet").getValue());
                            String eml = String.valueOf(snapshot.child("email").getValue());
                            // Each value is encrypted in its own try block, so one failure does
                            // not stop the others; a failed field keeps its previous contents.
                            try {
                                 wlen = AesClass.encrypt(nw, pass);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                twlen = AesClass.encrypt(ttlw, pass);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                emailen = AesClass.encrypt(eml, pass);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The key from push() under memberuser is reused as the child name, so
                            // the entry's id matches its node key.
                            String historyId = mFirebaseDatabase.getReference("memberuser").push().getKey();
                            // Timestamp in device local time with a two-digit year, for example
                            // 05/03/24 14:07:09.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
                            String currentDateAndTime = sdf.format(new Date());
                            dataHistory = new DataHistory();
                            dataHistory.setId(historyId);
                            dataHistory.setId_user(id);
                            dataHistory.setDate(currentDateAndTime);
                            dataHistory.setWallet(wlen);
                            dataHistory.setTotal_wallet(twlen);
                            // Build.ID is the platform build label of the device.
                            dataHistory.setDevice(Build.ID);
                            dataHistory.setUser_email(emailen);
                            FirebaseDatabase.getInstance().getReference().child("memberuser").child(historyId).setValue(dataHistory).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // Both outcomes reset the countdown to 181000 ms and start it;
                                    // a failed history write only adds an error toast.
                                    progressDialog.dismiss();
                                    if (task.isSuccessful()) {
                                        progressDialog.dismiss();
                                        longTimer = 181000;
                                        mLeft = longTimer;
                                        startTimer();
                                    } else {
                                        TastyToast.makeText(StartMtc.this, "ERROR!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                                        balanceMtc.setText(setBalanceChar(balance));
                                        progressDialog.dismiss();
                                        longTimer = 181000;
                                        mLeft = longTimer;
                                        startTimer();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // A cancelled read-back still starts the cooldown, because the wallet
                            // write has already succeeded.
                            TastyToast.makeText(StartMtc.this, "Permission Denied, Need to Update!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                            progressDialog.dismiss();
                            longTimer = 181000;
                            mLeft = longTimer;
                            startTimer();
                        }
                    });
                }
            });
        }
    }

    /**
     * Starts a cooldown of mLeft milliseconds. It clears the question, shows the timer, computes
     * endTime, schedules the alarm if needed, starts ticks of one second, and writes endTime to
     * the server. For example, mLeft 181000 at time T gives endTime T+181000 and a first display
     * near 3:00.
     */
    public void startTimer() {
        txtSoal1.setText("");
        txtSoal2.setText("");
        txtJawab.setText("");
        ansNew = "";
        timerView.setVisibility(View.VISIBLE);
        numPadView.setVisibility(View.GONE);
        endTime = System.currentTimeMillis() + mLeft;
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        alarmSet = prefs.getBoolean("alarmSet", false);
        // The alarmSet flag in prefs prevents scheduling a second alarm while one is pending;
        // onFinish and cektimer reset it to false.
        if (alarmSet.equals(false)){
            setAlarm();
        }
        countDownTimer = new CountDownTimer(mLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mLeft = millisUntilFinished;
                updateTimer();
            }

            @Override
            public void onFinish() {

                // When the countdown ends, a new question appears, mLeft returns to the full
                // length, and timerFinish is saved so cektimer shows the question directly next
                // time.
                loadSoal();
                mTimerRunning = false;
                mLeft = longTimer;
                SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("timerFinish", true);
                editor.putBoolean("alarmSet", false);
                editor.apply();
            }
        }.start();
        mTimerRunning = true;
        // Reuses the prefs instance read above for the alarm check.
        SharedPreferences.Editor editor = prefs.edit();
        // Records the end time on the server; cekEndTime and prepare read it back from
        // end_timer_reward.
        updateLastReward(endTime,k_id);
        editor.putBoolean("timerFinish", false);
        editor.apply();
    }

    /**
     * The cast applies to mLeft before the division. For 125000 ms, minutes = 2 and seconds = 5000
     * / 1000 = 5, which gives "2:05".
     */
    public void updateTimer(){
        int minutes = (int) mLeft / 60000;
        int seconds = (int) mLeft % 60000 / 1000;
        String timeLeftText;
        timeLeftText = "" + minutes;
        timeLeftText += ":";
        if (seconds < 10) timeLeftText += "0";
        timeLeftText += seconds;
        txtTimer.setText(timeLeftText);
    }

    /**
     * Restores the countdown from prefs. If the timer finished, it shows a question. If it was
     * running, it recomputes the time left from the saved endTime. Otherwise it starts a countdown
     * from the saved mLeft, which defaults to longTimer.
     */
    public void cektimer() {
        txtSoal1.setText("");
        txtSoal2.setText("");
        txtJawab.setText("");
        ansNew = "";
        timerView.setVisibility(View.VISIBLE);
        numPadView.setVisibility(View.GONE);
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        mTimerRunning = prefs.getBoolean("mTimerRunning", false);
        mLeft = prefs.getLong("mLeft", longTimer);
        timerFinish = prefs.getBoolean("timerFinish", false);
        // timerFinish takes priority over the running flag.
        if (timerFinish.equals(true)) {
            mLeft = longTimer;
            loadSoal();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("alarmSet", false);
            editor.apply();
        } else if (mTimerRunning.equals(true)) {
            endTime = prefs.getLong("endTime", 0);
            // For example, a saved endTime of T+60000 read at T+20000 gives 40000 ms, and the
            // countdown resumes at about 0:40.
            mLeft = endTime - System.currentTimeMillis();
            // A time already past shows the question at once and allows a new alarm.
            if (mLeft < 0) {
                mLeft = longTimer;
                loadSoal();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("alarmSet", false);
                editor.apply();
            } else {
                startTimer();
            }
        } else {
            // Neither finished nor running: clears alarmSet so startTimer schedules a new alarm,
            // then starts counting.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("alarmSet", false);
            editor.apply();
            startTimer();
        }
    }

    /**
     * Loads the wallet, total and end time, shows the balance, and then picks the quiz or timer
     * state. The reward amount is fetched from settings only while reward is still empty.
     */
    private void prepare(){
        if (userLoggedIn()) {
            progressDialog = new ProgressDialog(StartMtc.this);
            progressDialog.setTitle("Processing...");
            progressDialog.setMessage("Load balance...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            myRef = mFirebaseDatabase.getReference().child("user").child(k_id);
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    balance = String.valueOf(snapshot.child("wallet").getValue());
                    ttlW = String.valueOf(snapshot.child("total_wallet").getValue());
                    balanceMtc.setText(setBalanceChar(balance));
                    // String.valueOf gives "null" when the key is absent, which is not "0" and
                    // does not parse as a long.
                    final String lastEndTime = String.valueOf(snapshot.child("end_timer_reward").getValue());

                    if (reward.equals("")) {
                        myRef = mFirebaseDatabase.getReference().child("settings");
                        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                reward = String.valueOf(snapshot.child("reward").getValue());
                                // "0" means no cooldown is recorded, so the question is shown
                                // straight away.
                                if (lastEndTime.equals("0")) {
                                    mLeft = longTimer;
                                    loadSoal();

                                    SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("alarmSet", false);
                                    editor.apply();
                                    progressDialog.dismiss();
                                } else {
                                    // Makes the time left on the server the countdown length. For
                                    // example, an end time of T+90000 read at T gives 90000; a
                                    // past end time gives a negative value.
                                    longTimer = Long.valueOf(lastEndTime) - System.currentTimeMillis();
                                    progressDialog.dismiss();
                                    cektimer();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                // After a cancelled read, the dialog closes, but neither a
                                // question nor a timer is shown.
                                timeOut = true;
                                progressDialog.dismiss();
                                TastyToast.makeText(StartMtc.this, "Permission Denied, Need to Update!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                            }
                        });
                    } else {
                        // With the reward already known, the settings read and the longTimer
                        // update are skipped, and cektimer relies on prefs.
                        progressDialog.dismiss();
                        cektimer();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    timeOut = true;
                    progressDialog.dismiss();
                    TastyToast.makeText(StartMtc.this, "Permission Denied, Need to Update!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
            });
        }
    }

    /**
     * Keeps at most the first five characters: "0.123456" becomes "0.123", and "12.5" stays as it
     * is.
     */
    private String setBalanceChar(String s) {
        String ret = s;
        if(s.length()>4) {
            ret = s.substring(0, 5);
        }

        return ret;
    }

    /**
     * Schedules a one-shot RTC_WAKEUP broadcast to BroadcastService longTimer ms from now, so the
     * delay is longTimer, not mLeft. The same intent and request code 0 make AlarmManager replace
     * any alarm already set with this PendingIntent.
     */
    private void setAlarm() {
        Intent intent = new Intent(this, BroadcastService.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + longTimer, pendingIntent);
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("alarmSet", true);
        editor.apply();
    }

    /**
     * Creates a new interstitial each time, and closing it builds and loads the next one.
     */
    public void prepareAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inters1));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                prepareAd();
            }
        });
    }

    /**
     * Closing the reward ad first prepares the next ad and then credits the reward, so the reward
     * is tied to closing the ad rather than to Enter.
     */
    public void loadRewardAd() {
        mInterstitialAd2 = new InterstitialAd(this);
        mInterstitialAd2.setAdUnitId(getString(R.string.inters2));
        mInterstitialAd2.loadAd(new AdRequest.Builder().build());
        mInterstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadRewardAd();
                loadReward(k_id);
            }
        });
    }

    /**
     * Treats any active network as connected; it returns false only when there is no active
     * network info.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Writes the end time as a string under end_timer_reward; the completion result is ignored.
     */
    public void updateLastReward(long endMillis, final String id) {
        if (userLoggedIn()) {
            // add End time Timer to firebase database
            String sLong = String.valueOf(endMillis);
            myRef = mFirebaseDatabase.getReference().child("user").child(id);
            Map<String, Object> twall = new HashMap<>();
            twall.put("end_timer_reward", sLong);
            myRef.updateChildren(twall, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                }
            });
        }
    }

    /**
     * Re-reads end_timer_reward before showing the reward ad. The ad is shown if the value is "0"
     * or already past. For example, an end of T+30000 read at T leaves 30000 ms, which gives the
     * warning instead.
     */
    public void cekEndTime(final String id) {
        if (userLoggedIn()) {
            progressDialog = new ProgressDialog(StartMtc.this);
            progressDialog.setTitle("Processing...");
            progressDialog.setMessage("Load balance...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            myRef = mFirebaseDatabase.getReference().child("user").child(id);
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    String endReward = String.valueOf(snapshot.child("end_timer_reward").getValue());
                    if (endReward.equals("0")) {
                        mInterstitialAd2.show();
                    } else {
                        // Long.valueOf throws NumberFormatException for a non-numeric value such
                        // as "null".
                        Long endRew = Long.valueOf(endReward);
                        long timeLeft = endRew - System.currentTimeMillis();
                        if (timeLeft <= 0) {
                            mInterstitialAd2.show();
                        } else {
                            TastyToast.makeText(StartMtc.this, "Timer already running!", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                        }
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progressDialog.dismiss();
                    TastyToast.makeText(StartMtc.this, "Permission Denied, Need to Update!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
            });
        }
    }

    /**
     * Shows a dialog that cannot be cancelled; OK calls finishAffinity, which closes this activity
     * and the ones below it in the task.
     */
    private void showDialExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ERROR");
        builder.setMessage("This device is rooted. You can't use this app.")
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        finishAffinity();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Has side effects: with no Firebase user, it shows a toast, closes the task's activities,
     * starts SplashScreen and returns false, so callers skip their database work.
     */
    private boolean userLoggedIn() {
        FirebaseUser user = mAuth.getCurrentUser();
        if (user == null) {
            TastyToast.makeText(StartMtc.this, "SESSION TIME OUT!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            finishAffinity();
            Intent i = new Intent(StartMtc.this, SplashScreen.class);
            startActivity(i);
            return false;
        } else {
            return true;
        }
    }
}

package club.fenvotia.mathdogefaucet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: runs the app's screens as Android would, and writes the server's data as an admin would. */
class Screens {

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    static DataSnapshot read(String path) {
        DataSnapshot[] result = new DataSnapshot[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return result[0];
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds, for work on other threads such as HTTP calls. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that the activity started last. */
    static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return launch(intent);
    }

    /**
     * Empties the database and writes the faucet's reward and the record of the user with this
     * email, who is left signed out; returns the uid.
     */
    static String seedUser(String email, String wallet) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithEmailAndPassword(email, "secret");
        idle();
        String uid = auth.getCurrentUser().getUid();
        db().setValue(null);
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Tester");
        user.put("email", email);
        user.put("wallet", wallet);
        user.put("total_wallet", wallet);
        user.put("end_timer_reward", "0");
        user.put("ref_code", "REF1");
        db().child("user").child(uid).setValue(user);
        db().child("settings").child("reward").setValue("0.5");
        auth.signOut();
        return uid;
    }

    /** Starts the app from the launcher activity that its manifest names. */
    static Activity splash() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** From the launcher, signs in through LoginActivity and returns MainActivity. */
    static Activity signIn(String email) throws ClassNotFoundException {
        Activity login = next(splash());
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        return next(login);
    }
}

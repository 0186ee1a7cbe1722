/*
 * Drives the sign-in flow under Robolectric. Each test seeds a user record through the Screens
 * helpers, then walks from the splash screen to the login or main screen. It checks what the app
 * leaves in UserSessionManager and in FirebaseAuth, and which activities it starts. The
 * FirebaseAuth used here answers a sign-in on the main looper, so the tests idle that looper
 * before checking results.
 */
package club.fenvotia.mathdogefaucet;

import static club.fenvotia.mathdogefaucet.Screens.idle;
import static club.fenvotia.mathdogefaucet.Screens.next;
import static club.fenvotia.mathdogefaucet.Screens.seedUser;
import static club.fenvotia.mathdogefaucet.Screens.signIn;
import static club.fenvotia.mathdogefaucet.Screens.splash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void signInFromSplashReachesMainWithSession() throws Exception {
        // The uid returned by the seeding is the one the session must later report as key_id.
        String uid = seedUser("ann@example.com", "0");

        Activity main = signIn("ann@example.com");

        assertTrue(main instanceof MainActivity);
        // A new UserSessionManager on the main activity reads back what sign-in stored for this
        // context, not an object held by the test.
        HashMap<String, String> user = new UserSessionManager(main).getUserDetails();
        assertEquals(uid, user.get(UserSessionManager.key_id));
        assertEquals("ann@example.com", user.get(UserSessionManager.key_email));
        // Name and referral code are not passed in by the test, so they can only come from the
        // seeded record.
        assertEquals("Tester", user.get(UserSessionManager.key_name));
        assertEquals("REF1", user.get(UserSessionManager.key_ref_code));
    }

    @Test
    public void emptyPasswordWarnsAndDoesNotSignIn() throws Exception {
        seedUser("ann@example.com", "0");
        Activity login = next(splash());
        assertTrue(login instanceof LoginActivity);

        ((EditText) login.findViewById(R.id.loginEmail)).setText("ann@example.com");
        // Only the email is filled in, so the password field is still empty when Login is pressed.
        login.findViewById(R.id.btnLogin).performClick();
        // Runs any posted callback first, so a null current user below is not just a result still
        // waiting on the looper.
        idle();

        assertEquals("Please enter email and password!", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // getNextStartedActivity gives null when the login screen launched nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void mainOpensEachScreenAndSignsOut() throws Exception {
        seedUser("ann@example.com", "0");
        Activity main = signIn("ann@example.com");
        // With a session already stored, a new splash screen goes straight to the main screen
        // instead of the login screen.
        assertTrue(next(splash()) instanceof MainActivity);

        main.findViewById(R.id.btnStart).performClick();
        // getNextStartedActivity takes the intent off the queue, so each later check sees only the
        // activity started by the click just before it.
        assertEquals(StartMtc.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnWithdraw).performClick();
        assertEquals(DogeWithdrawActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnInfo).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.btnLogout).performClick();

        // Logout must clear the stored session and the Firebase user and finish main, then start
        // the splash screen. With no session left, the splash screen leads to login.
        assertFalse(new UserSessionManager(main).isUserLoggedIn());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(main.isFinishing());
        Activity splash = next(main);
        assertTrue(splash instanceof SplashScreen);
        assertTrue(next(splash) instanceof LoginActivity);
    }
}

/*
 * Exercises the math-problem screen StartMtc for a signed-in user seeded with a wallet of 30. A
 * right sum pays 0.5, writes the user's balances and an encrypted history entry to the database,
 * and starts a three-minute timer backed by an alarm; a wrong sum changes nothing. Tests answer by
 * reading the two shown operands and clicking the on-screen number pad. They then idle the main
 * looper so that database callbacks and toasts posted there have run before asserting. Other tests
 * cover the timer outliving a closed screen, the reminder notification and the rooted-device
 * dialog.
 */
package club.fenvotia.mathdogefaucet;

import static club.fenvotia.mathdogefaucet.Screens.idle;
import static club.fenvotia.mathdogefaucet.Screens.next;
import static club.fenvotia.mathdogefaucet.Screens.read;
import static club.fenvotia.mathdogefaucet.Screens.seedUser;
import static club.fenvotia.mathdogefaucet.Screens.signIn;
import static club.fenvotia.mathdogefaucet.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.google.firebase.database.DataSnapshot;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartMtcTest {

    private String uid;
    private Activity main;

    @Before
    public void signedInWithWallet() throws Exception {
        uid = seedUser("bob@example.com", "30");
        main = signIn("bob@example.com");
    }

    /**
     * Clicks Start on the main screen and returns the activity that click launched, as found by
     * Screens.next.
     */
    private Activity openStartMtc() throws Exception {
        main.findViewById(R.id.btnStart).performClick();
        return next(main);
    }

    /**
     * Clicks one pad button per character, indexing the pad by c - '0'. For example "12" clicks
     * pad1 then pad2, while a non-digit character falls outside the array and throws.
     */
    private static void type(Activity a, String digits) {
        int[] pad = {R.id.btnpad0, R.id.btnpad1, R.id.btnpad2, R.id.btnpad3, R.id.btnpad4,
                R.id.btnpad5, R.id.btnpad6, R.id.btnpad7, R.id.btnpad8, R.id.btnpad9};
        for (char c : digits.toCharArray()) {
            a.findViewById(pad[c - '0']).performClick();
        }
    }

    /**
     * Types the sum of the two displayed operands, for example 7 and 15 give "22". It then presses
     * Enter and idles so the posted reward write and toast complete.
     */
    private static void answerRight(Activity mtc) {
        type(mtc, String.valueOf(Integer.parseInt(text(mtc, R.id.txtSoal1)) + Integer.parseInt(text(mtc, R.id.txtSoal2))));
        mtc.findViewById(R.id.btnpadEnter).performClick();
        idle();
    }

    @Test
    public void rightAnswerGivesRewardHistoryAndTimer() throws Exception {
        Activity mtc = openStartMtc();
        assertEquals("30", text(mtc, R.id.txtBalance));

        answerRight(mtc);

        // This is 30 plus the 0.5 reward; the balance is held as a string both on screen and in
        // the database.
        assertEquals("30.5", text(mtc, R.id.txtBalance));
        assertEquals("You get 0.5!", ShadowToast.getTextOfLatestToast());
        DataSnapshot user = read("user/" + uid);
        assertEquals("30.5", user.child("wallet").getValue());
        assertEquals("30.5", user.child("total_wallet").getValue());
        assertNotEquals("0", user.child("end_timer_reward").getValue());
        // Takes the first child of memberuser, the history entry pushed for this answer; its id
        // field must repeat its own push key.
        DataSnapshot history = read("memberuser").getChildren().iterator().next();
        assertEquals(uid, history.child("id_user").getValue());
        assertEquals(history.getKey(), history.child("id").getValue());
        assertEquals(Build.ID, history.child("device").getValue());
        // Wallet, total and email are stored encrypted with AesClass, so they are compared after
        // decrypting with the same passphrase.
        assertEquals("30.5", AesClass.decrypt(history.child("wallet").getValue(String.class), "YOUR_AES_PASSPHRASE"));
        assertEquals("30.5", AesClass.decrypt(history.child("total_wallet").getValue(String.class), "YOUR_AES_PASSPHRASE"));
        assertEquals("bob@example.com", AesClass.decrypt(history.child("user_email").getValue(String.class), "YOUR_AES_PASSPHRASE"));

        // After a reward the number pad is hidden and the timer starts at three minutes, with an
        // alarm scheduled for it.
        assertEquals(View.VISIBLE, mtc.findViewById(R.id.timerView).getVisibility());
        assertEquals(View.GONE, mtc.findViewById(R.id.numbPadView).getVisibility());
        assertEquals("3:00", text(mtc, R.id.txtTimer));
        assertTrue(shadowOf((AlarmManager) mtc.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
    }

    @Test
    public void wrongAnswerIsRefusedAndDelRemovesADigit() throws Exception {
        Activity mtc = openStartMtc();

        // Del removes the last typed digit, leaving "1" as the answer that is submitted.
        type(mtc, "12");
        mtc.findViewById(R.id.btnpadDel).performClick();
        assertEquals("1", text(mtc, R.id.txtJawab));
        mtc.findViewById(R.id.btnpadEnter).performClick();
        idle();

        assertEquals("Wrong..! Please try again!", ShadowToast.getTextOfLatestToast());
        // A wrong answer writes nothing: the wallet stays at 30 and memberuser has no entries.
        assertEquals("30", read("user/" + uid).child("wallet").getValue());
        assertNull(read("memberuser").getValue());
    }

    @Test
    public void timerSurvivesLeavingThenReminderAndNewProblem() throws Exception {
        // This first StartMtc is built directly and run through setup. Idling lets its first
        // database read finish before it is answered.
        ActivityController<StartMtc> first = Robolectric.buildActivity(StartMtc.class).setup();
        idle();
        answerRight(first.get());
        // Thirty of the 180 seconds pass before this first screen is destroyed.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        first.pause().stop().destroy();

        Activity mtc = openStartMtc();
        assertEquals(View.VISIBLE, mtc.findViewById(R.id.timerView).getVisibility());
        // The reopened screen shows the remaining time, not a new problem. The pattern accepts
        // anything from 2:00 to 3:59.
        assertEquals("", text(mtc, R.id.txtSoal1));
        assertTrue(text(mtc, R.id.txtTimer).matches("[23]:[0-5][0-9]"));

        // 182 more seconds outlast the time left on the timer, so the pad and a new problem come
        // back.
        ShadowLooper.idleMainLooper(182, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, mtc.findViewById(R.id.numbPadView).getVisibility());
        assertFalse(text(mtc, R.id.txtSoal1).isEmpty());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) mtc.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Fires the scheduled alarm by hand. The reminder notification it raises, id 1011, must
        // open the main screen when tapped.
        alarm.operation.send();
        idle();
        Notification reminder = shadowOf((NotificationManager) mtc.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1011);
        assertEquals("Math Doge Faucet", shadowOf(reminder).getContentTitle());
        assertEquals("Solve math problem now!", shadowOf(reminder).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void rootedDeviceGetsDialogOnEnter() throws Exception {
        Activity mtc = openStartMtc();
        // The tags are set only after the screen has opened, so the root check takes effect on
        // Enter: the dialog shows and the wallet stays at 30.
        ShadowBuild.setTags("test-keys");

        answerRight(mtc);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This device is rooted. You can't use this app.", shadowOf((AlertDialog) dialog).getMessage());
        assertEquals("30", read("user/" + uid).child("wallet").getValue());
    }
}

/*
 * Robolectric tests of the withdrawal screen opened from MainActivity. Before each test the
 * database holds one user with wallet 30, signed in through the login screen, and three
 * withdrawals under redeem, two of them owned by that user. Helpers fill the address and amount
 * fields and click, and rows lays out the RecyclerView to read every bound row. The tests check a
 * filed withdrawal and the wallet it leaves, the list filtered by id_user, navigation back to
 * home, and refusals that write nothing.
 */
package club.fenvotia.mathdogefaucet;

import static club.fenvotia.mathdogefaucet.Screens.db;
import static club.fenvotia.mathdogefaucet.Screens.idle;
import static club.fenvotia.mathdogefaucet.Screens.next;
import static club.fenvotia.mathdogefaucet.Screens.read;
import static club.fenvotia.mathdogefaucet.Screens.seedUser;
import static club.fenvotia.mathdogefaucet.Screens.signIn;
import static club.fenvotia.mathdogefaucet.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DogeWithdrawTest {

    private String uid;
    private Activity main;

    @Before
    public void signedInWithTwoWithdrawals() throws Exception {
        // seedUser empties the database, so the redeem entries must be written after it.
        uid = seedUser("cat@example.com", "30");
        main = signIn("cat@example.com");
        redeem("-A1", uid, "12", "Paid", "DOldAddress1");
        // Owned by a different uid, so it must not show in this user's list.
        redeem("-A2", "someone-else", "20", "Pending", "DOtherUser99");
        redeem("-A3", uid, "10", "Pending", "DOldAddress2");
        // Runs the queued database writes on the main looper before a test starts.
        idle();
    }

    private static void redeem(String key, String user, String amount, String status, String address) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("id", key);
        entry.put("id_user", user);
        // A fixed date keeps the expected row texts predictable.
        entry.put("date", "01/12/26 10:00:00");
        entry.put("amount", amount);
        entry.put("status", status);
        entry.put("dogeaddress", address);
        db().child("redeem").child(key).setValue(entry);
    }

    private Activity openWithdraw() throws Exception {
        main.findViewById(R.id.btnWithdraw).performClick();
        return next(main);
    }

    private static void withdraw(Activity screen, String address, String amount) {
        ((EditText) screen.findViewById(R.id.DogeWallet)).setText(address);
        ((EditText) screen.findViewById(R.id.DogeAmount)).setText(amount);
        screen.findViewById(R.id.btnWithdrawDoge).performClick();
        idle();
    }

    private static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rec_dogewd);
        // A RecyclerView creates rows only once it is laid out; 2000 pixels of height is enough
        // for every row here to be bound.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            DogeWithdrawAdapter.ViewHolder row = (DogeWithdrawAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            // Joins the four texts with "|" so each row can be compared as one string.
            rows.add(row.txtDate.getText() + "|" + row.txtAmount.getText() + "|" + row.txtStatus.getText() + "|" + row.txtAddress.getText());
        }
        return rows;
    }

    @Test
    public void withdrawalIsFiledAndListRefreshed() throws Exception {
        Activity screen = openWithdraw();
        // Only -A1 and -A3 belong to this user, hence 2 rows.
        assertEquals(2, rows(screen).size());

        withdraw(screen, "DNewAddress77", "15");

        assertEquals("REDEEM ON PROCESS!", ShadowToast.getTextOfLatestToast());
        // 30 minus 15 is written back as the decimal string "15.0".
        assertEquals("15.0", read("user/" + uid + "/wallet").getValue());
        List<DataSnapshot> redeem = new ArrayList<>();
        read("redeem").getChildren().forEach(redeem::add);
        // Three seeded entries plus the new one; the last child, at index 3, is taken as the one
        // just filed.
        assertEquals(4, redeem.size());
        DataSnapshot filed = redeem.get(3);
        assertEquals("Pending", filed.child("status").getValue());
        assertEquals("DNewAddress77", filed.child("dogeaddress").getValue());
        assertEquals("15", filed.child("amount").getValue());
        assertEquals(uid, filed.child("id_user").getValue());
        assertEquals("cat@example.com", filed.child("user_email").getValue());
        // After a success both fields are cleared and the list shows the new row, 3 in all.
        assertEquals("", text(screen, R.id.DogeWallet));
        assertEquals("", text(screen, R.id.DogeAmount));
        assertEquals(3, rows(screen).size());
    }

    @Test
    public void listShowsOnlyOwnWithdrawalsAndCloseAndBackOpenMain() throws Exception {
        Activity screen = openWithdraw();

        assertEquals(List.of(
                "Date: 01/12/26 10:00:00|Amount: 12 Doge|Status: Paid|Address: DOldAddress1",
                "Date: 01/12/26 10:00:00|Amount: 10 Doge|Status: Pending|Address: DOldAddress2"), rows(screen));

        screen.findViewById(R.id.btnClose).performClick();
        // Both Close and Back start MainActivity again rather than just finishing.
        assertTrue(next(screen) instanceof MainActivity);
        Activity again = openWithdraw();
        again.onBackPressed();
        assertTrue(next(again) instanceof MainActivity);
    }

    @Test
    public void rulesRefuseBadWithdrawals() throws Exception {
        // Wallet 12 with limits of 10 to 20 lets each refusal be reached in turn. 25 and 5 fall
        // outside the range, 20 exceeds the wallet of 12, "DShort" fails the address check, and 12
        // passes all of these so that only the root check stops it.
        db().child("user").child(uid).child("wallet").setValue("12");
        Activity screen = openWithdraw();

        withdraw(screen, "DNewAddress77", "25");
        assertEquals("Amount must be more than 10, and maximum amount 20 Doge!", ShadowToast.getTextOfLatestToast());
        withdraw(screen, "DNewAddress77", "5");
        assertEquals("Amount must be more than 10, and maximum amount 20 Doge!", ShadowToast.getTextOfLatestToast());
        withdraw(screen, "DNewAddress77", "20");
        assertEquals("Wallet must be more than the amount!", ShadowToast.getTextOfLatestToast());
        withdraw(screen, "DShort", "12");
        assertEquals("Please enter your Doge address!", ShadowToast.getTextOfLatestToast());
        // The "test-keys" build tag makes the screen treat the device as rooted, and it answers
        // with an alert dialog rather than a toast.
        ShadowBuild.setTags("test-keys");
        withdraw(screen, "DNewAddress77", "12");
        assertEquals("This device is rooted. You can't use this app.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // Still three entries and a wallet of "12", so no refused attempt wrote anything.
        assertEquals(3, ((Map<?, ?>) read("redeem").getValue()).size());
        assertEquals("12", read("user/" + uid + "/wallet").getValue());
    }
}

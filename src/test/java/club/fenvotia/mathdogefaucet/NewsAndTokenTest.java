/*
 * Tests the news screen and the token confirmation and resend screens against a FaucetServer
 * started before each test. The server holds one news page and one waiting token, and its URL is
 * passed through faucet.url. These screens call the server off the main thread, so the tests use
 * waitFor until a toast, a text or a started activity appears. The last test also stops the server
 * to see the news screen report a time out.
 */
package club.fenvotia.mathdogefaucet;

import static club.fenvotia.mathdogefaucet.Screens.launch;
import static club.fenvotia.mathdogefaucet.Screens.next;
import static club.fenvotia.mathdogefaucet.Screens.seedUser;
import static club.fenvotia.mathdogefaucet.Screens.signIn;
import static club.fenvotia.mathdogefaucet.Screens.text;
import static club.fenvotia.mathdogefaucet.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import faucetserver.FaucetServer;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsAndTokenTest {

    private FaucetServer server;

    @Before
    public void startServer() throws Exception {
        Properties data = new Properties();
        data.setProperty("info.fj8kddk9e", "<p>Payouts are <b>daily</b>. <a href=\"https://faucet.example/rules\">Rules</a></p>");
        data.setProperty("token.dan@example.com", "4821");
        server = new FaucetServer(data);
        System.setProperty("faucet.url", server.start());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Activity tokenScreen(String email) throws Exception {
        // Opens TokenConfirmation directly with an email extra, skipping the screens before it.
        return launch(new Intent().setClassName("club.fenvotia.mathdogefaucet", TokenConfirmation.class.getName()).putExtra("email", email));
    }

    private static void confirm(Activity screen, String token) throws Exception {
        ((EditText) screen.findViewById(R.id.token)).setText(token);
        // Counting toasts before the click lets the wait end on a new toast, even one whose text
        // matches an earlier one.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void newsShowsTheServersHtmlWithLinks() throws Exception {
        seedUser("dan@example.com", "0");
        Activity main = signIn("dan@example.com");
        main.findViewById(R.id.btnInfo).performClick();
        Activity info = next(main);
        TextView txtInfo = info.findViewById(R.id.txtInfo);

        waitFor(() -> txtInfo.length() > 0);

        // Tags are dropped from the shown text; trim removes the line breaks left by the
        // paragraph.
        assertEquals("Payouts are daily. Rules", txtInfo.getText().toString().trim());
        URLSpan[] links = ((Spanned) txtInfo.getText()).getSpans(0, txtInfo.length(), URLSpan.class);
        assertEquals("https://faucet.example/rules", links[0].getURL());
        // LinkMovementMethod is what makes the link respond to taps.
        assertTrue(txtInfo.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void rightTokenIsConfirmedAndOpensLogin() throws Exception {
        Activity screen = tokenScreen("dan@example.com");
        assertEquals("dan@example.com", text(screen, R.id.tokenEmail));

        confirm(screen, "4821");

        assertEquals("Your account is confirmed, please sign in!", ShadowToast.getTextOfLatestToast());
        assertTrue(next(screen) instanceof LoginActivity);
    }

    @Test
    public void tokenIsResentAndConfirmationReopensWithTheEmail() throws Exception {
        Activity screen = tokenScreen("dan@example.com");
        screen.findViewById(R.id.txtResendToken).performClick();
        Activity resend = next(screen);
        assertEquals("dan@example.com", text(resend, R.id.resendEmail));

        resend.findViewById(R.id.btnResend).performClick();
        // The resend screen starts an activity only after the server replies with status "true".
        waitFor(() -> shadowOf(resend).peekNextStartedActivity() != null);

        assertEquals("The token was sent to dan@example.com!", ShadowToast.getTextOfLatestToast());
        Activity again = next(resend);
        assertTrue(again instanceof TokenConfirmation);
        assertEquals("dan@example.com", text(again, R.id.tokenEmail));
    }

    @Test
    public void errorPaths() throws Exception {
        Activity screen = tokenScreen("dan@example.com");
        confirm(screen, "9999");
        assertEquals("Wrong token!", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.token)).setText("482");
        screen.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Please enter email and password!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // An email with no waiting token gets the server's error notif and opens no next screen.
        Activity resend = launch(new Intent().setClassName("club.fenvotia.mathdogefaucet", ResendToken.class.getName()).putExtra("email", "nobody@example.com"));
        resend.findViewById(R.id.btnResend).performClick();
        waitFor(() -> "No token is waiting for this email!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(resend).getNextStartedActivity());

        screen.findViewById(R.id.txtLogin).performClick();
        assertTrue(next(screen) instanceof LoginActivity);

        // With the server stopped, the news request fails and the screen shows the time-out toast.
        server.stop();
        // seedUser empties the database again before signing in.
        seedUser("dan@example.com", "0");
        Activity main = signIn("dan@example.com");
        main.findViewById(R.id.btnInfo).performClick();
        next(main);
        waitFor(() -> "Time Out, Check your connection!".equals(ShadowToast.getTextOfLatestToast()));
    }
}

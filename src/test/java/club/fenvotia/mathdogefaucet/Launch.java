/*
 * Reads the seed data, starts the server, and points ServerUrl.base() at it through the faucet.url
 * property. It then opens the screen the splash screen starts first. The server is stopped in
 * finally even if a screen throws.
 */
package club.fenvotia.mathdogefaucet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import faucetserver.FaucetServer;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, run by `mvn -B test -Dtest=Launch`: the faucet server stand-in on 127.0.0.1 with the
 * data of stubs/faucetserver/faucet.properties, then the app from its launcher under Robolectric,
 * printing the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Properties data = new Properties();
        try (Reader in = new FileReader("stubs/faucetserver/faucet.properties")) {
            data.load(in);
        }
        FaucetServer server = new FaucetServer(data);
        // start returns the base URL, which must be set before any screen reads it.
        System.setProperty("faucet.url", server.start());
        try {
            Activity splash = Screens.splash();
            Activity screen = Screens.next(splash);
            System.out.println("Landed on " + screen.getClass().getSimpleName() + " (from " + splash.getClass().getSimpleName() + ")");
            print(screen.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and skips hidden subtrees, both INVISIBLE and GONE. Each
     * TextView, including EditText and Button, prints its text, or its hint in brackets when the
     * text is empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

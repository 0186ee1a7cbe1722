/*
 * Picks the first screen without showing a layout. If checkLogin returns true it opens
 * LoginActivity, otherwise MainActivity, then finishes so Back never returns here.
 */
package club.fenvotia.mathdogefaucet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserSessionManager session = new UserSessionManager(SplashScreen.this);
        if (session.checkLogin()) {
            startActivity(new Intent(SplashScreen.this, LoginActivity.class));
        } else {
            startActivity(new Intent(SplashScreen.this, MainActivity.class));
        }
        finish();
    }
}

/*
 * Home screen shown once a session exists. Three buttons open StartMtc, DogeWithdrawActivity (the
 * withdrawal form and list) and InfoActivity (the server's news). The fourth button logs out
 * through UserSessionManager and finishes this screen.
 */
package club.fenvotia.mathdogefaucet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class MainActivity extends AppCompatActivity {

    UserSessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must exist before the listeners are set, because the logout handler uses it.
        session = new UserSessionManager(MainActivity.this);

        Button btnStart = findViewById(R.id.btnStart);
        Button btnWithdraw = findViewById(R.id.btnWithdraw);
        Button btnInfo = findViewById(R.id.btnInfo);
        Button btnLogout = findViewById(R.id.btnLogout);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of these starts a new screen on top, and MainActivity stays underneath in
                // the back stack.
                startActivity(new Intent(MainActivity.this, StartMtc.class));
            }
        });
        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DogeWithdrawActivity.class));
            }
        });
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, InfoActivity.class));
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared first; finish then removes home from the stack, so Back
                // cannot return to it.
                session.logoutUser();
                finish();
            }
        });
    }
}

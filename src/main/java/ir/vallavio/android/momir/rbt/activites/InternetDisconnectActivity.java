/*
 * Screen shown when the device has no network. The retry button checks connectivity again when it
 * is pressed: if still offline it shows a toast and stays, otherwise it calls onBackPressed to
 * return to the screen that opened it.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.vallavio.android.momir.rbt.R;

import app.util.NetworkChecker;

public class InternetDisconnectActivity extends AppCompatActivity {
    Button retryButton;
    NetworkChecker connectivity;
    Boolean connected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_disconnect_avtivity);
        retryButton = (Button) findViewById(R.id.activity_internet_disconnected_button_Main);
        connectivity = new NetworkChecker(InternetDisconnectActivity.this);
        connected = connectivity.isNetworkConnected();
        retryButton.setOnClickListener(view -> {
            // A new checker and a fresh reading on each click; the value read in onCreate plays no
            // part in the retry decision.
            connectivity = new NetworkChecker(InternetDisconnectActivity.this);
            connected = connectivity.isNetworkConnected();
            if (!connected)
                Toast.makeText(InternetDisconnectActivity.this, R.string.internet_disconnected, Toast.LENGTH_SHORT).show();
            else
                InternetDisconnectActivity.this.onBackPressed();
        });
    }
}

/*
 * Shows a web page, taken from the WEB_URL intent extra, in a WebView with JavaScript enabled.
 * onCreate finds the views through initViews and hides MainActivity's toolbar when it exists. It
 * then starts loading the page and checks connectivity; when offline, onImageReady opens
 * InternetDisconnectActivity. The toolbar's back icon closes the screen and the search icon opens
 * Search.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ir.vallavio.android.momir.rbt.R;

import app.listener.ImageCallback;
import app.util.NetworkChecker;

public class WebActivity extends AppCompatActivity implements ImageCallback {
    private WebView webView;
    private String url;
    /**
     * Holds the last result of checkConnection and starts as false until onCreate runs the check.
     */
    private Boolean connected = false;
    private NetworkChecker connectivityChecker;
    private ImageView backButton;
    private ImageView searchButton;

    /**
     * Asks NetworkChecker for the current connection state and stores it in connected.
     */
    private void checkConnection() {
        connectivityChecker = new NetworkChecker(this);
        connected = connectivityChecker.isNetworkConnected();
        connectivityChecker = new NetworkChecker(this);
        connected = connectivityChecker.isNetworkConnected();
        // onImageReady ignores all its arguments, so these values have no effect on what happens.
        if (!connected)
            onImageReady(8, null, null, false);
    }

    @Override
    public void onImageReady(int screenWidth, ImageView imageView, Bundle tags, boolean errorDrawable) {
        startActivity(new Intent(this, InternetDisconnectActivity.class));
    }

    /**
     * Used to initialize the views of this activity.
     */
    public void initViews() {
        // Must run after setContentView, because findViewById searches the inflated layout;
        // onCreate relies on webView and both buttons being set here.
        webView = findViewById(R.id.fragment_web_view_vw);
        Toolbar toolbar = findViewById(R.id.fragment_web_view_toolbar);
        backButton = findViewById(R.id.fragment_web_view_toolbar_arrowBack);
        searchButton = findViewById(R.id.activity_main_toolbar_img_search);
       final TextView title = findViewById(R.id.fragment_web_view_txt_toolbar);

    }



    /**
     * A method that will perform page initialize operations,
     * define some listener function for widgets in this page and
     * do some other necessary initialize operation.
     *
     * @param savedInstanceState What saved / retrieved instance of this class saved into bundle object
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web_view);
        url = getIntent().getStringExtra("WEB_URL");

        Typeface yekanBakhBold = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans.ttf");
        /**
         * Initialize Views
         */
        initViews();

        /*
         * Hide the main toolbar
         */
        if (MainActivity.getToolbar() != null)
            MainActivity.getToolbar().setVisibility(View.GONE);

        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A WebChromeClient lets the page use browser features such as JavaScript dialogs and
        // progress.
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
        // Runs after loadUrl, so the page load has already started when an offline state opens the
        // disconnect screen.
        checkConnection();

        /**
         * click on back button
         */
        backButton.setOnClickListener(v -> onBackPressed());

        /**
         * click on search button
         */
        searchButton.setOnClickListener(v -> {
            Intent intent = new Intent(this,Search.class);
            startActivity(intent);
        });


    }
}

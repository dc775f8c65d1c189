/*
 * Shows one tone: it reads a tone code from the launching intent, posts a search for it, fills the
 * text views from the first result and prepares a MediaPlayer on that result's audio address for
 * preview. The same response starts paged searches by the result's singer name, and scrolling down
 * the RecyclerView asks for more pages. The buy and present cards open dialogs, chosen by whether
 * credentials are stored and whether the tone counts as purchased. A default choice posts a
 * set-tone request. Network callbacks run on OkHttp threads and post every view change through
 * runOnUiThread, while fields such as page, loadingMore, endReached, purchased and the tone fields
 * are shared between those threads and the UI thread.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gelitenight.waveview.library.WaveView;
import com.google.android.material.appbar.AppBarLayout;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.google.gson.Gson;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.config.AppController;

import app.rbt.adapter.ToneListAdapter2;
import app.login.ToneBoxDialogFragment;
import app.login.BuyToneDialog;
import app.login.PresentDialogFragment;
import app.login.RegistrationDialog;
import app.model.tone.ToneInfo;
import app.model.tone.ToneListResponse;
import app.model.record.ToneRecord;
import app.util.NetworkChecker;
import app.util.KeyboardUtils;
import app.util.WaveAnimator;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Listens to its own app bar's offset so that collapsing the header scales the profile image away
 * and expanding it brings the image back.
 */
public class RbtDetails extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    private TextView musicNameView, singerNameView, codeView, infoView, priceView, shoppingText;
    /**
     * toneCode and toneId start as intent extras and are overwritten by the first search result,
     * while musicName and singerName stay null until that response arrives, so dialogs opened
     * earlier get nulls.
     */
    private String toneCode, toneId, musicName, singerName;
    private String singerImage, transitionName;
    /**
     * Read from default shared preferences; handleSearchResponse and loadUserRbts use these,
     * whereas the card click handlers and setToneForUser check AppController's credentials
     * instead.
     */
    private String userName, password;

    /**
     * Set true when the shown tone matches a cached tone by code or a user record by id; it makes
     * the shopping card open the set-tone options instead of the buy dialog.
     */
    boolean purchased;
    private CardView shoppingCard, presentCard;
    private AppBarLayout appBar;
    private CircleImageView profileImage;
    /**
     * Tracks whether the profile image is currently shown, so each scale animation starts only
     * when the scroll crosses the threshold, not on every offset event.
     */
    private boolean headerVisible = true;
    private ImageView playButton, shoppingIcon;
    private SeekBar seekBar;
    private TextView durationView, positionView;
    private RecyclerView recyclerView;
    private MediaPlayer mediaPlayer;
    /**
     * Set only by the prepared listener; play taps before then do nothing because the player
     * cannot start unprepared.
     */
    private boolean prepared;
    private double currentPositionSec = 0, durationSec = 0;
    private RelativeLayout musicContainer;
    /**
     * Created while the activity is constructed on the main thread, so progressUpdater runs on the
     * UI thread and may touch views directly.
     */
    private Handler progressHandler = new Handler();
    private AVLoadingIndicatorView loadingIndicator;
    private ToneListAdapter2 adapter;
    /**
     * The adapter's backing list; handleMoreTones appends to it on the UI thread and then notifies
     * the adapter.
     */
    private ArrayList<ToneInfo> tones;
    Boolean hasInternet = false;
    NetworkChecker networkChecker;
    /**
     * endReached and loadingMore together stop the scroll listener from sending requests, the
     * first for good and the second until the pending page response or failure arrives.
     */
    private boolean endReached = false;
    private boolean loadingMore = false;
    /**
     * Starts at -1 because searchTones increments before building the paged URL, so the first
     * paging request asks for page 0, the next for page 1.
     */
    private int page = -1;
    private int borderColor = Color.parseColor("#44FFFFFF");
    private int borderWidth = 0;
    private WaveAnimator waveAnimator;
    private boolean buyConfirmPending;
    /**
     * Passed by the scroll listener as the loadMore flag of searchTones, so scroll requests take
     * the paged path.
     */
    private boolean hasMorePages = true;
    /**
     * May be 0 when read in onCreate before layout; onOffsetChanged reads it again in that case
     * before dividing by it.
     */
    private int scrollRange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_rbt_details);
        // getExtras() must return extras here; the launching intent is expected to carry
        // TONE_CODE, TONE_ID, TONE_SINGER_IMAGE and transition_name.
        toneCode = getIntent().getExtras().getString("TONE_CODE");
        toneId = getIntent().getExtras().getString("TONE_ID");
        singerImage = getIntent().getExtras().getString("TONE_SINGER_IMAGE");
        transitionName = getIntent().getExtras().getString("transition_name");
        purchased = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Holds the shared-element enter transition until the profile image has received its
            // transition name further down, so the animation can find its target view.
            postponeEnterTransition();
        }
        networkChecker = new NetworkChecker(getApplicationContext());
        hasInternet = networkChecker.isNetworkConnected();
        // Only starts the disconnect screen; setup here continues and the initial search is still
        // sent.
        if (!hasInternet)
            startActivity(new Intent(RbtDetails.this, InternetDisconnectActivity.class));
        tones = new ArrayList<ToneInfo>();
        shoppingText = findViewById(R.id.fragment_rbt_CV_shopping_txt);
        shoppingIcon = findViewById(R.id.fragment_rbt_CV_shopping_icon);
        playButton = (ImageView) findViewById(R.id.fragment_rbt_img_play);
        seekBar = (SeekBar) findViewById(R.id.fragment_rbt_seek);
        singerNameView = (TextView) findViewById(R.id.fragment_rbt_txt_singer_name);
        musicNameView = (TextView) findViewById(R.id.fragment_rbt_txt_music_name);
        codeView = (TextView) findViewById(R.id.fragment_rbt_txt_rbt_code);
        infoView = (TextView) findViewById(R.id.fragment_rbt_txt_rbt_info);
        priceView = (TextView) findViewById(R.id.fragment_rbt_txt_rbt_price);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.fragment_rbt_loading_player);
        durationView = (TextView) findViewById(R.id.fragment_rbt_txt_music_duration);
        positionView = (TextView) findViewById(R.id.fragment_rbt_txt_music_currentPosition);
        musicContainer = (RelativeLayout) findViewById(R.id.fragment_rbt_music_container);
        // Hides the toolbar held statically by MainActivity, checked for null first since that
        // activity may not have set it.
        if (MainActivity.getToolbar() != null)
            MainActivity.getToolbar().setVisibility(View.GONE);
        appBar = (AppBarLayout) findViewById(R.id.fragment_rbt_appbar);
        profileImage = (CircleImageView) findViewById(R.id.fragment_rbt_profile_image);
        ImageView toolbarBackIcon = (ImageView) findViewById(R.id.fragment_rbt_toolbar_img_back);
        toolbarBackIcon.setOnClickListener(v -> onBackPressed());
        appBar.addOnOffsetChangedListener(RbtDetails.this);
        scrollRange = appBar.getTotalScrollRange();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            profileImage.setTransitionName(transitionName);
            startPostponedEnterTransition();
        }
        recyclerView = findViewById(R.id.fragment_rbt_details_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(RbtDetails.this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        // The adapter wraps the tones list itself, so appending to tones and calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new ToneListAdapter2(tones);
        recyclerView.setAdapter(adapter);
        WaveView waveView = findViewById(R.id.fragment_rbt_wave);
        // A border width of 0 draws no border.
        waveView.setBorder(borderWidth, borderColor);
        // The animator is started and stopped together with playback in the play button handler.
        waveAnimator = new WaveAnimator(waveView);
        waveView.setShapeType(WaveView.ShapeType.SQUARE);
        waveView.setWaveColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimaryDark), androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
        // The second setBorder replaces the color; the width is still 0 from the field.
        borderColor = Color.parseColor("#B0b7d28d");
        waveView.setBorder(borderWidth, borderColor);
        com.squareup.picasso.Picasso.Builder imageLoader = new com.squareup.picasso.Picasso.Builder(this);
        // The listener only prints image load failures; the profile image keeps whatever it showed
        // before.
        imageLoader.listener((loader, uri, exception) -> {
            exception.printStackTrace();
        });
        // singerImage is expected without a scheme, so the prefix is added here.
        imageLoader.build().load("http://" + singerImage).into(profileImage);
        // The player stays idle until handleSearchResponse sets its data source and calls
        // prepareAsync.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // These values are read before any data source is set; onPrepared later replaces
        // durationSec with seconds.
        durationSec = mediaPlayer.getDuration();
        currentPositionSec = mediaPlayer.getCurrentPosition();
        // Toggles playback: a playing player is paused and the wave stops; otherwise a start is
        // attempted only once prepared is true.
        playButton.setOnClickListener(v -> {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                waveAnimator.stop();
            } else if (prepared) {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.ic_pause_withe_24dp);
                waveAnimator.start();
                // seekMaxInitialized is static, so after the first start sets it to 1 it stays 1
                // for later instances of this activity in the same process.
                if (seekMaxInitialized == 0) {
                    seekBar.setMax((int) durationSec);
                    seekMaxInitialized = 1;
                }
                seekBar.setProgress((int) currentPositionSec);
                // Starts the 100 ms progress loop that moves the seek bar and position label.
                progressHandler.postDelayed(progressUpdater, 100);
            }
        });

        // Runs after prepareAsync finishes. It converts the duration from milliseconds to seconds:
        // 185000 ms gives 185.0, the seek bar max becomes 185 and the label reads formatTime(185),
        // "3:5".
        mediaPlayer.setOnPreparedListener((MediaPlayer mediaPlayer) -> {
            prepared = true;
            loadingIndicator.hide();
            playButton.setVisibility(View.VISIBLE);
            durationSec = mediaPlayer.getDuration() / 1000.0;
            durationView.setVisibility(View.VISIBLE);
            seekBar.setMax((int) durationSec);
            durationView.setText(String.valueOf(formatTime((int) durationSec)));
        });

        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        userName = pref.getString("userName", "");
        password = pref.getString("password", "");
        presentCard = (CardView) findViewById(R.id.fragment_rbt_CV_present_btn);
        shoppingCard = (CardView) findViewById(R.id.fragment_rbt_CV_shopping_btn);
        shoppingCard.setOnClickListener(v -> {
            // Empty user name and password both mean no login, so registration comes first;
            // otherwise purchased decides between the set-tone options and the buy confirmation.
            if (AppController.getInstance().getUserName().equalsIgnoreCase("") && AppController.getInstance().getPassword().equalsIgnoreCase("")) {
                showRegistrationDialog();
            } else {
                if (purchased) {
                    showBuyDialog();
                } else {
                    // The confirm listener receives this activity, so the dialog can report back
                    // after an order.
                    BuyToneDialog buyToneDialog = BuyToneDialog.newInstance(musicName, singerName, toneCode, toneId, singerImage, this, new RbtDetailsConfirmListener(this));
                    buyToneDialog.show(getSupportFragmentManager(), "ConfirmDialogToBuyRBT");
                }
            }
        });
        // Gifting needs the same login check as buying but does not look at purchased.
        presentCard.setOnClickListener(v -> {
            if (AppController.getInstance().getUserName().equalsIgnoreCase("") && AppController.getInstance().getPassword().equalsIgnoreCase("")) {
                showRegistrationDialog();
            } else {
                PresentDialogFragment presentDialog = PresentDialogFragment.newInstance(musicName, singerName, toneCode, toneId, this);
                presentDialog.show(getSupportFragmentManager(), "PresentDialogFragment");
            }
        });

        // Pages in more tones when scrolling down reaches the end: with the first visible index 5,
        // 5 visible rows and 10 items, 5 + 5 >= 10, and since there are at least 10 items the next
        // page by singerName is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    int visibleItemCount, totalItemCount, pastVisibleItems;
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisibleItems = llm.findFirstVisibleItemPosition();
                    if (!loadingMore && !endReached) {
                        if ((pastVisibleItems + visibleItemCount) >= totalItemCount) {
                            // Requiring at least 10 items means paging by scroll starts only after
                            // the first page of 10 has been added.
                            if (visibleItemCount >= 0 && totalItemCount >= 10) {
                                searchTones(singerName, hasMorePages);
                            }
                        }
                    }
                }
            }
        });
        // The first search uses the tone code from the intent as its keyword and takes the
        // non-paged path, which fills the screen and starts the first singer page.
        searchTones(toneCode, false);
    }

    public static int seekMaxInitialized;
    /**
     * Reads the position in milliseconds and shows whole seconds: 65400 ms becomes 65, giving seek
     * progress 65 and the label "1:5".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            currentPositionSec = mediaPlayer.getCurrentPosition();
            int currentInSeconds = mediaPlayer.getCurrentPosition() / 1000;
            seekBar.setProgress(currentInSeconds);
            positionView.setText(formatTime(currentInSeconds));
            // Reposts itself every 100 ms; it keeps running after pause, until onDestroy removes
            // it.
            progressHandler.postDelayed(this, 100);
        }
    };

    /**
     * Sends the keyword as the code, name and singer fields at once. loadMore selects both the
     * paged URL and which handler parses the reply. Each call builds its own OkHttpClient and
     * returns at once, and the callbacks run on an OkHttp thread.
     */
    private void searchTones(String keyword, boolean loadMore) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("toneCode", keyword);
        formBody.add("toneName", keyword);
        formBody.add("singerName", keyword);
        FormBody body = formBody.build();
        Request.Builder builder = new Request.Builder();
        // The singer's tones come in pages of 10, the size the scroll listener and handleMoreTones
        // check.
        if (loadMore) {
            // loadingMore is set before enqueueing so that further scroll events send nothing
            // until this page's reply or failure clears it.
            loadingMore = true;
            page++;
        }
        builder.url("https://tones.example:82/rbts/search" + (loadMore ? "?page=" + page + "&size=10" : ""));
        builder.post(body);
        Request request = builder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client = clientBuilder.build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Undoes the page increment so that the next scroll asks for the same page again.
                if (loadMore) {
                    loadingMore = false;
                    page--;
                }
                showNetworkError(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                // Both handlers run on this background thread and post their view changes through
                // runOnUiThread.
                if (loadMore) {
                    handleMoreTones(response);
                } else {
                    handleSearchResponse(response);
                }
            }
        });
    }

    /**
     * Parses the search reply and uses only its first tone: it requests that singer's first page,
     * then on the UI thread copies the tone into the fields and views, checks the purchase cache,
     * prepares playback and reveals the player controls. On an unsuccessful status only 504 and
     * 400 show a toast. Any exception, including a null content list, is caught and ignored, so
     * the screen stays empty.
     */
    private void handleSearchResponse(Response response) {
        try {
            if (response.isSuccessful()) {
                String json = response.body().string();
                Gson parser = new Gson();
                ToneListResponse toneList = parser.fromJson(json, ToneListResponse.class);
                if (toneList.getContent().size() >= 1) {
                    if (toneList.getContent() != null && toneList.getContent().size() != 0) {
                        // Search for more tones by the same singer for the list
                        searchTones(toneList.getContent().get(0).getSingerName(), true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToneInfo tone = toneList.getContent().get(0);
                                musicName = tone.getToneName();
                                singerName = tone.getSingerName();
                                toneCode = tone.getToneCode();
                                toneId = tone.getToneId();
                                musicNameView.setText(tone.getToneName());
                                singerNameView.setText(tone.getSingerName());
                                priceView.setText(tone.getPrice());
                                infoView.setText(tone.getInfo());
                                codeView.setText(tone.getToneCode());
                                // The purchase check runs only when shared preferences hold both
                                // credentials; any cached tone whose code matches the shown code,
                                // ignoring case, marks the card as bought and sets purchased.
                                if (!userName.equalsIgnoreCase("") && !password.equalsIgnoreCase("")) {
                                    if (AppController.getInstance().getCachedTones().size() > 0) {
                                        for (int i = 0; i < AppController.getInstance().getCachedTones().size(); i++) {
                                            if (tone.getToneCode().equalsIgnoreCase(AppController.getInstance().getCachedTones().get(i).getToneCode())) {
                                                shoppingText.setText("خرید شده");
                                                shoppingText.setTextColor(androidx.core.content.ContextCompat.getColor(RbtDetails.this, R.color.white));
                                                shoppingCard.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(RbtDetails.this, R.color.blue_grey));
                                                purchased = true;
                                                shoppingIcon.setImageResource(R.drawable.ic_settings_24dp);

                                            }
                                        }
                                    }
                                }
                                try {
                                    // Setting the source needs the player to be idle; if this
                                    // throws, prepared stays false and play taps keep doing
                                    // nothing.
                                    mediaPlayer.setDataSource(tone.getToneAddress());
                                    mediaPlayer.prepareAsync();
                                } catch (java.io.IOException | IllegalStateException e) {
                                    e.printStackTrace();
                                }
                                TransitionSet set = new TransitionSet();
                                set.addTransition(new com.transitionseverywhere.extra.Scale(0.7F));
                                set.addTransition(new androidx.transition.Fade());
                                set.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
                                // Animates the following visibility changes inside musicContainer
                                // with a scale and fade, so the seek bar, position label and play
                                // button appear together.
                                TransitionManager.beginDelayedTransition(musicContainer, set);
                                seekBar.setVisibility(View.VISIBLE);
                                positionView.setVisibility(View.VISIBLE);
                                playButton.setVisibility(View.VISIBLE);
                                KeyboardUtils.hideKeyboard(RbtDetails.this);
                            }
                        });
                    }
                }
            } else {
                // Other unsuccessful codes show nothing.
                int code = response.code();
                if (code == 504) {
                    runOnUiThread(() -> {
                        Toast.makeText(this, R.string.server_erorr, Toast.LENGTH_SHORT).show();
                    });
                } else if (code == 400) {
                    runOnUiThread(() -> {
                        Toast.makeText(this, "پایان لیست", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the success toast only when the body contains that status text; any other body, status
     * or exception leaves the user without feedback.
     */
    private void handleSetToneResponse(Response response) {
        try {
            if (response.isSuccessful()) {
                String json = response.body().string();
                if (json.contains("000000")) {
                    runOnUiThread(() -> {
                        Toast.makeText(this, R.string.set_rbt_to_user_success, Toast.LENGTH_SHORT).show();
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    private void handleMoreTones(Response response) {
        // Cleared first so that even a failed or unparsable reply lets the next scroll try again.
        loadingMore = false;
        try {
            if (response.isSuccessful()) {
                String json = response.body().string();
                Gson parser = new Gson();
                ToneListResponse toneList = parser.fromJson(json, ToneListResponse.class);
                // Items are appended and shown from every page; a page shorter than 10, or a 400
                // status, marks the end so scrolling stops requesting.
                if (toneList.getContent().size() >= 10) {
                    if (toneList.getContent() != null && toneList.getContent().size() != 0) {
                        runOnUiThread(() -> {
                            tones.addAll(toneList.getContent());
                            adapter.notifyDataSetChanged();
                        });
                    }
                } else {
                    runOnUiThread(() -> {
                        tones.addAll(toneList.getContent());
                        adapter.notifyDataSetChanged();
                    });
                    endReached = true;
                }
            } else {
                // On 504 the page is moved back so the next scroll refetches it; on 400 paging
                // stops for good.
                int code = response.code();
                if (code == 504) {
                    page--;
                    runOnUiThread(() -> {
                        Toast.makeText(this, "خطای سرور", Toast.LENGTH_SHORT).show();
                    });
                } else if (code == 400) {
                    endReached = true;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts the stored preference credentials and receives the user's tone records. It replaces
     * AppController's cached tones with that list and marks the card as bought if any record's id
     * equals the shown toneId. The cache it fills is the one handleSearchResponse checks by tone
     * code.
     */
    final void loadUserRbts() {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("phoneNumber", userName);
        formBody.add("pwd", password);
        FormBody body = formBody.build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://tones.example:82/userLogins/userRbts/");
        builder.post(body);
        Request request = builder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client = clientBuilder.build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                showNetworkError(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    Gson parser = new Gson();
                    ArrayList<ToneRecord> myRbts = parser.fromJson(json, new com.google.gson.reflect.TypeToken<ArrayList<ToneRecord>>() {
                    }.getType());
                    // The old cached list is emptied before the new list takes its place.
                    AppController.getInstance().getCachedTones().clear();
                    AppController.getInstance().setCachedTones(myRbts);
                    for (ToneRecord rbt : myRbts) {
                        // Matching here is by tone id, whereas handleSearchResponse matches cached
                        // tones by tone code.
                        if (rbt.getToneId().equalsIgnoreCase(toneId)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shoppingText.setText("خرید شده");
                                    shoppingText.setTextColor(androidx.core.content.ContextCompat.getColor(RbtDetails.this, R.color.white));
                                    shoppingCard.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(RbtDetails.this, R.color.blue_grey));
                                    shoppingIcon.setImageResource(R.drawable.ic_settings_24dp);
                                    purchased = true;
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Offers two ways to apply a purchased tone: the default card posts the set request at once,
     * the other opens ToneBoxDialogFragment to configure the tone. Each choice dismisses this
     * dialog after acting.
     */
    final void showBuyDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_buy_rbt_select_config_or_defualt);
        CardView defualtBtnDialogBuyRBT = (CardView) dialog.findViewById(R.id.dialog_buy_rbt_default_btn);
        CardView openSpecifictimeBtnDialogBuyRBT = (CardView) dialog.findViewById(R.id.dialog_buy_rbt_select_specific_time_btn);
        defualtBtnDialogBuyRBT.setOnClickListener(v -> {
            setToneForUser();
            dialog.dismiss();
        });
        openSpecifictimeBtnDialogBuyRBT.setOnClickListener(v -> {
            ToneBoxDialogFragment toneBoxDialog = ToneBoxDialogFragment.newInstance(musicName, singerName, toneCode, toneId, singerImage, this, new RbtDetailsNoOpListener(this));
            toneBoxDialog.show(getSupportFragmentManager(), "AddToneToTonBoxConfigDialogFragment");
            dialog.dismiss();
        });
        dialog.show();

    }

    /**
     * Chains the steps for a user without credentials: after registration it opens the buy
     * confirmation, and after a successful order it opens the set-tone options, just as a
     * purchased tone would.
     */
    private void showRegistrationDialog() {
        RegistrationDialog regDialog = RegistrationDialog.newInstance(this, new RegistrationDialog.RegistrationCallback() {
            @Override
            public void onRegistered() {
                BuyToneDialog buyDialog = BuyToneDialog.newInstance(musicName, singerName, toneCode, toneId, singerImage, RbtDetails.this, new BuyToneDialog.OrderListener() {
                    @Override
                    public void onSuccess() {
                        buyConfirmPending = false;
                        showBuyDialog();
                    }
                });
                buyDialog.show(getSupportFragmentManager(), "ConfirmDialogToBuyRBT");
            }
        });
        regDialog.show(getSupportFragmentManager(), "RegistrationDialog");
    }

    /**
     * Uses AppController's credentials and the current toneCode and toneId, which come from the
     * search result if it has arrived or from the intent if not.
     */
    private void setToneForUser() {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("phoneNumber", AppController.getInstance().getUserName());
        formBody.add("pwd", AppController.getInstance().getPassword());
        formBody.add("resourceCode", toneCode);
        formBody.add("resourceID", toneId);
        FormBody body = formBody.build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://tones.example:82/userLogins/setTone");
        builder.post(body);
        Request request = builder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client = clientBuilder.build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                showNetworkError(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                handleSetToneResponse(response);
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The range read in onCreate can be 0 before layout, and the percentage below divides by
        // it.
        if (scrollRange == 0) {
            scrollRange = appBarLayout.getTotalScrollRange();
        }
        // Integer percentage of the collapse: with a range of 300, an offset of -90 gives 30 and
        // hides the image, while -59 gives 5900 / 300 = 19 and keeps it shown.
        int currentScrollPercentage = (Math.abs(verticalOffset)) * 100
                / scrollRange;
        if (currentScrollPercentage >= 20) {
            if (headerVisible) {
                headerVisible = false;
                profileImage.animate().scaleY(0).scaleX(0).setDuration(200).start();
            }
        }

        if (currentScrollPercentage <= 20) {
            if (!headerVisible) {
                headerVisible = true;
                profileImage.animate().scaleY(1).scaleX(1).start();
            }
        }
    }

    /**
     * The exception is not shown; the toast is posted to the UI thread because every caller is an
     * OkHttp callback.
     */
    public void showNetworkError(IOException exception) {
        runOnUiThread(() -> {
            Toast.makeText(this, R.string.network_erorr, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is not resumed in onResume; the user has to press play again. A player that is
        // not playing is left as it is, since pausing it would put it in its error state.
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updater is removed before release, because it calls getCurrentPosition, and that
        // call on a released player throws IllegalStateException.
        progressHandler.removeCallbacks(progressUpdater);
        mediaPlayer.release();
    }

    /**
     * Splits seconds into minutes and seconds without zero padding, so 125 gives "2:5" and 59
     * gives "0:59".
     */
    String formatTime(int second) {
        return (second / 60) + ":" + second % 60;
    }

}

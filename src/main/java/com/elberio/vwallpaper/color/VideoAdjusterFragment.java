/*
 * Drives a settings screen for a video wallpaper. On view creation it reads the stored range,
 * sound, scale and video uri from preferences, fills in the labels and loads a preview frame of
 * the stored video with Glide. Tapping the sound or scale row flips the value, writes it straight
 * back and refreshes the row. Opening the range adjuster and setting the wallpaper both need a
 * stored video; without one the user is sent to VideoChooser. Setting the wallpaper first shows an
 * ad and applies the wallpaper once it closes, and a successful result from the chooser or the
 * adjuster finishes the host activity.
 */
package com.elberio.vwallpaper.color;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.elberio.utils.AppUtils;
import com.elberio.utils.PermissionUtils;
import com.elberio.view.RangeBar;
import com.elberio.vwallpaper.AdClosedCallback;
import com.elberio.vwallpaper.AdManager;
import com.elberio.vwallpaper.AdjusterActivity;
import com.elberio.vwallpaper.MainActivity;
import com.elberio.vwallpaper.R;
import com.elberio.vwallpaper.chooser.VideoChooser;

public class VideoAdjusterFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the host is a MainActivity and cleared in onDetach, so it can be
     * null.
     */
    private MainActivity mainActivity;
    private RelativeLayout rangeLayout, videoLayout, audioLayout, scaleLayout, previewLayout;
    private TextView rangeText, videoText, audioText, scaleText;
    private ImageView previewImage, audioImage, scaleImage;
    private Typeface typeface;

    private SharedPreferences preferences;
    /**
     * Read from the "start" and "end" preference keys, defaulting to 0, and used here only for the
     * range label.
     */
    private int startRange, endRange;
    private boolean soundOn;
    private boolean scaleFit;
    /**
     * Null means no video is stored; it is set only from the "video_uri" preference in
     * onViewCreated.
     */
    private Uri videoUri = null;

    public static VideoAdjusterFragment newInstance() {
        return new VideoAdjusterFragment();
    }

    private void openAdjuster() {
        // Storage permission comes first; the request uses code 1001, which
        // onRequestPermissionsResult matches to call this method again once granted, when the
        // check passes and the video check runs.
        if (!PermissionUtils.hasStoragePermission(getContext())) {
            PermissionUtils.requestStoragePermission(getActivity(),
                    1001,
                    getString(R.string.required_storage_permission));
        } else {
            if (hasVideo()) {
                // The adjuster shares REQUEST_CODE_VIDEO with the chooser, so a RESULT_OK from
                // either finishes the host activity in onActivityResult.
                startActivityForResult(new Intent(getContext(), AdjusterActivity.class), AppUtils.REQUEST_CODE_VIDEO);
            }
        }
    }

    private void updateAudioView() {
        // soundOn selects both the label and the icon, and scaleFit does the same below, so these
        // must run after each toggle to keep the row in step.
        audioText.setText(getResources().getString(soundOn ? R.string.title_enable_audio : R.string.title_disable_audio));
        audioImage.setImageDrawable(getResources().getDrawable(soundOn ? R.drawable.ic_sound_on : R.drawable.ic_sound_off));
    }

    private void updateScaleView() {
        scaleText.setText(getResources().getString(scaleFit ? R.string.title_scale_fit : R.string.title_scale_fit_crop));
        scaleImage.setImageDrawable(getResources().getDrawable(scaleFit ? R.drawable.ic_fit : R.drawable.ic_crop));
    }

    // Without a saved video, prompt the user to choose one first.
    private boolean hasVideo() {
        if (videoUri == null) {
            AppUtils.showToast(getContext(), getResources().getString(R.string.title_video));
            chooseVideo();
            return false;
        }
        return true;
    }

    private void setWallpaper() {
        if (hasVideo()) {
            // The wallpaper is applied from the ad's close callback, so nothing is applied until
            // AdManager reports the ad closed; REQUEST_CODE_WALLPAPER is passed through to
            // AppUtils.applyWallpaper.
            AdManager.instance.showAd(mainActivity, new AdClosedCallback() {
                @Override
                public void onAdClosed() {
                    AppUtils.applyWallpaper(mainActivity, AppUtils.REQUEST_CODE_WALLPAPER);
                }
            });
        }
    }

    private void chooseVideo() {
        startActivityForResult(new Intent(getContext(), VideoChooser.class), AppUtils.REQUEST_CODE_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed chooser or adjuster leaves this screen open; only RESULT_OK
        // finishes the activity.
        if (requestCode == AppUtils.REQUEST_CODE_VIDEO && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_adjuster, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_wp, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mainActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Reported as handled even when no MainActivity is attached and nothing happens.
            case R.id.action_upgrade_pro:
                if (mainActivity != null) {
                    mainActivity.upgradePremiumVersion();
                }
                return true;
            case R.id.action_set_wallpaper:
                setWallpaper();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Every id here belongs to a view given this fragment as click listener in onViewCreated.
        switch (v.getId()) {
            case R.id.rangeLayout:
                openAdjuster();
                break;
            case R.id.videoLayout:
                chooseVideo();
                break;
            case R.id.audioLayout:
                soundOn = !soundOn;
                // commit writes synchronously; the "sound" and "scale" keys must match those read
                // in onViewCreated, e.g. toggling from the default false stores true and shows the
                // enable-audio label.
                preferences.edit().putBoolean("sound", soundOn).commit();
                updateAudioView();
                break;
            case R.id.scaleLayout:
                scaleFit = !scaleFit;
                preferences.edit().putBoolean("scale", scaleFit).commit();
                updateScaleView();
                break;
            case R.id.moreAppLayout:
                AppUtils.openMoreApps(getContext());
                break;
            case R.id.rateLayout:
                AppUtils.rateApp(getContext());
                break;
            // Tapping the preview image runs the same path as the set-wallpaper menu item.
            case R.id.imgPreview:
                setWallpaper();
                break;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Hides the upgrade item for premium users; menu_adjuster must contain action_upgrade_pro,
        // or findItem returns null.
        if (mainActivity != null && mainActivity.isPremium()) {
            menu.findItem(R.id.action_upgrade_pro).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is the code openAdjuster used for its permission request; a denial does nothing
        // further.
        if (requestCode == 1001) {
            if (PermissionUtils.isGranted(grantResults)) {
                openAdjuster();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        typeface = AppUtils.getTypeface(getContext());
        rangeText = view.findViewById(R.id.txtRange);
        videoText = view.findViewById(R.id.txtVideo);
        audioText = view.findViewById(R.id.txtAudio);
        scaleText = view.findViewById(R.id.txtScale);

        TextView rateText = view.findViewById(R.id.txtRate);
        TextView moreText = view.findViewById(R.id.txtMoreApp);

        // One typeface from AppUtils is applied to every label, including the rate and more-apps
        // texts that are not kept in fields.
        rangeText.setTypeface(typeface);
        videoText.setTypeface(typeface);
        audioText.setTypeface(typeface);
        scaleText.setTypeface(typeface);
        rateText.setTypeface(typeface);
        moreText.setTypeface(typeface);

        rangeLayout = view.findViewById(R.id.rangeLayout);
        videoLayout = view.findViewById(R.id.videoLayout);
        audioLayout = view.findViewById(R.id.audioLayout);
        scaleLayout = view.findViewById(R.id.scaleLayout);
        previewLayout = view.findViewById(R.id.previewLayout);

        previewImage = view.findViewById(R.id.imgPreview);
        audioImage = view.findViewById(R.id.imgAudio);
        scaleImage = view.findViewById(R.id.imgScale);

        previewImage.setOnClickListener(this);
        rangeLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        scaleLayout.setOnClickListener(this);
        view.findViewById(R.id.moreAppLayout).setOnClickListener(this);
        view.findViewById(R.id.rateLayout).setOnClickListener(this);

        preferences = AppUtils.getPreferences(getContext());
        startRange = preferences.getInt("start", 0);
        endRange = preferences.getInt("end", 0);
        // Missing keys fall back to sound off and crop scaling, with scaleFit false.
        soundOn = preferences.getBoolean("sound", false);
        scaleFit = preferences.getBoolean("scale", false);

        // An empty string, the default when no uri is stored, leaves videoUri null and the preview
        // layout and video label as inflated.
        String uri = preferences.getString("video_uri", "");
        if (!uri.isEmpty()) {
            videoUri = Uri.parse(uri);
            previewLayout.setVisibility(View.VISIBLE);
            // Glide.with(this) ties the load to this fragment's lifecycle; the placeholder shows
            // until a frame of the video is decoded and center-cropped into previewImage.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(videoUri);
            requestBuilder.apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop());
            requestBuilder.into(previewImage);
            videoText.setText(R.string.title_change_video);
        }

        updateAudioView();
        updateScaleView();
        // title_range takes two strings, the formatted start and end; with no stored range both
        // come from formatTime(0).
        rangeText.setText(String.format(getResources().getString(R.string.title_range), RangeBar.formatTime(startRange), RangeBar.formatTime(endRange)));
    }
}

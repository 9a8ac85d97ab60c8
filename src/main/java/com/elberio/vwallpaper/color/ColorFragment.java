/*
 * Shows the colors supplied by ColorWallpaperViewModel in a vertical list and lets the user pick
 * one from the list or from a color wheel opened by the toolbar action. Both paths end in
 * showColorPreview, whose confirm button shows a non-cancelable progress dialog and asks the view
 * model to set the color as wallpaper. The view model's result LiveData then closes that dialog,
 * shows a success or failure toast and is reset to null. The view model and adapter are created
 * lazily on first use and belong to the fragment instance, so they outlive any single view.
 */
package com.elberio.vwallpaper.color;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.elberio.ColorItem;
import com.elberio.utils.AppUtils;
import com.elberio.vwallpaper.R;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class ColorFragment extends Fragment {
    public static final Factory factory = new Factory();
    /**
     * Resolved on the first getValue, which comes from onViewCreated; ViewModelProviders keeps the
     * instance across configuration changes of this fragment.
     */
    private final Lazy<ColorWallpaperViewModel> viewModel = LazyKt.lazy(new ViewModelInit());
    /**
     * requireContext in AdapterInit throws if the fragment is not attached, so the first
     * getAdapter call must come after attach.
     */
    private final Lazy<ColorAdapter> adapter = LazyKt.lazy(new AdapterInit());

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Null until the user confirms a color; the result observer dismisses it.
     */
    private ProgressDialog progressDialog;

    // Lazily obtains the view model scoped to this fragment.
    private final class ViewModelInit implements Function0<ColorWallpaperViewModel> {

        @Override
        public final ColorWallpaperViewModel invoke() {
            return ViewModelProviders.of(ColorFragment.this).get(ColorWallpaperViewModel.class);
        }
    }

    // Lazily creates the adapter with an empty list.
    private final class AdapterInit implements Function0<ColorAdapter> {

        @Override
        public final ColorAdapter invoke() {
            Context context = requireContext();
            // Starting with a null list gives zero rows until the first LiveData value arrives.
            return new ColorAdapter(context, null);
        }
    }

    private final ColorAdapter getAdapter() {
        return adapter.getValue();
    }

    private final ColorWallpaperViewModel getViewModel() {
        return viewModel.getValue();
    }

    /**
     * Must run after progressBar is assigned. The bar stays visible until the first list arrives,
     * and both observers stop with this fragment's view, so a new view does not add a second pair.
     */
    private final void observeData() {
        progressBar.setVisibility(View.VISIBLE);
        getViewModel().getColorListLiveData().observe(getViewLifecycleOwner(), new Observer<List<ColorItem>>() {
            @Override
            public final void onChanged(List<ColorItem> list) {
                progressBar.setVisibility(View.GONE);
                getAdapter().setColorModels(list);
            }
        });

        getViewModel().getWallpaperSetResult().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean isSuccess) {
                // A handled result is cleared below, so a new view does not show it again.
                if (isSuccess == null) return;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                AppUtils.showToast(getContext(), getString(isSuccess ? R.string.message_wallpaper_updated : R.string.message_wallpaper_update_failed));
                // Resetting to null re-triggers this observer, which then returns at the null
                // check without a second toast.
                getViewModel().getWallpaperSetResult().setValue(null);
            }
        });
    }

    private final void showColorPicker() {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getContext());
        builder.setTitle(R.string.title_color_picker_dialog);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.setPositiveButton(R.string.title_color_picker_ok, new ColorPickerClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                // selectedColor is an ARGB int; toHexString yields its unsigned hex without
                // padding, e.g. 0xFF3366CC becomes "ff3366cc", which showColorPreview turns into
                // "#ff3366cc".
                String hex = Integer.toHexString(selectedColor);
                showColorPreview(selectedColor, hex);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.build().show();
    }

    private final void showColorPreview(final int color, final String hexColor) {
        // Inflated with no parent because the AlertDialog hosts the view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_color_preview, null);
        view.findViewById(R.id.colorView).setBackgroundColor(Color.parseColor("#" + hexColor));

        new AlertDialog.Builder(getContext()).setTitle(null).setView(view)
                .setPositiveButton(R.string.title_set_wallpaper, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // indeterminate true and cancelable false keep the dialog up until the
                        // wallpaper result observer dismisses it.
                        progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.message_wallpaper_updating), true, false);

                        // The int color is sent, not the hex text; the hex is only used for the
                        // preview swatch.
                        getViewModel().setColorWallpaper(color);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_color_wp, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_color_wp, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Only the color-picker action is handled here; other items go to the default handling.
        if (item.getItemId() != R.id.action_color_picker) {
            handled = super.onOptionsItemSelected(item);
        } else {
            showColorPicker();
            handled = true;
        }

        return handled;
    }

    @Override
    public void onViewCreated(final View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        progressBar = view.findViewById(R.id.progress);

        recyclerView = view.findViewById(R.id.rvColorList);
        recyclerView.setHasFixedSize(true);
        // Vertical and not reversed, so items appear top to bottom in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),LinearLayoutManager.VERTICAL,false));

        // A list tap reuses the picker's preview path, passing the item's stored color and hex.
        getAdapter().setListener(new ColorAdapter.OnColorClickListener() {
            @Override
            public void onColorSelected(ColorItem colorModel, int position) {
                showColorPreview(colorModel.getColor(), colorModel.getHex());
            }
        });

        // The adapter is the same lazily made instance for every view, so after a view is
        // recreated it keeps its last list until the observer delivers the current value.
        recyclerView.setAdapter(getAdapter());

        observeData();
    }

    /**
     * The private constructor leaves the static factory field as the only instance.
     */
    public static final class Factory {
        private Factory() {
        }

        public final ColorFragment newInstance() {
            return new ColorFragment();
        }
    }
}

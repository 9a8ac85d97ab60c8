/*
 * Binds a list of ColorItem entries to rows of item_color, each showing a color swatch, the item's
 * name and its hex prefixed with "#". The list may be null, in which case the adapter reports no
 * rows. setColorModels swaps in a new list and redraws every row. A click on a row's card goes,
 * with the item and its bind-time position, to whichever listener is set when the click happens.
 */
package com.elberio.vwallpaper.color;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elberio.ColorItem;
import com.elberio.vwallpaper.R;

import java.util.List;

public final class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private final Context context;
    /**
     * Held by reference and may be null; a null list makes getItemCount return 0, so no row is
     * bound.
     */
    private List<ColorItem> colorModels;
    private OnColorClickListener listener;

    public ColorAdapter(final Context context, List<ColorItem> colorModels) {
        this.context = context;
        this.colorModels = colorModels;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, since a whole new list carries no per-item
     * change information; passing null empties the list.
     */
    public final void setColorModels(List<ColorItem> colorList) {
        this.colorModels = colorList;
        notifyDataSetChanged();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        if (colorModels == null) {
            return;
        }
        final ColorItem colorItem = colorModels.get(position);
        // getHex is expected without a leading "#", e.g. "FF5722" becomes "#FF5722";
        // Color.parseColor throws IllegalArgumentException for text it cannot read.
        holder.getPreviewView().setBackgroundColor(Color.parseColor("#" + colorItem.getHex()));
        holder.getNameView().setText(colorItem.getName());
        holder.getHexView().setText("#" + colorItem.getHex());

        // A fresh listener per bind captures this row's item and position, while the listener
        // field is read only when the card is tapped, so setting it after binding still takes
        // effect.
        holder.getCardView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                OnColorClickListener listener = getListener();
                if (listener != null) {
                    listener.onColorSelected(colorItem, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorModels != null ? colorModels.size() : 0;
    }

    public final OnColorClickListener getListener() {
        return listener;
    }

    public final void setListener(final OnColorClickListener listener) {
        this.listener = listener;
    }

    public static final class ColorViewHolder extends RecyclerView.ViewHolder {
        private final View previewView;
        private final AppCompatTextView hexView;
        private final AppCompatTextView nameView;
        private final CardView cardView;

        /**
         * item_color must declare these ids with these view types. Otherwise construction throws
         * ClassCastException.
         */
        public ColorViewHolder(final View itemView) {
            super(itemView);
            this.previewView = itemView.findViewById(R.id.preview);
            this.nameView = itemView.findViewById(R.id.tvColorName);
            this.hexView = itemView.findViewById(R.id.tvColorHex);
            this.cardView = itemView.findViewById(R.id.cardView);
        }

        public final CardView getCardView() {
            return cardView;
        }

        public final View getPreviewView() {
            return previewView;
        }

        public final AppCompatTextView getHexView() {
            return hexView;
        }

        public final AppCompatTextView getNameView() {
            return nameView;
        }
    }

    public interface OnColorClickListener {
        void onColorSelected(ColorItem colorModel, int position);
    }
}

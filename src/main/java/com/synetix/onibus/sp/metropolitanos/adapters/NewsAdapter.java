/*
 * Shows news cards in a RecyclerView, each with a title, a colored source badge, a relative time
 * and an image loaded by Glide. A tap or long press expands a card to a full-width image with
 * share and view buttons. The adapter keeps one Boolean per item in expanded, indexed by adapter
 * position. setContent rebuilds that list and the source color map before notifying, so the list's
 * size follows the current items. A holder animates its own layout change, stores the new state,
 * then asks for a rebind, and onBindViewHolder brings recycled holders into line with the stored
 * state. Button taps go to the NewsActionListener with the item at the holder's position.
 */
package com.synetix.onibus.sp.metropolitanos.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.model.news.NewsContent;
import com.synetix.onibus.sp.metropolitanos.model.news.NewsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Inner rather than static, so its listeners can read the adapter's content, listener and
     * expanded list. One instance wraps one inflated news_list_item.
     */
    protected class NewsViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public TextView title;
        public TextView source;
        public TextView time;
        public ImageView image;
        private View imageCover;
        public GradientDrawable sourceBackground;

        public View actionContainer;
        public View infoContainer;

        public NewsViewHolder(View layout) {
            super(layout);
            root = (ViewGroup) layout;
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleExpanded();
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    toggleExpanded();
                    return true;
                }
            });
            title = layout.findViewById(R.id.news_title);
            source = layout.findViewById(R.id.news_source);
            time = layout.findViewById(R.id.news_time);
            image = layout.findViewById(R.id.news_image);
            imageCover = layout.findViewById(R.id.news_image_cover);
            // The cast means the source label's background must be a GradientDrawable. Its fill
            // color is swapped per item in onBindViewHolder instead of building new drawables.
            sourceBackground = (GradientDrawable) source.getBackground();

            actionContainer = layout.findViewById(R.id.news_action_container);
            infoContainer = layout.findViewById(R.id.news_list_item_info_container);

            // The share and view buttons are optional in the layout; a missing one simply gets no
            // listener.
            View shareBtn = actionContainer.findViewById(R.id.action_share);
            if (shareBtn != null)
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is checked at click time, so a null listener makes the
                        // buttons do nothing; so does a card waiting to be bound again (no position).
                        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                            listener.onActionClick(NewsActionListener.SHARE, content.getItems().get(getAdapterPosition()));
                    }
                });
            View goToBtn = actionContainer.findViewById(R.id.action_view);
            if (goToBtn != null)
                goToBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                            listener.onActionClick(NewsActionListener.VIEW, content.getItems().get(getAdapterPosition()));
                    }
                });
        }

        /**
         * In the collapsed look the actions are hidden, the image cover is shown, and the image
         * shrinks to a narrow strip at the right with the text beside it. actionContainer's
         * visibility doubles as the holder's record of its current look, and onBindViewHolder
         * checks it.
         */
        private void collapse() {
            actionContainer.setVisibility(View.GONE);
            imageCover.setVisibility(View.VISIBLE);
            image.setLayoutParams(collapsedImageParams());
            infoContainer.setLayoutParams(collapsedInfoParams());
        }

        private void expand() {
            actionContainer.setVisibility(View.VISIBLE);
            imageCover.setVisibility(View.GONE);
            image.setLayoutParams(expandedImageParams());
            infoContainer.setLayoutParams(expandedInfoParams());
        }

        /**
         * Places the info block left of the image, to sit beside the narrow strip from
         * collapsedImageParams.
         */
        private RelativeLayout.LayoutParams collapsedInfoParams() {
            RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            infoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            infoParams.addRule(RelativeLayout.LEFT_OF, image.getId());
            return infoParams;
        }

        /**
         * Makes a 20dp by 120dp strip pinned to the right edge and centred vertically; at density
         * 2.0 that is 40 by 240 px.
         */
        private RelativeLayout.LayoutParams collapsedImageParams() {
            int side = dpToPx(20);
            int height = dpToPx(120);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(side, height);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            return imageParams;
        }

        /**
         * Places the info block under the full-width image.
         */
        private RelativeLayout.LayoutParams expandedInfoParams() {
            RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            infoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            infoParams.addRule(RelativeLayout.BELOW, image.getId());
            return infoParams;
        }

        /**
         * Makes the image full width and 180dp tall, with a 15dp gap below. The same 180dp height
         * is the size Glide is asked to load at.
         */
        private RelativeLayout.LayoutParams expandedImageParams() {
            int width = RelativeLayout.LayoutParams.MATCH_PARENT;
            int height = dpToPx(180);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height);
            imageParams.bottomMargin = dpToPx(15);
            return imageParams;
        }

        /**
         * Rounds to the nearest pixel: at density 1.5, 15dp gives 22.5 + 0.5 = 23 px.
         */
        private int dpToPx(int dp) {
            // Get the screen's density scale
            final float scale = root.getResources().getDisplayMetrics().density;
            // Convert the dps to pixels, based on density scale
            return (int) (dp * scale + 0.5f);
        }

        /**
         * Gives the screen width in pixels, used as the Glide target width so the image fits the
         * expanded full-width layout.
         */
        private int getScreenWidthPx() {
            return dpToPx(root.getResources().getConfiguration().screenWidthDp);
        }

        private void toggleExpanded() {
            // A card waiting to be bound again after new content has no position, and nothing to toggle.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The transition must begin before the layout params change so the framework captures
            // the old bounds. Because the ordering is sequential, the bounds animate first and the
            // 50 ms fade in follows.
            TransitionSet fadeSet = new TransitionSet();
            fadeSet.setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
            fadeSet.addTransition(new ChangeBounds());
            Transition anim = new Fade(Fade.IN);
            anim.setDuration(50);
            fadeSet.addTransition(anim);
            TransitionManager.beginDelayedTransition(root, fadeSet);
            // The state is read and written by position in the adapter-wide list, so it outlives
            // the recycling of this holder.
            boolean isExpanded = expanded.get(getAdapterPosition());
            if (isExpanded) collapse();
            else expand();
            expanded.set(getAdapterPosition(), !isExpanded);
            // The rebind refreshes the card. Since the visible state now matches expanded,
            // onBindViewHolder leaves the layout alone.
            NewsAdapter.this.notifyItemChanged(getAdapterPosition());
        }
    }

    /**
     * SHARE and VIEW are the actionId values passed to onActionClick.
     */
    public interface NewsActionListener {
        int SHARE = 0, VIEW = 1;

        public void onActionClick(int actionId, NewsItem item);
    }

    private NewsContent content;
    private HashMap<String, Integer> colors;
    /**
     * Each loadColors call replaces this with the fixed fallback used for sources missing from the
     * color map.
     */
    private int defaultColor = 0x0;
    private NewsActionListener listener;
    /**
     * Holds one flag per item, in the same order as content's items; false means collapsed.
     */
    private List<Boolean> expanded;

    public NewsAdapter(NewsContent content, NewsActionListener listener) {
        this.listener = listener;
        this.content = content;
        colors = new HashMap<>();
        loadColors();
        resetExpanded();
    }

    /**
     * Arrays.asList over a new Boolean array gives n null entries, which are then filled with
     * false so unboxing in get never meets null. With no content the list is empty, matching a
     * getItemCount of 0.
     */
    private void resetExpanded() {
        if (content == null || content.getItems() == null)
            expanded = new ArrayList<Boolean>();
        else {
            expanded = new ArrayList<>(Arrays.asList(new Boolean[content.getItems().size()]));
            Collections.fill(expanded, false);
        }
    }

    /**
     * Builds the source-to-color map from the content's config with lowercase keys, so lookups by
     * lowercased source ignore case. A value Color.parseColor rejects is skipped, and that source
     * falls back to defaultColor: a config of {"Alpha": "#ff0000", "Beta": "bad"} keeps only
     * "alpha".
     */
    private void loadColors() {
        colors.clear();
        if (content != null && content.getConfig() != null) {
            for (String key : content.getConfig().keySet()) {
                try {
                    colors.put(key.toLowerCase(), Color.parseColor(content.getConfig().get(key)));
                } catch (Exception e) {
                }
            }
        }
        defaultColor = Color.parseColor("#6146cb");
    }

    /**
     * Colors and expanded flags are rebuilt before the notify, so the rebinds read state sized for
     * the new items. Every card starts collapsed.
     */
    public void setContent(NewsContent content) {
        this.content = content;
        loadColors();
        resetExpanded();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (content == null || content.getItems() == null) return 0;
        return content.getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type; onCreateViewHolder ignores the type and inflates the same
        // layout.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsViewHolder) {
            NewsViewHolder h = (NewsViewHolder) holder;
            NewsItem item = content.getItems().get(position);
            h.title.setText(item.getTitle());
            CharSequence timeAgo;
            // Items older than 12 hours show a relative date with time and day granularity. Newer
            // ones show a span measured from now, such as minutes or hours ago.
            if ((System.currentTimeMillis() - item.getTimeStamp()) > 12 * DateUtils.HOUR_IN_MILLIS)
                timeAgo = DateUtils.getRelativeDateTimeString(h.time.getContext(),
                        item.getTimeStamp(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);
            else
                timeAgo = DateUtils.getRelativeTimeSpanString(item.getTimeStamp());
            h.time.setText(timeAgo);
            // The trimmed source is shown as is, and its lowercase form is the color key, so "
            // Alpha " matches the config key "alpha".
            String source = item.getSource().trim();
            h.source.setText(source);
            Integer color = colors.get(source.toLowerCase());
            if (color != null)
                h.sourceBackground.setColor(color);
            else
                h.sourceBackground.setColor(defaultColor);
            // The image is loaded at screen width by 180dp and center-cropped, the size of the
            // expanded image. A placeholder shows until the image arrives, and both the source and
            // resized images are kept in the disk cache.
            Glide.with(h.image)
                    .load(item.getImageUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_empty_news))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .apply(RequestOptions.overrideOf(h.getScreenWidthPx(), h.dpToPx(180)))
                    .apply(RequestOptions.centerCropTransform())
                    .into(h.image);
            // A recycled holder may still carry another item's look. The layout changes only when
            // the stored flag and actionContainer's visibility disagree.
            if (expanded.get(position) && h.actionContainer.getVisibility() == View.GONE)
                h.expand();
            else if (!expanded.get(position) && h.actionContainer.getVisibility() == View.VISIBLE)
                h.collapse();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_list_item, parent, false);
        return new NewsViewHolder(v);
    }

    /**
     * Returns 0 when there is no content.
     */
    public long getContentTimeStamp() {
        return content == null ? 0L : content.getTimeStamp();
    }
}

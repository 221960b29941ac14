/*
 * Binds recommended albums for a RecyclerView, followed by a single footer row. Each bean's
 * itemType picks the view type. Content rows show a rounded cover loaded by Glide and a name, and
 * report clicks to OnRecommendClickListener. Footer rows use their own layout and are not bound.
 * updateList and addData both leave exactly one footer at the end of mList: updateList rebuilds
 * the list, while addData drops the last row, appends the new albums and adds a new footer.
 */
package com.baidu.duer.child.mediaplayer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.app.base.util.core.Logger;

import com.baidu.duer.child.mediaplayer.model.IPInfo;
import com.baidu.duer.desktop_mediaplayer.R;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AlbumRecommendAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These itemType values are what getItemViewType returns and what onCreateViewHolder and
     * onBindViewHolder compare against.
     */
    private static final int ITEM_TYPE_CONTENT = 0;//正常item
    private static final int ITEM_TYPE_FOOTER = 1;//底部footer

    private Context mContext;

    private OnRecommendClickListener listener;

    /**
     * Albums followed by one footer once updateList or addData has run. It is null before that,
     * which getItemCount treats as empty.
     */
    private List<IPInfo.AlbumBean> mList;

    public interface OnRecommendClickListener {

        void onRecommendClick(IPInfo.AlbumBean album);

    }

    public AlbumRecommendAdapter(Context context, OnRecommendClickListener listener) {
        mContext = context;
        this.listener = listener;
    }

    /**
     * Appends an AlbumBean whose only field set here is itemType, so it is shown as the footer
     * row.
     */
    private void addFooterAndLoading() {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        IPInfo.AlbumBean albumBean = new IPInfo.AlbumBean();
        albumBean.itemType = ITEM_TYPE_FOOTER;

        mList.add(albumBean);
    }

    public void addData(List<IPInfo.AlbumBean> albumList) {
        if (albumList == null) {
            return;
        }

        if (mList == null) {
            mList = new ArrayList<>();
        }

        // Only this method and updateList fill mList, and both end it with a footer, so the last
        // row of a non-empty list is the footer being removed.
        int lastContentIndex = mList.size();
        //移除最后一个Footer
        if (lastContentIndex > 0) {
            mList.remove(lastContentIndex - 1);
            notifyItemRemoved(lastContentIndex - 1);
        }

        // For example, with 5 albums plus the footer (6 rows) and 3 new albums: the footer at 5 is
        // removed, the albums go to 5 to 7, a footer goes to 8, and 4 rows are inserted from
        // position 5.
        int tempSize = mList.size();
        mList.addAll(albumList);
        addFooterAndLoading();

        notifyItemRangeInserted(tempSize, mList.size() - tempSize);
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns whatever itemType the bean carries. A value other than 0 or 1 gets a content
        // holder from onCreateViewHolder, but onBindViewHolder leaves it unbound.
        return mList.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mList.get(position).itemType == ITEM_TYPE_CONTENT) {
            // The cast holds because itemType 0 always gets a ViewHolder from onCreateViewHolder;
            // footer rows skip this block and are left as inflated.
            final ViewHolder viewHolder = ((ViewHolder) holder);
            viewHolder.mItem = mList.get(position);
            String thumbUri = viewHolder.mItem.image;
            try {
                // A recycled view drops its old image first, so an empty or bad URL shows the
                // default.
                Glide.with(mContext).clear(viewHolder.mImage);
                viewHolder.mImage.setImageResource(R.drawable.resource_default_bg);
                if (!TextUtils.isEmpty(thumbUri)) {
                    RequestBuilder<Drawable> builder = Glide.with(mContext).load(new URL(thumbUri));

                    // The corner radius comes from a dimension resource, with the same default
                    // drawable used while loading and on failure.
                    builder.apply(RequestOptions.bitmapTransform(
                            new RoundedCorners((int) mContext.getResources().getDimension(
                                    R.dimen.album_img_rounded_corner)))
                            .placeholder(R.drawable.resource_default_bg)
                            .error(R.drawable.resource_default_bg));

                    builder.listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(
                                GlideException e, Object model,
                                Target<Drawable> target, boolean isFirstResource) {

                            Logger.i(
                                    "AlbumRecyclerAdapter execute method onLoadFailed(),e.tostring="
                                            + e.toString());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(
                                Drawable resource, Object model,
                                Target<Drawable> target, DataSource dataSource,
                                boolean isFirstResource) {
                            // Returning false lets Glide set the image or the error drawable
                            // itself.
                            return false;
                        }
                    });
                    builder.into(viewHolder.mImage);
                }
            } catch (MalformedURLException e) {
                // A malformed URL skips loading and leaves the default image set above.
                Logger.i("AlbumRecyclerAdapter execute method onBindViewHolder(),has exception"
                                + e.getLocalizedMessage());
            }
            viewHolder.mName.setText(viewHolder.mItem.name);
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The album is read from the holder at click time, so a recycled holder
                        // reports the album it is showing now.
                        listener.onRecommendClick(viewHolder.mItem);
                    }
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_CONTENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(
                            R.layout.adapter_recommend_item_layout_2,
                            parent, false);
            return new ViewHolder(view);
        } else if (viewType == ITEM_TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(
                            R.layout.adapter_recommend_footer_item_layout,
                            parent, false);
            return new FooterHolder(view);
        }

        // Any other view type falls back to the content layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.adapter_recommend_item_layout_2,
                        parent, false);
        return new ViewHolder(view);
    }

    /**
     * A null list is ignored and keeps the current rows. Otherwise the entries are copied into the
     * adapter's own list, so the footer added after does not touch the caller's list.
     */
    public void updateList(List<IPInfo.AlbumBean> albumList) {
        if (albumList == null) {
            return;
        }

        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.clear();
        mList.addAll(albumList);
        addFooterAndLoading();
        notifyDataSetChanged();
    }

    /**
     * Footer rows bind nothing; the footer layout is shown as inflated.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final ImageView mImage;

        private final TextView mName;

        private IPInfo.AlbumBean mItem;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mImage = itemView.findViewById(R.id.recommend_image);
            mName = itemView.findViewById(R.id.recommend_name);
        }
    }
}

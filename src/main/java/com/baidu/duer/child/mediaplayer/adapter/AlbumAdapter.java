/*
 * Binds album rows for a RecyclerView, each with a rounded cover loaded by Glide, a name, and a
 * highlight view shown only on the album whose id matches mAlbumId. When updateList gets more than
 * four albums, it keeps the full list in mOriginalList and shows only the first four in mList.
 * moreAlbumClicked then switches between the two lists and sends range insert or remove notices
 * for rows from position 4 on. Clicks go to OnAlbumClickListener unless the clicked album is
 * already selected. updateSelectItem moves the highlight by refreshing only the rows that held the
 * old id or hold the new one.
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

public class AlbumAdapter
        extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    public interface OnAlbumClickListener {
        void onAlbumClick(IPInfo.AlbumBean album, int position);
    }

    /**
     * Rows the adapter shows. While expanded this is the same list object as mOriginalList, so
     * anything added to one appears in the other.
     */
    private List<IPInfo.AlbumBean> mList = null;
    /**
     * The full list when updateList got more than four albums, otherwise null. The constructor
     * never sets it, so a list passed there is shown whole and moreAlbumClicked leaves it alone.
     */
    private List<IPInfo.AlbumBean> mOriginalList = null;
    private Context mContext;
    /**
     * Id of the highlighted album. It is compared to each row's id when binding and when a row is
     * clicked.
     */
    private String mAlbumId;
    private OnAlbumClickListener mListener;

    /**
     * True only while mList is mOriginalList itself, showing every album.
     */
    private boolean mIsListExpanded;

    public AlbumAdapter(
            Context context, List<IPInfo.AlbumBean> data,
            OnAlbumClickListener listener, String selectId) {
        mList = data;
        mListener = listener;
        mAlbumId = selectId;
        mContext = context;
        mIsListExpanded = false;
    }

    /**
     * While the grid is collapsed the appended albums go to mOriginalList only and show when it
     * expands.
     */
    public void addData(List<IPInfo.AlbumBean> data) {
        if (data == null) {
            return;
        }

        if (mOriginalList != null && !mIsListExpanded) {
            mOriginalList.addAll(data);
            return;
        }

        // Reached when expanded or when there is no mOriginalList. When expanded, mList is
        // mOriginalList, so the albums join the full list as well. The insert starts at the old
        // end: 6 rows plus 3 new albums notify positions 6 to 8.
        if (mList == null) {
            mList = new ArrayList<>();
        }

        int tempSize = mList.size();
        mList.addAll(data);
        notifyItemRangeInserted(tempSize, data.size());
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Returns the state after the call. With no mOriginalList, or four albums or fewer, nothing
     * changes and the current state is returned unchanged.
     */
    public boolean moreAlbumClicked() {
        if (null != mOriginalList && mOriginalList.size() > 4) {
            //当前状态是展开的状态
            if (mIsListExpanded){
                // Collapsing copies the first four into a new list so mOriginalList stays whole.
                // With 10 albums this removes 6 rows starting at position 4.
                List<IPInfo.AlbumBean> temp = new ArrayList<>();
                for (int i=0;i<4;i++){
                    temp.add(mOriginalList.get(i));
                }
                mList = temp;
                notifyItemRangeRemoved(4, mOriginalList.size() - 4);

                mIsListExpanded = false;
            }else{
                // Expanding shows mOriginalList itself. With 10 albums this inserts 6 rows at
                // positions 4 to 9.
                mList = mOriginalList;
                notifyItemRangeInserted(4, mList.size() - 4);

                mIsListExpanded = true;
            }
        }

        return mIsListExpanded;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mList.get(position);
        String thumbUri = holder.mItem.image;
        try {
            // A recycled holder drops its old image first, so an empty or bad URL shows the
            // default.
            Glide.with(mContext).clear(holder.mIvAlbum);
            holder.mIvAlbum.setImageResource(R.drawable.resource_default_bg);
            if (!TextUtils.isEmpty(thumbUri)) {
                RequestBuilder<Drawable> builder = Glide.with(mContext).load(new URL(thumbUri));
                // The corner radius comes from a dimension resource. The same default drawable is
                // used while loading and on failure.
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
                                "AlbumRecyclerAdapter execute method onLoadFailed \uff1a"
                                        + e);
                        // Returning false lets Glide go on and put the error drawable on the view;
                        // the listener only logs.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(
                            Drawable resource, Object model,
                            Target<Drawable> target, DataSource dataSource,
                            boolean isFirstResource) {

                        return false;
                    }
                });
                builder.into(holder.mIvAlbum);
            }
        } catch (MalformedURLException e) {
            Logger.i(
                            "AlbumRecyclerAdapter execute method onBindViewHolder(),has exception"
                                    + e.getLocalizedMessage());
        }

        // Every bound row sets the highlight view either way, because reused holders may still
        // carry the previous row's visibility.
        if (!TextUtils.isEmpty(mAlbumId)
                && mAlbumId.equals(holder.mItem.id)) {
            holder.mIvAlbumBg.setVisibility(View.VISIBLE);
        } else {
            holder.mIvAlbumBg.setVisibility(View.GONE);
        }
        holder.mTvName.setText(holder.mItem.name);

        holder.mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Clicking the already selected album does nothing. getAdapterPosition gives
                    // the row's position at click time rather than the one it had when bound.
                    if (mAlbumId != null && mAlbumId.equals(holder.mItem.id)) {
                        return;
                    }
                    mListener.onAlbumClick(holder.mItem, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_album_item_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Always resets to the collapsed state; a list of 4 or fewer clears mOriginalList.
     */
    public void updateList(List<IPInfo.AlbumBean> newList, String selectId) {
        mIsListExpanded = false;
        mOriginalList = null;

        if (newList == null) {
            mList = new ArrayList<>();
        } else {

            //对数据进行浅复制
            if (newList.size() > 4) {
                // mOriginalList keeps the caller's list object, while mList gets a new list
                // holding the caller's first four entries.
                mOriginalList = newList;
                mList = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    mList.add(newList.get(i));
                }
            } else {
                // With four or fewer albums, mList is the caller's list itself and mOriginalList
                // stays null, so the grid cannot expand.
                mList = newList;
            }
        }
        mAlbumId = selectId;
        notifyDataSetChanged();
    }

    /**
     * Ignores a null id and the id already selected. Each row whose id matches the old or the new
     * id is refreshed so onBindViewHolder moves the highlight. Rows hidden while collapsed get no
     * notice, but they read mAlbumId when bound later.
     */
    public void updateSelectItem(String albumId) {
        if (mList == null || albumId == null){
            return;
        }

        if (albumId.equals(mAlbumId)){
            return;
        }

        String oldId = mAlbumId;

        mAlbumId = albumId;

        for (int i=0;i<mList.size();i++){
            IPInfo.AlbumBean albumBean = mList.get(i);
            if (null != mAlbumId && mAlbumId.equals(albumBean.id)){
                notifyItemChanged(i);
            }

            if (null != oldId && oldId.equals(albumBean.id)){
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Caches the row's views and the bound album, which the click listener reads at click time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final ImageView mIvAlbum;

        private final View mIvAlbumBg;

        private final TextView mTvName;

        private IPInfo.AlbumBean mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTvName = view.findViewById(R.id.album_name);
            mIvAlbum = view.findViewById(R.id.album_item_image);
            mIvAlbumBg = view.findViewById(R.id.album_item_bg);
        }
    }
}

/*
 * Binds IP rows for a RecyclerView, each with a circle-cropped icon loaded by Glide over a
 * background that marks the selected IP. Two ids are tracked. mCurrentPlayIPId makes the playing
 * IP's icon spin unless isLocked is set, and mSelectIPId picks which row gets the selected
 * background. A click reports the IP to OnAlbumIPClickListener and then moves the selection
 * through updateSelectStatus. updatePlayStatus, updateSelectStatus and updateLock refresh only the
 * affected rows, while updateAdapterList replaces the whole list and resets both ids to the
 * playing one.
 */
package com.baidu.duer.child.mediaplayer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.app.base.util.core.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.baidu.duer.child.mediaplayer.model.IPInfo;
import com.baidu.duer.desktop_mediaplayer.R;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class AlbumIPAdapter extends RecyclerView.Adapter<AlbumIPAdapter.ViewHolder> {

    public interface OnAlbumIPClickListener {

        void onAlbumIPClick(IPInfo.IPBean ip, int position);
    }

    private Context mContext;

    private List<IPInfo.IPBean> mList = null;

    private OnAlbumIPClickListener mListener;

    /**
     * Id of the IP whose icon spins. It is set by the constructor, updateAdapterList and
     * updatePlayStatus.
     */
    private String mCurrentPlayIPId;
    /**
     * Id of the IP drawn with the selected background. It starts equal to the playing id and moves
     * when a row is clicked.
     */
    private String mSelectIPId;

    //是否上锁（上锁的状态就是未解锁）
    private boolean isLocked;

    public AlbumIPAdapter(Context context, List<IPInfo.IPBean> data,
            OnAlbumIPClickListener listener, String selectIPId) {
        this.mList = data;
        this.mListener = listener;
        this.mCurrentPlayIPId = selectIPId;
        // Both ids start from selectIPId, so the playing IP is also the selected one at first.
        this.mSelectIPId = selectIPId;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mList.get(position);

        String thumbUri = holder.mItem.imageUrl;
        Logger.i(
                "GroupRecyclerAdapter execute method onBindViewHolder(),thumbUrl="
                        + thumbUri);
        try {
            // A recycled holder drops its old icon first, so an empty or bad URL shows the default.
            Glide.with(mContext).clear(holder.mIvGroup);
            holder.mIvGroup.setImageResource(R.mipmap.group_default);
            if (!TextUtils.isEmpty(thumbUri)) {
                RequestBuilder<Drawable> builder = Glide.with(mContext).load(new URL(thumbUri));
                // The icon is cropped to a circle, and a failed load shows the same default mipmap
                // set just above.
                builder.apply(RequestOptions.bitmapTransform(new CircleCrop())
                        .error(R.mipmap.group_default));
                builder.listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                            Target<Drawable> target, boolean isFirstResource) {
                        Logger.i(
                                "GroupRecyclerAdapter execute method onLoadFailed(),"
                                        + "e.tostring=" + e.toString());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                            Target<Drawable> target, DataSource dataSource,
                            boolean isFirstResource) {
                        Logger.i(
                                "GroupRecyclerAdapter execute method onResourceReady(),"
                                        + "isFirstResource=" + isFirstResource);
                        // Returning false lets Glide set the image or the error drawable itself;
                        // both callbacks only log.
                        return false;
                    }
                });
                builder.into(holder.mIvGroup);
            }
        } catch (MalformedURLException e) {
            // A malformed URL skips loading and leaves the default icon set above.
            Logger.i("GroupRecyclerAdapter execute method onBindViewHolder(),has exception");
        }

        // Only the playing row spins, and only while unlocked. Every other bound holder has its
        // animation cleared, because a recycled holder may still be spinning from its previous
        // row.
        if (!TextUtils.isEmpty(mCurrentPlayIPId)
                && mCurrentPlayIPId.equals(holder.mItem.id) && !isLocked) {
            Animation spinAnimation = AnimationUtils
                    .loadAnimation(mContext, R.anim.album_group_anim);
            spinAnimation.setInterpolator(new LinearInterpolator());
            holder.mIvGroup.startAnimation(spinAnimation);
        } else {
            holder.mIvGroup.clearAnimation();
        }

        // The background is set on every bind for the same reason: holders are reused.
        if (!TextUtils.isEmpty(mSelectIPId)
                && mSelectIPId.equals(holder.mItem.id)) {
            holder.mIvGroupBg
                    .setImageResource(R.drawable.group_selected);
        } else {
            holder.mIvGroupBg
                    .setImageResource(R.drawable.group_normal);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener is told first, then updateSelectStatus refreshes the old and
                    // new selected rows. With no listener set, a click changes nothing.
                    mListener.onAlbumIPClick(holder.mItem,
                            holder.getAdapterPosition());
                    // 点击之后认为选择了该位置，设置mSelectIPId，修改重绘
                    updateSelectStatus(holder.mItem.id);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_group_item_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Scrolls to the first row whose id equals currentPlayId. If no row matches, position stays 0
     * and the list scrolls to the top.
     */
    public void scrollTop(RecyclerView albumIPRecyclerView, String currentPlayId) {
        if (mList == null || currentPlayId == null || albumIPRecyclerView == null) {
            return;
        }

        int position = 0;

        for (int i=0;i<mList.size();i++){
            IPInfo.IPBean ipBean = mList.get(i);
            if (currentPlayId.equals(ipBean.id)){
                position = i;
                break;
            }
        }
        albumIPRecyclerView.scrollToPosition(position);
    }

    public void updateAdapterList(List<IPInfo.IPBean> newList, String currentPlayId) {
        if (newList == null) {
            Logger.e("updateAdapterList list is null");
            return;
        }

        // Both ids reset to currentPlayId, which drops any selection made by a click. A null list
        // returns early and keeps the old list and ids.
        mCurrentPlayIPId = currentPlayId;
        mSelectIPId = currentPlayId;
        mList = newList;
        notifyDataSetChanged();
    }

    /**
     * Caches the icon, its background view and the bound IP for the click listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final ImageView mIvGroup;

        private final ImageView mIvGroupBg;

        private IPInfo.IPBean mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIvGroup = view.findViewById(R.id.group_item_image);
            mIvGroupBg = view.findViewById(R.id.group_item_bg);
        }
    }

    /**
     * 更新锁定状态
     */
    public void updateLock(boolean isLock){

        if (isLocked == isLock){
            return;
        }

        // Kept even without a list, so rows bound later know the lock.
        isLocked = isLock;

        if (mList == null){
            return;
        }

        // Only the playing row depends on the lock, so only the first row matching
        // mCurrentPlayIPId is refreshed, which starts or stops its spin.
        for (int i=0;i<mList.size();i++){
            if (!TextUtils.isEmpty(mCurrentPlayIPId)
                    && mCurrentPlayIPId.equals(mList.get(i).id)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 更新播放状态
     */
    public void updatePlayStatus(String id){
        // A null mCurrentPlayIPId makes this return without change, so a playing id must first
        // come from the constructor or from updateAdapterList.
        if (mList == null || mCurrentPlayIPId == null || id == null){
            return;
        }

        // An id not found leaves its position at 0, so row 0 is refreshed in its place. For
        // example, an old id at row 3 and a new id not in the list refresh rows 3 and 0.
        int oldPosition = 0;
        int newPosition = 0;

        for (int i=0;i<mList.size();i++){
            if (mCurrentPlayIPId.equals(mList.get(i).id)){
                oldPosition = i;
                break;
            }
        }

        for (int i=0;i<mList.size();i++){
            if (id.equals(mList.get(i).id)){
                newPosition = i;
                break;
            }
        }

        // The id is stored before the notices, so the rebound rows read the new value.
        mCurrentPlayIPId = id;
        notifyItemChanged(oldPosition);
        notifyItemChanged(newPosition);
    }

    /**
     * Works the same way as updatePlayStatus but on mSelectIPId. A null mSelectIPId blocks every
     * change, clicks included, and a missing id falls back to row 0.
     */
    public void updateSelectStatus(String id){
        if (mList == null || mSelectIPId == null || id == null){
            return;
        }

        int oldPosition = 0;
        int newPosition = 0;

        for (int i=0;i<mList.size();i++){
            if (mSelectIPId.equals(mList.get(i).id)){
                oldPosition = i;
                break;
            }
        }

        for (int i=0;i<mList.size();i++){
            if (id.equals(mList.get(i).id)){
                newPosition = i;
                break;
            }
        }

        mSelectIPId = id;
        notifyItemChanged(oldPosition);
        notifyItemChanged(newPosition);
    }
}

/*
 * Lists an album's resources as rows showing a cover image, name, formatted duration and an
 * optional index. updateAdapterList and addData end the list with one extra row: a loading footer
 * when another page exists, otherwise a placeholder. Each bean's itemType is the row kind;
 * getItemViewType returns it, onCreateViewHolder maps it to a layout, and only content rows are
 * bound. The selected resource is tracked by id, and mImgBorder holds the border view last shown,
 * so binding and clicks hide it before showing another. A click moves the border, reports the item
 * to the listener and refreshes the old and new rows, unless setLimitOnClick turned clicks off.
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

import com.app.base.util.core.Logger;

import com.baidu.duer.child.mediaplayer.model.IPInfo;
import com.baidu.duer.desktop_mediaplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AlbumResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnAlbumResourceClickListener mListener;
    private Context mContext;
    /**
     * The border view last made visible; binding a selected row or clicking a row hides it first,
     * so the previous border is switched off before another is shown.
     */
    private View mImgBorder;

    private List<IPInfo.ResourceBean> mList = null; //List只能赋值一次，后面的更新都是在原有的List中做对应变更

    //item 分类
    private static final int ITEM_TYPE_CONTENT = 0;
    /**
     * A footer row follows when hasNextPage is true and a placeholder otherwise; both are beans
     * with only itemType set, added by addFooterAndLoading and addPlaceHolder.
     */
    private static final int ITEM_TYPE_FOOTER = 1;
    private static final int ITEM_TYPE_PLACE_HOLDER = 2;

    /**
     * Index of the selected row after clamping in updatePosition; -1 until the first call. The
     * click handler reads it to know which row to refresh after the selection moves.
     */
    private int mSelectedPosition = -1;
    /**
     * onBindViewHolder compares each content row's id against this, so the border follows the id;
     * a matching id in a newly loaded list is shown as selected.
     */
    private String mSelectedResourceId = "";

    //通过设置这个值，来控制是否可以点击
    private boolean isEnableClick = true;

    /**
     * Called after the border has moved, with the clicked bean and its adapter position.
     */
    public interface OnAlbumResourceClickListener {
        void onAlbumResourceClick(IPInfo.ResourceBean item, int position);
    }


    /**
     * updatePosition reads the list to set the first selection, so the list must be non-null with
     * at least one row; the position is clamped into range.
     */
    public AlbumResourceAdapter(Context context, List<IPInfo.ResourceBean> list, OnAlbumResourceClickListener listener, int position) {
        mList = list;
        mListener = listener;
        mContext = context;//glide
        updatePosition(position);
    }

    /**
     * Leaves the list null until updateAdapterList or addData creates it.
     */
    public AlbumResourceAdapter(OnAlbumResourceClickListener listener) {
        mListener = listener;
    }

    //添加footer布局
    private void addFooterAndLoading() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // The bean carries only the footer type; onBindViewHolder leaves it unfilled because it
        // binds content rows only.
        IPInfo.ResourceBean bean = new IPInfo.ResourceBean();
        bean.itemType = ITEM_TYPE_FOOTER;
        mList.add(bean);
    }

    //添加占位布局
    private void addPlaceHolder() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        IPInfo.ResourceBean bean = new IPInfo.ResourceBean();
        bean.itemType = ITEM_TYPE_PLACE_HOLDER;
        mList.add(bean);
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from the bean itself, so content beans must carry ITEM_TYPE_CONTENT
        // to get a bound row.
        return mList.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Footer and placeholder rows keep their inflated layouts unchanged.
        if (mList.get(position).itemType == ITEM_TYPE_CONTENT) {
            final ViewHolder viewHolder = ((ViewHolder) holder);
            viewHolder.mItem = mList.get(position);
            String resourceUrl = viewHolder.mItem.image;
            try {
                // A recycled view drops its old image first, so an empty or bad URL shows the
                // default.
                Glide.with(mContext).clear(viewHolder.mIvResourceImage);
                viewHolder.mIvResourceImage.setImageResource(R.drawable.resource_default_bg);
                if (!TextUtils.isEmpty(resourceUrl)) {
                    // new URL throws MalformedURLException on a string it cannot parse; the catch
                    // logs it and binding continues with the default image already set.
                    RequestBuilder<Drawable> builder = Glide.with(mContext).load
                            (new URL(resourceUrl));
                    // The corner radius comes from a dimension resource truncated to whole pixels;
                    // the same default background serves while loading and on error.
                    builder.apply(RequestOptions.bitmapTransform(new RoundedCorners((int) mContext.getResources()
                            .getDimension(R.dimen.album_img_rounded_corner)))
                            .placeholder(R.drawable.resource_default_bg)
                            .error(R.drawable.resource_default_bg));
                    // Both callbacks return false, so Glide still sets the loaded image or the
                    // error drawable itself; a failure is only logged.
                    builder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            Logger.w("AlbumResourceAdapter onLoadResourceFailed():" + e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            return false;
                        }
                    });
                    builder.into(viewHolder.mIvResourceImage);
                }

            } catch (MalformedURLException e) {
                Logger.e("AlbumResourceAdapter MalformedURLException:" + e.getMessage());
                e.printStackTrace();
            }

            viewHolder.mTvName.setText(viewHolder.mItem.name);
            viewHolder.mTvDuration.setText(convertDuration(viewHolder.mItem.duration));
            // equals is called on the field, so a bean whose id is null simply counts as
            // unselected.
            if (mSelectedResourceId.equals(viewHolder.mItem.id)) {
                //有可能切换了专辑，重复的id
                //先隐藏之前的border，然后再初始化item显示
                if (mImgBorder != null) {
                    mImgBorder.setVisibility(View.INVISIBLE);
                }
                mImgBorder = viewHolder.mIvResourceBorder;
                viewHolder.mIvResourceBorder.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mIvResourceBorder.setVisibility(View.INVISIBLE);
            }

            if (viewHolder.mItem.index < 1) {//index < 1的时候不显示
                viewHolder.mTvIndex.setVisibility(View.GONE);
            } else {
                viewHolder.mTvIndex.setText(viewHolder.mItem.index + "");
                viewHolder.mTvIndex.setVisibility(View.VISIBLE);
            }

            // A listener is built on every bind so that it captures this holder; it reads mItem
            // and getAdapterPosition when clicked, not the position it was bound at.
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener == null) {
                        return;
                    }
                    //代表不能点击
                    if (!isEnableClick) {
                        return;
                    }
                    //隐藏之前的border
                    if (mImgBorder != null) {
                        mImgBorder.setVisibility(View.INVISIBLE);
                    }
                    mImgBorder = viewHolder.mIvResourceBorder;
                    // Saved before updatePosition overwrites the field, so the old row can be
                    // refreshed afterwards.
                    int previousPosition = mSelectedPosition;
                    updatePosition(viewHolder.getAdapterPosition());
                    viewHolder.mIvResourceBorder.setVisibility(View.VISIBLE);
                    //下面处理回调
                    mListener.onAlbumResourceClick(viewHolder.mItem, viewHolder.getAdapterPosition());
                    //这样才能刷新对应的索引已经item可见
                    notifyItemChanged(previousPosition);
                    notifyItemChanged(mSelectedPosition);
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_CONTENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_resource_item_layout, parent, false);
            return new ViewHolder(view);
        } else if (viewType == ITEM_TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_resource_footer_item_layout, parent, false);
            return new FooterHolder(view);
        } else if (viewType == ITEM_TYPE_PLACE_HOLDER) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_resource_placeholder_item_layout, parent, false);
            return new PlaceHolder(view);
        } else {
            // Unknown types get the content layout, but onBindViewHolder fills only beans whose
            // itemType is ITEM_TYPE_CONTENT, so such rows stay unfilled.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_resource_item_layout, parent, false);
            return new ViewHolder(view);
        }

    }

    //排除添加的footer和placeholder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Root view of the row; the click listener is attached here.
         */
        private final View mView;
        private final TextView mTvIndex;
        /**
         * Border shown around the selected row; the one currently shown is tracked through
         * mImgBorder.
         */
        private final View mIvResourceBorder;
        private final ImageView mIvResourceImage;//资源图片
        private final TextView mTvName;
        private final TextView mTvDuration;
        /**
         * Set on every bind and read by the click listener, so a click reports the bean currently
         * shown.
         */
        private IPInfo.ResourceBean mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTvIndex = view.findViewById(R.id.tv_index);
            mIvResourceBorder = view.findViewById(R.id.resource_border);
            mIvResourceImage = view.findViewById(R.id.resource_image);
            mTvName = view.findViewById(R.id.resource_name);
            mTvDuration = view.findViewById(R.id.resource_duration);

        }
    }

    //占位的viewHolder
    public static class PlaceHolder extends RecyclerView.ViewHolder {

        /**
         * Placeholder and footer holders keep no view references because their rows are never
         * bound.
         */
        public PlaceHolder(View itemView) {
            super(itemView);
        }
    }


    //footer viewholder
    public static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * The duration in milliseconds as "mm:ss", or "HH:mm:ss" from an hour on; for example, 125000
     * gives "02:05". It is formatted in UTC, so the zone does not shift it.
     */
    private String convertDuration(long duration) {
        Date date = new Date();
        date.setTime(duration);
        // 3600000 ms is one hour; at 3725000 ms the long pattern gives 01:02:05.
        SimpleDateFormat f = new SimpleDateFormat(duration >= 3600000 ? "HH:mm:ss" : "mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /**
     * 更新资源位置
     *
     * @param position
     */
    private void updatePosition(int position) {
        // Clamps into 0..size-1, and the range includes the trailing footer or placeholder row;
        // with 11 rows, 15 becomes 10 and -2 becomes 0. An empty list yields -1, and the get below
        // throws.
        mSelectedPosition = Math.min(mList.size() - 1, Math.max
                (position, 0));
        mSelectedResourceId = mList.get(mSelectedPosition).id;
    }


    /**
     * Loading操作后，还原回来
     *
     * @param nextResourceList
     * @param hasNextPage
     */
    public void addData(List<IPInfo.ResourceBean> nextResourceList, boolean hasNextPage) {
        //删除之前的footer，添加新的数据，刷新新的数据，同时添加footer

        if (nextResourceList == null) {
            return;
        }
        if (mList == null) {
            mList = new ArrayList<>();
        }

        // The last row is taken to be the footer or placeholder from the previous load, so it is
        // removed before the next page is appended.
        int positionStart = mList.size(); //获取之前的
        if (positionStart > 0) {
            mList.remove(positionStart - 1);
            notifyItemRemoved(positionStart - 1);
        }

        // Example: 10 content rows plus a footer (11) drop to 10; five new beans and a new footer
        // make 16, and rows 10 to 15 are announced as inserted.
        positionStart = mList.size(); //获取之前的
        mList.addAll(nextResourceList);
        if (hasNextPage) {
            addFooterAndLoading();
        } else {
            addPlaceHolder();
        }
        notifyItemRangeInserted(positionStart, mList.size() - positionStart);

    }

    /**
     * 重置列表数据
     *
     * @param albumResourceList
     * @param hasNextPage
     */
    public void updateAdapterList(List<IPInfo.ResourceBean> albumResourceList, boolean hasNextPage) {
        if (albumResourceList == null) {
            return;
        }
        if (mList == null) {
            mList = new ArrayList<>();
        }

        // Clearing and refilling keeps the same list object, as the field's rule requires.
        // Selection is not reset, so a row whose id matches mSelectedResourceId gets its border
        // back.
        mList.clear();
        mList.addAll(albumResourceList);
        if (hasNextPage) {
            addFooterAndLoading();
        } else {
            addPlaceHolder();
        }
        // Full refresh, since every row may have changed.
        notifyDataSetChanged();
    }

    /**
     * 根据index更新列表
     *
     * @param currentResourceIndex index
     */
    public void updateResourceImage(int currentResourceIndex) {
        // The clamped index sets the selected id, but only the row at the given index is
        // refreshed; when it binds with a matching id, it hides the old border through mImgBorder.
        updatePosition(currentResourceIndex);
        notifyItemChanged(currentResourceIndex);
    }

    /**
     * When false, clicks neither move the border nor call the listener.
     */
    public void setLimitOnClick(boolean enableClick) {
        isEnableClick = enableClick;
    }
}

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

import c.b.a.c_2;
import c.b.a.j;
import c.b.a.r.d;
import c.b.a.r.e;
import c.b.a.r.i.h;

import com.baidu.duer.child.mediaplayer.model.IPInfo;
import com.baidu.duer.desktop_mediaplayer.R;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.n.p;
import com.bumptech.glide.load.p.c.t;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows recommended albums followed by one footer item that always stays last while the list is
 * not null.
 */
public class AlbumRecommendAdapter
        extends RecyclerView.g<RecyclerView.d0> {

    private static final int ITEM_TYPE_CONTENT = 0;//正常item
    private static final int ITEM_TYPE_FOOTER = 1;//底部footer

    private Context mContext;

    private OnRecommendClickListener listener;

    private List<IPInfo.AlbumBean> mList;

    public interface OnRecommendClickListener {

        void onRecommendClick(IPInfo.AlbumBean ip);

    }

    public AlbumRecommendAdapter(Context context, OnRecommendClickListener listener) {
        mContext = context;
        this.listener = listener;
    }

    /**
     * The footer is a placeholder bean whose only role is its itemType; it has no image or name.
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

        // Any list that is not empty ends in the footer, so the last element is removed before new
        // albums are appended and a new footer is added after them.
        int lastContentIndex = mList.size();
        //移除最后一个Footer
        if (lastContentIndex > 0) {
            mList.remove(lastContentIndex - 1);
            notifyItemRemoved(lastContentIndex - 1);
        }

        int tempSize = mList.size();
        mList.addAll(albumList);
        addFooterAndLoading();

        // The count includes the new footer, e.g. 5 albums and a footer are added starting at the
        // old size.
        notifyItemRangeInserted(tempSize, mList.size() - tempSize);
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The item type comes from each bean's itemType, so content beans must keep it at 0.
        return mList.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.d0 holder, int position) {
        // Footer rows bind nothing; their layout is fixed.
        if (mList.get(position).itemType == ITEM_TYPE_CONTENT) {
            final ViewHolder viewHolder = ((ViewHolder) holder);
            viewHolder.mItem = mList.get(position);
            String thumbUri = viewHolder.mItem.image;
            try {
                if (!TextUtils.isEmpty(thumbUri)) {
                    j<Drawable> builder = c_2.e(mContext).a(new URL(thumbUri));

                    builder.a(e.b(
                            new t((int) mContext.getResources().getDimension(
                                    R.dimen.album_img_rounded_corner)))
                            .b(R.drawable.resource_default_bg)
                            .a(R.drawable.resource_default_bg));

                    builder.a(new d<Drawable>() {

                        @Override
                        public boolean onLoadFailed(
                                p e, Object model,
                                h<Drawable> target, boolean isFirstResource) {

                            c.a.b.a.a.c_2.c(
                                    "AlbumRecyclerAdapter execute method onLoadFailed(),e.tostring="
                                            + e.toString());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(
                                Drawable resource, Object model,
                                h<Drawable> target, a_2 dataSource,
                                boolean isFirstResource) {
                            return false;
                        }
                    });
                    builder.a(viewHolder.mImage);
                }
            } catch (MalformedURLException e) {
                c.a.b.a.a.c_2
                        .c("AlbumRecyclerAdapter execute method onBindViewHolder(),has exception"
                                + e.getLocalizedMessage());
            }
            viewHolder.mName.setText(viewHolder.mItem.name);
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRecommendClick(viewHolder.mItem);
                    }
                }
            });
        }

    }

    @Override
    public RecyclerView.d0 onCreateViewHolder(ViewGroup parent, int viewType) {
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

        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.adapter_recommend_item_layout_2,
                        parent, false);
        return new ViewHolder(view);
    }

    /**
     * A null list is ignored; otherwise the content is replaced and one footer is appended.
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

    public static class FooterHolder extends RecyclerView.d0 {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder extends RecyclerView.d0 {

        private final View mView;

        private final ImageView mImage;

        private final TextView mName;

        private IPInfo.AlbumBean mItem;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mImage = (ImageView) itemView.findViewById(R.id.recommend_image);
            mName = (TextView) itemView.findViewById(R.id.recommend_name);
        }
    }
}

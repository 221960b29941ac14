/*
 * Shows album template rows from a TemplateAdjustInfo list set by updateList; each row is either a
 * skill row of up to four tiles or a single banner image. getItemViewType turns the row's rowType
 * into an ITEM_TYPE ordinal, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * passes the row to bindSkillTemplate or bindBannerTemplate. Both binders load images with Glide
 * and attach click listeners that send the entry's detailUrl through LinkClickUtils. The context
 * must be an Activity, since the image loaders cast it and skip loading when Utils.isDestroy
 * reports true for it. When a GridLayoutManager is attached, every row takes one span.
 */
package com.baidu.duer.child.mediaplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.base.util.core.Logger;

import com.baidu.duer.child.mediaplayer.model.IPInfo;
import com.baidu.duer.child.mediaplayer.model.TemplateAdjustInfo;
import com.baidu.duer.child.mediaplayer.utils.AlbumConstant;
import com.baidu.duer.child.mediaplayer.utils.LinkClickUtils;
import com.baidu.duer.child.mediaplayer.utils.Utils;
import com.baidu.duer.desktop_mediaplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "TemplateAdapter";
    /**
     * Held by reference as passed to updateList and read on every bind and count.
     */
    private List<TemplateAdjustInfo> mDataList = null;
    private Context mContext = null;
    private String mAlbumId = null;

    /**
     * The context is cast to Activity whenever images load, so it must be one.
     */
    public TemplateAdapter(Context context, String albumId) {
        this.mContext = context;
        this.mAlbumId = albumId;
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the given list replaces them and
     * every row is redrawn.
     */
    public void updateList(List<TemplateAdjustInfo> dataList) {
        if (dataList == null) {
            return;
        }

        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are ITEM_TYPE ordinals, the same values getItemViewType returns.
        if (viewType == ITEM_TYPE.ITEM_TYPE_SKILL.ordinal()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_album_skill_item_layout, parent, false);
            return new SkillViewHolder(view);

        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BANNER.ordinal()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_album_banner_item_layout, parent, false);
            return new BannerViewHolder(view);

        }

        // getItemViewType yields only the skill or banner ordinal, so this line is reached only
        // for view types from elsewhere.
        return null;
    }

    @Override
    public int getItemCount() {
        return (mDataList != null) ? mDataList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        TemplateAdjustInfo item = mDataList.get(position);

        // 根据后台提供的rowtype，指定item的布局
        int templateRowType = item.getRowType();
        if (templateRowType == AlbumConstant.ROW_TYPE_LAYOUT_SKILL) {
            return ITEM_TYPE.ITEM_TYPE_SKILL.ordinal();
        } else if (templateRowType == AlbumConstant.ROW_TYPE_LAYOUT_BANNER) {
            return ITEM_TYPE.ITEM_TYPE_BANNER.ordinal();
        }

        // 默认都是SKILL类型布局
        return ITEM_TYPE.ITEM_TYPE_SKILL.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides the binder; mItem is set first because the binders read the
        // row from it.
        if (holder instanceof SkillViewHolder) {
            SkillViewHolder skillViewHolder = (SkillViewHolder) holder;
            skillViewHolder.mItem = mDataList.get(position);
            bindSkillTemplate(skillViewHolder);
        } else if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.mItem = mDataList.get(position);
            bindBannerTemplate(bannerViewHolder);
        }
    }

    /**
     * RecyclerView关联到当前TemplateAdapter之后，调用SpanSizeLookup，设置每个item占用span相关的信息。
     * @param recyclerView 列表
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Without a GridLayoutManager no lookup is set. With one, each row takes one span, so a
        // span count of one gives full-width rows and larger counts place that many rows per line.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 每个item都占用1个span
                    return 1;
                }
            });
        }
    }

    /**
     * Fills up to four tiles from the row's template list, then has setSkillTemplateVisibility
     * show only the tiles that were filled.
     */
    private void bindSkillTemplate(final SkillViewHolder holder) {
        // An empty or null list hides the row, so a recycled holder shows none of the earlier
        // row's tiles, texts and click targets.
        List<IPInfo.TemplateInfo> skillList = holder.mItem.getCurrentRowTemplateList();
        holder.itemView.setVisibility((skillList != null) && (skillList.size() != 0) ? View.VISIBLE : View.INVISIBLE);
        if ((skillList != null) && (skillList.size() != 0)) {
            // Tiles are matched by position: entries 0 to 3 fill tiles 01 to 04, and later entries
            // fill nothing.
            int skillNum = skillList.size();

            for (int skillIndex = 0; skillIndex < skillNum; skillIndex++) {
                final IPInfo.TemplateInfo templateSkillInfo = skillList.get(skillIndex);

                if (skillIndex == 0) {
                    holder.mTvSkillName01.setText(templateSkillInfo.name);
                    updateSkillTemplateImage(holder.mIvSkillImage01, templateSkillInfo.imageUrl);

                    // A new listener replaces any from an earlier bind of this holder; it captures
                    // this entry, so the click sends its detailUrl.
                    holder.mLlSkillLayout01.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LinkClickUtils.sendLinkClickEvent(templateSkillInfo.detailUrl);
                        }
                    });

                } else if (skillIndex == 1) {
                    holder.mTvSkillName02.setText(templateSkillInfo.name);
                    updateSkillTemplateImage(holder.mIvSkillImage02, templateSkillInfo.imageUrl);

                    holder.mLlSkillLayout02.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LinkClickUtils.sendLinkClickEvent(templateSkillInfo.detailUrl);
                        }
                    });
                } else if (skillIndex == 2) {
                    holder.mTvSkillName03.setText(templateSkillInfo.name);
                    updateSkillTemplateImage(holder.mIvSkillImage03, templateSkillInfo.imageUrl);

                    holder.mLlSkillLayout03.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LinkClickUtils.sendLinkClickEvent(templateSkillInfo.detailUrl);
                        }
                    });

                } else if (skillIndex == 3) {
                    holder.mTvSkillName04.setText(templateSkillInfo.name);
                    updateSkillTemplateImage(holder.mIvSkillImage04, templateSkillInfo.imageUrl);

                    holder.mLlSkillLayout04.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LinkClickUtils.sendLinkClickEvent(templateSkillInfo.detailUrl);
                        }
                    });
                }

                // Called on every pass, so the last index decides which tiles show: three entries
                // end at index 2, showing tiles 01 to 03 and hiding 04. With six entries, indexes
                // 4 and 5 match no case, so all four tiles stay shown from index 3.
                setSkillTemplateVisibility(holder, skillIndex);
            }
        }
    }

    /**
     * An index outside 0 to 3 matches no case and leaves every tile's visibility as it was.
     */
    private void setSkillTemplateVisibility(final SkillViewHolder holder, int skillIndex) {
        // 只显示到当前索引为止的SKILL布局
        switch (skillIndex) {
            case 0:
                holder.mLlSkillLayout01.setVisibility(View.VISIBLE);
                holder.mLlSkillLayout02.setVisibility(View.GONE);
                holder.mLlSkillLayout03.setVisibility(View.GONE);
                holder.mLlSkillLayout04.setVisibility(View.GONE);
                break;

            case 1:
                holder.mLlSkillLayout01.setVisibility(View.VISIBLE);
                holder.mLlSkillLayout02.setVisibility(View.VISIBLE);
                holder.mLlSkillLayout03.setVisibility(View.GONE);
                holder.mLlSkillLayout04.setVisibility(View.GONE);
                break;

            case 2:
                holder.mLlSkillLayout01.setVisibility(View.VISIBLE);
                holder.mLlSkillLayout02.setVisibility(View.VISIBLE);
                holder.mLlSkillLayout03.setVisibility(View.VISIBLE);
                holder.mLlSkillLayout04.setVisibility(View.GONE);
                break;

            case 3:
                holder.mLlSkillLayout01.setVisibility(View.VISIBLE);
                holder.mLlSkillLayout02.setVisibility(View.VISIBLE);
                holder.mLlSkillLayout03.setVisibility(View.VISIBLE);
                holder.mLlSkillLayout04.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void bindBannerTemplate(final BannerViewHolder holder) {
        List<IPInfo.TemplateInfo> bannerList = holder.mItem.getCurrentRowTemplateList();
        // An empty or null list hides the row, as for skill rows.
        holder.itemView.setVisibility((bannerList == null) || (bannerList.size() == 0) ? View.INVISIBLE : View.VISIBLE);
        if ((bannerList == null) || (bannerList.size() == 0)) {
            return;
        }

        // Only the first entry is used; later entries pass through the loop without effect.
        int bannerNum = bannerList.size();

        for (int bannerIndex = 0; bannerIndex < bannerNum; bannerIndex++) {
            final IPInfo.TemplateInfo templateBannerInfo = bannerList.get(bannerIndex);

            if (bannerIndex == 0) {
                updateBannerTemplateImage(holder.mIvBanner, templateBannerInfo.imageUrl);
                // Clicking the banner sends the first entry's detailUrl; this listener replaces
                // any from an earlier bind.
                holder.mIvBanner.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LinkClickUtils.sendLinkClickEvent(templateBannerInfo.detailUrl);

                    }
                });
            }
        }
    }

    private void updateSkillTemplateImage(ImageView imageView, String url) {
        try {
            // The cast requires mContext to be an Activity. When Utils.isDestroy reports true, the
            // view is left as it was and no Glide request starts.
            if (Utils.isDestroy((Activity) mContext)) {
                return;
            }
            // A null URL throws MalformedURLException, which the catch below handles by showing the
            // placeholder in place of the old image.
            RequestBuilder<Drawable> builder = Glide.with(mContext).load(new URL(url));
            // The skill placeholder shows until the request completes.
            builder.apply(new RequestOptions()
                    .placeholder(R.mipmap.album_skill_default));
            // Both callbacks return false, so Glide still completes the display itself; a failed
            // load is only logged.
            builder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                            boolean isFirstResource) {
                    Logger.w(TAG, "call updateTemplateImage(),load image failed...");
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                                               Target<Drawable> target, DataSource dataSource,
                                               boolean isFirstResource) {
                    return false;
                }
            });
            builder.into(imageView);
        } catch (MalformedURLException e) {
            Logger.w(TAG, "call updateTemplateImage(),has exception==" + e.toString());
            e.printStackTrace();
            // Clearing cancels any earlier request on this view, so a late result cannot replace
            // the placeholder set next.
            Glide.with(mContext).clear(imageView);
            imageView.setImageResource(R.mipmap.album_skill_default);
        }
    }

    /**
     * Same flow as updateSkillTemplateImage, with the banner shape as placeholder and as the
     * fallback when the URL does not parse; a null URL also ends in the catch.
     */
    private void updateBannerTemplateImage(ImageView imageView, String url) {
        try {
            if (Utils.isDestroy((Activity) mContext)) {
                return;
            }
            RequestBuilder<Drawable> builder = Glide.with(mContext).load(new URL(url));
            builder.apply(new RequestOptions()
                    .placeholder(R.drawable.template_banner_shape));
            // Failures are only logged; returning false leaves the display of results to Glide.
            builder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                            boolean isFirstResource) {
                    Logger.w(TAG, "call updateTemplateImage(),load image failed...");
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                                               Target<Drawable> target, DataSource dataSource,
                                               boolean isFirstResource) {
                    return false;
                }
            });
            builder.into(imageView);

        } catch (MalformedURLException e) {
            Logger.w(TAG, "call updateTemplateImage(),has exception==" + e.toString());
            e.printStackTrace();
            // Cancels the view's pending request before the shape is set, so an older load cannot
            // overwrite it.
            Glide.with(mContext).clear(imageView);
            imageView.setImageResource(R.drawable.template_banner_shape);
        }
    }

    /**
     * The ordinals are the view type ints: skill 0, banner 1. Reordering the constants changes the
     * numbers, but both getItemViewType and onCreateViewHolder use ordinal(), so they stay in
     * step.
     */
    public enum ITEM_TYPE {
        // SKILL类型布局
        ITEM_TYPE_SKILL,
        // BANNER类型布局
        ITEM_TYPE_BANNER
    }

    /**
     * Inner holder for the four tile groups of a skill row; bindSkillTemplate fills groups 01 to
     * 04 from entries 0 to 3.
     */
    public class SkillViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final LinearLayout mLlSkillLayout01;
        private final ImageView mIvSkillImage01;
        private final TextView mTvSkillName01;
        private final LinearLayout mLlSkillLayout02;
        private final ImageView mIvSkillImage02;
        private final TextView mTvSkillName02;
        private final LinearLayout mLlSkillLayout03;
        private final ImageView mIvSkillImage03;
        private final TextView mTvSkillName03;
        private final LinearLayout mLlSkillLayout04;
        private final ImageView mIvSkillImage04;
        private final TextView mTvSkillName04;

        /**
         * Row being shown, set in onBindViewHolder before bindSkillTemplate reads it.
         */
        private TemplateAdjustInfo mItem;

        public SkillViewHolder(View view) {
            super(view);
            this.mView = view;

            // 查找第01个SKILL布局
            mLlSkillLayout01 = view.findViewById(R.id.skill_layout_01);
            mIvSkillImage01 = view.findViewById(R.id.skill_image_01);
            mTvSkillName01 = view.findViewById(R.id.skill_name_01);

            // 查找第02个SKILL布局
            mLlSkillLayout02 = view.findViewById(R.id.skill_layout_02);
            mIvSkillImage02 = view.findViewById(R.id.skill_image_02);
            mTvSkillName02 = view.findViewById(R.id.skill_name_02);

            // 查找第03个SKILL布局
            mLlSkillLayout03 = view.findViewById(R.id.skill_layout_03);
            mIvSkillImage03 = view.findViewById(R.id.skill_image_03);
            mTvSkillName03 = view.findViewById(R.id.skill_name_03);

            // 查找第04个SKILL布局
            mLlSkillLayout04 = view.findViewById(R.id.skill_layout_04);
            mIvSkillImage04 = view.findViewById(R.id.skill_image_04);
            mTvSkillName04 = view.findViewById(R.id.skill_name_04);
        }
    }

    /**
     * Holds the single banner image of a banner row, which shows the first template entry.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final ImageView mIvBanner;

        /**
         * Row being shown, set in onBindViewHolder before bindBannerTemplate reads it.
         */
        private TemplateAdjustInfo mItem;

        public BannerViewHolder(View view) {
            super(view);
            this.mView = view;

            mIvBanner = view.findViewById(R.id.album_banner);
        }
    }
}

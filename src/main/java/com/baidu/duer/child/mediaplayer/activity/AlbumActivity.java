/*
 * Plays an album's video resources and fills the surrounding panels (IP list, album grid, template
 * rows, recommendations, resource strip) from JSON payloads. The payloads come from the launching
 * intent's "url" extra or from bot intents delivered to handleIntent. loadInitData and
 * handleIntent pass each section to handleRenderPlayer, updateAlbum and handleResourceList.
 * handleResourceList picks the current resource and calls playResourceVideo, then playResource,
 * which starts GenericVideoView. The fields mIPInfo, mResourceListInfo, mCurrentResource and
 * mCurrentPosition tie navigation by buttons, swipes and voice links to the progress reports built
 * in sendProgressUploadEvent. A worker thread repeats those reports every 10 s during playback,
 * and AlbumHandler message 5 switches the player to full screen after a delay.
 */
package com.baidu.duer.child.mediaplayer.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.bot.directive.payload.JsonUtil;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.botsdk.BotIntent;
import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.botsdk.IAccountChargeMsgListener;
import com.baidu.duer.botsdk.UiContextPayload;
import com.baidu.duer.child.mediaplayer.adapter.AlbumAdapter;
import com.baidu.duer.child.mediaplayer.adapter.AlbumIPAdapter;
import com.baidu.duer.child.mediaplayer.adapter.AlbumRecommendAdapter;
import com.baidu.duer.child.mediaplayer.adapter.AlbumResourceAdapter;
import com.baidu.duer.child.mediaplayer.adapter.TemplateAdapter;
import com.baidu.duer.child.mediaplayer.bot.BotManager;
import com.baidu.duer.child.mediaplayer.bot.BotMessageListener;
import com.baidu.duer.child.mediaplayer.bot.IBotIntentCallback;
import com.baidu.duer.child.mediaplayer.bot.SendLinkClick;
import com.baidu.duer.child.mediaplayer.model.AlbumBottomBanner;
import com.baidu.duer.child.mediaplayer.model.AlbumInfo;
import com.baidu.duer.child.mediaplayer.model.AlbumPopup;
import com.baidu.duer.child.mediaplayer.model.AlbumResourceListInfo;
import com.baidu.duer.child.mediaplayer.model.IPInfo;
import com.baidu.duer.child.mediaplayer.model.PlayerAllInfo;
import com.baidu.duer.child.mediaplayer.model.PlayerLockStatus;
import com.baidu.duer.child.mediaplayer.model.RenderPlayerIniConf;
import com.baidu.duer.child.mediaplayer.model.ReportPlayerInfo;
import com.baidu.duer.child.mediaplayer.model.TemplateAdjustInfo;
import com.baidu.duer.child.mediaplayer.payload.ProgressUploadEventPayload;
import com.baidu.duer.child.mediaplayer.tinker.PlayerPatchLoadHelper;
import com.baidu.duer.child.mediaplayer.utils.AlbumConstant;
import com.baidu.duer.child.mediaplayer.utils.AnimationUtils;
import com.baidu.duer.child.mediaplayer.utils.AppUtils;
import com.baidu.duer.child.mediaplayer.utils.CornerViewOutlineProvider;
import com.baidu.duer.child.mediaplayer.utils.JudgeStutterHelper;
import com.baidu.duer.child.mediaplayer.utils.LinkClickUtils;
import com.baidu.duer.child.mediaplayer.utils.MediaUtils;
import com.baidu.duer.child.mediaplayer.utils.ReportUtils;
import com.baidu.duer.child.mediaplayer.utils.SystemUtils;
import com.baidu.duer.child.mediaplayer.utils.Utils;
import com.baidu.duer.child.mediaplayer.widget.AlphaRelativeLayout;
import com.baidu.duer.child.mediaplayer.widget.GenericMediaController;
import com.baidu.duer.child.mediaplayer.widget.GenericVideoView;
import com.baidu.duer.desktop_mediaplayer.R;

import common.core.base.app.utils.DensityUtils;
import common.core.base.app.utils.LogUtils;
import common.core.base.app.utils.PreferenceUtils;
import common.core.base.app.utils.UrlParamUtils;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 专辑播放页面
 */

public class AlbumActivity extends AppCompatActivity implements GenericVideoView.VideoViewCallback, AlbumAdapter.OnAlbumClickListener, AlbumRecommendAdapter.OnRecommendClickListener, AlbumResourceAdapter.OnAlbumResourceClickListener, AlbumIPAdapter.OnAlbumIPClickListener, IBotIntentCallback, View.OnClickListener,IAccountChargeMsgListener {
    private static final String TAG = "AlbumActivity";
    /**
     * Buffering threshold in milliseconds, compared in onBufferingEnd with the time between the
     * buffering start and end callbacks for the same resource.
     */
    private static final int MAX_BUFFER_TIME = 2000; // 单位毫秒
    /**
     * Passed to AlbumResourceAdapter as its initial selected position; being final it stays -1 for
     * the adapter's whole life.
     */
    private final int mSelectedResourcePosition = -1;
    private final int mControlShowAnimCount = 3;
    private final boolean isHide = false;
    /**
     * True while the album panel is collapsed, so the next showAlbumList opens it. moveAlbumLayout
     * sets it false after an opening animation and true after a closing one. sendMessageZoomIn
     * only schedules the automatic full screen while it is true, and executeFullScreen only acts
     * while it is true.
     */
    private boolean isExpansion = true;
    /**
     * Last message 5 obtained by sendMessageZoomIn; release drops the reference.
     */
    private Message mMessage;
    private GenericVideoView mVideoView;
    private GenericMediaController mMediaController;
    private TextView mResourceNameTv;
    private String mAlbumName;
    private RecyclerView mRvAlbumAllList;
    private RecyclerView mRvAlbumList;
    private RecyclerView mAlbumRecommendRv;
    private NestedScrollView mNestedScrollView;
    private AlbumRecommendAdapter mAlbumRecommendAdapter;
    private RecyclerView mRvResourceList;
    private RecyclerView mAlbumIPRv;
    private View mVideoLayout;
    private LinearLayout mLayoutCourse;
    private RelativeLayout mPlayerLayout;
    private ImageView mFirstFrameBitmap;
    private AlphaRelativeLayout mLoadMoreButton;
    private TextView mLoadMoreText;
    private ImageView mShowCourseListBtn;
    private TextView mTvResourceUpdateInfo;
    /**
     * Boxed flag: null until the first onResume, then false while resumed and true after onPause.
     * sendProgressUploadEvent unboxes it inside its try block, so a call made before the first
     * onResume ends in that method's catch.
     */
    private Boolean mIsPauseStatus;
    private ImageView mBuyVipView;
    private Bitmap mNetImageBitMap;
    private AlertDialog mAlertDialog;
    /**
     * Progress-report worker. Started by startUploadReportThread and cleared by
     * stopUploadReportThread or release; TaskRunnable reads this field in its loop condition, so
     * setting it to null also ends the loop.
     */
    private Thread mThread;
    private boolean threadInterrupted;
    /**
     * Ids of resources that finished playing; onCompletion adds to it and onPrepared clears it
     * once it holds three or more entries.
     */
    private Set<String> mUnlockList = new HashSet<>();
    private Set<String> mPlayList = new HashSet<>();
    private Set<String> mTmpUnlockList = new HashSet<>();
    private PowerManager.WakeLock mWakeLock;
    /**
     * Created in initData during onCreate, so it is bound to the main looper; it delivers the
     * delayed full-screen message 5 and the Runnable posted by startSlideAnim.
     */
    private AlbumHandler mHandler;
    private AnimationDrawable mNewGuidAnimDrawable;
    private AnimationDrawable mNoSignAnimDrawable;
    private AnimationDrawable mNoEvaluationDrawable;
    private AnimationDrawable mStudyBoardDrawable;
    private AnimationDrawable mAnimationDrawable;

    private View mBack;
    private LinearLayout mAlbumRvLayout;
    /**
     * Starts as the "REDIRECT_RUL" intent extra and is replaced by onAlbumClick;
     * sendProgressUploadEvent appends it to every report through UrlParamUtils.redirectParam.
     */
    private String mRedirectUrl;
    private LinearLayout mLlIpBody;

    // 接口数据
    private IPInfo mIPInfo=new IPInfo();
    /**
     * Read by handleBack: the value "TV" skips the exit link that is otherwise sent before
     * closing.
     */
    private String mArticleId;

    /**
     * Both start as empty instances so that lookups before the first payload read empty objects
     * instead of hitting null; updateAlbum and handleResourceList replace them.
     */
    private AlbumInfo mAlbumInfo=new AlbumInfo();
    private AlbumResourceListInfo mResourceListInfo=new AlbumResourceListInfo();

    private AlbumBottomBanner.BottomBanner mBottomBanner;
    /**
     * Blocking-popup data; its isLocked flag, together with the current resource's playType,
     * decides isPopupLocked.
     */
    private AlbumPopup mAlbumPopup  = new AlbumPopup();
    /**
     * Copied from PlayerAllInfo.fromQuery and sent in the initial configuration event by
     * onBotSdkRegisterSucceed.
     */
    private boolean mOpenFromQuery = false;

    /**
     * Resource currently loaded in the player and its index in mResourceListInfo.resourceList.
     * Navigation methods move the index first and then refresh the resource from the list.
     */
    private IPInfo.ResourceBean mCurrentResource = new IPInfo.ResourceBean();
    private int mCurrentPosition = 0;
    /**
     * X coordinates of the last ACTION_DOWN and ACTION_MOVE on the media controller; their
     * difference on ACTION_UP classifies a swipe.
     */
    private float mPosX;
    private float mCurPosX;

    /**
     * Set only by the go-home receiver so that finish skips the redirectUrlWhenClosed link.
     */
    private boolean mIsFinishFromGoHome = false;
    private boolean isSwithCourse = false;
    private boolean isChannelPlayEnd = false;
    /**
     * While true and playback is at or below 1 s, every progress callback re-arms the delayed full
     * screen; the first callback past 1 s clears it.
     */
    private boolean isFirstEnter = true;
    /**
     * Loaded from and saved to the "sourceFrom" preference in handleResourceList, and appended as
     * a sourceFrom parameter to album, recommendation and resource-more links.
     */
    private String mSourceFrom = "";
    /**
     * The first successful playResource goes full screen; every later one uses the small player.
     */
    private boolean isFirstFullScreen = true;
    /**
     * Set by the nested scroll view listener: true when the last vertical scroll increased
     * scrollY. Only then does reaching the end of the recommendation grid request more items.
     */
    private boolean isRecommendSlidingUpward = false;
    private boolean isResourceSlidingEnd = false;



    private AnimationDrawable mBuyVipAnimationDrawable = null;

    /**
     * Filled by getDeviceScreenSize and appended as width and height parameters to every buy link.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private AlbumIPAdapter mAlbumIPAdapter=null;
    private AlbumAdapter mAlbumAdapter = null;
    private AlbumResourceAdapter mResourceAdapter =null;

    private TemplateAdapter mAlbumAllAdapter;

    /**
     * Wall-clock time of the trial-end report for the current resource; 0 means not yet reported.
     * playResource resets it for each new resource.
     */
    private long mBlockedByTrialDurationTime = 0;
    /**
     * Buffering bookkeeping: the start time and resource id captured in onBufferingStart, and the
     * time of the last stutter check, which onProgressRespond uses to allow at most one check per
     * 200 ms.
     */
    private long mBufferBeginTime = 0;
    private String mBufferResourceId="";
    private long mLastJudgeStutterTime=0;
    /**
     * On the go-home broadcast, waits 500 ms on the main looper, marks the finish as coming from
     * go-home, finishes and then ends the process with System.exit(0). Any other action is
     * ignored.
     */
    private final BroadcastReceiver mGoHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_GO_HOME.equals(intent.getAction())) {
                LogUtils.info(TAG, "back to home ,should close apk");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsFinishFromGoHome = true;
                        AlbumActivity.this.finish();
                        System.exit(0);
                    }
                }, 500);
            }
        }
    };

    /**
     * Sends an automatic progress report right away and then every 10 s. It stops when
     * threadInterrupted is set, when mThread is cleared, or when the thread is interrupted; an
     * interrupt during sleep throws InterruptedException, which the catch turns into the end of
     * the run.
     */
    class TaskRunnable implements Runnable {
        @Override
        public void run() {
            try {
                while (!threadInterrupted && mThread != null && !mThread.isInterrupted()) {
                    sendProgressUploadEvent(true, false, "playerProgressUpload");
                    Thread.sleep(10000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered once from onCreate and unregistered in onDestroy.
     */
    private void addGoHomeListener() {
        IntentFilter filter = new IntentFilter(ACTION_GO_HOME);
        registerReceiver(mGoHomeReceiver, filter);
    }

    /**
     * Registers voice phrases for the bot UI context, each mapped to a link URL. onClickLink
     * matches these same URLs, so a phrase added here needs a matching branch there. Any exception
     * is logged and the context is left unchanged.
     */
    private void initUiControllerContext() {
        try {
            UiContextPayload contextPayload = new UiContextPayload();
            List<String> pauseList = Arrays.asList("暂停");
            contextPayload.addHyperUtterance("your-bot-id://pause", pauseList, "link", null);
            List<String> playList = Arrays.asList("播放");
            contextPayload.addHyperUtterance("your-bot-id://play", playList, "link", null);
            List<String> preList = Arrays.asList("上一集");
            contextPayload.addHyperUtterance("your-bot-id://previous", preList, "link", null);
            List<String> nextList = Arrays.asList("下一集");
            contextPayload.addHyperUtterance("your-bot-id://next", nextList, "link", null);
            List<String> repeatList = Arrays.asList("单曲循环");
            contextPayload.addHyperUtterance("your-bot-id://repeat", repeatList, "link", null);
            List<String> full = Arrays.asList("全屏", "放大");
            contextPayload.addHyperUtterance("your-bot-id://zoomOut", full, "link", null);
            BotSdk.getInstance().updateUiContext(contextPayload);
        } catch (Exception e) {
            LogUtils.info(TAG, "call initUiControllerContext(),has exception==" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Dispatches clicks by view id. The VIP button builds its buy link from the first fixed IP's
     * detailUrl plus the screen size. The load-more row asks the album adapter to toggle and then
     * shows the label and arrow of the resulting state.
     */
    @Override
    public void onClick(View v) {
        LogUtils.info(TAG, "call onClick(),mScreenWidth====" + mScreenWidth);
        LogUtils.info(TAG, "call onClick(),mScreenHeight====" + mScreenHeight);
        if (v.getId() == R.id.album_back) {
            handleBack();
        } else if (v.getId() == R.id.album_video_layout) {
            handleClickVideo();
        } else if (v.getId() == R.id.album_show_course_list_btn) {
            showAlbumList();
        } else if (v.getId() == R.id.album_vip_buy) {
            // The size is joined with "&", so detailUrl is expected to already carry a query
            // string.
            if (mIPInfo != null && mIPInfo.firstFixedIp != null) {
                String ipList_buyDetailUrl = mIPInfo.firstFixedIp.detailUrl;
                ipList_buyDetailUrl += "&width=" + mScreenWidth + "&height=" + mScreenHeight;
                LogUtils.info(TAG, "call onClick(),IpList buyDetailUrl==" + ipList_buyDetailUrl);
                sendBuyVipLinkClickEvent(ipList_buyDetailUrl);
            }
        } else if (v.getId() == R.id.layout_load_more) {
            if (mAlbumAdapter != null) {
                // A true result switches the row to the collapse text and up icon; false restores
                // the expand text and down icon.
                if (mAlbumAdapter.moreAlbumClicked()) {
                    mLoadMoreText.setText("收起");
                    Drawable drawable1 = this.getResources().getDrawable(R.mipmap.ic_load_min);
                    // setCompoundDrawables draws with the bounds it is given, so each icon is
                    // sized explicitly to 15 × 9 dp.
                    drawable1.setBounds(0, 0, DensityUtils.dp2px(this.getApplicationContext(), 15.0F), DensityUtils.dp2px(this.getApplicationContext(), 9.0F));
                    mLoadMoreText.setCompoundDrawables(null, null, drawable1, null);
                } else {
                    mLoadMoreText.setText("查看更多");
                    Drawable drawable1 = this.getResources().getDrawable(R.mipmap.ic_load_more);
                    drawable1.setBounds(0, 0, DensityUtils.dp2px(this.getApplicationContext(), 15.0F), DensityUtils.dp2px(this.getApplicationContext(), 9.0F));
                    mLoadMoreText.setCompoundDrawables(null, null, drawable1, null);
                }
            }
        }
    }

    /**
     * Resets the per-session flags and sets, creates the handler and reads the redirect and
     * article extras. It must run before anything that posts to mHandler.
     */
    private void initData() {
        LogUtils.info(TAG, "initData()");
        isFirstEnter = true;
        isFirstFullScreen = true;
        isExpansion = true;
        mPlayList.clear();
        mUnlockList.clear();
        mTmpUnlockList.clear();
        mHandler = new AlbumHandler(this);

        Intent intent = getIntent();
        mRedirectUrl = intent.getStringExtra("REDIRECT_RUL");
        mArticleId = intent.getStringExtra("articleId");
    }

    /**
     * Looks up views, wires the click, touch, prepare and completion callbacks, and starts the VIP
     * button animation. The posted Runnable runs after layout, when mLayoutCourse has a measured
     * width, and parks the panel in its collapsed position.
     */
    @SuppressLint("NewApi")
    private void initView() {

        getDeviceScreenSize();
        mVideoLayout = findViewById(R.id.album_video_layout);
        mPlayerLayout = findViewById(R.id.album_player_layout);
        mLayoutCourse = findViewById(R.id.album_layout);
        mVideoView = findViewById(R.id.album_videoView);
        mMediaController = findViewById(R.id.album_media_controller);
        mRvAlbumAllList = findViewById(R.id.album_all_list);
        mRvAlbumList = findViewById(R.id.album_list);
        mRvResourceList = findViewById(R.id.album_resource_list);
        mAlbumIPRv = findViewById(R.id.album_star_list);
        mAlbumRvLayout = findViewById(R.id.album_rv_layout);

        mBack = findViewById(R.id.album_back);
        mShowCourseListBtn = findViewById(R.id.album_show_course_list_btn);
        mFirstFrameBitmap = findViewById(R.id.album_first_frame_bitmap);
        mResourceNameTv = findViewById(R.id.resource_name);

        mLlIpBody= findViewById(R.id.ll_ip_body);
        mTvResourceUpdateInfo=findViewById(R.id.tv_resource_update_info);

        mLoadMoreButton = findViewById(R.id.layout_load_more);
        mLoadMoreText = findViewById(R.id.tv_load_more);
        mLoadMoreButton.setOnClickListener(this);

        mVideoView.setMediaController(mMediaController);
        mVideoView.setVideoViewCallback(this);
        mVideoLayout.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mShowCourseListBtn.setOnClickListener(this);
        mVideoView.setOnPreparedListener(mVideoPrepareListener);
        mVideoView.setOnCompletionListener(mVideoCompletionListener);
        mMediaController.setOnTouchListener(mMediaControllerTouchListener);

        mBuyVipView = findViewById(R.id.album_vip_buy);
        mBuyVipView.setOnClickListener(this);
        mBuyVipAnimationDrawable = (AnimationDrawable) mBuyVipView.getDrawable();
        mBuyVipAnimationDrawable.start();

        TextView album_category = findViewById(R.id.album_category);
        album_category.getPaint().setFakeBoldText(true);
        TextView album_title = findViewById(R.id.album_title);
        album_title.getPaint().setFakeBoldText(true);
        TextView recommend_title = findViewById(R.id.recommend_title);
        recommend_title.getPaint().setFakeBoldText(true);

        mLayoutCourse.post(new Runnable() {
            @Override
            public void run() {

                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int width = windowManager.getDefaultDisplay().getWidth();
                int albumShowWidth = getResources().getDimensionPixelSize(R.dimen.album_width);
                int albumShowHorizon = getResources().getDimensionPixelSize(R.dimen.album_initial_offset);

                // Example: screen width 1280, panel width 600, album_width 400,
                // album_initial_offset 100 gives x = 1280 − 600 + 400 − 100 = 980, so 300 px of
                // the panel stay on screen. moveAlbumLayout uses the same formula for its closed
                // position.
                float position = width - mLayoutCourse.getWidth() + albumShowWidth - albumShowHorizon;
                mLayoutCourse.setX(position);
            }
        });

    }

    /**
     * Reports the back click, then closes the app; any article id other than "TV" also sends the
     * exit link first.
     */
    private void handleBack() {
        ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=playerBack&_type=CLICK", mIPInfo, mCurrentResource.id, false,false);

        if (!"TV".equals(mArticleId)) {
            String url = "dueros://your-pet-bot-id/exitPet?from=VIDEO";
            ReportUtils.sendLinkClickEvent(url, true);
            closeApp();
        } else {
            closeApp();
        }
    }
    /**
     * Finishes this activity and then calls AppUtils.exitApp.
     */
    private void closeApp() {
        this.finish();
        AppUtils.exitApp();
    }
    /**
     * Sets up every list. The resource strip starts with five blank placeholder items from
     * getDefaultResourceData until a resource list arrives. The IP and album adapters start with
     * null lists and are filled by updateIPData and updateAlbumAdapter.
     */
    private void initAdapter() {
        mRvResourceList.setVisibility(View.VISIBLE);
        List<IPInfo.ResourceBean> videoInfoList = getDefaultResourceData();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvResourceList.setLayoutManager(linearLayoutManager);
        mResourceAdapter = new AlbumResourceAdapter(AlbumActivity.this, videoInfoList, this, mSelectedResourcePosition);
        mRvResourceList.setAdapter(mResourceAdapter);

        mRvResourceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && linearLayoutManager != null) {
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int itemCount = linearLayoutManager.getItemCount();
                    LogUtils.info("resource onScrollStateChanged position:" + lastVisibleItemPosition);

                    // When scrolling stops with the last item visible, the next page is requested
                    // through resourceMoreUrl. The reply comes back as RenderResourceList and is
                    // appended in handleResourceList. Each stop at the end sends another request.
                    if (lastVisibleItemPosition == itemCount - 1) {
                        LinkClickUtils.sendLinkClickEvent(mResourceListInfo.resourceMoreUrl + "&sourceFrom=" + mSourceFrom);
                        ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=resourceMore&_type=CLICK", mIPInfo, mCurrentResource.id, false,false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        LinearLayoutManager linearLayoutManagerIpList = new LinearLayoutManager(this);
        linearLayoutManagerIpList.setOrientation(LinearLayoutManager.VERTICAL);
        mAlbumIPRv.setLayoutManager(linearLayoutManagerIpList);
        // The current IP id is passed as the initial selection, or "" when mIPInfo is null.
        mAlbumIPAdapter = new AlbumIPAdapter(AlbumActivity.this,null,this,mIPInfo==null?"":mIPInfo.currentIPId);


        mAlbumIPRv.setAdapter(mAlbumIPAdapter);

        //右侧的全部专辑列表
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        // A one-column grid holds the template rows built by adjustAlbumDataList.
        mRvAlbumAllList.setLayoutManager(layoutManager);
        mAlbumAllAdapter = new TemplateAdapter(this, mIPInfo==null?"":mIPInfo.currentAlbumId);
        mRvAlbumAllList.setAdapter(mAlbumAllAdapter);

        GridLayoutManager gridLayoutManagerAlbum = new GridLayoutManager(this, 2);
        mRvAlbumList.setLayoutManager(gridLayoutManagerAlbum);
        // A two-column grid for the top albums; the selected album is marked by currentAlbumId.
        mAlbumAdapter = new AlbumAdapter(this, null, this, mIPInfo == null ? "" : mIPInfo.currentAlbumId);

        mRvAlbumList.setAdapter(mAlbumAdapter);

        // 推荐专辑
        mAlbumRecommendRv = findViewById(R.id.album_list2);
        // Recommendation grid; pages after the first arrive through RenderPlayerRecommendMore and
        // updateAlbum appends them.
        mAlbumRecommendAdapter = new AlbumRecommendAdapter(this, this);

        GridLayoutManager layoutManagerAlbum2 = new GridLayoutManager(this, 2);
        mAlbumRecommendRv.setLayoutManager(layoutManagerAlbum2);

        mAlbumRecommendRv.setAdapter(mAlbumRecommendAdapter);

        mAlbumRecommendRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast also covers this GridLayoutManager, because GridLayoutManager extends
                // LinearLayoutManager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && linearLayoutManager != null) {
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int itemCount = linearLayoutManager.getItemCount();
                    if (lastVisibleItemPosition == itemCount - 1) {
                        if (isRecommendSlidingUpward) {
                            LinkClickUtils.sendLinkClickEvent(mAlbumInfo.recommendMoreUrl);
                            ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=recommendMore&_type=CLICK", mIPInfo, mCurrentResource.id, false,false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mNestedScrollView = findViewById(R.id.nestedScrollView);
        // View.setOnScrollChangeListener exists only from API 23. Below that both direction flags
        // stay false, so the recommendation end never triggers a more-request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNestedScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > oldScrollY) {
                        isRecommendSlidingUpward = true;
                    } else {
                        isRecommendSlidingUpward = false;
                    }

                }
            });
            mRvResourceList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollX > oldScrollX) {
                        isResourceSlidingEnd = true;
                    } else {
                        isResourceSlidingEnd = false;
                    }
                }
            });
        }
    }

    /**
     * The empty string makes the overload fall back to the intent's "url" extra.
     */
    private void loadInitData() {
        loadInitData("");
    }

    /**
     * Shows loading, URL-decodes the payload and parses it into PlayerAllInfo. If parsing fails or
     * any of the four sections is missing, it marks BotMessageListener to load default data,
     * initialises the bot SDK and returns without rendering. The SDK is initialised on every path.
     */
    private void loadInitData(String data) {
        if (mMediaController != null) {
            mMediaController.showLoading();
        }
        PlayerAllInfo playerAllInfo;
        try {
            if (data == null || data.isEmpty()) {
                data = getIntent().getStringExtra("url");
            }
            // A null extra makes decode throw, and the catch sends it down the default-data path.
            data = URLDecoder.decode(data, "utf-8");
            playerAllInfo = JsonUtil.toObject(data, PlayerAllInfo.class);
            if (playerAllInfo == null || playerAllInfo.ipInfo == null || playerAllInfo.albumInfo == null
                    || playerAllInfo.albumResourceListInfo == null || playerAllInfo.albumPopup == null) {
                LogUtils.error(TAG, "playerAllInfo is null");
                BotMessageListener.getInstance().setLoadDefaultData(true);
                BotManager.getInstance().initSDK(getApplication());
                return;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "loadInitData fail:" + e.getMessage());
            BotMessageListener.getInstance().setLoadDefaultData(true);
            BotManager.getInstance().initSDK(getApplication());
            return;
        }

        LogUtils.debug(TAG, "loadInitData success");
        BotManager.getInstance().initSDK(getApplication());
        // handleRenderPlayer must come before handleResourceList: it replaces mIPInfo, and
        // handleResourceList then writes the current IP, album and resource ids into that new
        // object. In the reverse order those writes would be lost.
        handleRenderPlayer(playerAllInfo.ipInfo);
        updateAlbum(playerAllInfo.albumInfo);
        handleResourceList(playerAllInfo.albumResourceListInfo);
        mAlbumPopup = playerAllInfo.albumPopup;
        mOpenFromQuery = playerAllInfo.fromQuery;
        // Runs again after the popup is stored, because playResource inside handleResourceList
        // checked the lock against the previous popup.
        updatePopupLockedContent();
        AppUtils.getSystemVersion(this);
    }

    /**
     * The order matters: the layout must be set before initView finds views, initView before
     * initAdapter binds lists, and the adapters must exist before loadInitData renders into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.info(TAG, "onCreate versionName:1.5.3, patchVersion:" + AppUtils.getPatchVersion());
        LogUtils.info("TIME_TAG", "AlbumActivity onCreate start");
        // Keeps the screen on while playing; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.album_activity);
        initData();
        initView();
        initAdapter();
        LogUtils.info("TIME_TAG", "AlbumActivity onCreate end");
        loadInitData();
        PlayerPatchLoadHelper.patchLoad(getApplicationContext());
        addGoHomeListener();
        mIsFinishFromGoHome = false;
    }

    /**
     * Restores the playback position saved by onSaveInstanceState; onPause updates that position
     * while the video is playing.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Get the media position
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
        LogUtils.debug("onRestoreInstanceState Position=" + mSeekPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        LogUtils.debug("onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    private int mSeekPosition;

    private static final String ACTION_GO_HOME = "com.duer.action.GOHOME";
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";

    /**
     * Reloads with the new intent's "url". If that extra is null, loadInitData falls back to
     * getIntent(), which still returns the original intent because setIntent is not called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.info(TAG, "onNewIntent");
        String url = intent.getStringExtra("url");
        loadInitData(url);
    }

    /**
     * Stops messages, the report thread and playback through release. The receiver unregistration
     * is wrapped in a try because unregisterReceiver throws when the receiver is not registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.info(TAG, "onDestroy()");
        release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mBuyVipAnimationDrawable != null) {
            mBuyVipAnimationDrawable.stop();
        }

        try {
            unregisterReceiver(mGoHomeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the activity active so reports are sent again and re-registers the bot and purchase
     * listeners. It then reports the player show, starts polling bot readiness and takes a wake
     * lock.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.info(TAG, "onResume()");
        mIsPauseStatus = false;
        BotMessageListener.getInstance().addCallback(this);
        BotSdk.getInstance().setAccountAndChargeListener(this);
        if (mVideoView != null && !mVideoView.isPlaying()) {
            isPopupLocked();
        }


        ReportUtils.sendLinkClickEvent("dueros://your-bot-id/petInteractiveEvent?_name=playerShow&_type=SHOW", true);
        mHandler.sendEmptyMessageDelayed(6,1000);

        askHandleIntent();
        acquireWakeLock();
    }

    /**
     * Mirrors onResume: it blocks reports, drops the listeners and releases the wake lock. It
     * pauses and saves the position only if the video is playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.info(TAG, "onPause()");
        mIsPauseStatus = true;
        BotMessageListener.getInstance().removeCallback(this);
        BotSdk.getInstance().setAccountAndChargeListener(null);
        try {
            if (mVideoView != null) {
                if (mVideoView.isPlaying()) {
                    mSeekPosition = mVideoView.getCurrentPosition();
                    LogUtils.debug("onPause mSeekPosition=" + mSeekPosition);
                    mVideoView.pause();
                }
            }
        } catch (Exception e) {
            LogUtils.error("pause, e:" + e.getLocalizedMessage());
        }
        releaseWakeLock();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.info(TAG, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.info(TAG, "onStop()");
    }

    /**
     * Integer division turns milliseconds into seconds, so 1999 ms gives 1. On first entry, each
     * callback at 0–1 s re-arms the full screen for 6 s later; because sendMessageZoomIn removes
     * the pending message first, the switch happens 6 s after the last such callback.
     */
    @Override
    public void onProgressRespond(final int progressMs) {
        int progressSeconds = progressMs / 1000;
        if (progressSeconds <= 1 && isFirstEnter) { // 0 ~ 1 时剧集第一次进入播放
            sendMessageZoomIn(6000);
        } else {
            isFirstEnter = false;
        }

        if (mCurrentResource != null) {
            // Sends one report when playback reaches the trial end. The trial must be positive,
            // differ from the full length and match the current second, and no report may have
            // been sent yet. Example: trialDuration 60 and duration 300000 ms (300 s) report once
            // at second 60.
            if (mCurrentResource.trialDuration > 0 && mCurrentResource.trialDuration != (mCurrentResource.duration / 1000) && mCurrentResource.trialDuration == progressSeconds && mBlockedByTrialDurationTime == 0) {
                LogUtils.info(TAG, "onProgressRespond,trialTime on,sendProgressUploadEvent:" + mCurrentResource.trialDuration);
                mBlockedByTrialDurationTime = System.currentTimeMillis();
                sendProgressUploadEvent(true, false, "playerProgressUpload");
            }
        }

        // Stutter checks run only while playing a resource with a URL and at most every 200 ms.
        // They pass "1"/"0" for whether the URL contains needXCdn and whether the list uses PCDN.
        if(mCurrentResource!=null&& !TextUtils.isEmpty(mCurrentResource.playUrl)&&mVideoView.isPlaying()&&(System.currentTimeMillis()-mLastJudgeStutterTime)>200){
            mLastJudgeStutterTime=System.currentTimeMillis();
            JudgeStutterHelper.getInstance().doStutterReportByTime(progressSeconds, false,
                      mCurrentResource.playUrl.contains("needXCdn")?"1":"0",mResourceListInfo.usedPcdn?"1":"0");
        }

    }

    @Override
    public void onFirstDisplay(String reason) {
        LogUtils.info(TAG, "onFirstDisplay:" + reason);
        ReportUtils.sendPlayerFirstDisplayEvent("playFirstDisplay", reason,
                mCurrentResource.playUrl.contains("needXCdn") ? "1" : "0", mResourceListInfo.usedPcdn ? "1" : "0");
    }

    /**
     * Sets the video layout to fill its parent in both modes and shows the action bar only when
     * not full screen.
     */
    @Override
    public void onScaleChange(boolean isFullScreen) {
        ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mVideoLayout.setLayoutParams(layoutParams);
        switchTitleBar(!isFullScreen);
    }

    /**
     * Pausing cancels the pending full screen, reports the pause and resets stutter tracking.
     * Resuming re-arms the full screen 6 s later and reports the start.
     */
    @Override
    public void onPauseOrStartClick(boolean isPause) {
        LogUtils.info(TAG, " onPauseOrStartClick(), GenericVideoView callback==isPause=" + isPause);
        if (isPause) {
            removeMessageZoomIn();
            sendProgressUploadEvent(false, false, "playerPause");
            sendPlayerLinkClickEvent("playbackPaused");
            JudgeStutterHelper.getInstance().reset();
        } else {
            sendMessageZoomIn(6000);
            sendProgressUploadEvent(false, false, "playerStart");
            sendPlayerLinkClickEvent("playbackResumed");
        }
    }

    /**
     * Sends both the playback link event and the user-click report when a resource starts from
     * position zero.
     */
    @Override
    public void onStartPlayFromZero() {
        sendPlayerLinkClickEvent("playbackStarted");
        sendPlayerUserClickEvent("playbackStarted");
    }

    @Override
    public void onHandleScreenNavigatorEvent(int code) {

    }

    /**
     * Player start and pause callbacks start and stop the 10 s progress-report thread.
     */
    @Override
    public void onStart(IMediaPlayer mp) {
        LogUtils.debug(TAG, "GenericVideoView callback :start");
        startUploadReportThread();
    }

    @Override
    public void onPause(IMediaPlayer mp) {
        LogUtils.debug(TAG, "GenericVideoView callback :pause");
        stopUploadReportThread();
    }

    @Override
    public void onPlayerControlVisible(int right, int left, int top) {

    }

    /**
     * Reports only when playPreVideo actually moved, so nothing is sent at the first resource;
     * onPlayNextClick does the same at the last one.
     */
    @Override
    public void onPlayPreClick() {
        LogUtils.info(TAG, " onPlayPreClick(), GenericVideoView callback==pre");
        if (playPreVideo()) {
            sendProgressUploadEvent(false, false, "playerPre");
        }
    }

    @Override
    public void onPlayNextClick() {
        LogUtils.info(TAG, " onPlayNextClick(), GenericVideoView callback==next");
        if (playNextVideo()) {
            sendProgressUploadEvent(false, false, "playerNext");
        }
    }

    @Override
    public void onPlayFailed() {
        sendPlayerLinkClickEvent("playbackFailed");
    }




    /**
     * Tears down everything started during the session: handler messages, the report thread,
     * playback and frame animations. It then drops references to adapters, sets, the IP data, the
     * bitmap and the dialog. Fields set to null here stay null.
     */
    private void release() {
        mHandler.removeMessages(7);
        // A null token removes every pending Runnable and message of this handler, including the
        // delayed collapse from startSlideAnim and the auto full screen.
        mHandler.removeCallbacksAndMessages(null);
        // The flag is set before the interrupt so the loop also exits when it is between sleeps
        // rather than inside one.
        if (mThread != null) {
            threadInterrupted = true;
            mThread.interrupt();
            mThread = null;
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
        if (mNewGuidAnimDrawable != null) {
            mNewGuidAnimDrawable.stop();
            mNewGuidAnimDrawable = null;
        }
        if (mNoSignAnimDrawable != null) {
            mNoSignAnimDrawable.stop();
            mNoSignAnimDrawable = null;
        }
        if (mNoEvaluationDrawable != null) {
            mNoEvaluationDrawable.stop();
            mNoEvaluationDrawable = null;
        }
        if (mStudyBoardDrawable != null) {
            mStudyBoardDrawable.stop();
            mStudyBoardDrawable = null;
        }
        if (mMessage != null) {
            mMessage = null;
        }
        if (mAlbumAdapter != null) {
            mAlbumAdapter = null;
        }
        if (mResourceAdapter != null) {
            mResourceAdapter = null;
        }
        if (mPlayList != null) {
            mPlayList = null;
        }
        if (mTmpUnlockList != null) {
            mTmpUnlockList = null;
        }
        if (mUnlockList != null) {
            mUnlockList = null;
        }
        if (mIPInfo != null) {
            mIPInfo = null;
        }
        if (mNetImageBitMap != null) {
            mNetImageBitMap = null;
        }
        if (mAlertDialog != null) {
            mAlertDialog = null;
        }
    }

    /**
     * Takes a full wake lock that also turns the screen on, with a 1000 ms timeout, so the hold
     * itself lapses after one second. mWakeLock stays non-null until releaseWakeLock runs in
     * onPause, which stops a second onResume from acquiring again.
     */
    private void acquireWakeLock() {
        if (mWakeLock == null) {
            try {
                LogUtils.info(TAG, "acquireWakeLock");
                PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                int flag = PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP;
                mWakeLock = powerManager.newWakeLock(flag, this.getClass().getCanonicalName());
                mWakeLock.acquire(1000);
            } catch (Exception e) {
                LogUtils.error(TAG, "acquireWakeLock exception");
            }
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            try {
                LogUtils.info(TAG, "releaseWakeLock");
                mWakeLock.release();
                mWakeLock = null;
            } catch (Exception e) {
                LogUtils.error(TAG, "releaseWakeLock exception");
            }
        }
    }

    /**
     * Only starts a worker when none exists, so the onPrepared and onStart callbacks do not stack
     * threads. The flag is reset before start so the new loop does not see a stale stop request.
     */
    private void startUploadReportThread() {
        LogUtils.info(TAG, "startUploadReportThread");
        if (mThread == null) {
            mThread = new Thread(new TaskRunnable());
            threadInterrupted = false;
            mThread.start();
        }
    }

    private void stopUploadReportThread() {
        LogUtils.info(TAG, "stopUploadReportThread");
        if (mThread != null) {
            threadInterrupted = true;
            mThread.interrupt();
            mThread = null;
        }

    }

    /**
     * Slides the album panel over 700 ms between the closed x (the same formula as initView) and
     * the fully shown x, screen width minus panel width. With the initView numbers it moves
     * between 980 and 680. Opening always starts from the closed x, whatever the current x is.
     */
    private void moveAlbumLayout(final boolean isOpen, final boolean isFullscreen) {
        LogUtils.info(TAG, "moveAlbumLayout(),isOpen==" + isOpen);

        ObjectAnimator animator;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int albumShowWidth = getResources().getDimensionPixelSize(R.dimen.album_width);
        int albumShowHorizon = getResources().getDimensionPixelSize(R.dimen.album_initial_offset);
        mAlbumRvLayout.setVisibility(View.VISIBLE);
        float positionA = screenWidth - mLayoutCourse.getWidth();
        float positionB;
        if (isOpen) {
            positionB = screenWidth - mLayoutCourse.getWidth() - albumShowHorizon + albumShowWidth;
            animator = ObjectAnimator.ofFloat(mLayoutCourse, "x", positionB, positionA);
        } else {
            positionB = screenWidth - mLayoutCourse.getWidth() - albumShowHorizon + albumShowWidth;
            animator = ObjectAnimator.ofFloat(mLayoutCourse, "x", positionA, positionB);
        }

        animator.setDuration(700);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // isExpansion flips only when the animation ends, so a toggle requested during the
                // 700 ms still sees the old state.
                if (isOpen) {
                    setShowCourseListBtnExpansion(true);
                    isExpansion = false;
                } else {
                    setShowCourseListBtnExpansion(false);
                    isExpansion = true;
                    sendMessageZoomIn(6000);
                }

                // Used by hideView when the player goes full screen, so the button does not
                // reappear after the panel closes.
                if (isFullscreen) {
                    mShowCourseListBtn.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Picks the button icon: true, set after opening, shows the "in" icon; false shows the "out"
     * icon.
     */
    private void setShowCourseListBtnExpansion(boolean isExpansion) {
        if (isExpansion) {
            mShowCourseListBtn.setImageResource(R.drawable.btn_in_course);
        } else {
            mShowCourseListBtn.setImageResource(R.drawable.btn_out_course);
        }
    }

    /**
     * Enabling only re-enables the controller. Disabling pauses the video, puts the controller
     * into new-guide status, disables it and shows the first-frame image over the player.
     */
    private void setEnable(boolean able) {
        if (able) {
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }
        } else {
            if (mMediaController != null) {
                mMediaController.setNewGuidStatus(true);
                mMediaController.setEnabled(false);
            }
            if (mVideoView != null) {
                mVideoView.pause();
                if (mMediaController != null) {
                    mMediaController.setEnabled(false);
                }

                mFirstFrameBitmap.setVisibility(View.VISIBLE);
            }
            mFirstFrameBitmap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message 5 is the delayed switch to full screen that AlbumHandler performs.
     */
    private void removeMessageZoomIn() {
        if (mHandler != null) {
            mHandler.removeMessages(5);
        }
    }

    /**
     * Does nothing while the panel is open or before the handler exists. Any pending message 5 is
     * removed first, so only the latest schedule counts: calls at t = 0 s and t = 3 s with 6000
     * fire once, at t = 9 s.
     */
    private void sendMessageZoomIn(int time) {
        if (mHandler == null || !isExpansion) {
            return;
        }
        mMessage = mHandler.obtainMessage(5);
        mHandler.removeMessages(5);
        mHandler.sendMessageDelayed(mMessage, time);
    }

    /**
     * Toggles the panel. Opening requires mIPInfo, cancels the pending full screen and refreshes
     * the album lists before sliding; closing just slides. The click report URL depends on the
     * direction.
     */
    private void showAlbumList() {
        LogUtils.info(TAG, "showAlbumList(),isExpansion==" + isExpansion);

        String reportUrl = "dueros://your-bot-id/petInteractiveEvent?_name=albumClose&_type=CLICK";
        if (isExpansion) { // 展开
            reportUrl = "dueros://your-bot-id/petInteractiveEvent?_name=playerExpansion&_type=CLICK";
            if (mIPInfo == null) {
                return;
            }
            // 关闭所有旧消息
            removeMessageZoomIn();
            updateAlbumAdapter();
            moveAlbumLayout(true, false);
        } else { // 缩起
            moveAlbumLayout(false, false);
        }
        ReportUtils.sendLinkClickEventDotReportForAlbum(reportUrl, mIPInfo, mCurrentResource.id, false,false);
    }



    /**
     * selectedPosition is the index that was playing before, used to refresh its highlight. A
     * resource whose playType is LOCKED is never started: only the lock handling runs (buy link,
     * pause, zoom, TTS). An empty URL shows the controller error instead of playing.
     */
    private void playResource(String path, int selectedPosition) {
        LogUtils.info(TAG, "playResource(),url=" + path+", position:" + mCurrentPosition);
        LogUtils.info("TIME_TAG", "playResource ");
        if("LOCKED".equals(mCurrentResource.playType)){
            updatePopupLockedContent();
            return;
        }
        // Clearing the popup lock before the refresh lets an unlocked resource drop any lock state
        // left by the previous one.
        mAlbumPopup.isLocked = false;
        updatePopupLockedContent();

        if (TextUtils.isEmpty(path)) {
            mMediaController.showError();
        } else {
            if (isFirstFullScreen) {
                executeFullScreen();
            } else {
                executeSmallScreen();
            }
            isFirstFullScreen = false;
            mMediaController.showNextLoading();
            updateLoopButton(false);

            mVideoView.setVideoPath(path, mResourceListInfo.usedPcdn);
            int offsetTime = 0;
            // A start offset of zero or less starts from the beginning; a positive one is cast to
            // int and used as the seek position.
            if (mCurrentResource.startOffset > 0) {
                offsetTime = (int) mCurrentResource.startOffset;
            }
            LogUtils.info(TAG, "offsetTime:" + offsetTime);
            mVideoView.seekTo(offsetTime);
            mVideoView.requestFocus();
            mVideoView.setLoop(false);
            mVideoView.start();
            LogUtils.info("TIME_TAG", "playResource start");
            resourceScrollPosition(mCurrentPosition, selectedPosition);
        }
        updateCurrentResourceName();
        // Reset on every call so the next resource can send its own trial-end report.
        mBlockedByTrialDurationTime = 0;
    }

    /**
     * 更新当前视频名称
     */
    private void updateCurrentResourceName() {
        // Shows the resource's album name, not its own name, and only once an album id is known.
        if(mCurrentResource != null&&mIPInfo!=null&&mIPInfo.currentAlbumId!=null) {
            LogUtils.info(TAG, "updateCurrentResourceName,albumName:" + mCurrentResource.albumName);
            mResourceNameTv.setText(TextUtils.isEmpty(mCurrentResource.albumName) ? "" : mCurrentResource.albumName);
        }
    }

    /**
     * Once three or more completed resource ids have been collected, the set is cleared and this
     * callback does not start the report thread; otherwise it starts it if none is running.
     */
    private final IMediaPlayer.OnPreparedListener mVideoPrepareListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            LogUtils.info(TAG, "onPrepared(),mPlayList.size=" + mPlayList.size());
            LogUtils.info("TIME_TAG", "onPrepared ");
            if (mPlayList.size() >= 3) {
                mPlayList.clear();
            } else {
                startUploadReportThread();
            }
        }
    };

    /**
     * Records the finished resource and reports with isGetDuration set, so the reported progress
     * is the full duration. Loop mode restarts the same video. Otherwise playNextVideo is posted
     * to run after this callback returns; at the last resource it does nothing and playback stays
     * stopped.
     */
    private final IMediaPlayer.OnCompletionListener mVideoCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            LogUtils.info(TAG, "onCompletion()");
            mPlayList.add(mCurrentResource.id);
            //在播完一个资源结束的时候，主动上报播放进度。
            sendProgressUploadEvent(true, true, "playerSingleComplete");
            sendPlayerLinkClickEvent("playbackFinished");
            if (mVideoView.isLoopPlay) {
                mVideoView.start();
                mVideoView.setLoop(true);
            } else {
                LogUtils.info(TAG, "onCompletion(),--> playNextVideo");
                mVideoView.post(new Runnable() {
                    @Override
                    public void run() {
                        playNextVideo();
                    }
                });
            }
        }
    };

    @Override
    public void onLinkAccountSucceed(String url, String accessToken) {
    }

    /**
     * Does not play anything directly. It marks the selection, resets the index and sends the
     * album's render link to the bot. The new content comes back later through handleIntent as
     * RenderPlayerV4 and RenderResourceList.
     */
    @Override
    public void onAlbumClick(IPInfo.AlbumBean albumBean, final int position) {
        LogUtils.info(TAG, "onAlbumClick(),selectedPosition==" + position);
        LogUtils.info(TAG, "onAlbumClick(),isExpansion==" + isExpansion);
        mRedirectUrl = albumBean.renderPlayerUrl + "&sourceFrom=" + mSourceFrom;
        mAlbumIPAdapter.updatePlayStatus(mAlbumInfo.IPId);
        mAlbumAdapter.updateSelectItem(albumBean.id);
        mCurrentPosition = 0;
        String clickUrl = LinkClickUtils.addVersion(mRedirectUrl);
        LinkClickUtils.sendLinkClickEvent(clickUrl);
        ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=albumClick&_type=CLICK", mIPInfo, mCurrentResource.id, false,false);

    }

    /**
     * Replaces mIPInfo with the new object, refreshes the IP list and marks the current album in
     * the album grid. A null payload is logged and ignored.
     */
    private void handleRenderPlayer(IPInfo ipInfo){
        if(ipInfo==null){
            LogUtils.error(TAG,"handleRenderPlayer ipInfo is null");
            return;
        }
        LogUtils.debug(TAG,"handleRenderPlayer ipId："+ipInfo.currentIPId+",albumId:"+ipInfo.currentAlbumId+"resourceId:"+ipInfo.currentResourceId);
        mIPInfo=ipInfo;
        updateIPData();
        mAlbumAdapter.updateSelectItem(mIPInfo.currentAlbumId);
    }
    /**
     * 更新顶部IP列表
     */
    private void updateIPData() {

        // Refreshes the IP list from mIPInfo, passes the current lock state and scrolls so the
        // current IP is at the top.
        LogUtils.info(TAG, "updateIPData");
        mAlbumIPAdapter.updateAdapterList(mIPInfo.IPList,mIPInfo.currentIPId);
        mAlbumIPAdapter.updateLock(isPopupLocked());
        mAlbumIPAdapter.scrollTop(mAlbumIPRv,mIPInfo.currentIPId);
    }
    /**
     * 左侧顶部内容布局
     */

    private void updateAlbumTopContent() {
        // Shows the IP name and hides both the "more" text and its arrow when moreClickUrl is
        // empty. The click listener is set either way.
        if(mAlbumInfo==null){
            return;
        }
        TextView tvGroupName = findViewById(R.id.album_category);
        tvGroupName.setText(mAlbumInfo.IPName);

        TextView tvMore = findViewById(R.id.album_more);
        int visibility = TextUtils.isEmpty(mAlbumInfo.moreClickUrl) ? View.GONE : View.VISIBLE;
        tvMore.setVisibility(visibility);
        View arrowView=findViewById(R.id.iv_album_more_arrow);
        arrowView.setVisibility(visibility);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkClickUtils.sendLinkClickEvent(mAlbumInfo.moreClickUrl);
            }
        });
    }
    /**
     * Recolours the IP list body and the album panel from hex strings. The casts assume a layer
     * list with a layer_body GradientDrawable and a GradientDrawable background; any cast or parse
     * failure is logged and the lists still update. It then refills the top albums,
     * recommendations and template rows.
     */
    private void updateAlbumAdapter() {
        LogUtils.info(TAG, "updateAlbumAdapter():color:" + mAlbumInfo.ipListBgImageColor);
        try {

            if (!TextUtils.isEmpty(mAlbumInfo.ipListBgImageColor)&&mLlIpBody!=null) {
                LayerDrawable drawable = (LayerDrawable) mLlIpBody.getBackground();
                GradientDrawable bodyDrawable = (GradientDrawable) drawable.findDrawableByLayerId(R.id.layer_body);
                bodyDrawable.setColor(Utils.hexToInt(mAlbumInfo.ipListBgImageColor));
            }
            if (!TextUtils.isEmpty(mAlbumInfo.backgroundImageColor)&&mAlbumRvLayout!=null) {
                GradientDrawable myGrad = (GradientDrawable) mAlbumRvLayout.getBackground();
                myGrad.setColor(Utils.hexToInt(mAlbumInfo.backgroundImageColor));
            }
        }catch (Exception e){
            LogUtils.error(TAG, "update ip bg color error："+e.getMessage());
        }

        updateAlbumTopContent();
        // The load-more row appears only for more than four top albums: 5 shows it, 4 hides it.
        // Each refresh resets its label to the expand state.
        if (mAlbumInfo.topAlbumList != null && mAlbumInfo.topAlbumList.size() > 4) {
            mLoadMoreButton.setVisibility(View.VISIBLE);
            mLoadMoreText.setText("查看更多");
            Drawable drawable = this.getResources().getDrawable(R.mipmap.ic_load_more);
            drawable.setBounds(0, 0, DensityUtils.dp2px(this.getApplicationContext(), 15.0F), DensityUtils.dp2px(this.getApplicationContext(), 9.0F));
            mLoadMoreText.setCompoundDrawables(null, null, drawable, null);
        } else {
            mLoadMoreButton.setVisibility(View.GONE);
        }

        mAlbumAdapter.updateList(mAlbumInfo.topAlbumList, mIPInfo.currentAlbumId);
        mAlbumRecommendAdapter.updateList(mAlbumInfo.recommendAlbumBeans);

        mAlbumAllAdapter.updateList(adjustAlbumDataList(mAlbumInfo));
    }
    /**
     * Splits each template group's items into rows of AlbumConstant.TEMPLATE_COLUMN_SKILL. Each
     * row carries the group's type and an empty title. If the constant were 4, a group of 10 items
     * would give rows of 4, 4 and 2. Groups with null or empty lists give no rows, and a null
     * input gives an empty list.
     */
    private List<TemplateAdjustInfo> adjustAlbumDataList(AlbumInfo albumDataInfo) {
        List<TemplateAdjustInfo> adjustAlbumList = new ArrayList<>();
        LogUtils.info(TAG, "call adjustAlbumDataList()..");
        if (albumDataInfo == null) {
            LogUtils.info(TAG, "call adjustAlbumDataList(),albumInfo==null");
            return adjustAlbumList;
        }
        List<IPInfo.TemplateBean> templateList = albumDataInfo.templateLists;
        // 处理templateInfoList
        if ((templateList != null) && (templateList.size() > 0)) {
            LogUtils.info(TAG, "call adjustAlbumDataList(),templateList.size==" + albumDataInfo.templateLists.size());
            List<IPInfo.TemplateInfo> perRowList = null;
            for (IPInfo.TemplateBean templateBeanItem : albumDataInfo.templateLists) {
                int rowType = templateBeanItem.type;

                // 重新规整templateLists中的数据，每4个元素为一组
                perRowList = new ArrayList<>();
                List<IPInfo.TemplateInfo> items = templateBeanItem.list;// 单组类型中的元素集合
                if ((items != null) && (items.size() > 0)) {
                    LogUtils.info(TAG, "call adjustAlbumDataList(),templateBeanItem.list.size==" + templateBeanItem.list.size());
                    int indexBean = 0;
                    for (IPInfo.TemplateInfo itemInfo : items) {
                        // A row is emitted only when another item arrives after it is full, so the
                        // last row, full or partial, is always emitted by the block after the
                        // loop.
                        if (indexBean >= AlbumConstant.TEMPLATE_COLUMN_SKILL) {
                            // 存放任务类型的标题，此处为空字符串
                            String indexTitle = "";
                            TemplateAdjustInfo adjustInfo = new TemplateAdjustInfo();
                            adjustInfo.setAlbumTitle(indexTitle);
                            adjustInfo.setRowType(rowType);
                            adjustInfo.setCurrentRowTemplateList(perRowList);
                            adjustAlbumList.add(adjustInfo);

                            indexBean = 0;
                            perRowList = new ArrayList<>();
                        }

                        indexBean++;
                        // Only name, imageUrl and detailUrl are copied into the row entries.
                        IPInfo.TemplateInfo templateInfo = new IPInfo.TemplateInfo();
                        templateInfo.name = itemInfo.name;
                        templateInfo.imageUrl = itemInfo.imageUrl;
                        templateInfo.detailUrl = itemInfo.detailUrl;
                        perRowList.add(templateInfo);

                    }
                   String indexTitle = "";
                    TemplateAdjustInfo adjustInfo = new TemplateAdjustInfo();
                    adjustInfo.setAlbumTitle(indexTitle);
                    adjustInfo.setRowType(rowType);
                    adjustInfo.setCurrentRowTemplateList(perRowList);
                    adjustAlbumList.add(adjustInfo);
                }
            }
        }
        return adjustAlbumList;
    }
    private void updateResourceData() {
        // Passes the new list to the adapter, with hasMore true when a resourceMoreUrl is present.
        // It then brings the current resource to the start of the strip; if the layout manager is
        // not linear, no scroll happens.
        if ((mResourceAdapter == null) || (mIPInfo == null)) {
            return;
        }
        mResourceAdapter.updateAdapterList(mResourceListInfo.resourceList,!TextUtils.isEmpty(mResourceListInfo.resourceMoreUrl));
        // Scrolls the resource list to the current resource. It stops at the first match.
        for (int i = 0; i < mResourceListInfo.resourceList.size(); i++) {
            if (TextUtils.equals(mIPInfo.currentResourceId, mResourceListInfo.resourceList.get(i).id)) {
                LinearLayoutManager linearLayoutManager = null;
                if (mRvResourceList.getLayoutManager() instanceof LinearLayoutManager) {
                    linearLayoutManager = (LinearLayoutManager) mRvResourceList.getLayoutManager();
                } else {
                    return;
                }
                linearLayoutManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }

    /**
     * Keeps the controller's loop icon in step with the loop state of the video view.
     */
    private void updateLoopButton(boolean isLoop) {
        if (mMediaController != null) {
            mMediaController.updateLoopButton(isLoop);
        }
    }



    /**
     * Pauses playback before sending the buy link to the bot; an empty URL is ignored and playback
     * continues.
     */
    private void sendBuyVipLinkClickEvent(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mVideoView != null) {
            mVideoView.pause();
        }
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        payload.url = url;
        LogUtils.info(TAG, "sendBuyVipLinkClickEvent(),payload=" + payload.toString());
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }




    /**
     * 切换标题及toolbar
     */
    private void switchTitleBar(boolean isShow) {
        // Shows or hides the support action bar when the activity has one.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isShow) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * 展开专辑列表，showDuration 秒后收起
     */
    private void startSlideAnim(int showDuration) {
        // Leaves full screen first and raises durations below 1 s to 1 s. showAlbumList toggles
        // now and again after showDuration seconds. Both calls toggle, so a panel that was already
        // open closes and then reopens. Since the 700 ms slide ends before the 1 s minimum, the
        // second toggle sees the updated state.
        if (isFullScreen()) {
            executeSmallScreen();
        }
        if (showDuration < 1) {
            showDuration = 1;
        }
        showAlbumList(); // 展开动画
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAlbumList(); // 缩进动画
            }
        }, showDuration * 1000L);
    }

    private void handleClickVideo() {
        // A tap on the video only closes the panel when it is open; otherwise it does nothing.
        LogUtils.info(TAG, "handleClickVideo:isExpansion:" + isExpansion);
        if (!isExpansion) { // 如果在屏幕不展开的情况要隐藏列表
            moveAlbumLayout(false, false);
            ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=albumClose&_type=CLICK", mIPInfo, mCurrentResource.id, false,false);
        }
    }

    /**
     * Voice-driven previous and next also re-arm the full screen 6 s later when they move.
     */
    private void handlePlayPre() {
        if (playPreVideo()) {
            sendProgressUploadEvent(false, false, "playerPre");
            sendMessageZoomIn(6000);
        }
    }

    private void handlePlayNext() {
        if (playNextVideo()) {
            sendProgressUploadEvent(false, false, "playerNext");
            sendMessageZoomIn(6000);
        }
    }

    /**
     * Toggles single-video looping, updates the controller icon and reports which mode was chosen.
     * The full screen is re-armed either way.
     */
    private void handlePlayLoop() {
        LogUtils.info(TAG, "handlePlayLoop()");
        if (mVideoView == null) {
            return;
        }
        if (mVideoView.isLoopPlay) {
            mVideoView.setLoop(false);
            updateLoopButton(false);
            ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=playerNotSingleLoop&_type=CLICK", mIPInfo, mCurrentResource.id, false,false);
        } else {
            mVideoView.setLoop(true);
            updateLoopButton(true);
            ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=playerSingleLoop&_type=CLICK", mIPInfo, mCurrentResource.id, false,false);
        }
        sendMessageZoomIn(6000);
    }

    /**
     * Reports the go-home event before closing the app.
     */
    private void handleClickHome() {
        sendProgressUploadEvent(false, false, "playerToHome");
        closeApp();
    }

    /**
     * Makes the player fill the screen with square corners and hides the surrounding views. It
     * does nothing while the album animation plays, after channel play has ended or while the
     * panel is open.
     */
    private void executeFullScreen() {
        LogUtils.info(TAG, "executeFullScreen:isChannelPlayEnd:" + isChannelPlayEnd + ",isExpansion:" + isExpansion);
        if (AnimationUtils.isPlayAlbumAnimation) {
            return;
        }
        if (!isChannelPlayEnd) {
            if (isExpansion) {
                if (mPlayerLayout != null) {
                    hideView(true); // 全屏隐藏下面部分视图
                    ConstraintLayout.LayoutParams playerParam = (ConstraintLayout.LayoutParams) mPlayerLayout.getLayoutParams();
                    playerParam.setMargins(0, 0, 0, 0);
                    playerParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (mVideoView != null) {
                        mVideoView.setOutlineProvider(new CornerViewOutlineProvider(0.0F));
                        mVideoView.setClipToOutline(true);
                    }
                }
            }
        }
    }

    /**
     * Restores the player to its small size, margins and rounded corners and shows the surrounding
     * views. It then re-arms the automatic full screen, so small mode lasts 6 s unless something
     * cancels it.
     */
    private void executeSmallScreen() {
        if (AnimationUtils.isPlayAlbumAnimation) {
            return;
        }
        LogUtils.info(TAG, "executeSmallScreen");
        if (mPlayerLayout != null) {
            int playerSmallScreenWidth = getResources().getDimensionPixelSize(R.dimen.album_player_small_screen_width);
            int playerSmallScreenHeight = getResources().getDimensionPixelSize(R.dimen.album_player_small_screen_height);

            ConstraintLayout.LayoutParams playerParam = (ConstraintLayout.LayoutParams) mPlayerLayout.getLayoutParams();
            playerParam.setMargins(getResources().getDimensionPixelSize(R.dimen.player_left_margin), 0, getResources().getDimensionPixelSize(R.dimen.player_right_margin), 0);
            playerParam.width = playerSmallScreenWidth;
            playerParam.height = playerSmallScreenHeight;
            if (mVideoView != null) {
                mVideoView.setOutlineProvider(new CornerViewOutlineProvider(getResources().getDimensionPixelSize(R.dimen.player_radius)));
                mVideoView.setClipToOutline(true);
            }

            hideView(false); // 恢复显示下面部分视图
            sendMessageZoomIn(6000);
        }
    }

    /**
     * 判断当前屏幕是否铺满播放器
     */
    private boolean isFullScreen() {
        // True only when both dimensions are MATCH_PARENT, which only executeFullScreen sets.
        return mPlayerLayout.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT && mPlayerLayout.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Hiding an open panel closes it through moveAlbumLayout with isFullscreen set, which hides
     * the course button when the slide ends; a closed panel hides the button at once. Showing
     * re-enables controls through setEnable.
     */
    private void hideView(boolean isHide) {
        LogUtils.info(TAG, " hideView(),isHide==" + isHide);
        if (isHide) { // 隐藏
            mBack.setVisibility(View.INVISIBLE);
            mFirstFrameBitmap.setVisibility(View.GONE);

            mRvResourceList.setVisibility(View.INVISIBLE);

            mTvResourceUpdateInfo.setVisibility(View.GONE);
            if (mMediaController != null) {
                mMediaController.hideView(true);
            }
            if (!isExpansion) {
                moveAlbumLayout(false, true);
            } else {
                mShowCourseListBtn.setVisibility(View.INVISIBLE);
            }

            mLayoutCourse.setVisibility(View.INVISIBLE);

            mResourceNameTv.setVisibility(View.INVISIBLE);
        } else { // 显示
            mBack.setVisibility(View.VISIBLE);

            mShowCourseListBtn.setVisibility(View.VISIBLE);
            mRvResourceList.setVisibility(View.VISIBLE);

            mTvResourceUpdateInfo.setVisibility(View.VISIBLE);
            if (mMediaController != null) {
                mMediaController.hideView(false);
            }
            mLayoutCourse.setVisibility(View.VISIBLE);

            mResourceNameTv.setVisibility(View.VISIBLE);
            setEnable(!isChannelPlayEnd);
        }
    }

    /**
     * Opens the panel when it is closed. It stores the clicked IP id so updateAlbum accepts that
     * IP's later pages, then sends the IP's detail link.
     */
    @Override
    public void onAlbumIPClick(IPInfo.IPBean ipInfo, int selectPosition) {
        if(isExpansion){
            moveAlbumLayout(true, false);
            ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=playerExpansion&_type=CLICK", mIPInfo, mCurrentResource.id, false,false);
        }
        mAlbumInfo.IPId=ipInfo.id;
        LinkClickUtils.sendLinkClickEventAlbum(ipInfo.detailUrl);
        ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=IPClick&_type=CLICK", mIPInfo, mCurrentResource.id, false,false);
    }

    /**
     * Plays the tapped resource directly and reports the click with that resource's id.
     */
    @Override
    public void onAlbumResourceClick(IPInfo.ResourceBean resourceBean, final int position) {
        LogUtils.info(TAG, "onAlbumResourceClick(),selectedPosition=" + position);
        playResourceVideo(resourceBean,position);

        ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=playerResource&_type=CLICK", mIPInfo, resourceBean.id, false,false);
    }

    /**
     * A LOCKED playType on the current resource takes precedence; otherwise the popup's own flag
     * decides. Missing data counts as unlocked.
     */
    private boolean isPopupLocked(){
        if(mCurrentResource==null||mAlbumPopup==null){
            return false;
        }
        LogUtils.debug(TAG,"isPopupLocked:playType："+mCurrentResource.playType+",isLocked:"+mAlbumPopup.isLocked);
        if("LOCKED".equals(mCurrentResource.playType)){
            return true;
        }
        return mAlbumPopup.isLocked;
    }

    /**
     * Records the old index as the position to un-highlight, makes the given resource current and
     * moves the current album id to that resource's album before playing. A null resource is
     * ignored.
     */
    private void playResourceVideo(IPInfo.ResourceBean resourceBean, int position){
        if(resourceBean==null){
            return;
        }
        LogUtils.info(TAG, "playResourceVideo mCurrentPosition:" + mCurrentPosition);
        String videoUrl=resourceBean.playUrl;
        int selectedPosition=mCurrentPosition;
        mCurrentPosition=position;
        mCurrentResource=resourceBean;
        mIPInfo.currentAlbumId=mCurrentResource.albumId;

        playResource(videoUrl,selectedPosition);
    }


    /**
     * No wrap-around: at the last index it returns false and nothing changes. With five resources,
     * index 4 returns false; index 2 plays index 3 and passes 2 as the previous position, through
     * the post-increment.
     */
    private boolean playNextVideo() {

        LogUtils.info(TAG, "playNextVideo mCurrentPosition:" + mCurrentPosition);
        if (mCurrentPosition >= mResourceListInfo.resourceList.size() - 1) {
            return false;
        }
        int selectedPosition = mCurrentPosition++;
        String videoUrl = getVideoUrl(mCurrentPosition);
        playResource(videoUrl, selectedPosition);
        return true;
    }

    /**
     * The mirror of playNextVideo: at index 0 it returns false; otherwise it post-decrements so
     * the previous index is passed for un-highlighting.
     */
    private boolean playPreVideo() {
        LogUtils.info(TAG, "playPreVideo mCurrentPosition:" + mCurrentPosition);
        if (mCurrentPosition <= 0) {
            return false;
        }
        int selectedPosition = mCurrentPosition--;
        String videoUrl = getVideoUrl(mCurrentPosition);
        playResource(videoUrl, selectedPosition);
        return true;
    }

    /**
     * Wraps out-of-range indexes (−1 becomes the last, one past the end becomes 0), updates
     * mCurrentPosition and mCurrentResource, and returns the play URL. With no list it shows the
     * error and returns null, which playResource treats as an empty path.
     */
    private String getVideoUrl(int position) {
        if (mIPInfo == null || mResourceListInfo.resourceList == null || mResourceListInfo.resourceList.isEmpty()) {
            if(mMediaController!=null){
                mMediaController.showError();
            }
            return null;
        }
        List<IPInfo.ResourceBean> videoInfoList = mResourceListInfo.resourceList;
        int lastPosition = videoInfoList.size() - 1;
        if (position < 0) {
            position = lastPosition;
            mCurrentPosition = position;
        } else if (position > lastPosition) {
            position = 0;
            mCurrentPosition = position;
        }
        mCurrentResource = videoInfoList.get(mCurrentPosition);
        return mCurrentResource.playUrl;
    }

    /**
     * Five blank resources that give the strip its placeholder items before real data arrives.
     */
    private List<IPInfo.ResourceBean> getDefaultResourceData() {
        List<IPInfo.ResourceBean> listDefault = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            IPInfo.ResourceBean videoInfo = new IPInfo.ResourceBean();
            videoInfo.id = "";
            videoInfo.name = "";
            videoInfo.playUrl = "";
            videoInfo.image = "";
            videoInfo.startOffset = 0;
            videoInfo.endOffset = 0;
            videoInfo.duration = 0;
            listDefault.add(videoInfo);
        }
        return listDefault;
    }

    /**
     * Synchronized because both the main thread and TaskRunnable call it. It skips while paused,
     * finishing or missing data. State is "idle" when the player lock status is "LOCK", otherwise
     * the player status. Automatic reports use AUTO_TRIGGER and _type SHOW; others use CLICK. Any
     * exception drops the report.
     */
    private synchronized void sendProgressUploadEvent(boolean isAuto, boolean isGetDuration, String eventName) {
        try {
            if (mIsPauseStatus) {
                LogUtils.info(TAG, "sendProgressUploadEvent, but mIsPauseStatus is true");
                return;
            }
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (mIPInfo == null || mResourceListInfo.resourceList == null) {
                LogUtils.info(TAG, "learning acticity excute method sendProgressUploadEvent(),mResourceInfo is null");
                return;
            }
            final LinkClickedEventPayload payload = new ProgressUploadEventPayload();

            int progress = 0;
            String state;
            if ("LOCK".equals(mIPInfo.playerLockStatus.state)) {
                state = "idle";
            } else {
                state = MediaUtils.getPlayerStatus(mVideoView.mCurrentState);
            }
            String eventType = "CLICK";
            // 获取播放进度
            try {
                progress = isGetDuration ? mVideoView.getDuration() : mVideoView.getCurrentPosition();
            } catch (Exception e) {
                LogUtils.error(TAG, "sendProgressUploadEvent getProgress fail, e:" + e.getMessage());
            }

            if (isAuto) {
                payload.initiator.type = "AUTO_TRIGGER";
                eventType = "SHOW";
            }
            // Example result: the report URL with its parameter prefix, then
            // IPId=…&albumId=…&resourceId=…&state=…&progress=12000&trialDuration=60, then _name
            // and _type when an event name is given, then playType, version and the redirect
            // parameter.
            String url = LinkClickUtils.urlAddParam(mIPInfo.reportPlayerUrl) +
                    "IPId=" + mIPInfo.currentIPId + "&" +
                    "albumId=" + mIPInfo.currentAlbumId + "&" +
                    "resourceId=" + mCurrentResource.id + "&" +
                    "state=" + state + "&" +
                    "progress=" + progress + "&" +
                    "trialDuration=" + mCurrentResource.trialDuration;

            if (!TextUtils.isEmpty(eventName)) {
                url += "&" + "_name=" + eventName + "&" + "_type=" + eventType;
            }
            String playType=mCurrentResource.playType;
            url+="&"+ "playType="+playType;

            url += "&" + "version=" + "1.5.3" + UrlParamUtils.redirectParam(mRedirectUrl);
            payload.url = url;
            LogUtils.info(TAG, "sendProgressUploadEvent, initiator_type=" + payload.toString());
            BotSdk.getInstance().uploadLinkClickedEvent(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the new index and scrolls to it when in range. It refreshes the old index so that
     * item redraws without its highlight.
     */
    private void resourceScrollPosition(int selectedPosition, int previousPosition) {
        if (mResourceAdapter != null) {
            mResourceAdapter.updateResourceImage(selectedPosition);
            if (selectedPosition >= 0 && selectedPosition < mResourceAdapter.getItemCount()) {
                mRvResourceList.scrollToPosition(selectedPosition);
            }
            mResourceAdapter.notifyItemChanged(previousPosition);
        }
    }

    /**
     * 调用博特接口发送Event事件
     */
    public void sendPlayerLinkClickEvent(String eventName, String bufferTime) {
        // Uses the same "LOCK" to "idle" rule as the progress report. Position and trial duration
        // are sent as strings; bufferTime may be null, as from the single-argument overload.
        try {
            ReportUtils.sendPlayerLinkClickEvent(eventName, "LOCK".equals(mIPInfo.playerLockStatus.state) ? "idle" : MediaUtils.getPlayerStatus(mVideoView.mCurrentState), mCurrentResource.albumId,
                    mCurrentResource.id, "" + mVideoView.getCurrentPosition(), "" + mCurrentResource.trialDuration, mCurrentResource.playUrl.contains("needXCdn") ? "1" : "0",
                    mResourceListInfo.usedPcdn ? "1" : "0", bufferTime);
        } catch (Exception e) {
            LogUtils.error(TAG, "sendPlayerLinkClickEvent exception:" + e.getMessage());
        }
    }

    public void sendPlayerLinkClickEvent(String eventName) {
        sendPlayerLinkClickEvent(eventName, null);
    }

    /**
     * The position is reported 1-based, so index 0 is sent as "1".
     */
    public void sendPlayerUserClickEvent(String albumPlayType) {

        try {
            ReportUtils.sendPlayerUserClickEvent(albumPlayType, mCurrentResource.albumId,
                    mCurrentResource.albumName, mCurrentResource.id, mCurrentResource.name,
                    Integer.toString(mCurrentPosition + 1));
        } catch (Exception e) {
            LogUtils.error(TAG, "sendPlayerUserClickEvent exception:" + e.getMessage());
        }

    }

    /**
     * 处理 Bot 下发的意图及业务数据
     */
    @Override
    public void handleIntent(BotIntent botIntent, String data) {
        // Dispatches bot intents by name. Each case parses its JSON into the matching model and
        // hands it to the renderer for that section. Unknown names are ignored.
        LogUtils.info(TAG, "handleIntent:" + botIntent.name);
        LogUtils.info(TAG, "handleIntent customData:" + data);
        switch (botIntent.name) {

            case "ReportPlayer":
                // Ignores the server's lock status for 30 s after the time stored under
                // unlock_time. Example: 10 s after that time the report is ignored; 31 s after, it
                // is applied.
                long time=PreferenceUtils.get(this,"unlock_time",0L);
                if(System.currentTimeMillis()-time>30*1000) {
                    ReportPlayerInfo mReportPlayerInfo = JsonUtil.toObject(data, ReportPlayerInfo.class);
                    mIPInfo.playerLockStatus = mReportPlayerInfo.playerLockStatus;
                }
                break;
            case "UpdatePlayerLockStatus":
                mIPInfo.playerLockStatus = JsonUtil.toObject(data, PlayerLockStatus.class);
                break;
            case "RenderPlayerV4":
                LogUtils.info("TIME_TAG", "handleIntent :" + botIntent.name);
                IPInfo ipInfo = JsonUtil.toObject(data, IPInfo.class);
                if(ipInfo==null){
                    return;
                }
                // A RESUME action only restarts a paused video and keeps the current content.
                if("RESUME".equals(ipInfo.action)){
                    if (mVideoView != null && !mVideoView.isPlaying()) {
                        mVideoView.start();
                    }
                    return;
                }
                // Resets to the first index; the resource list handled next moves it to the
                // current resource's real index.
                mCurrentPosition = 0;

                handleRenderPlayer(ipInfo);
                break;
            case "RenderBottomBanner"://底部VIPbanner
                AlbumBottomBanner albumBottomBanner = JsonUtil.toObject(data, AlbumBottomBanner.class);
                if (albumBottomBanner == null || albumBottomBanner.bottomBanner==null||!"player".equals(albumBottomBanner.page)) {
                    return;
                }
                mBottomBanner = albumBottomBanner.bottomBanner;
                updateBottomBanner();
                break;
            case "RenderPlayerPopup"://阻断信息
                AlbumPopup albumPopup=JsonUtil.toObject(data, AlbumPopup.class);
                // An identical popup is ignored so the buy link and TTS are not repeated.
                if(albumPopup!=null&&albumPopup.equals(mAlbumPopup)){
                    return;
                }
                mAlbumPopup = albumPopup;
                updatePopupLockedContent();
                break;
            case "RenderPlayerRecommendMore":
                AlbumInfo albumInfo = JsonUtil.toObject(data, AlbumInfo.class);
                updateAlbum(albumInfo);
                break;
            case "RenderResourceList":
                AlbumResourceListInfo albumResourceListInfo = JsonUtil.toObject(data, AlbumResourceListInfo.class);
                handleResourceList(albumResourceListInfo);
                break;
            case "RenderPlayerIniConf":
                RenderPlayerIniConf playerIniConf = JsonUtil.toObject(data, RenderPlayerIniConf.class);
                handleRenderPlayerIniConf(playerIniConf);
                break;
            default:
                break;
        }
    }

    /**
     * Ignores empty lists and saves a new sourceFrom. Page 1, or a different album, replaces the
     * list and starts the current resource; a newer page of the same album is appended. Example:
     * at page 2 of album A, page 3 of A appends, page 2 of A is ignored and page 3 of B replaces.
     */
    private void handleResourceList(AlbumResourceListInfo albumResourceListInfo){
        if (albumResourceListInfo.resourceList == null || albumResourceListInfo.resourceList.size() <= 0) {
            return;
        }
        mSourceFrom = PreferenceUtils.get(this,"sourceFrom","");
        if(albumResourceListInfo.sourceFrom!=null&&!TextUtils.equals(mSourceFrom,albumResourceListInfo.sourceFrom)){
            mSourceFrom=albumResourceListInfo.sourceFrom;
            PreferenceUtils.put(this,"sourceFrom",mSourceFrom);
        }
        LogUtils.debug("handleResourceList，index:" + albumResourceListInfo.pageIndex + ",ip:" + mResourceListInfo.currentIPId + ",album:" + mResourceListInfo.currentAlbumId + ",resource:" + mResourceListInfo.currentResourceId+",resourcesTitle:"+albumResourceListInfo.resourcesTitle);
        mTvResourceUpdateInfo.setText(albumResourceListInfo.resourcesTitle);
        mResourceListInfo.usedPcdn=albumResourceListInfo.usedPcdn;
        if (albumResourceListInfo.pageIndex <= 1 || (!TextUtils.isEmpty(mResourceListInfo.currentAlbumId) && !albumResourceListInfo.currentAlbumId.equals(mResourceListInfo.currentAlbumId))) {
            mResourceListInfo=albumResourceListInfo;
            if (!TextUtils.isEmpty(mResourceListInfo.currentIPId)) {
                mIPInfo.currentIPId = mResourceListInfo.currentIPId;
            }
            if (!TextUtils.isEmpty(mResourceListInfo.currentAlbumId)) {
                mIPInfo.currentAlbumId = mResourceListInfo.currentAlbumId;
            }
            if (!TextUtils.isEmpty(mResourceListInfo.currentResourceId)) {
                mIPInfo.currentResourceId = mResourceListInfo.currentResourceId;
            }

            // Stops at the first id match. If no id matches, the previous index is kept, and the
            // size check below skips playback when that index no longer fits the new list.
            for(int i=0;i<mResourceListInfo.resourceList.size();i++){
                String currentResourceId= mIPInfo.currentResourceId;
                if(TextUtils.equals(currentResourceId, mResourceListInfo.resourceList.get(i).id)){
                    LogUtils.debug("handleResourceList,index:"+i);
                    mCurrentPosition=i;
                    mAlbumName=mResourceListInfo.resourceList.get(i).albumName;
                    break;
                }
            }
            updateResourceData();
            if(mCurrentPosition<mResourceListInfo.resourceList.size()) {
                playResourceVideo(mResourceListInfo.resourceList.get(mCurrentPosition), mCurrentPosition);
            }
        }else if(mResourceListInfo.pageIndex<albumResourceListInfo.pageIndex){
            mResourceListInfo.resourceMoreUrl=albumResourceListInfo.resourceMoreUrl;
            mResourceListInfo.pageIndex=albumResourceListInfo.pageIndex;
            mResourceListInfo.resourceList.addAll(albumResourceListInfo.resourceList);
            mResourceAdapter.addData(albumResourceListInfo.resourceList,!TextUtils.isEmpty(mResourceListInfo.resourceMoreUrl));
        }
    }

    /**
     * 视频播放器初始化配置
     * @param playerIniConf
     */
    public void handleRenderPlayerIniConf(RenderPlayerIniConf playerIniConf) {
        // 当前被挡播放页，播放器初始化配置不再执行TTS及anim动画。
        if (mAlbumPopup != null && mAlbumPopup.isLocked) {
            // While the popup blocks playback, the configuration is dropped entirely: no greeting
            // TTS and no slide animation.
            LogUtils.warn(TAG, "Current is blocked page, no anim and tts.");
            return;
        }

        // Speaks the first-open TTS once per install through the query_tts preference and the
        // other TTS afterwards. It then allows the slide animation at most slide.showTimes times
        // per calendar day.
        if (playerIniConf == null) {
            LogUtils.warn(TAG, "RenderPlayerIniConf is null!");
            return;
        }

        // 第一次进入播放器 ，判定标识位 queryTTS，并播报对应TTS内容。
        if (playerIniConf.fromQuery && playerIniConf.usedTTSByOpen) {
            int queryTTS = PreferenceUtils.get(this, "query_tts", 0);
            if (queryTTS == 0) {
                BotSdk.getInstance().speakRequest(playerIniConf.firstTTS);
            } else {
                BotSdk.getInstance().speakRequest(playerIniConf.notFirstTTS);
            }
            PreferenceUtils.put(this, "query_tts", 1);
        }

        RenderPlayerIniConf.Slide slideConf = playerIniConf.slide;
        if (slideConf == null) {
            LogUtils.warn(TAG, "RenderPlayerIniConf slide is null!");
            return;
        }

        // 如果不是要展示动画的,则直接返回不执行动画
        if (!slideConf.isShow) {
            return;
        }

        // 判定是否是今天是否播放过 动画，如果不是同一天，则重置次数；否则对执行次数进行判定
        long currentTimeMills = System.currentTimeMillis();
        // Example with showTimes 2: the first call of a new day stores count 1 and plays, the
        // second raises it to 2 and plays, and the third finds 2 ≤ 2 and returns. The last-shown
        // time is saved only when the animation runs.
        long lastShowTimesAnim = PreferenceUtils.get(this, "last_slide_time", 0L);
        LogUtils.info(TAG, "RenderPlayerIniConf Last show anim is:" + lastShowTimesAnim);
        if (SystemUtils.isSameDay(lastShowTimesAnim, currentTimeMills)) {
            int todayHasShowTimes = PreferenceUtils.get(this, "slide_count", 0);
            LogUtils.info(TAG, "RenderPlayerIniConf Same day show anim counts is:" + todayHasShowTimes);
            if (playerIniConf.slide.showTimes <= todayHasShowTimes) {
                return;
            }
            PreferenceUtils.put(this, "slide_count", ++todayHasShowTimes);
        } else {
            // 不是同一天，重置次数
            LogUtils.info(TAG, "RenderPlayerIniConf not same day.");
            PreferenceUtils.put(this, "slide_count", 1);
        }
        PreferenceUtils.put(this, "last_slide_time", currentTimeMills);
        // 执行动画
        startSlideAnim(playerIniConf.slide.showDuration);
    }

    /**
     * 更新全部专辑内容
     *
     * @param albumInfo
     */

    public void updateAlbum(AlbumInfo albumInfo) {
        // Page 1 or lower replaces the album data, refreshes every list and scrolls to the top. A
        // later page is appended only for the same IP and a newer page. IPId is the value
        // onAlbumIPClick may have set.
        if (albumInfo == null || mIPInfo == null) {
            return;
        }

        if (albumInfo.pageIndex <= 1) {
            mAlbumInfo = albumInfo;
            updateAlbumAdapter();
            mNestedScrollView.scrollTo(0, 0);
        } else if (albumInfo.IPId != null && albumInfo.IPId.equals(mAlbumInfo.IPId) && mAlbumInfo.pageIndex < albumInfo.pageIndex) {
            mAlbumInfo.recommendMoreUrl = albumInfo.recommendMoreUrl;
            mAlbumInfo.pageIndex = albumInfo.pageIndex;
            mAlbumInfo.recommendAlbumBeans.addAll(albumInfo.recommendAlbumBeans);
            mAlbumRecommendAdapter.addData(albumInfo.recommendAlbumBeans);
        }
    }

    /**
     * When locked, sends the buy link with the screen size, pauses the video, toggles the player
     * size and speaks the popup's TTS. Either way the IP list is told the current lock state.
     */
    private void updatePopupLockedContent() {
        LogUtils.info(TAG, "updatePopupLockedContent");
        if (isPopupLocked()) { // 弹窗处于锁定状态则发送购买链接，并暂停视频播放
            String popUpBuyDetailUrl = mAlbumPopup.buyDetailUrl;
            popUpBuyDetailUrl += "&width=" + mScreenWidth + "&height=" + mScreenHeight;
            LogUtils.info(TAG, "call updatePopupLockedContent(),popUpBuyDetailUrl==" + popUpBuyDetailUrl);
            sendBuyVipLinkClickEvent(popUpBuyDetailUrl);
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
            zoomPlayer();
            if (mAlbumPopup == null) {
                return;
            }
            BotManager.getInstance().textToSpeech(mAlbumPopup.tts);
        } else {
            isFullScreen();
        }
        mAlbumIPAdapter.updateLock(isPopupLocked());
    }

    /**
     * 更新底部VIPbanner
     */
    private void updateBottomBanner() {

        // Wires the banner's click to its buy link with the screen size, fills its text and shows
        // it only when isDisplay is set. Nothing changes before a banner arrives.
        if (mBottomBanner == null) {
            return;
        }
        LinearLayout linearLayout = findViewById(R.id.album_vip_rl);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nowBuyUrl = mBottomBanner.clickUrl;
                nowBuyUrl += "&width=" + mScreenWidth + "&height=" + mScreenHeight;
                LogUtils.info(TAG, "call updateBottomBanner(),nowBuyUrl==" + nowBuyUrl);
                sendBuyVipLinkClickEvent(nowBuyUrl);
            }
        });
        TextView textViewTitle = findViewById(R.id.album_vip_content);
        TextView textViewButton = findViewById(R.id.album_vip_now);
        textViewTitle.setText(mBottomBanner.text);
        textViewButton.setText(mBottomBanner.buttonText);
        LogUtils.info(TAG, "updateBottomBanner:" + mBottomBanner.isDisplay);
        linearLayout.setVisibility(mBottomBanner.isDisplay ? View.VISIBLE : View.GONE);
    }


    /**
     * Like onAlbumClick but leaves mRedirectUrl and the album grid selection unchanged; the
     * content arrives later through bot intents.
     */
    @Override
    public void onRecommendClick(IPInfo.AlbumBean albumBean) {
        mAlbumIPAdapter.updatePlayStatus(mAlbumInfo.IPId);
        mCurrentPosition = 0;
        String redirectUrl=albumBean.renderPlayerUrl + "&sourceFrom=" + mSourceFrom;
        String clickUrl = LinkClickUtils.addVersion(redirectUrl);
        LinkClickUtils.sendLinkClickEvent(clickUrl);
        ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=recommendClick&_type=CLICK", mIPInfo, mCurrentResource.id, false,false);
    }

    /**
     * Toggles rather than forcing a mode, so the result depends on the current layout;
     * executeFullScreen may still refuse because of its own guards.
     */
    private void zoomPlayer() {
        if (mPlayerLayout == null) {
            return;
        }
        LogUtils.info(TAG, "zoomPlayer");
        if (isFullScreen()) {
            executeSmallScreen();
        } else {
            executeFullScreen();
        }
    }

    @Override
    public void onBufferingStart(IMediaPlayer mp) {
        // Remembers when buffering started and for which resource, so onBufferingEnd can measure
        // the stall.
        mBufferBeginTime=System.currentTimeMillis();
        mBufferResourceId=mCurrentResource.id;
        LogUtils.debug(TAG,"onBufferingStart(), mBufferBeginTime:"+mBufferBeginTime+",mBufferResourceId:"+mBufferResourceId);
    }

    @Override
    public void onBufferingEnd(IMediaPlayer mp) {
        long bufferTime=System.currentTimeMillis()-mBufferBeginTime;
        LogUtils.debug(TAG,"onBufferingEnd(), mBufferBeginTime:"+mBufferBeginTime+",mBufferResourceId:"+mBufferResourceId+",bufferTime="+bufferTime);
        if (mBufferBeginTime != 0 && !TextUtils.isEmpty(mBufferResourceId) && bufferTime > MAX_BUFFER_TIME && mBufferResourceId.equals(mCurrentResource.id)) {
        }
    }

    /**
     * On release, a horizontal move over 100 px to the right plays the previous resource and one
     * to the left plays the next; anything smaller toggles the player size. Returning false lets
     * the controller handle the touch as well.
     */
    private final View.OnTouchListener mMediaControllerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                LogUtils.info(TAG, "onTouch(),==down==");
                mPosX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mCurPosX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mCurPosX - mPosX > 0 && (Math.abs(mCurPosX - mPosX) > 100)) { // pre
                    playPreVideo();
                    ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=slidePre&_type=CLICK", mIPInfo, mCurrentResource.id, false,false);
                } else if (mCurPosX - mPosX < 0 && (Math.abs(mCurPosX - mPosX) > 100)) { // next
                    playNextVideo();
                    ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=slideNext&_type=CLICK", mIPInfo, mCurrentResource.id, false,false);
                } else { //single click
                    zoomPlayer();
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                LogUtils.info(TAG, "onTouch(),==cancel==");
            }
            return false;
        }
    };

    /**
     * Holds the activity through a WeakReference so pending delayed messages do not keep it alive.
     * Only message 5, the full-screen switch, does anything.
     */
    private static class AlbumHandler extends Handler {

        WeakReference<AlbumActivity> weakReference;

        public AlbumHandler(AlbumActivity albumActivity) {
            super(Looper.myLooper());
            weakReference = new WeakReference<>(albumActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils.info(TAG, "LearnHandler handleMessage what:" + msg);
            switch (msg.what) {
                case 5:
                    if(weakReference.get()!=null){
                        weakReference.get().executeFullScreen();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Unless the finish comes from the go-home broadcast, sends the list's close redirect link
        // before finishing.
        if(!mIsFinishFromGoHome&&mResourceListInfo!=null&&!TextUtils.isEmpty(mResourceListInfo.redirectUrlWhenClosed)){
            LogUtils.info(TAG,"finish："+"redirect url:"+mResourceListInfo.redirectUrlWhenClosed);
            LinkClickUtils.sendLinkClickEvent(mResourceListInfo.redirectUrlWhenClosed);
        }
        super.finish();
    }


    /**
     * Polls BotManager.isReady every 700 ms on a new background thread and calls
     * onBotSdkRegisterSucceed on that thread once ready. Each onResume starts another poller, and
     * a poller ends only when the bot is ready or an exception occurs.
     */
    private void askHandleIntent() {
        //询问当前是否可以处理Intent
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isInitialized = BotManager.getInstance().isReady();
                    LogUtils.info(TAG, "call askHandleIntent(),isReady1=" + isInitialized);
                    while (true) {
                        if (isInitialized) {
                            LogUtils.info(TAG, "call askHandleIntent(),isReady2=" + isInitialized);
                            onBotSdkRegisterSucceed();
                            break;
                        } else {
                            Thread.sleep(700);
                            isInitialized = BotManager.getInstance().isReady();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.info("call askHandleIntent(),has exception=" + e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the initial configuration event with the open-from-query flag, album name and resource
     * id, then registers the voice phrases. The bot answers with RenderPlayerIniConf.
     */
    private void onBotSdkRegisterSucceed(){
        //默认，注册成功，先发一次renderIni,打招呼
        SendLinkClick.sendPlayerIniConfEvent(mOpenFromQuery,mAlbumName,mCurrentResource.id);
        initUiControllerContext();
    }

    @Override
    public void onAlbumFolderEndClick() {

    }

    @Override
    public void onClickLink(String url, HashMap<String, String> paramMap) {
        // Handles the link URLs registered in initUiControllerContext. "repeat" only turns looping
        // on; it does not toggle. "zoomOut" calls executeFullScreen, so its guards still apply.
        LogUtils.info(TAG, "call onClickLink(),url==" + url);
        if ("your-bot-id://zoomOut".equals(url)) {
            executeFullScreen();
        } else if ("your-bot-id://pause".equals(url)) {
            if (mVideoView != null) {
                mVideoView.pause();
            }
        } else if ("your-bot-id://play".equals(url)) {
            if (mVideoView != null && !mVideoView.isPlaying()) {
                mVideoView.start();
            }
        } else if ("your-bot-id://previous".equals(url)) {
            handlePlayPre();
        } else if ("your-bot-id://next".equals(url)) {
            handlePlayNext();
        } else if ("your-bot-id://repeat".equals(url)) {
            if (mVideoView != null) {
                mVideoView.setLoop(true);
                updateLoopButton(true);
                ReportUtils.sendLinkClickEventDotReportForAlbum("dueros://your-bot-id/petInteractiveEvent?_name=playerSingleLoop&_type=CLICK", mIPInfo, mCurrentResource.id, false,false);
            }
        }
    }

    /**
     * Stores the display size in pixels for the buy-link width and height parameters.
     */
    private void getDeviceScreenSize() {

        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mScreenWidth = metrics.widthPixels;

        mScreenHeight = metrics.heightPixels;

    }



    /**
     * Purchase updates go to updateVipStatus with the first argument as the status.
     */
    @Override
    public void onBuyStatusUpdated(String s, String s1, String s2, String s3, String s4, String s5) {
        LogUtils.info(TAG, "购买结果更新:"+s);
        updateVipStatus(s);
    }

    /**
     * Acts only on "SUCCESS": it hides the banner, clears the popup flag and resumes playback. A
     * resource whose playType is LOCKED is still treated as locked by isPopupLocked.
     */
    private void updateVipStatus(String status){
        if(!"SUCCESS".equals(status)){
            return;
        }
        if(mBottomBanner!=null){
            mBottomBanner.isDisplay=false;
            updateBottomBanner();
        }
        if(mAlbumPopup!=null) {
            mAlbumPopup.isLocked = false;
            updatePopupLockedContent();
        }
        if(mVideoView!=null){
            if(!mVideoView.isPlaying()){
                mVideoView.start();
            }
        }
    }

    /**
     * Charge updates use the same status handling as purchase updates.
     */
    @Override
    public void onChargeStatusUpdated(String s, AmountInfo amountInfo, AmountInfo amountInfo1, long l, String s1, String s2, String s3) {
        LogUtils.info(TAG, "支付状态改变的通知:"+s);
        updateVipStatus(s);
    }
}

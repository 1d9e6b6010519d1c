/*
 * Plays back recorded vehicle camera video. The user picks a time span, the activity queries the
 * device's recorded files page by page, groups them by camera line, lists them in a popup, and
 * opens the chosen file in the player. All requests share simID, sessionID and devChn, so a car or
 * line switch first stops the player and sends a close for the current line before those fields
 * change. Once the player prepares, commonHandler runs self-rescheduling loops for the progress
 * bar, a 10 s heartbeat and a stall check; stopPlay and onDestroy end them. A plate search popup
 * filters the shared vehicle list and switches the target car.
 */
package com.galravio.personal.monitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.Resource;
import com.galravio.company.main.EVMonitorActivity;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.DateTimePickDialogUtil;
import com.galravio.util.ToastUtil;
import com.galravio.util.UtilDate;
import com.galravio.vm_new.R;
import com.galravio.widget.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：视频回放页
 */
@ContentView(R.layout.activity_review_videos)
public class ReviewVideosActivity extends BaseActivity {

    @ViewInject(R.id.activity_review_videos_search_et)
    AutoCompleteTextView mActvSearch;
    @ViewInject(R.id.activity_review_videos_search_iv)
    ImageView mIvSearch;
    @ViewInject(R.id.activity_review_videos_search_delete_iv)
    ImageView mIvSearchDel;
    @ViewInject(R.id.activity_review_videos_search_ll)
    LinearLayout mLlSearch;
    @ViewInject(R.id.activity_base_title1_tv)
    TextView mTvTitle;
    @ViewInject(R.id.activity_reviews_kkvv)
    IjkVideoView mVvPlayer;
    @ViewInject(R.id.review_videos_progress_sb)
    SeekBar mSbVideo;
    @ViewInject(R.id.review_video_first_videos_view_rl)
    RelativeLayout mRlPlayer;
    @ViewInject(R.id.review_videos_time_current_tv)
    TextView mTvCurrentTime;
    @ViewInject(R.id.review_videos_all_tv)
    TextView mTvTotalTime;
    @ViewInject(R.id.review_videos_title_devide_line_v)
    View mVDevideLine;
    @ViewInject(R.id.review_videos_loading_ll)
    LinearLayout mLlLoading;
    @ViewInject(R.id.review_videos_loading_tv)
    TextView mTvLoading;
    @ViewInject(R.id.review_videos_progressBar)
    ProgressBar mPbLoading;
    @ViewInject(R.id.review_videos_control_ll)
    LinearLayout mLlControl;
    @ViewInject(R.id.review_videos_pause_iv)
    ImageView mIvPause;
    @ViewInject(R.id.review_videos_start_time_tv)
    TextView mTvStartTime;
    @ViewInject(R.id.review_videos_stop_time_tv)
    TextView mTvStopTime;
    @ViewInject(R.id.review_videos_select_time_sure_btn)
    TextView mBtSure;
    TextView mTvCurrentLine;
    LinearLayout mLlLine;

    /**
     * Set to this in init and nulled in onDestroy; the heartbeat case of commonHandler checks it
     * before sending and rescheduling.
     */
    private Activity activity;

    private ListView listView;
    private BaseAdapter adapter;

    /**
     * Rows shown in the plate search popup, refilled from EVMonitorActivity.videosList by the
     * search button (all rows) or the text watcher (matching rows). Each row is a map read through
     * its CarPlate, SimID, DeviceNO, CarID, DeviceType and CameraNum keys.
     */
    private List<Map<String, String>> carPlateList = new ArrayList<>();
    /**
     * Set once in init from the current time stamp and sent with every query, open, heartbeat,
     * drag and close request, so all of them belong to one session.
     */
    private String sessionID;
    private String simID = "10000000000";
    private String plate = "测试 00001";
    private String devType = "GPRS-evo";
    private int videoNumbers = 0;       /*视频的个数*/
    /**
     * devChn is a 0-based line index; requests send devChn + 1, the close its bit mask.
     */
    private int devChn = 0;             /*当前选中的是第几条线*/
    private String timeoutError = "播放超时 , 请稍后重试";
    private PopupWindow mPwCarResult;
    /**
     * Last time the stall check saw playback running or paused by the user; the check stops
     * playback when this falls more than 30 s behind.
     */
    private long lastPauseTime = System.currentTimeMillis();
    /**
     * Raw file list from the last completed query, with entries joined by ';'. Empty means no
     * query result yet, which keeps the control bar hidden on touch, blocks seeking and picks the
     * hint text in the line tabs.
     */
    private String file = "";
    private String beginTime;
    private String stopTime;
    /**
     * Begin and end of the file being played, as second counts taken from fields 5 and 6 of its
     * entry; the seek bar and the progress loop both measure the file by their difference.
     */
    private String videoBeginTime;
    private TimeOutTimer timeOutTimer;
    private String videoStopTime;
    ViewHolder holder;
    SearchViewHolder searcholder = new SearchViewHolder();

    /**
     * True from each stream open until onPrepared; the open timeout only stops playback while it
     * is still true.
     */
    private boolean isNotPlayed = true;//是否没有播放
    private boolean isControlShowing = false;//是否显示进度条
    /**
     * Blocks a second query while one is in flight; set after the first page is requested and
     * cleared in each response or error.
     */
    private boolean isRequestFile = false;//是否正在请求文件

    /**
     * Page count parsed from each query response; paging stops when the requested page equals it.
     */
    private int totalPage;
    /**
     * Stream address from the last successful open, reused by a successful drag to reopen the
     * stream at the new position.
     */
    private String currentVideoUrl;

    private String url = "http://203.0.113.10:7007/";

    /***
     * 刷新视频文件的文件列表
     */
    @Event(R.id.review_videos_refresh_iv)
    private void clickData(View view) {
        // Toggles the file list popup once it exists: hides it when showing and shows it again
        // when hidden. Only a press before any popup exists builds a new one.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (popupWindow != null) {
            popupWindow.showAsDropDown(mVDevideLine);
        } else {
            showVideoListPopupWindow();
        }
    }

    /***
     * 搜索车牌的事件
     */
    @Event({R.id.activity_review_videos_search_iv, R.id.activity_review_videos_search_delete_iv})
    private void search(View view) {
        switch (view.getId()) {
            case R.id.activity_review_videos_search_iv:
                // The search button lists every vehicle from the shared list, unfiltered.
                carPlateList.clear();
                carPlateList.addAll(EVMonitorActivity.videosList);
                showPopupWindow();
                break;
            case R.id.activity_review_videos_search_delete_iv:
                mActvSearch.setText("");
                mIvSearch.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 暂停、播放
     *
     * @param view
     */
    @Event(R.id.review_videos_pause_iv)
    private void pause(View view) {
        // The tag tracks state: "pause" means playing (the button offers pause), "play" means
        // paused by the user. The stall check in commonHandler reads the same tag.
        if (mIvPause.getTag().equals("pause")) {
            mIvPause.setImageResource(R.mipmap.vvc_ic_media_play);
            mIvPause.setTag("play");
            mVvPlayer.pause();
        } else {
            mIvPause.setImageResource(R.mipmap.vvc_ic_media_pause);
            mIvPause.setTag("pause");
            mVvPlayer.start();
        }
    }

    /**
     * 选择回放视频的开始时间
     */
    @Event(R.id.review_videos_start_time_ll)
    private void clickStartTime(View view) {
        // Opens a date-time picker that writes its choice straight into mTvStartTime; the text is
        // read back only when the confirm button is pressed.
        String initDateTime = UtilDate.getDateFormatterNosep();
        DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(ReviewVideosActivity.this, initDateTime);
        dateTimePickDialog.dateTimePicKDialog(mTvStartTime);
    }

    /**
     * 选择回放视频的结束时间
     */
    @Event(R.id.review_videos_stop_time_ll)
    private void clickStopTime(View view) {
        String initDateTime = UtilDate.getDateFormatterNosep();
        DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(ReviewVideosActivity.this, initDateTime);
        dateTimePickDialog.dateTimePicKDialog(mTvStopTime);
    }

    /**
     * 确定回放的视频时间后点击的时间
     */

    @Event(R.id.review_videos_select_time_sure_btn)
    private void clickSureBtn(View view) {
        try {
            // Ignored while a file query is running, so repeated presses do not start a second
            // paged query.
            if (!isRequestFile) {
                // Checks run in order: start after stop, a span over 24*60*60, then a zero span.
                // For example 00:00 to 23:59 on one day passes all three and starts a query.
                if (UtilDate.calcTime(mTvStartTime.getText().toString(), mTvStopTime.getText().toString()) > 0) {//如果开始时间大于结束时间
                    ToastUtil.showShort("开始时间不能大于结束时间");
                } else if (UtilDate.calcTime(mTvStopTime.getText().toString(), mTvStartTime.getText().toString()) > 24 * 60 * 60) {//如果回放时间跨度大于24小时
                    ToastUtil.showShort("回放时间跨度不能大于一天");
                } else if (UtilDate.calcTime(mTvStopTime.getText().toString(), mTvStartTime.getText().toString()) == 0) {//时间跨度为0分钟
                    ToastUtil.showShort("请选择回放时间段");
                } else {
                    beginTime = mTvStartTime.getText().toString();
                    stopTime = mTvStopTime.getText().toString();
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    // Clearing file and videoFiles first matters: paged responses append to file,
                    // and the grouping step merges into videoFiles.
                    file = "";
                    videoFiles.clear();
                    // Paging starts at 0; the response handler requests the further pages itself.
                    requestVideoFile(0);
                    isRequestFile = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(true, "视频回放", "查询视频");
        // The intent must carry these extras; CameraNum, when present, must be a number and sets
        // how many line tabs the file list shows.
        plate = getIntent().getExtras().getString("CarPlate");
        simID = getIntent().getExtras().getString("SIM");
        devType = getIntent().getExtras().getString("DevType");
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("CameraNum"))) {
            videoNumbers = Integer.valueOf(getIntent().getExtras().getString("CameraNum"));
        }
        init();
    }

    private void init() {
        // The plate search bar is shown only when the stored isCompanyLogin preference is true.
        if (!((Boolean) CommonUtil.getPreference("isCompanyLogin", Boolean.class))) {
            mLlSearch.setVisibility(View.GONE);
        }
        mActvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters the shared vehicle list by a substring of the trimmed plate, SIM or
                // device number; an empty text matches every row.
                carPlateList.clear();
                for (int i = 0; i < EVMonitorActivity.videosList.size(); i++) {
                    Map<String, String> mapCar = EVMonitorActivity.videosList.get(i);
                    if (mapCar.get("CarPlate").trim().contains(s) || mapCar.get("SimID").trim().contains(s) || mapCar.get("DeviceNO").trim().contains(s)) {
                        carPlateList.add(mapCar);
                    }
                }
                // showPopupWindow shows the result window when it is hidden and refreshes it when
                // it is already showing.
                showPopupWindow();
                // The search and delete icons swap: delete shows only while the text is not empty.
                // The delete button clears the text, and this watcher then restores the search
                // icon and refills the list with all rows.
                if (TextUtils.isEmpty(s)) {
                    mIvSearch.setVisibility(View.VISIBLE);
                    mIvSearchDel.setVisibility(View.GONE);
                } else {
                    mIvSearch.setVisibility(View.GONE);
                    mIvSearchDel.setVisibility(View.VISIBLE);
                }
            }
        });
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View carPlateView = layoutInflater.inflate(R.layout.search_video_result, null);
        // The results popup is built once here and reused by showPopupWindow; together with
        // setOutsideTouchable, the background drawable is what lets a touch outside dismiss it.
        mPwCarResult = new PopupWindow(carPlateView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPwCarResult.setOutsideTouchable(true);
        mPwCarResult.setBackgroundDrawable(new BitmapDrawable());
        mPwCarResult.setOutsideTouchable(true);
        mPwCarResult.setContentView(carPlateView);
        listView = (ListView) carPlateView.findViewById(R.id.search_video_ll);
        sessionID = UtilDate.getCurrentTimeStamp();
        activity = ReviewVideosActivity.this;
        // The default span runs from today's midnight to now, so the confirm button works without
        // picking times.
        mTvStartTime.setText(UtilDate.getDateFormatterOnlyDate() + " 00:00");
        mTvStopTime.setText(UtilDate.getDateFormatterNoSep());

        // The player area is made square, screen width on both sides.
        setWidthHeight(mRlPlayer, Resource.ScreenWidth, Resource.ScreenWidth);
        mVvPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Each loop message is removed before it is sent, so a repeated prepare, such as
                // after a drag reopens the stream, never runs two copies of the progress,
                // heartbeat or stall loop.
                dismissLoadingProgressBar();
                commonHandler.removeMessages(1001);
                commonHandler.sendEmptyMessage(1001);
                commonHandler.removeMessages(1002);
                commonHandler.sendEmptyMessage(1002);
                commonHandler.removeMessages(1003);
                commonHandler.sendEmptyMessage(1003);
                mLlControl.setVisibility(View.VISIBLE);
                commonHandler.removeMessages(1004);
                // The control bar shows on start and hides after 5 s through message 1004.
                commonHandler.sendEmptyMessageDelayed(1004, 5000);
                // Clearing isNotPlayed keeps the pending TimeOutTimer from stopping this stream.
                isNotPlayed = false;
            }
        });
        mVvPlayer.setOnTouchListener(onTouchListener);
        mVvPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // At the end of a file the loops stop and the player is released; picking a file
                // again reopens it.
                stopPlay();
                ToastUtil.showShort(activity, "当前视频播放完毕");
            }
        });
        // The bar runs 0..100, a percent of the playing file's span.
        mSbVideo.setMax(100);
        mSbVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {//拖动进度条查看
            // Keeps the latest bar position, because onStopTrackingTouch gets no progress argument
            // and reads this field instead.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dragging only works after a file query has filled file and a file was chosen;
                // otherwise only a hint is shown.
                if (!TextUtils.isEmpty(file) && !TextUtils.isEmpty(videoBeginTime)) {
                    // The target time maps the bar's 0..100 onto the playing file, as the bar
                    // shows it, in seconds. For example, a 600 s file at progress 25 gives a
                    // target 150 s after the file's start.
                    long time = (Long.valueOf(videoStopTime) - Long.valueOf(videoBeginTime)) * progress / 100 + Long.valueOf(videoBeginTime);
                    sendDragRequest(time);
                    showLoadingProgressBar("正在加载请稍候");
                    mVvPlayer.pause();
                } else {
                    ToastUtil.showShort(activity, "视频播放时才能进行当前操作");
                }
            }
        });
    }

    /**
     * 停止播放的相关操作
     */
    private void stopPlay() {
        // Releases the player and ends the progress, heartbeat and stall loops. The open timer and
        // a pending control-bar hide are left running, and no close is sent here; callers send
        // sendCloseRequest themselves when they switch.
        mVvPlayer.stopPlayback();
        mVvPlayer.release(true);
        mVvPlayer.getRenderView().setBackgroundWithBlack();
        dismissLoadingProgressBar();
        commonHandler.removeMessages(1001);//停止滚动条走动
        commonHandler.removeMessages(1002);//停止发送心跳包
        commonHandler.removeMessages(1003);//停止检测播放状态
    }

    /**
     * 动态设置播放界面的大小
     *
     * @param view   播放器为view
     * @param width  视频宽
     * @param height 视频高
     */
    private void setWidthHeight(View view, int width, int height) {
        // Writes into the view's existing layout params, so the view must already have params from
        // its parent layout.
        ViewGroup.LayoutParams param = view.getLayoutParams();
        param.height = height;
        param.width = width;
        view.setLayoutParams(param);
    }

    /**
     * 视频控制层点击的事件(短时间显示完进度条)
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch on the player toggles the control bar; it opens only once a file query has
            // filled file, and it hides itself after 5 s unless touched again.
            if (v.getId() == R.id.activity_reviews_kkvv) {
                if (!isControlShowing) {
                    if (!TextUtils.isEmpty(file)) {
                        mLlControl.setVisibility(View.VISIBLE);
                        isControlShowing = true;
                        commonHandler.removeMessages(1004);
                        commonHandler.sendEmptyMessageDelayed(1004, 5000);
                    }
                } else {
                    mLlControl.setVisibility(View.INVISIBLE);
                    isControlShowing = false;
                }
            }
            // Returning false leaves the touch to the player view's own handling.
            return false;
        }
    };

    /**
     * 公共消息处理句柄
     */
    private Handler commonHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001://开始播放
                    // Position is in whole seconds, and duration comes from the file entry, not
                    // the player. For example 150 s into a file whose entry spans 600 s gives
                    // progress 25; the loop then reschedules itself one second later.
                    long current = mVvPlayer.getCurrentPosition() / 1000;
                    long duration = Long.valueOf(videoStopTime) - Long.valueOf(videoBeginTime);
                    mTvCurrentTime.setText(UtilDate.changeMsecToString(current));
                    mTvTotalTime.setText(UtilDate.changeMsecToString(duration));
                    int progress = (int) ((current * 100) / duration);
                    Log.i("TAG", progress + "");
                    mSbVideo.setProgress(progress);
                    commonHandler.sendMessageDelayed(commonHandler.obtainMessage(1001), 1000);
                    break;
                case 1002://发送心跳
                    // The heartbeat repeats every 10 s while the activity is alive; once activity
                    // is nulled the loop stops rescheduling.
                    if (activity != null) {
                        sendHeart();
                        commonHandler.sendMessageDelayed(commonHandler.obtainMessage(1002), 10 * 1000);
                    }
                    break;
                case 1003://检测播放状态
                    // Counts as a stall only when the player is not playing while the button still
                    // shows pause, that is, the user did not pause it.
                    if (!mVvPlayer.isPlaying() && mIvPause.getTag().equals("pause")) {
                        // lastPauseTime only moves forward while the player is playing or paused
                        // by the user. Playback is stopped once it has not played for more than 30 s.
                        if (System.currentTimeMillis() - lastPauseTime > 30 * 1000) {
                            ToastUtil.showShort(activity, "当前网络或设备信号波动,请重新打开");
                            stopPlay();
                            // This break skips the reschedule below, so the stall loop ends here;
                            // stopPlay has already removed the other loops.
                            break;
                        }
                    } else {
                        lastPauseTime = System.currentTimeMillis();
                    }
                    // Otherwise the check runs again each second.
                    commonHandler.sendMessageDelayed(commonHandler.obtainMessage(1003), 1000);
                    break;
                case 1004://隐藏视频控制栏
                    // Hides the control bar; scheduled 5 s after it is shown, and not repeating.
                    mLlControl.setVisibility(View.INVISIBLE);
                    isControlShowing = false;
                    break;
            }
            return false;
        }
    });

    /**
     * Files per camera line: the key is the 0-based line index from field 2 of an entry, and the
     * value is that line's entries joined by ';'. Filled when the last page of a query arrives and
     * cleared before each new query or car switch.
     */
    private Map<Integer, String> videoFiles = new HashMap<>();

    /**
     * 根据时间段请求文件
     */
    private void requestVideoFile(final int pageCode) {
        showProgressBar();
        RequestParams params = new RequestParams(url);
        // The callback name carries the 1-based current line, while devChn in this request is the
        // fixed 255 rather than a single line as in the later requests.
        params.addQueryStringParameter("jsoncallback", String.valueOf(devChn + 1));
        params.addQueryStringParameter("simID", simID);
        params.addQueryStringParameter("sessionID", sessionID);
        params.addQueryStringParameter("devType", "0");
        params.addQueryStringParameter("page", String.valueOf(pageCode));
        params.addQueryStringParameter("beginTime", UtilDate.getTimeStamp(UtilDate.changeToChineseTime(beginTime)));
        params.addQueryStringParameter("endTime", UtilDate.getTimeStamp(UtilDate.changeToChineseTime(stopTime)));
        params.addQueryStringParameter("cmdType", "4");
        params.addQueryStringParameter("devChn", "255");
        TrackingRequest.coreRequest(params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.i("TAG", response);
                // The flag is cleared on each page response, not only on the last one.
                isRequestFile = false;
                ToastUtil.showShort(activity, response);
                disMissProgressBar();
                // Parsing takes the text inside the first pair of single quotes and splits it at
                // ':'. The part before, with its first and last characters dropped, starts with
                // the page count as a comma field; the part after, trimmed the same way, is this
                // page's ';'-joined entries.
                String[] strArr = response.split("'");
                String content = strArr[1];
                String[] contentArr = content.split(":");
                String temp = contentArr[0].substring(1, contentArr[0].length() - 1);
                String[] totalArr = temp.split(",");
                totalPage = Integer.valueOf(totalArr[0]);
                // With several pages, the page 0 response sets file and asks for page 2; each
                // later response appends with ';' and asks for the next page until pageCode equals
                // totalPage. For example with totalPage 3 the pages requested are 0, 2 and 3.
                if (totalPage > 1) {
                    int requestPage = (pageCode + 1);
                    if (pageCode == 0) {
                        file = contentArr[1].substring(1, contentArr[1].length() - 1);
                        requestVideoFile((requestPage + 1));//请求第二次
                    } else {
                        file = file + ";" + contentArr[1].substring(1, contentArr[1].length() - 1);
                        if (pageCode != totalPage)
                            requestVideoFile((requestPage));//请求第二次以后的请求
                    }
                } else {
                    file = contentArr[1].substring(1, contentArr[1].length() - 1);
                }
                Log.i("TAG", file);
                // Grouping runs once per query: on page 0 when there is a single page, or on the
                // page whose number equals totalPage.
                if ((pageCode == 0 && totalPage == 1) || pageCode == totalPage) {
                    // Entries are ';'-separated and each entry is ','-separated. Field 2 is the
                    // line index used as the map key, and entries for the same line are joined
                    // again with ';'. A single entry with no ';' is filed under its own line too;
                    // an empty list stays under line 0.
                    if (file.contains(";")) {
                        String[] files = file.split(";");
                        for (int i = 0; i < files.length; i++) {
                            String[] video = files[i].split(",");
                            String videoFile = videoFiles.get(Integer.valueOf(video[2]));
                            if (TextUtils.isEmpty(videoFile)) {
                                videoFiles.put(Integer.valueOf(video[2]), files[i]);
                            } else {
                                videoFiles.put(Integer.valueOf(video[2]), videoFile + ";" + files[i]);
                            }
                        }
                    } else {
                        videoFiles.put(TextUtils.isEmpty(file) ? 0 : Integer.valueOf(file.split(",")[2]), file);
                    }
                    Log.i("TAG", "****" + videoFiles.toString());
                    // Each completed query builds a fresh list popup, which preselects the lowest
                    // line with files.
                    showVideoListPopupWindow();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                // A failed page ends the query and clears the flag so the confirm button works
                // again.
                ToastUtil.showShort(error);
                disMissProgressBar();
                isRequestFile = false;
            }
        });
    }


    /**
     * 根据文件名请求视频播放地址
     *
     * @param fileName
     */
    private void requestVideoUrl(String fileName, String startTime, String stopTime, String currentTime) {
        // Opens the stream for one file as cmdType 5 on the current line devChn + 1. curTime is
        // the start offset; list clicks send "0".
        showLoadingProgressBar("正在加载请稍候");
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("jsoncallback", String.valueOf(devChn + 1));
        params.addQueryStringParameter("simID", simID);
        params.addQueryStringParameter("sessionID", sessionID);
        params.addQueryStringParameter("devType", "0");
        params.addQueryStringParameter("devChn", String.valueOf(devChn + 1));
        params.addQueryStringParameter("fileName", fileName);
        params.addQueryStringParameter("beginTime", UtilDate.changeToChineseTime(startTime));
        params.addQueryStringParameter("endTime", UtilDate.changeToChineseTime(stopTime));
        params.addQueryStringParameter("curTime", currentTime);
        params.addQueryStringParameter("cmdType", "5");
        TrackingRequest.coreRequest(params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.i("TAG", response);
                // Order matters: the not-online and busy texts are checked before the bare "open
                // fail", since the not-online text also contains it. Each failure stops playback.
                if (response.contains("open fail,device 3G not online")) {
                    ToastUtil.showShort(activity, "正在打开3G链路，请稍等1分钟再试");
                    stopPlay();
                } else if (response.contains("other person is playing")) {
                    ToastUtil.showShort(activity, "已有人占线播放，请稍候再试");
                    stopPlay();
                } else if (response.contains("open fail")) {
                    ToastUtil.showShort(activity, "请求视频地址失败，请稍后重试");
                    stopPlay();
                } else {
                    ToastUtil.showShort(activity, response);
                    // Any other reply is taken as the stream address, cut out by dropping its
                    // first 11 and last 6 characters.
                    currentVideoUrl = response.substring(11, response.length() - 6);
                    mVvPlayer.release(true);
                    mVvPlayer.setVideoPath(currentVideoUrl);
                    mVvPlayer.start();
                    // Marks the stream as not yet prepared and restarts the 40 s open timeout,
                    // cancelling one left from a previous open.
                    isNotPlayed = true;
                    if (timeOutTimer != null) {
                        timeOutTimer.cancel();
                    }
                    timeOutTimer = ReviewVideosActivity.this.new TimeOutTimer();
                    timeOutTimer.start();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort(activity, error);
                stopPlay();
            }
        });
    }

    /**
     * Shared listeners for heartbeat and close requests; their replies are only logged.
     */
    TrackingRequest.SuccessResponseListener successListener = new TrackingRequest.SuccessResponseListener() {

        @Override
        public void onResponse(String response) {
            Log.i("TAG", response);
        }
    };

    TrackingRequest.ErrorResponseListener errorListener = new TrackingRequest.ErrorResponseListener() {

        @Override
        public void onErrorResponse(String error) {
            Log.i("TAG", error);
        }
    };

    /**
     * 发送心跳
     */
    private void sendHeart() {
        // Heartbeat as cmdType 9 for the current line, sent every 10 s by commonHandler once a
        // stream is prepared.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("simID", simID);
        params.put("sessionID", sessionID);
        params.put("devType", "0");
        params.put("cmdType", "9");
        params.put("devChn", String.valueOf(devChn + 1));
        TrackingRequest.sendRecordRequest(ReviewVideosActivity.this, url, "", params, successListener, errorListener);
    }

    /**
     * 关闭视频流
     */
    private void sendCloseRequest() {
        // Close as cmdType 8 for the current devChn; callers send it before devChn or simID
        // change, so it closes the line that was open.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("simID", simID);
        params.put("sessionID", sessionID);
        params.put("devType", "0");
        params.put("cmdType", "8");
        // The close takes the channel bit mask: line 0 sends "1" and line 2 sends "4".
        params.put("devChn", String.valueOf((int) Math.pow(2, devChn)));
        TrackingRequest.sendRecordRequest(ReviewVideosActivity.this, url, "", params, successListener, errorListener);
    }

    /**
     * 视频拖动
     */
    private void sendDragRequest(long time) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("simID", simID);
        params.put("sessionID", sessionID);
        params.put("devType", "0");
        params.put("cmdType", "7");
        params.put("devChn", String.valueOf(devChn + 1));
        params.put("curTime", String.valueOf(time));
        TrackingRequest.sendRecordRequest(ReviewVideosActivity.this, url, "", params, new TrackingRequest.SuccessResponseListener() {

            @Override
            public void onResponse(String response) {
                if (response.contains("ok") && !TextUtils.isEmpty(currentVideoUrl)) {
                    mVvPlayer.setVideoPath(currentVideoUrl);
                    mVvPlayer.start();
                } else {
                    ToastUtil.showShort(activity, "视频拖动失败，请重试");
                }
                dismissLoadingProgressBar();
            }
        }, new TrackingRequest.ErrorResponseListener() {

            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort(activity, error);
                dismissLoadingProgressBar();
            }
        });
    }

    /**
     * 选择视频列表
     */
    private PopupWindow popupWindow;
    /**
     * At most eight line tabs; tabs at or after videoNumbers are hidden, and the array is refilled
     * with new views each time the list popup is built.
     */
    private TextView[] mTvLines = new TextView[8];
    private ListView mLvVideos;

    /**
     * Builds and shows a new popup under the title divider on each call; its tabs switch the line
     * and show that line's entries from videoFiles, and clicking an entry opens it.
     */
    private void showVideoListPopupWindow() {
        View videoListView = LayoutInflater.from(this).inflate(R.layout.popup_review_video_select_video, null);
        popupWindow = new PopupWindow(videoListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(videoListView);
        popupWindow.showAsDropDown(mVDevideLine);

        mTvCurrentLine = (TextView) videoListView.findViewById(R.id.popup_review_videos_current_line_tv);
        mLlLine = (LinearLayout) videoListView.findViewById(R.id.popup_review_video_line_ll);
        TextView mTvFirstLine = (TextView) videoListView.findViewById(R.id.popup_review_video_select_video_line_first_tv);
        TextView mTvSecondLine = (TextView) videoListView.findViewById(R.id.popup_review_video_select_video_line_second_tv);
        TextView mTvThirdLine = (TextView) videoListView.findViewById(R.id.popup_review_video_select_video_line_third_tv);
        TextView mTvFourthLine = (TextView) videoListView.findViewById(R.id.popup_review_video_select_video_line_fourth_tv);
        TextView mTvFifthLine = (TextView) videoListView.findViewById(R.id.popup_review_video_select_video_line_fifth_tv);
        TextView mTvSixthLine = (TextView) videoListView.findViewById(R.id.popup_review_video_select_video_line_sixth_tv);
        TextView mTvSeventhLine = (TextView) videoListView.findViewById(R.id.popup_review_video_select_video_line_seventh_tv);
        TextView mTvEighthLine = (TextView) videoListView.findViewById(R.id.popup_review_video_select_video_line_eighth_tv);
        View mVFirstLine = videoListView.findViewById(R.id.popup_review_video_devide_line_first_v);
        View mVSecondLine = videoListView.findViewById(R.id.popup_review_video_devide_line_second_v);
        View mVThirdLine = videoListView.findViewById(R.id.popup_review_video_devide_line_third_v);
        View mVFourthLine = videoListView.findViewById(R.id.popup_review_video_devide_line_fourth_v);
        View mVFifthLine = videoListView.findViewById(R.id.popup_review_video_devide_line_fifth_v);
        View mVSixthLine = videoListView.findViewById(R.id.popup_review_video_devide_line_sixth_v);
        View mVSeventhLine = videoListView.findViewById(R.id.popup_review_video_devide_line_seventh_v);
        View mVEighthLine = videoListView.findViewById(R.id.popup_review_video_devide_line_eighth_v);
        mLvVideos = (ListView) videoListView.findViewById(R.id.popup_review_video_select_video_videos_lv);
        final TextView mTvNoVideo = (TextView) videoListView.findViewById(R.id.popup_review_video_select_video_videos_no_video_tv);

        mTvLines[0] = mTvFirstLine;
        mTvLines[1] = mTvSecondLine;
        mTvLines[2] = mTvThirdLine;
        mTvLines[3] = mTvFourthLine;
        mTvLines[4] = mTvFifthLine;
        mTvLines[5] = mTvSixthLine;
        mTvLines[6] = mTvSeventhLine;
        mTvLines[7] = mTvEighthLine;

        // The list and the empty hint both get the screen width and a height of the screen width
        // less the px_90 dimension.
        int dialogHeight = (int) (Resource.ScreenWidth - getResources().getDimension(R.dimen.px_90));
        setWidthHeight(mLvVideos, Resource.ScreenWidth, dialogHeight);
        setWidthHeight(mTvNoVideo, Resource.ScreenWidth, dialogHeight);

        View[] mVLines = {mVFirstLine, mVSecondLine, mVThirdLine, mVFourthLine, mVFifthLine, mVSixthLine, mVSeventhLine, mVEighthLine};
        for (int i = 0; i < mTvLines.length; i++) {
            if (i >= videoNumbers) {
                mTvLines[i].setVisibility(View.GONE);
                mVLines[i].setVisibility(View.GONE);
            }
            // Listeners go on every tab, hidden or not, but the click loop only matches the first
            // videoNumbers tabs, so only visible tabs react.
            mTvLines[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < videoNumbers; i++) {
                        if (mTvLines[i].getId() == view.getId()) {
                            stopPlay();//先停止播放
                            sendCloseRequest();//先关闭当前播放的视频
                            setTabColor(i);
                            devChn = i;
                            mTvCurrentLine.setText("已选择线路" + (i + 1));
                            // Lines without entries show a hint: with no query result yet it asks
                            // for a date to query, otherwise it says this line has no playable
                            // video.
                            if (videoFiles.containsKey(i)) {    //拿到当前线路的视频文件列表
                                mLvVideos.setAdapter(new VideoAdapter(videoFiles.get(i).split(";")));
                                mLvVideos.setVisibility(View.VISIBLE);
                                mTvNoVideo.setVisibility(View.GONE);
                            } else {
                                mLvVideos.setAdapter(new VideoAdapter(new String[]{}));
                                mLvVideos.setVisibility(View.GONE);
                                mTvNoVideo.setVisibility(View.VISIBLE);
                                if (TextUtils.isEmpty(file)) {
                                    mTvNoVideo.setText("请选择日期查询视频文件");
                                } else {
                                    mTvNoVideo.setText("当前线路无可播放视频资源");
                                }
                            }
                        }
                    }
                }
            });
        }
        // This preselects the lowest line that has files, as the line to play.
        for (int i = 0; i < mTvLines.length; i++) {
            if (videoFiles.containsKey(i)) {
                mLvVideos.setAdapter(new VideoAdapter(videoFiles.get(i).split(";")));
                setTabColor(i);
                devChn = i;
                mTvCurrentLine.setText("已选择线路" + (i + 1));
                break;
            }
        }
    }

    /**
     * 根据选择设置线路的颜色
     *
     * @param position 位置
     */
    private void setTabColor(int position) {
        // last becomes the highest visible tab index, which gets the right-end shape, while tab 0
        // gets the left-end shape. For example with 4 cameras, tabs 0 and 3 are the ends and tabs
        // 1 and 2 are plain white.
        int last = 0;
        for (int i = 0; i < mTvLines.length; i++) {
            if (mTvLines[i].getVisibility() == View.VISIBLE) {
                last = i;
            }
        }
        for (int i = 0; i < mTvLines.length; i++) {
            if (i == 0) {
                mTvLines[i].setBackgroundResource(R.drawable.cloud_company_all_car_unselected_shape);
            } else if (i == last) {
                mTvLines[i].setBackgroundResource(R.drawable.cloud_company_offline_unselected_shape);
            } else {
                mTvLines[i].setBackgroundColor(getResources().getColor(R.color.white));
            }
            mTvLines[i].setTextColor(getResources().getColor(R.color.text));
        }
        mLlLine.setBackgroundResource(R.drawable.btn_round_gray_color);
        // The selected tab then gets the selected variant of its shape: a single-tab shape when
        // only tab 0 is visible, the left or right end shape, or the theme color in the middle;
        // its text turns white.
        for (int i = 0; i < mTvLines.length; i++) {
            if (position == i) {
                if (position == 0 && last == 0) {
                    mTvLines[i].setBackgroundResource(R.drawable.cloud_company_single_car_selected_shape);
                    mTvLines[i].setTextColor(getResources().getColor(R.color.white));
                } else if (position == 0 && last != 0) {
                    mTvLines[i].setBackgroundResource(R.drawable.cloud_company_all_car_selected_shape);
                    mTvLines[i].setTextColor(getResources().getColor(R.color.white));
                } else if (position == last && last != 0) {
                    mTvLines[i].setBackgroundResource(R.drawable.cloud_company_offline_selected_shape);
                    mTvLines[i].setTextColor(getResources().getColor(R.color.white));
                } else {
                    mTvLines[i].setBackgroundColor(getResources().getColor(R.color.thememain));
                    mTvLines[i].setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
    }

    /**
     * Adapter over one line's entries. Each entry is ','-split: field 0 is the file name sent to
     * open, fields 5 and 6 are the begin and end seconds, and field 7 is the size in bytes.
     */
    class VideoAdapter extends BaseAdapter {

        private String[] file;

        public VideoAdapter() {
        }

        public VideoAdapter(String[] file) {
            this.file = file;
        }

        @Override
        public int getCount() {
            return file.length;
        }

        @Override
        public Object getItem(int position) {
            return file[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Row views are looked up on every call and written into the holder, so recycled rows
            // show the current entry.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(ReviewVideosActivity.this).inflate(R.layout.item_video_list, null);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.mLlItem = (LinearLayout) view.findViewById(R.id.item_video_list_ll);
            holder.mTvFileName = (TextView) view.findViewById(R.id.item_video_list_file_name_tv);
            holder.mTvStartTime = (TextView) view.findViewById(R.id.item_video_list_start_time_tv);
            holder.mTvStopTime = (TextView) view.findViewById(R.id.item_video_list_stop_time_tv);
            // Empty entries and the literal "null" get no text or click handler and are only
            // logged.
            if (!TextUtils.isEmpty(file[position]) && !file[position].trim().equals("null")) {
                final String[] currentFile = file[position].split(",");
                // Size is shown in k up to 1024 k, otherwise in M, with two decimals; for example
                // 2,097,152 bytes is 2048 k, so it shows 2.00M.
                Double dFileSize = Double.valueOf(currentFile[7]) / 1024;
                if (dFileSize <= 1024) {
                    holder.mTvFileName.setText("文件大小：" + String.format("%.2f", dFileSize) + "k");
                } else {
                    dFileSize = dFileSize / 1024;
                    holder.mTvFileName.setText("文件大小：" + String.format("%.2f", dFileSize) + "M");
                }

                // Begin and end are second counts, turned into milliseconds for the formatter.
                holder.mTvStartTime.setText("开始时间：" + UtilDate.changeMsecToSimpleTime((Long.valueOf(currentFile[5]) * 1000)));
                holder.mTvStopTime.setText("结束时间：" + UtilDate.changeMsecToSimpleTime((Long.valueOf(currentFile[6]) * 1000)));
                holder.mLlItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click releases the current stream and closes its line on the server
                        // before storing the new file's times and opening it from offset 0; then
                        // the list hides.
                        showLoadingProgressBar("正在加载请稍候");
                        mVvPlayer.stopPlayback();
                        mVvPlayer.release(true);
                        mVvPlayer.getRenderView().setBackgroundWithBlack();
                        sendCloseRequest();//先关闭当前播放的视频
                        videoBeginTime = currentFile[5];
                        videoStopTime = currentFile[6];
                        requestVideoUrl(currentFile[0], videoBeginTime, videoStopTime, "0");
                        popupWindow.dismiss();
                    }
                });
            } else {
                LogUtil.i("执行到内容为空了");
            }
            return view;
        }
    }

    class ViewHolder {
        LinearLayout mLlItem;
        TextView mTvFileName;
        TextView mTvStartTime;
        TextView mTvStopTime;
    }

    /**
     * Open timeout: 40 s after an open it stops playback if the stream has still not prepared.
     * Ticks do nothing.
     */
    class TimeOutTimer extends CountDownTimer {
        public TimeOutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public TimeOutTimer() {
            super(40000, 1000);
        }

        @Override
        public void onFinish() {
            // Stops only when the player is not playing and onPrepared has not run since the open.
            if (!mVvPlayer.isPlaying() && isNotPlayed) {
                ToastUtil.showShort(ReviewVideosActivity.this.activity, timeoutError);
                stopPlay();
            }
        }

        @Override
        public void onTick(long l) {

        }
    }

    /**
     * 显示正在加载
     *
     * @param text
     */
    private void showLoadingProgressBar(String text) {
        // Shows the loading overlay with the given text; it is hidden again on prepare, on a drag
        // reply or in stopPlay.
        mLlLoading.setVisibility(View.VISIBLE);
        mTvLoading.setText(text);
    }

    /**
     * 隐藏正在加载
     */
    private void dismissLoadingProgressBar() {
        mLlLoading.setVisibility(View.GONE);
    }

    /**
     * When the results popup is hidden, this shows it and binds a new adapter over carPlateList;
     * while it is showing, later calls only refresh the rows after carPlateList changed.
     */
    private void showPopupWindow() {
        if (!mPwCarResult.isShowing()) {
            // Anchored to the search bar with an x offset of the screen width minus 20 px.
            mPwCarResult.showAsDropDown(mLlSearch, CommonUtil.getScreenWidth(this) - 20, 0);
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return carPlateList.size();
                }

                @Override
                public Object getItem(int position) {
                    return carPlateList.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(final int position, View view, ViewGroup arg2) {
                    if (view == null) {
                        view = LayoutInflater.from(ReviewVideosActivity.this).inflate(R.layout.video_list_view, null);
                        view.setTag(searcholder);// 把数据存放到itemView中
                    } else {
                        searcholder = (SearchViewHolder) view.getTag();
                    }
                    searcholder.carPlate = (TextView) view.findViewById(R.id.video_list_car_plate_tv);
                    searcholder.carOnLine = (ImageView) view.findViewById(R.id.video_list_car_state_online_iv);
                    searcholder.carOffLine = (ImageView) view.findViewById(R.id.video_list_car_state_offline_iv);

                    // Status decides the icon: a mapStatus entry for the row's CarID whose second
                    // comma field is "1" shows online; any other value or no entry shows offline.
                    for (int i = 0; i < EVMonitorActivity.mapStatus.size(); i++) {
                        if (EVMonitorActivity.mapStatus.containsKey(carPlateList.get(position).get("CarID"))) {
                            if (EVMonitorActivity.mapStatus.get(carPlateList.get(position).get("CarID")).split(",")[1].equals("1")) {
                                searcholder.carOnLine.setVisibility(View.VISIBLE);
                                searcholder.carOffLine.setVisibility(View.GONE);
                            } else {
                                searcholder.carOnLine.setVisibility(View.GONE);
                                searcholder.carOffLine.setVisibility(View.VISIBLE);
                            }
                        } else {
                            searcholder.carOnLine.setVisibility(View.GONE);
                            searcholder.carOffLine.setVisibility(View.VISIBLE);
                        }
                    }

                    searcholder.carPlate.setText(carPlateList.get(position).get("CarPlate"));
                    searcholder.carPlate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing a car ends playback, closes the old car's line and drops
                            // its file results before the target fields change, so the next query
                            // goes to the new car.
                            stopPlay();//先停止播放
                            sendCloseRequest();//先关闭当前播放的视频
                            file = "";
                            videoFiles.clear();
                            if (mLvVideos != null) {//文件列表在第一次查询时才创建
                                mLvVideos.setAdapter(new VideoAdapter(new String[]{}));
                            }
                            // An offline car, by status "0" or by having no status entry, only
                            // gets a warning; the selection still switches to it.
                            if (EVMonitorActivity.mapStatus.containsKey(carPlateList.get(position).get("CarID")) && EVMonitorActivity.mapStatus.get(carPlateList.get(position).get("CarID")).split(",")[1].equals("0")) {
                                ToastUtil.showShort("车辆离线，无法播放视频");
                            } else {
                                if (!EVMonitorActivity.mapStatus.containsKey(carPlateList.get(position).get("CarID"))) {
                                    ToastUtil.showShort("车辆离线，无法播放视频");
                                }
                            }
                            // These fields feed every later request and the title.
                            simID = carPlateList.get(position).get("SimID");
                            devType = carPlateList.get(position).get("DeviceType");
                            plate = carPlateList.get(position).get("CarPlate");
                            // CameraNum sets how many line tabs the next video list shows; an
                            // empty one shows none.
                            videoNumbers = TextUtils.isEmpty(carPlateList.get(position).get("CameraNum")) ? 0 : Integer.valueOf(carPlateList.get(position).get("CameraNum"));
                            mTvTitle.setText(plate);
                            mPwCarResult.dismiss();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(ReviewVideosActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    });
                    return view;
                }
            };
            listView.setAdapter(adapter);
        } else {
            if (mPwCarResult.isShowing()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Row holder for the search popup; one instance is shared as the tag of new rows.
     */
    class SearchViewHolder {
        private TextView carPlate;
        private ImageView carOnLine;
        private ImageView carOffLine;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress, heartbeat and status loops and the open timeout end here. The close
        // request is sent after the player is released.
        activity = null;
        commonHandler.removeCallbacksAndMessages(null);
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
        }
        if (mVvPlayer != null) {
            mVvPlayer.stopPlayback();
            mVvPlayer.release(true);
        }
        sendCloseRequest();
    }
}

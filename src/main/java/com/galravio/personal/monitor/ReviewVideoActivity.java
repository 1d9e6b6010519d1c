/*
 * Plays back recorded vehicle video on up to four players, chosen by time range, channel check box
 * and searched vehicle. Checking a box claims a free slot in the static list and starts a
 * TimeOutTimer that sends the file-list request (cmdType 4); its reply stores the list on the
 * slot's record and asks for a play URL (cmdType 5), which starts the player. Completion moves to
 * the next file, seek bars re-request, and a one-second handler loop redraws times from the
 * record's keys. A ten-second heartbeat (cmdType 9) follows the first play; unchecking sends
 * cmdType 8; isCheckAndClick drops replies after a vehicle switch.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @describe 录像回放界面 , 用集合 list 记录每个勾选通道对应的播放器序号 , map的key：VideoView,CheckBox value:通道对应的播放器序号和CheckBox序号
 */
@ContentView(R.layout.activity_review_video)
public class ReviewVideoActivity extends BaseActivity {

    /**
     * 视频控制布局
     */
    @ViewInject(R.id.review_video_first_control_ll)
    LinearLayout mLlControlFirst;
    /**
     * Per-slot control bars, their order matching the videoViews slots: onTouchListener shows one
     * on a touch of its player and controlHandler hides it after 5 seconds through messages 2001
     * to 2004.
     */
    @ViewInject(R.id.review_video_second_control_ll)
    LinearLayout mLlControlSenond;
    @ViewInject(R.id.review_video_third_control_ll)
    LinearLayout mLlControlThird;
    @ViewInject(R.id.review_video_fourth_control_ll)
    LinearLayout mLlControlFourth;

    /**
     * 拖动控件
     */
    @ViewInject(R.id.review_video_first_progress_sb)
    SeekBar mSbFirst;

    /**
     * Each seek bar gets a maximum of 100 in initWidget, so its progress is a percentage of the
     * chosen range; setProgressHandler writes it each second and the drag listeners read it back
     * to pick a new start point.
     */
    @ViewInject(R.id.review_video_second_progress_sb)
    SeekBar mSbSecond;

    @ViewInject(R.id.review_video_third_progress_sb)
    SeekBar mSbThird;

    @ViewInject(R.id.review_video_fourth_progress_sb)
    SeekBar mSbFourth;


    /**
     * TextView
     */
    @ViewInject(R.id.review_video_first_time_current_tv)
    TextView mTvFirstCurrentTime;

    /**
     * Current-position labels, gathered into currentTimeTvs by slot; they are reset to 00:00:00
     * whenever a slot is freed by unchecking or by playFailOrComplete.
     */
    @ViewInject(R.id.review_video_second_time_current_tv)
    TextView mTvSecondCurrentTime;

    @ViewInject(R.id.review_video_third_time_current_tv)
    TextView mTvThirdCurrentTime;

    @ViewInject(R.id.review_video_fourth_time_current_tv)
    TextView mTvFourthCurrentTime;

    /**
     * TextView
     */
    @ViewInject(R.id.review_video_first_all_tv)
    TextView mTvFirstAllTime;

    /**
     * Total-length labels, gathered into allTimeTvs; setProgressHandler fills them with the length
     * of the chosen range, not of the file being played.
     */
    @ViewInject(R.id.review_video_second_all_tv)
    TextView mTvSecondAllTime;

    @ViewInject(R.id.review_video_third_all_tv)
    TextView mTvThirdAllTime;

    @ViewInject(R.id.review_video_fourth_all_tv)
    TextView mTvFourthAllTime;


    /**
     * 播放器一二三四暂停按钮
     */
    @ViewInject(R.id.review_video_first_pause_iv)
    ImageView mIvFirstPause;
    /**
     * Each pause button's tag holds its state: "pause" while playing, "play" while paused.
     * onPlayPauseClick calls getTag().equals(...), so a tag must be present before the first
     * click.
     */
    @ViewInject(R.id.review_video_second_pause_iv)
    ImageView mIvSecondPause;
    @ViewInject(R.id.review_video_third_pause_iv)
    ImageView mIvThirdPause;
    @ViewInject(R.id.review_video_fourth_pause_iv)
    ImageView mIvFourthPause;

    /**
     * Base通用
     */
    @ViewInject(R.id.activity_base_title1_tv)
    TextView mTvTitle;

    /**
     * 分割线
     */
    @ViewInject(R.id.activity_review_video_horizontal_devide_line_v)
    View mVDevideHorizontal;

    /**
     * Vertical dividers between the grid cells; the full-screen toggle hides them with GONE and
     * restores them together with the horizontal divider.
     */
    @ViewInject(R.id.review_video_first_vertical_devide_line_v)
    View mVDevideFirst;

    @ViewInject(R.id.review_video_second_vertical_devide_line_v)
    View mVDevideSecond;

    /**
     * 播放器CheckBox布局
     */
    @ViewInject(R.id.activity_review_video_check_box_first_layout_ll)
    LinearLayout mLlFirstCheckBoxLayout;

    /**
     * Second row of channel check boxes; full-screen mode hides both rows so the enlarged player
     * takes their space.
     */
    @ViewInject(R.id.activity_review_video_check_box_second_layout_ll)
    LinearLayout mLlSecondCheckBoxLayout;

    /**
     * 播放器一二三四的Loading相关布局
     */
    @ViewInject(R.id.review_video_first_loading_ll)
    LinearLayout mLlFirst;

    /**
     * Loading overlays drawn over each player until it is prepared or its timeout ends.
     */
    @ViewInject(R.id.review_video_second_loading_ll)
    LinearLayout mLlSecond;

    @ViewInject(R.id.review_video_third_loading_ll)
    LinearLayout mLlThird;

    @ViewInject(R.id.review_video_fourth_loading_ll)
    LinearLayout mLlFourth;

    /**
     * Overlay array indexed by player slot 0 to 3; it is null until initWidget fills it, so the
     * loading helpers work only after that.
     */
    private LinearLayout[] loadingLayouts;

    @ViewInject(R.id.review_video_first_loading_tv)
    TextView mTvFirst;

    @ViewInject(R.id.review_video_second_loading_tv)
    TextView mTvSecond;

    @ViewInject(R.id.review_video_third_loading_tv)
    TextView mTvThird;

    @ViewInject(R.id.review_video_fourth_loading_tv)
    TextView mTvFourth;

    /**
     * Texts inside the loading overlays, same slot order; showLoadingProgressBar writes the
     * message shown.
     */
    private TextView[] loadingTextViews;

    /**
     * 播放器一二三四的当前时间和总时长控件数组
     */
    private TextView[] currentTimeTvs;

    /**
     * Filled in initWidget in slot order, like currentTimeTvs, so both can be indexed with a
     * record's VideoView value.
     */
    private TextView[] allTimeTvs;

    /**
     * Activity
     */
    @ViewInject(R.id.activity_review_video_ll)
    LinearLayout mLaoutLl;

    /**
     * Anchor under the title bar: the time-range popup drops down from it.
     */
    @ViewInject(R.id.review_video_title_devide_line_v)
    View mVDevideLine;

    /**
     * IjkVideoView
     */
    @ViewInject(R.id.activity_review_first_kkvv)
    IjkVideoView mVvFirst;

    /**
     * Second to fourth players; together with mVvFirst they make up videoViews, and each gets its
     * own prepared and completion listener so a callback knows its slot.
     */
    @ViewInject(R.id.activity_review_second_kkvv)
    IjkVideoView mVvSecond;

    @ViewInject(R.id.activity_review_third_kkvv)
    IjkVideoView mVvThird;

    @ViewInject(R.id.activity_review_fourth_kkvv)
    IjkVideoView mVvFourth;

    /**
     * The four players in slot order; the VideoView value stored in every list record is an index
     * into this array, and list.size() is capped at its length.
     */
    private IjkVideoView[] videoViews;

    /**
     * RelativeLayout
     */
    @ViewInject(R.id.review_video_first_video_view_rl)
    RelativeLayout mRlFirst;

    /**
     * Cells holding players 2 to 4; initWidget sizes all four to squares of halfWidth, and the
     * full-screen toggle hides three and widens one.
     */
    @ViewInject(R.id.review_video_second_video_view_rl)
    RelativeLayout mRlSecond;

    @ViewInject(R.id.review_video_third_video_view_rl)
    RelativeLayout mRlThird;

    @ViewInject(R.id.review_video_fourth_video_view_rl)
    RelativeLayout mRlFourth;

    /**
     * ImageView
     */
    @ViewInject(R.id.activity_review_video_search_iv)
    ImageView mIvSearch;

    /**
     * ImageView
     */
    @ViewInject(R.id.activity_review_video_search_delete_iv)
    ImageView mIvSearchDel;

    /**
     * AutoCompleteTextView
     */
    @ViewInject(R.id.activity_review_video_search_et)
    AutoCompleteTextView mActvSearch;

    /**
     * LinearLayout
     */
    @ViewInject(R.id.activity_review_video_search_ll)
    LinearLayout mLlSearch;

    /**
     * LinearLayout  。。。。。。每一个通道对应的CheckBox和对应的布局 。。。。
     */
    @ViewInject(R.id.activity_review_videos_first_line_ll)
    LinearLayout mLlCheckBoxFirst;
    /**
     * Rows holding each channel box; a row at or past videoNumbers gets the bg_video_checked_shape
     * background to mark a channel with no camera.
     */
    @ViewInject(R.id.activity_review_videos_second_line_ll)
    LinearLayout mLlCheckBoxSecond;
    @ViewInject(R.id.activity_review_videos_third_line_ll)
    LinearLayout mLlCheckBoxThird;
    @ViewInject(R.id.activity_review_videos_fourth_line_ll)
    LinearLayout mLlCheckBoxFourth;
    @ViewInject(R.id.activity_review_videos_fifth_line_ll)
    LinearLayout mLlCheckBoxFifth;
    @ViewInject(R.id.activity_review_videos_sixth_line_ll)
    LinearLayout mLlCheckBoxSixth;
    @ViewInject(R.id.activity_review_videos_seventh_line_ll)
    LinearLayout mLlCheckBoxSeventh;
    @ViewInject(R.id.activity_review_videos_eighth_line_ll)
    LinearLayout mLlCheckBoxEighth;

    /**
     * Channel boxes; box index i stands for channel i + 1 in the file, URL and heartbeat requests,
     * and for bit 2^i in the close request's mask.
     */
    @ViewInject(R.id.activity_review_videos_first_line_cb)
    CheckBox mCbFirst;
    @ViewInject(R.id.activity_review_videos_second_line_cb)
    CheckBox mCbSecond;
    @ViewInject(R.id.activity_review_videos_third_line_cb)
    CheckBox mCbThird;
    @ViewInject(R.id.activity_review_videos_fourth_line_cb)
    CheckBox mCbFourth;
    @ViewInject(R.id.activity_review_videos_fifth_line_cb)
    CheckBox mCbFifth;
    @ViewInject(R.id.activity_review_videos_sixth_line_cb)
    CheckBox mCbSixth;
    @ViewInject(R.id.activity_review_videos_sevevth_line_cb)
    CheckBox mCbSeventh;
    @ViewInject(R.id.activity_review_videos_eighth_line_cb)
    CheckBox mCbEighth;

    /**
     * Rows in channel order, so checkBoxLayouts[i] is the row of checkBoxes[i].
     */
    private LinearLayout[] checkBoxLayouts;


    /**
     * 已勾选通道与播放器的对应记录
     */
    public static List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    /**
     * Set in initWidget and cleared in onDestroy; toast calls and the checkbox handler pass it as
     * their context.
     */
    private Activity activity;

    /**
     * 用于记录是否执行了点击回放时间框后去掉再勾
     */
    private boolean isCheckAndClick = true;

    /**
     * device id
     */
    private String simID = "13000000000";

    /**
     * session id
     */
    private String sessionID;

    /**
     * 车牌条件查询集合
     */
    private List<Map<String, String>> carPlateList = new ArrayList<>();

    /**
     * 条件查询的PopupWindow
     */
    private PopupWindow mPwCarResult;

    /**
     * for listview
     */
    private BaseAdapter adapter;
    /**
     * List inside the search popup; showPopupWindow gives it an adapter over carPlateList.
     */
    private ListView listView;

    /**
     * 条件搜索列表的ViewHolder
     */
    ViewHolder holder = new ViewHolder();

    /**
     * PopupWindow
     */
    private PopupWindow popupWindow;

    /**
     * Plate shown in the title; replaced by the CarPlate extra in onCreate and by the chosen row
     * after a vehicle switch.
     */
    private String plate = "粤D 58Q78";

    /**
     * Start of the chosen range as picker text; set only by the popup's confirm button, and an
     * empty value makes clickCheckBox refuse every box.
     */
    private String beginTime;

    /**
     * End of the range as picker text; also sent as the end of each seek re-request.
     */
    private String stopTime;

    /**
     * Range start as a time stamp from getTimeStamp; copied into each record as
     * RequestFileBeginTime, the zero point of the progress display.
     */
    private String beginTimeStamp;

    /**
     * Range end as a stamp, copied into records as RequestFileEndTime; the range length used for
     * percentages is the difference of the two.
     */
    private String endTimeStamp;

    private String devType = "GPRS-evo";

    /**
     * Half the screen width, the side of each square grid cell; a 1080-pixel screen gives 540.
     */
    private int halfWidth;

    /**
     * Page count from the latest file-list reply; one field for all slots, read when deciding
     * whether more pages are requested.
     */
    private int totalPage;

    /**
     * Camera count of the current vehicle: a box whose index plus one exceeds it is refused, and
     * rows from this index to 7 are shaded.
     */
    private int videoNumbers = 0;

    /**
     * for timer
     */
    private Map<String, Object> timeOutMap = new HashMap<>();
    /**
     * Each entry maps "VideoView" to a slot index and "Timer" to its TimeOutTimer. Entries are
     * only appended; cancelling a timer leaves its entry in place, so later loops may cancel a
     * slot's old timers again, which has no further effect.
     */
    private List<Map<String, Object>> timeOutTimers = new ArrayList<>();

    /**
     * Boxes in channel order, matching checkBoxLayouts; index i here is the value stored as
     * "CheckBox" in a record.
     */
    private CheckBox[] checkBoxes;

    /**
     * 文件
     */
    private String file;

    /**
     * 错误弹出提示信息
     */
    private String requestError = "请求失败 , 请稍后重试";
    /**
     * Toast used when a TimeOutTimer ends with its player still not playing.
     */
    private String timeoutError = "播放超时 , 请稍后重试";

    /**
     * Tap on the date field: opens the range popup, or closes it when already showing.
     */
    @Event(R.id.activity_review_video_select_time_tv)
    private void clickData(View view) {
        showSelectTimePopupWindow();
    }

    /**
     * The delete icon empties the search text; the search icon lists every vehicle from
     * EVMonitorActivity.videosList without filtering.
     */
    @Event({R.id.activity_review_video_search_iv, R.id.activity_review_video_search_delete_iv})
    private void search(View view) {
        switch (view.getId()) {
            case R.id.activity_review_video_search_delete_iv:
                // Changing the text fires the TextWatcher set in initWidget, which refilters
                // carPlateList, shows or refreshes the popup and swaps the two icons.
                mActvSearch.setText("");
                mIvSearch.setVisibility(View.VISIBLE);
                break;
            case R.id.activity_review_video_search_iv:
                // Rebuilt from the shared list on each tap, so the popup shows the vehicles
                // EVMonitorActivity holds at this moment.
                carPlateList.clear();
                carPlateList.addAll(EVMonitorActivity.videosList);

                showPopupWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Handles a tap on any of the eight boxes. Android toggles a box before its click listener
     * runs, so isChecked() below is the new state: checked claims a player slot and starts
     * loading, unchecked stops the slot that shows that channel.
     */
    @Event({R.id.activity_review_videos_first_line_cb,
            R.id.activity_review_videos_second_line_cb,
            R.id.activity_review_videos_third_line_cb,
            R.id.activity_review_videos_fourth_line_cb,
            R.id.activity_review_videos_fifth_line_cb,
            R.id.activity_review_videos_sixth_line_cb,
            R.id.activity_review_videos_sevevth_line_cb,
            R.id.activity_review_videos_eighth_line_cb})
    private void clickCheckBox(View view) {
        // A tap re-enables reply handling, which a vehicle switch in the search popup turns off.
        isCheckAndClick = true;
        // With no range chosen no request can be built, so every box is cleared; setChecked does
        // not fire this click handler, so this does not recurse.
        if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(stopTime)) {
            ToastUtil.showShort(activity, "请选择播放时间段");
            for (int i = 0; i < checkBoxes.length; i++) {
                checkBoxes[i].setChecked(false);
            }
            return;
        }

        // Boxes are matched by identity to find the channel index i.
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i] == view) {
                if (((CheckBox) view).isChecked()) {
                    // Example: with videoNumbers 4 the fifth box has i = 4, and 4 + 1 > 4 refuses
                    // it.
                    if ((i + 1) > videoNumbers) {
                        ToastUtil.showShort("当前线路无视频资源");
                        checkBoxes[i].setChecked(false);
                        return;
                    }

                    // Four records already means every player is busy.
                    if (list.size() >= videoViews.length) {
                        ToastUtil.showShort(activity, "超过最大播放上限");
                        checkBoxes[i].setChecked(false);
                        return;
                    }

                    //把播放器序号和通道号保存到集合中
                    Map<String, String> map = new HashMap<>();

                    // Slots now in use, read back from the records' VideoView strings.
                    List<Integer> index = new ArrayList<>();
                    for (int j = 0; j < list.size(); j++) {
                        index.add(Integer.valueOf(list.get(j).get("VideoView")));
                    }

                    // The lowest free slot from 0 to 3 is taken.
                    for (int k = 0; k < videoViews.length; k++) {
                        // Example: with slots 0 and 2 taken, k = 1 is chosen.
                        if (!index.contains(k)) {

                            // A new record holds only the slot and box index; the file-list and
                            // URL replies add AllUrl, CurrentUrlID, fileName and the time keys
                            // later.
                            map.put("VideoView", String.valueOf(k));
                            map.put("CheckBox", String.valueOf(i));
                            list.add(map);

                            /**
                             * 取消该播放器上尚未结束的超时计时
                             */
                            for (int p = 0; p < timeOutTimers.size(); p++) {
                                // An older timer for this slot could still be running from a
                                // previous channel; cancelling it keeps its onFinish from freeing
                                // the channel placed here now.
                                if (Integer.valueOf(timeOutTimers.get(p).get("VideoView").toString()) == k) {
                                    CountDownTimer timer = (CountDownTimer) timeOutTimers.get(p).get("Timer");
                                    timer.cancel();
                                }
                            }

                            // The constructor itself sends the file-list request for channel i + 1
                            // and shows the loading overlay; start() only begins the 40-second
                            // countdown.
                            TimeOutTimer t = new TimeOutTimer(i + 1, k);
                            t.start();

                            // Each slot's timer is kept, so a pause or a vehicle switch can still
                            // cancel it.
                            timeOutMap = new HashMap<>();
                            timeOutMap.put("VideoView", k);
                            timeOutMap.put("Timer", t);
                            timeOutTimers.add(timeOutMap);


                            // isSendedHeart stays true afterwards, so later boxes join the one
                            // running heartbeat loop instead of starting another.
                            if (!isSendedHeart) {
                                // 开启线程发送心跳 , 10秒间隔 , 因为要在播放的时候发心跳，没播放就不开发送线程， 所以要在这被调用
                                handler.post(sendHeartRunnable);

                                isSendedHeart = true;
                            }
                            // Return after the first free slot so one tap fills exactly one
                            // player.
                            return;
                        }
                    }
                } else {

                    // Unchecked: find the record for this box and tear its player down.
                    for (int j = 0; j < list.size(); j++) {
                        if (Integer.valueOf(list.get(j).get("CheckBox")) == i) {
                            // The close request takes a bit mask: box i = 2 sends 2^2 = 4, the
                            // same value requestVideoFile sent for channel 3 as 2^(3 - 1).
                            sendCloseRequest(String.valueOf((int) Math.pow(2, i)));
                            // The slot freed below; its loading overlay, player and labels are all
                            // reset.
                            int index = Integer.valueOf(list.get(j).get("VideoView"));

                            dismissLoadingProgressBar(index);
                            IjkVideoView video = videoViews[index];
                            // Stop, release and paint black so the cell shows no stale frame
                            // before another channel claims it.
                            video.stopPlayback();
                            video.release(true);
                            video.getRenderView().setBackgroundWithBlack();
                            list.remove(j);

                            // Labels reset so the freed cell shows no time until a new file plays.
                            currentTimeTvs[index].setText("00:00:00");
                            allTimeTvs[index].setText("00:00:00");

                        }
                    }

                }
            }
        }
    }

    /**
     * 播放暂停器1234
     */
    @Event({R.id.review_video_first_pause_iv, R.id.review_video_second_pause_iv,
            R.id.review_video_third_pause_iv, R.id.review_video_fourth_pause_iv})
    private void onPlayPauseClick(View view) {
        // Each case flips one player: a "pause" tag means it is playing, so the tap pauses it and
        // shows the play icon; otherwise it resumes. Timers and records are untouched, and
        // setProgressHandler skips paused players, so their labels freeze.
        switch (view.getId()) {

            case R.id.review_video_first_pause_iv:
                if (mIvFirstPause.getTag().equals("pause")) {
                    mIvFirstPause.setImageResource(R.mipmap.vvc_ic_media_play);
                    mIvFirstPause.setTag("play");
                    mVvFirst.pause();
                } else {
                    mIvFirstPause.setImageResource(R.mipmap.vvc_ic_media_pause);
                    mIvFirstPause.setTag("pause");
                    mVvFirst.start();
                }
                break;

            case R.id.review_video_second_pause_iv:
                if (mIvSecondPause.getTag().equals("pause")) {
                    mIvSecondPause.setImageResource(R.mipmap.vvc_ic_media_play);
                    mIvSecondPause.setTag("play");
                    mVvSecond.pause();
                } else {
                    mIvSecondPause.setImageResource(R.mipmap.vvc_ic_media_pause);
                    mIvSecondPause.setTag("pause");
                    mVvSecond.start();
                }
                break;

            case R.id.review_video_third_pause_iv:
                if (mIvThirdPause.getTag().equals("pause")) {
                    mIvThirdPause.setImageResource(R.mipmap.vvc_ic_media_play);
                    mIvThirdPause.setTag("play");
                    mVvThird.pause();
                } else {
                    mIvThirdPause.setImageResource(R.mipmap.vvc_ic_media_pause);
                    mIvThirdPause.setTag("pause");
                    mVvThird.start();
                }
                break;

            case R.id.review_video_fourth_pause_iv:
                if (mIvFourthPause.getTag().equals("pause")) {
                    mIvFourthPause.setImageResource(R.mipmap.vvc_ic_media_play);
                    mIvFourthPause.setTag("play");
                    mVvFourth.pause();
                } else {
                    mIvFourthPause.setImageResource(R.mipmap.vvc_ic_media_pause);
                    mIvFourthPause.setTag("pause");
                    mVvFourth.start();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 播放器全屏按钮的单击监听回调
     */
    @Event({R.id.review_video_first_full_screen_ib,
            R.id.review_video_second_full_screen_ib,
            R.id.review_video_third_full_screen_ib,
            R.id.review_video_fourth_full_screen_ib})
    private void onFullscreenClick(View view) {
        // Each button toggles its own cell between grid and full width. Whether the grid is
        // showing is judged from one neighbour's visibility: cell 1 checks cell 2, cell 2 checks
        // 1, cell 3 checks 4 and cell 4 checks 3. Entering hides the other three cells, makes this
        // one a ScreenWidth square and hides the search bar, dividers and box rows; leaving
        // restores halfWidth and all of these.
        switch (view.getId()) {
            case R.id.review_video_first_full_screen_ib:
                if (mRlSecond.getVisibility() == View.VISIBLE) {
                    mRlSecond.setVisibility(View.GONE);
                    mRlThird.setVisibility(View.GONE);
                    mRlFourth.setVisibility(View.GONE);
                    setWidthHeight(mRlFirst, Resource.ScreenWidth, Resource.ScreenWidth);
                    // INVISIBLE keeps the search bar's space in the layout, unlike the GONE used
                    // for the other views.
                    mLlSearch.setVisibility(View.INVISIBLE);
                    // Black behind the single player; leaving full screen puts theme_main_bg back.
                    mLaoutLl.setBackgroundColor(getResources().getColor(R.color.black));
                    mVDevideFirst.setVisibility(View.GONE);
                    mVDevideSecond.setVisibility(View.GONE);
                    mVDevideHorizontal.setVisibility(View.GONE);
                    mLlFirstCheckBoxLayout.setVisibility(View.GONE);
                    mLlSecondCheckBoxLayout.setVisibility(View.GONE);
                } else {
                    setWidthHeight(mRlFirst, halfWidth, halfWidth);
                    mRlSecond.setVisibility(View.VISIBLE);
                    mRlThird.setVisibility(View.VISIBLE);
                    mRlFourth.setVisibility(View.VISIBLE);
                    mLlSearch.setVisibility(View.VISIBLE);
                    mLaoutLl.setBackgroundColor(getResources().getColor(R.color.theme_main_bg));
                    mVDevideFirst.setVisibility(View.VISIBLE);
                    mVDevideSecond.setVisibility(View.VISIBLE);
                    mVDevideHorizontal.setVisibility(View.VISIBLE);
                    mLlFirstCheckBoxLayout.setVisibility(View.VISIBLE);
                    mLlSecondCheckBoxLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.review_video_second_full_screen_ib:
                if (mRlFirst.getVisibility() == View.VISIBLE) {
                    mRlFirst.setVisibility(View.GONE);
                    mRlThird.setVisibility(View.GONE);
                    mRlFourth.setVisibility(View.GONE);
                    setWidthHeight(mRlSecond, Resource.ScreenWidth, Resource.ScreenWidth);
                    mLlSearch.setVisibility(View.INVISIBLE);
                    mLaoutLl.setBackgroundColor(getResources().getColor(R.color.black));
                    mVDevideFirst.setVisibility(View.GONE);
                    mVDevideSecond.setVisibility(View.GONE);
                    mVDevideHorizontal.setVisibility(View.GONE);
                    mLlFirstCheckBoxLayout.setVisibility(View.GONE);
                    mLlSecondCheckBoxLayout.setVisibility(View.GONE);
                } else {
                    setWidthHeight(mRlSecond, halfWidth, halfWidth);
                    mRlFirst.setVisibility(View.VISIBLE);
                    mRlThird.setVisibility(View.VISIBLE);
                    mRlFourth.setVisibility(View.VISIBLE);
                    mLlSearch.setVisibility(View.VISIBLE);
                    mLaoutLl.setBackgroundColor(getResources().getColor(R.color.theme_main_bg));
                    mVDevideFirst.setVisibility(View.VISIBLE);
                    mVDevideSecond.setVisibility(View.VISIBLE);
                    mVDevideHorizontal.setVisibility(View.VISIBLE);
                    mLlFirstCheckBoxLayout.setVisibility(View.VISIBLE);
                    mLlSecondCheckBoxLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.review_video_third_full_screen_ib:
                if (mRlFourth.getVisibility() == View.VISIBLE) {
                    mRlFirst.setVisibility(View.GONE);
                    mRlSecond.setVisibility(View.GONE);
                    mRlFourth.setVisibility(View.GONE);
                    setWidthHeight(mRlThird, Resource.ScreenWidth, Resource.ScreenWidth);
                    mLlSearch.setVisibility(View.INVISIBLE);
                    mLaoutLl.setBackgroundColor(getResources().getColor(R.color.black));
                    mVDevideFirst.setVisibility(View.GONE);
                    mVDevideSecond.setVisibility(View.GONE);
                    mVDevideHorizontal.setVisibility(View.GONE);
                    mLlFirstCheckBoxLayout.setVisibility(View.GONE);
                    mLlSecondCheckBoxLayout.setVisibility(View.GONE);
                } else {
                    setWidthHeight(mRlThird, halfWidth, halfWidth);
                    mRlFirst.setVisibility(View.VISIBLE);
                    mRlSecond.setVisibility(View.VISIBLE);
                    mRlFourth.setVisibility(View.VISIBLE);
                    mLlSearch.setVisibility(View.VISIBLE);
                    mLaoutLl.setBackgroundColor(getResources().getColor(R.color.theme_main_bg));
                    mVDevideFirst.setVisibility(View.VISIBLE);
                    mVDevideSecond.setVisibility(View.VISIBLE);
                    mVDevideHorizontal.setVisibility(View.VISIBLE);
                    mLlFirstCheckBoxLayout.setVisibility(View.VISIBLE);
                    mLlSecondCheckBoxLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.review_video_fourth_full_screen_ib:
                if (mRlThird.getVisibility() == View.VISIBLE) {
                    mRlFirst.setVisibility(View.GONE);
                    mRlSecond.setVisibility(View.GONE);
                    mRlThird.setVisibility(View.GONE);
                    setWidthHeight(mRlFourth, Resource.ScreenWidth, Resource.ScreenWidth);
                    mLlSearch.setVisibility(View.INVISIBLE);
                    mLaoutLl.setBackgroundColor(getResources().getColor(R.color.black));
                    mVDevideFirst.setVisibility(View.GONE);
                    mVDevideSecond.setVisibility(View.GONE);
                    mVDevideHorizontal.setVisibility(View.GONE);
                    mLlFirstCheckBoxLayout.setVisibility(View.GONE);
                    mLlSecondCheckBoxLayout.setVisibility(View.GONE);
                } else {
                    setWidthHeight(mRlFourth, halfWidth, halfWidth);
                    mRlFirst.setVisibility(View.VISIBLE);
                    mRlSecond.setVisibility(View.VISIBLE);
                    mRlThird.setVisibility(View.VISIBLE);
                    mLlSearch.setVisibility(View.VISIBLE);
                    mLaoutLl.setBackgroundColor(getResources().getColor(R.color.theme_main_bg));
                    mVDevideFirst.setVisibility(View.VISIBLE);
                    mVDevideSecond.setVisibility(View.VISIBLE);
                    mVDevideHorizontal.setVisibility(View.VISIBLE);
                    mLlFirstCheckBoxLayout.setVisibility(View.VISIBLE);
                    mLlSecondCheckBoxLayout.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        plate = getIntent().getExtras().getString("CarPlate");
        simID = getIntent().getExtras().getString("SIM");
        devType = getIntent().getExtras().getString("DevType");
        // Without CameraNum, videoNumbers stays 0, so every box is shaded and refused.
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("CameraNum")))
            videoNumbers = Integer.valueOf(getIntent().getExtras().getString("CameraNum"));

        // 这是启动企业监控视频传过来的camera个数.....

        super.init(true, plate, "日期");

        // initWidget runs after the extras are read because its shading loop uses videoNumbers.
        initWidget();
    }

    private void initWidget() {
        // Search is offered only when the stored isCompanyLogin preference is true.
        if (!(Boolean) CommonUtil.getPreference("isCompanyLogin", Boolean.class))
            mLlSearch.setVisibility(View.GONE);

        /**
         * 搜索框文字改变查车监听器
         */
        mActvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit rebuilds carPlateList from EVMonitorActivity.videosList, keeping vehicles
            // whose CarPlate, SimID or DeviceNO contains the text; all three keys must be present
            // in each map, since trim() is called on them.
            @Override
            public void afterTextChanged(Editable s) {
                carPlateList.clear();

                for (int i = 0; i < EVMonitorActivity.videosList.size(); i++) {
                    Map<String, String> map = EVMonitorActivity.videosList.get(i);
                    if (map.get("CarPlate").trim().contains(s) || map.get("SimID").trim().contains(s) || map.get("DeviceNO").trim().contains(s)) {
                        carPlateList.add(map);
                    }
                }

                // Shown first, then icons swapped: an empty text shows the search icon, anything
                // else shows the delete icon.
                showPopupWindow();
                if (TextUtils.isEmpty(s)) {
                    mIvSearch.setVisibility(View.VISIBLE);
                    mIvSearchDel.setVisibility(View.GONE);
                } else {
                    mIvSearch.setVisibility(View.GONE);
                    mIvSearchDel.setVisibility(View.VISIBLE);
                }
            }
        });

        // The result popup is built once and reused; showPopupWindow shows it and sets its list
        // adapter.
        View view = LayoutInflater.from(this).inflate(R.layout.search_video_result, null);
        mPwCarResult = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPwCarResult.setOutsideTouchable(true);
        // A background drawable is set because older Android versions honour setOutsideTouchable,
        // and dismiss on outside taps, only when the popup has one.
        mPwCarResult.setBackgroundDrawable(new BitmapDrawable());
        mPwCarResult.setOutsideTouchable(true);
        mPwCarResult.setContentView(view);
        // The list lives in the popup's own view, not in the activity layout.
        listView = (ListView) view.findViewById(R.id.search_video_ll);

        // Stored for toasts made inside anonymous callbacks, where this would name the callback
        // object.
        activity = this;

        // Four equal squares: a 720-pixel width gives 360 by 360 per cell.
        halfWidth = Resource.ScreenWidth / 2;

        setWidthHeight(mRlFirst, halfWidth, halfWidth);
        setWidthHeight(mRlSecond, halfWidth, halfWidth);
        setWidthHeight(mRlThird, halfWidth, halfWidth);
        setWidthHeight(mRlFourth, halfWidth, halfWidth);

        /************************************************* 没分类的布局和控件 *******************************************************************/

        checkBoxLayouts = new LinearLayout[]{mLlCheckBoxFirst, mLlCheckBoxSecond, mLlCheckBoxThird, mLlCheckBoxFourth,
                mLlCheckBoxFifth, mLlCheckBoxSixth, mLlCheckBoxSeventh, mLlCheckBoxEighth};

        // Array order fixes slot numbers: slot 0 is the first player, and every record's VideoView
        // value indexes this array.
        videoViews = new IjkVideoView[]{mVvFirst, mVvSecond, mVvThird, mVvFourth};

        loadingLayouts = new LinearLayout[]{mLlFirst, mLlSecond, mLlThird, mLlFourth};

        loadingTextViews = new TextView[]{mTvFirst, mTvSecond, mTvThird, mTvFourth};

        currentTimeTvs = new TextView[]{mTvFirstCurrentTime, mTvSecondCurrentTime, mTvThirdCurrentTime, mTvFourthCurrentTime};

        allTimeTvs = new TextView[]{mTvFirstAllTime, mTvSecondAllTime, mTvThirdAllTime, mTvFourthAllTime};

        checkBoxes = new CheckBox[]{mCbFirst, mCbSecond, mCbThird, mCbFourth, mCbFifth, mCbSixth, mCbSeventh, mCbEighth};
        // Rows of channels with no camera are shaded: videoNumbers 3 shades rows 3 to 7, and a
        // count of 8 or more shades none.
        for (int j = videoNumbers; j < 8; j++) {
            checkBoxLayouts[j].setBackgroundResource(R.drawable.bg_video_checked_shape);
        }

        // One listener per player, since the callbacks do not say which slot fired; each hides
        // that slot's overlay and cancels its timeout.
        mVvFirst.setOnPreparedListener(onPreparedListener0);
        mVvSecond.setOnPreparedListener(onPreparedListener1);
        mVvThird.setOnPreparedListener(onPreparedListener2);
        mVvFourth.setOnPreparedListener(onPreparedListener3);

        // A shared touch listener tells the players apart by view id.
        mVvFirst.setOnTouchListener(onTouchListener);
        mVvSecond.setOnTouchListener(onTouchListener);
        mVvThird.setOnTouchListener(onTouchListener);
        mVvFourth.setOnTouchListener(onTouchListener);

        // Each completion listener finds its slot's record and calls playNextVideo.
        mVvFirst.setOnCompletionListener(onCompletionListener1);
        mVvSecond.setOnCompletionListener(onCompletionListener2);
        mVvThird.setOnCompletionListener(onCompletionListener3);
        mVvFourth.setOnCompletionListener(onCompletionListener4);

        mSbFirst.setMax(100);
        mSbSecond.setMax(100);
        mSbThird.setMax(100);
        mSbFourth.setMax(100);
        // Starts the one-second refresh loop; message 1001 re-posts itself until onDestroy removes
        // it.
        setProgressHandler.sendEmptyMessage(1001);

        mSbFirst.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Cached by onProgressChanged because onStopTrackingTouch needs the final value.
            private int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
                Log.i("TAG", "progress:" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                /**
                 * 找到对应的播放器
                 */
                long stopProgress = (UtilDate.changeTimeToMsec(stopTime) - UtilDate.changeTimeToMsec(beginTime)) * progress / 100L + UtilDate.changeTimeToMsec(beginTime);
                // Seek point in seconds. Example: a range 3,600,000 ms long with the bar at 25
                // gives begin + 900,000 ms; dividing by 1000 gives seconds, compared below with
                // the segments' begin and end fields.
                long endTime = stopProgress / 1000L;
                for (int i = 0; i < list.size(); i++) {
                    int videoView = Integer.valueOf(list.get(i).get("VideoView"));
                    int checkID = Integer.valueOf(list.get(i).get("CheckBox")) + 1;

                    // The first seek bar acts only on player slot 0, once its file list is
                    // fetched. It asks for a new URL inside the matching segment of that list.
                    if (videoView == 0 && list.get(i).get("AllUrl") != null) {
                        // AllUrl holds ';'-separated segments, each ','-separated, with the file
                        // name at field 0 and begin and end stamps at fields 5 and 6.
                        String file = list.get(i).get("AllUrl");
                        // Paused, not released: the player is reused when the new URL arrives.
                        videoViews[videoView].pause();

                        if (file.contains(";")) {
                            String[] fileStr = file.split(";");
                            for (int j = 0; j < fileStr.length; j++) {
                                String[] str = fileStr[j].split(",");
                                String beginTime = str[5];
                                String endTimeStr = str[6];

                                // Picks the segment whose begin and end bracket the seek point,
                                // both ends exclusive.
                                if (Long.valueOf(beginTime) < endTime && Long.valueOf(endTimeStr) > endTime) {

                                    // curTime is the offset into that segment: a segment beginning
                                    // at stamp 1000 and a seek point of 1300 send "300".
                                    requestVideoUrl(checkID, videoView, checkID, str[0], String.valueOf(endTime), stopTime,
                                            String.valueOf(endTime - Long.valueOf(beginTime)));
                                }
                            }
                        } else {
                            String[] str = file.split(",");

                            // A single file is used for any seek point; the offset is measured
                            // from its field 5.
                            requestVideoUrl(checkID, videoView, checkID, str[0], String.valueOf(endTime), stopTime,
                                    String.valueOf(endTime - Long.valueOf(str[5])));
                        }

                        // The overlay stays until the new URL prepares.
                        showLoadingProgressBar(videoView, "正在加载请稍候");
                    }
                }
            }
        });
        // Slots 1 to 3 seek differently from slot 0: they stop the player and ask for a fresh file
        // list starting at the chosen point and running to stopTime.
        mSbSecond.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
                Log.i("TAG", "progress:" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i("TAG", "stopProgress:" + progress);
                /**
                 * 找到对应的播放器
                 */
                long stopProgress = (UtilDate.changeTimeToMsec(stopTime) - UtilDate.changeTimeToMsec(beginTime)) * progress / 100L + UtilDate.changeTimeToMsec(beginTime);
                // Converted back to picker-style text, the form requestVideoFile parses for its
                // beginTime.
                String timeStr = UtilDate.changeMsecToTime(stopProgress);
                for (int i = 0; i < list.size(); i++) {
                    int videoView = Integer.valueOf(list.get(i).get("VideoView"));
                    if (videoView == 1) {
                        int checkID = Integer.valueOf(list.get(i).get("CheckBox")) + 1;
                        // The player is released first, so frames from the old file are not shown
                        // while the new list loads.
                        videoViews[videoView].stopPlayback();
                        videoViews[videoView].release(true);
                        // page 0 starts a fresh page sequence and the slot index goes as comeID.
                        // RequestFileBeginTime is still set from beginTimeStamp, so progress stays
                        // measured from the range start, not from the seek point.
                        requestVideoFile(videoView, checkID, timeStr, stopTime, 0, videoView);
                        showLoadingProgressBar(videoView, "正在加载请稍候");
                    }
                }
            }
        });
        // Same as the second bar, acting on slot 2.
        mSbThird.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
                Log.i("TAG", "progress:" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i("TAG", "stopProgress:" + progress);
                /**
                 * 找到对应的播放器
                 */
                long stopProgress = (UtilDate.changeTimeToMsec(stopTime) - UtilDate.changeTimeToMsec(beginTime)) * progress / 100L + UtilDate.changeTimeToMsec(beginTime);
                String timeStr = UtilDate.changeMsecToTime(stopProgress);
                for (int i = 0; i < list.size(); i++) {
                    int videoView = Integer.valueOf(list.get(i).get("VideoView"));
                    if (videoView == 2) {
                        int checkID = Integer.valueOf(list.get(i).get("CheckBox")) + 1;

                        videoViews[videoView].stopPlayback();
                        videoViews[videoView].release(true);
                        requestVideoFile(videoView, checkID, timeStr, stopTime, 0, videoView);
                        showLoadingProgressBar(videoView, "正在加载请稍候");
                    }
                }
            }
        });
        // Same again, acting on slot 3.
        mSbFourth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
                Log.i("TAG", "progress:" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i("TAG", "stopProgress:" + progress);
                /**
                 * 找到对应的播放器
                 */
                long stopProgress = (UtilDate.changeTimeToMsec(stopTime) - UtilDate.changeTimeToMsec(beginTime)) * progress / 100L + UtilDate.changeTimeToMsec(beginTime);
                String timeStr = UtilDate.changeMsecToTime(stopProgress);
                for (int i = 0; i < list.size(); i++) {
                    int videoView = Integer.valueOf(list.get(i).get("VideoView"));
                    if (videoView == 3) {
                        int checkID = Integer.valueOf(list.get(i).get("CheckBox")) + 1;
                        videoViews[videoView].stopPlayback();
                        videoViews[videoView].release(true);
                        requestVideoFile(videoView, checkID, timeStr, stopTime, 0, videoView);
                        showLoadingProgressBar(videoView, "正在加载请稍候");
                    }
                }
            }
        });
    }

    /**
     * 循环更新播放器控件上的时间
     */
    private Handler setProgressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each second, recompute time and percentage for every playing slot with a fetched
            // file list, then re-post message 1001.
            if (msg.what == 1001) {
                for (int i = 0; i < list.size(); i++) {
                    // 跳过还没拿到文件时间段的记录
                    if (!list.get(i).containsKey("RequestFileEndTime")) {
                        continue;
                    }

                    int videoID = Integer.valueOf(list.get(i).get("VideoView"));
                    // The file range comes from the picker stamps, and allTime is its length. A
                    // record gets these keys only after its file request succeeds, so the check
                    // above skips each record still waiting.
                    long requestFileEndTime = Long.valueOf(list.get(i).get("RequestFileEndTime"));
                    long requestFileBeginTime = Long.valueOf(list.get(i).get("RequestFileBeginTime"));
                    long allTime = requestFileEndTime - requestFileBeginTime;

                    // Only playing slots update, so a paused or loading player keeps its last
                    // values.
                    if (videoID == 0 && videoViews[0].isPlaying()) {
                        // Seconds since range start: player position in seconds plus the segment's
                        // begin stamp minus the range's. Example: range begins at 1000, segment at
                        // 1600, player at 30,000 ms gives 30 + 600 = 630; with allTime 3600 the
                        // bar gets 630 * 100 / 3600, truncated to 17.
                        long currentTime = (mVvFirst.getCurrentPosition() / 1000) + Long.valueOf(list.get(i).get("RequestUrlBeginTime")) - requestFileBeginTime;
                        mTvFirstCurrentTime.setText(UtilDate.changeMsecToString(currentTime));
                        mTvFirstAllTime.setText(UtilDate.changeMsecToString(allTime));

                        int progress = (int) (currentTime * 100 / allTime);

                        mSbFirst.setProgress(progress);
                    } else if (videoID == 1 && videoViews[1].isPlaying()) {
                        long currentTime = (mVvSecond.getCurrentPosition() / 1000) + Long.valueOf(list.get(i).get("RequestUrlBeginTime")) - requestFileBeginTime;
                        mTvSecondCurrentTime.setText(UtilDate.changeMsecToString(currentTime));
                        mTvSecondAllTime.setText(UtilDate.changeMsecToString(allTime));

                        int progress = (int) (currentTime * 100 / allTime);

                        mSbSecond.setProgress(progress);
                    } else if (videoID == 2 && videoViews[2].isPlaying()) {
                        long currentTime = (mVvThird.getCurrentPosition() / 1000) + Long.valueOf(list.get(i).get("RequestUrlBeginTime")) - requestFileBeginTime;
                        mTvThirdCurrentTime.setText(UtilDate.changeMsecToString(currentTime));
                        mTvThirdAllTime.setText(UtilDate.changeMsecToString(allTime));

                        int progress = (int) (currentTime * 100 / allTime);

                        mSbThird.setProgress(progress);
                    } else if (videoID == 3 && videoViews[3].isPlaying()) {
                        long currentTime = (mVvFourth.getCurrentPosition() / 1000) + Long.valueOf(list.get(i).get("RequestUrlBeginTime")) - requestFileBeginTime;
                        mTvFourthCurrentTime.setText(UtilDate.changeMsecToString(currentTime));
                        mTvFourthAllTime.setText(UtilDate.changeMsecToString(allTime));

                        int progress = (int) (currentTime * 100 / allTime);

                        mSbFourth.setProgress(progress);
                    }
                }

                // Queued again whether or not anything played; onDestroy removes pending 1001
                // messages to end the loop.
                setProgressHandler.sendMessageDelayed(setProgressHandler.obtainMessage(1001), 1000L);
            }
            return false;
        }
    });

    /**
     * Relies on layout params already set by the inflated layout; both sizes are in pixels.
     */
    private void setWidthHeight(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        params.width = width;
        view.setLayoutParams(params);
    }

    /*
            回放时间选择框
     */
    private void showSelectTimePopupWindow() {
        // A second tap on the date field closes an open popup instead of stacking another.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        // The pickers open at the current time, whatever the fields show.
        final String initStartDateTime = UtilDate.getDateFormatterNosep();
        final String initEndDateTime = UtilDate.getDateFormatterNosep();
        View view = LayoutInflater.from(this).inflate(R.layout.popup_review_video_select_time, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content.
        popupWindow = new PopupWindow(view, -1, -2);
        popupWindow.setContentView(view);
        popupWindow.showAsDropDown(mVDevideLine);

        final TextView mTvStartTime = (TextView) view.findViewById(R.id.review_video_start_time_tv);
        final TextView mTvStopTime = (TextView) view.findViewById(R.id.review_video_stop_time_tv);
        Button button = (Button) view.findViewById(R.id.review_video_select_time_sure_btn);

        // Fields show the saved range when one exists, else the current time.
        if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(stopTime)) {
            mTvStartTime.setText(UtilDate.getDateFormatterNoSep());
            mTvStopTime.setText(UtilDate.getDateFormatterNoSep());
        } else {
            mTvStartTime.setText(beginTime);
            mTvStopTime.setText(stopTime);
        }

        // The picker dialog writes its result into the TextView it is given; the range itself is
        // saved only by the confirm button.
        mTvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        ReviewVideoActivity.this, initStartDateTime);
                dateTimePicKDialog.dateTimePicKDialog(mTvStartTime);
            }
        });

        mTvStopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        ReviewVideoActivity.this, initEndDateTime);
                dateTimePicKDialog.dateTimePicKDialog(mTvStopTime);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 24 * 60 * 60 = 86,400, so calcTime's difference is compared as seconds: a
                    // span over one day is refused.
                    if (UtilDate.calcTime(mTvStopTime.getText().toString(), mTvStartTime.getText().toString()) > 24 * 60 * 60) {
                        ToastUtil.showShort("回放时间跨度不能大于一天");
                        return;
                    }

                    // Equal start and stop are refused.
                    if (UtilDate.calcTime(mTvStopTime.getText().toString(), mTvStartTime.getText().toString()) == 0) {
                        ToastUtil.showShort("请选择回放时间段");
                        return;
                    }

                    // Text and stamps are saved together; beginTimeStamp and endTimeStamp later
                    // become each record's range bounds. Any parse exception is printed and the
                    // popup stays open.
                    beginTime = mTvStartTime.getText().toString();
                    stopTime = mTvStopTime.getText().toString();
                    beginTimeStamp = UtilDate.getTimeStamp(UtilDate.changeToChineseTime(beginTime));
                    endTimeStamp = UtilDate.getTimeStamp(UtilDate.changeToChineseTime(stopTime));
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @describe 请求视频文件 , cmdtype:4
     */
    private void requestVideoFile(final int User_videoViewID, final int User_Channel, final String beginTime, String endTime, final int page, final int comeID) {
        // Each call takes a new sessionID from the current time; requestVideoUrl, the heartbeat
        // and the close request read this same field, so they all use the most recent file
        // request's session.
        int devChn = User_Channel;
        sessionID = UtilDate.getCurrentTimeStamp();

        HashMap<String, String> map = new HashMap<>();
        // comeID goes out as jsoncallback and comes back as the reply's leading number, which is
        // reused for follow-up page requests.
        map.put("jsoncallback", String.valueOf(comeID));
        map.put("simID", simID);
        map.put("sessionID", sessionID);
        map.put("devType", "0");
        map.put("page", String.valueOf(page));
        map.put("beginTime", UtilDate.getTimeStamp(UtilDate.changeToChineseTime(beginTime)));
        map.put("endTime", UtilDate.getTimeStamp(UtilDate.changeToChineseTime(endTime)));
        map.put("cmdType", "4");
        // The device channel is a bit mask: channel 1 sends 1, channel 3 sends 2^2 = 4.
        map.put("devChn", String.valueOf((int) Math.pow(2, devChn - 1)));

        TrackingRequest.sendRecordRequest(this, "http://203.0.113.73:7018/", "", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.i("TAG", response);

                // Replies arriving after a vehicle switch are dropped.
                if (!isCheckAndClick) {
                    return;//通用返回
                }

                // Reply parsing: split on single quotes; the first part, minus its last character,
                // is the callback number; the second part splits on ':', giving the page count
                // (first comma field after dropping one character at each end) and the file list
                // (again minus one character at each end).
                String[] res = response.split("'");
                int User_comeID = Integer.valueOf(res[0].substring(0, res[0].length() - 1));
                String[] res1 = res[1].split(":");

                totalPage = Integer.valueOf(res1[0].substring(1, res1[0].length() - 1).split(",")[0]);
                // Several pages: page 0 starts the list and asks for page 2, later pages append
                // with ';' and ask for the next until page equals totalPage. Example with
                // totalPage 3: the page-0 reply requests page 2, that reply requests page 3, and
                // the page-3 reply passes the completion check below.
                if (totalPage > 1) {

                    if (page == 0) {
                        file = res1[1].substring(1, res1[1].length() - 1);
                        requestVideoFile(User_videoViewID, User_Channel, beginTime, ReviewVideoActivity.this.stopTime, 2, User_comeID);
                    } else {
                        int newPage = page + 1;
                        file += ";" + res1[1].substring(1, res1[1].length() - 1);
                        if (page != totalPage) {
                            requestVideoFile(User_videoViewID, User_Channel, beginTime, ReviewVideoActivity.this.stopTime, newPage, User_comeID);
                        }
                    }
                } else {
                    // One page: the file list is complete in this reply.
                    file = res1[1].substring(1, res1[1].length() - 1);
                }

                // Only the last reply of a sequence goes on to start playback.
                if (page == 0 && totalPage == 1 || (page == totalPage)) {

                    Log.i("TAG", file);

                    // An empty list means nothing was recorded in the range; that branch frees the
                    // slot.
                    if (!TextUtils.isEmpty(file)) {

                        // If the slot's record is gone, for example after an uncheck, the keys
                        // land in this throwaway map instead.
                        Map<String, String> map = new HashMap<>();
                        for (int i = 0; i < list.size(); i++) {
                            int videoView = Integer.valueOf(list.get(i).get("VideoView"));
                            if (videoView == User_videoViewID) {
                                map = list.get(i);

                                map.put("CurrentUrlID", "0");
                                map.put("AllUrl", file);
                                // The range bounds come from the picker stamps, not from this
                                // call's beginTime, so a seek re-request keeps the same zero
                                // point.
                                map.put("RequestFileBeginTime", beginTimeStamp);
                                map.put("RequestFileEndTime", endTimeStamp);
                            }
                        }

                        /**
                         * 然后请求播放地址
                         */
                        if (file.contains(";")) {
                            // Playback starts at the first segment with curTime "0"; the channel
                            // goes both as the value handed to playFailOrComplete on error and as
                            // the devChn number.
                            String[] params = file.split(";")[0].split(",");
                            requestVideoUrl(User_Channel, User_videoViewID, User_Channel, params[0], params[5], params[6], "0");
                            // fileName is stored on the record, where the heartbeat loop reads it.
                            map.put("fileName", params[0]);
                        } else {
                            String[] params = file.split(",");
                            requestVideoUrl(User_Channel, User_videoViewID, User_Channel, params[0], params[5], params[6], "0");
                            map.put("fileName", params[0]);
                        }

                    } else {
                        ToastUtil.showShort(activity, "当前时间段无回放视频");
                        // Frees the slot and unchecks its box, unless the player is playing.
                        playFailOrComplete(User_videoViewID, User_Channel);
                    }
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                if (!isCheckAndClick) {
                    return;//通用返回
                }

                // A failed request frees the slot like an empty result.
                playFailOrComplete(User_videoViewID, User_Channel);

                ToastUtil.showShort(activity, requestError);
            }
        });
    }

    /**
     * @describe 请求视频地址 , cmdtype:5
     */
    private void requestVideoUrl(final int User_Channel, final int User_videoViewID, int Channel, String fileName, final String beginTime, final String endTime, String curTime) {
        // jsoncallback here is the slot index, and sessionID is whatever the latest
        // requestVideoFile set.
        HashMap<String, String> map = new HashMap<>();
        map.put("jsoncallback", String.valueOf(User_videoViewID));
        map.put("simID", simID);
        map.put("sessionID", sessionID);
        map.put("devType", "0");
        // The URL request sends the channel as a plain number (callers pass it 1-based), not as a bit mask.
        map.put("devChn", String.valueOf(Channel));
        map.put("fileName", fileName);
        // Begin and end go through changeToChineseTime only, while requestVideoFile also turns its
        // values into stamps with getTimeStamp.
        map.put("beginTime", UtilDate.changeToChineseTime(beginTime));
        map.put("endTime", UtilDate.changeToChineseTime(endTime));
        map.put("curTime", curTime);
        map.put("cmdType", "5");

        TrackingRequest.sendRecordRequest(this, "http://203.0.113.73:7018/", "", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // The raw reply is shown in a toast before parsing.
                ToastUtil.showShort(activity, response);
                Log.i("TAG", response);
                if (!isCheckAndClick) {
                    return;//通用返回
                }

                // The URL is the reply with its first 11 and last 2 characters removed; a reply
                // under 13 characters throws here.
                String url = response.substring(11, response.length() - 2);
                videoViews[User_videoViewID].setVideoPath(url);
                // Starting triggers preparation; the slot's OnPreparedListener then hides the
                // overlay and cancels the timeout.
                videoViews[User_videoViewID].start();

                for (int i = 0; i < list.size(); i++) {
                    int videoView = Integer.valueOf(list.get(i).get("VideoView"));
                    if (videoView == User_videoViewID) {
                        /**
                         * 注意 , 已经查到播放的视频Url了
                         */
                        Map<String, String> map = list.get(i);
                        // RequestUrlBeginTime is the segment start that setProgressHandler adds to
                        // the player position.
                        map.put("RequestUrlBeginTime", beginTime);
                        map.put("RequestUrlEndTime", endTime);
                    }
                }

            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                if (!isCheckAndClick) {
                    return;//通用返回
                }
                // Failure frees the slot via playFailOrComplete.
                playFailOrComplete(User_videoViewID, User_Channel);
                ToastUtil.showShort(activity, requestError);
            }
        });
    }

    /**
     * 播放完成后接着播放下一个文件
     */
    private IMediaPlayer.OnCompletionListener onCompletionListener1 = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // Finds slot 0's record and moves it to its next segment.
            ToastUtil.showLong("执行到播放完成回调");

            for (int i = 0; i < list.size(); i++) {
                if (Integer.valueOf(list.get(i).get("VideoView")) == 0) {
                    playNextVideo(i);
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener onCompletionListener2 = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // Same for slot 1.
            ToastUtil.showLong("执行到播放完成回调");
            for (int i = 0; i < list.size(); i++) {
                if (Integer.valueOf(list.get(i).get("VideoView")) == 1) {
                    playNextVideo(i);
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener onCompletionListener3 = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // Same for slot 2.
            ToastUtil.showLong("执行到播放完成回调");
            for (int i = 0; i < list.size(); i++) {
                if (Integer.valueOf(list.get(i).get("VideoView")) == 2) {
                    playNextVideo(i);
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener onCompletionListener4 = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // Same for slot 3.
            ToastUtil.showLong("执行到播放完成回调");
            for (int i = 0; i < list.size(); i++) {
                if (Integer.valueOf(list.get(i).get("VideoView")) == 3) {
                    playNextVideo(i);
                }
            }
        }
    };


    /**
     * Takes a record index in list, not a slot. Multi-segment lists advance CurrentUrlID by one
     * and request that segment's URL; a single file, or the end of the list, frees the slot.
     */
    private void playNextVideo(int i) {
        String allUrl = list.get(i).get("AllUrl");

        int currentUrlID = Integer.valueOf(list.get(i).get("CurrentUrlID")) + 1;
        int checkBox = Integer.valueOf(list.get(i).get("CheckBox")) + 1;
        int videoView = Integer.valueOf(list.get(i).get("VideoView"));
        if (allUrl.contains(";")) {
            String[] stringUrl = allUrl.split(";");
            // Example: three segments with CurrentUrlID 2 give 3, which is not below 3, so the
            // slot is freed.
            if (currentUrlID < stringUrl.length) {
                String[] stringNewUrl = stringUrl[currentUrlID].split(",");
                requestVideoUrl(checkBox, videoView, checkBox, stringNewUrl[0], stringNewUrl[5], stringNewUrl[6], "0");

                Map<String, String> map = list.get(i);
                // The index is saved so the next completion moves one step further, and fileName
                // follows for the heartbeat.
                map.put("CurrentUrlID", String.valueOf(currentUrlID));
                map.put("fileName", stringNewUrl[0]);
            } else {
                playFailOrComplete(videoView, checkBox);
            }
        } else {
            playFailOrComplete(videoView, checkBox);
        }
    }

    /**
     * checkBox here is 1-based, because of checkBoxes[checkBox - 1]. Nothing happens while the
     * player is still playing. Exceptions are printed and the rest of the clean-up is skipped.
     */
    private void playFailOrComplete(int videoView, int checkBox) {
        try {
            // A completion has ended playback, so isPlaying is false there; a timeout or failed
            // request arriving while another URL already plays leaves the slot alone.
            if (!videoViews[videoView].isPlaying()) {
                for (int i = 0; i < list.size(); i++) {
                    if (Integer.valueOf(list.get(i).get("VideoView")) == videoView) {
                        // checkBox - 1 turns the channel number back into the box index.
                        checkBoxes[checkBox - 1].setChecked(false);
                        dismissLoadingProgressBar(videoView);
                        list.remove(i);

                        IjkVideoView video = videoViews[videoView];
                        video.stopPlayback();
                        video.release(true);
                        video.getRenderView().setBackgroundWithBlack();

                        currentTimeTvs[videoView].setText("00:00:00");
                        allTimeTvs[videoView].setText("00:00:00");

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread during construction, so heartbeat runs are posted to the main
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Set once the first box starts loading.
     */
    private boolean isSendedHeart = false;

    /**
     * Every 10 seconds, one heartbeat per record, with the box index turned into a 1-based
     * channel; the loop runs even while list is empty, until onDestroy removes it.
     */
    private Runnable sendHeartRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < list.size(); i++) {
                sendHeart(String.valueOf(Integer.valueOf(list.get(i).get("CheckBox")) + 1),
                        list.get(i).get("fileName"));
            }
            handler.postDelayed(sendHeartRunnable, 10 * 1000L);
        }
    };

    /**
     * Heartbeat (cmdType 9) with the current sessionID and the channel as a plain 1-based number.
     */
    private void sendHeart(String Channel, String fileName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("simID", simID);
        map.put("sessionID", sessionID);
        map.put("devType", "0");
        map.put("cmdType", "9");
        map.put("devChn", String.valueOf(Channel));

        TrackingRequest.sendRecordRequest(this, "http://203.0.113.73:7018/", "", map, successListener, errorListener);
    }

    /**
     * Shared by the heartbeat and close requests; both listeners only log.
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
     * Close request (cmdType 8); devChn is passed as given, and clickCheckBox passes a bit mask.
     */
    private void sendCloseRequest(String Channel) {
        HashMap<String, String> map = new HashMap<>();
        map.put("simID", simID);
        map.put("sessionID", sessionID);
        map.put("devType", "0");
        map.put("cmdType", "8");
        map.put("devChn", String.valueOf(Channel));
        TrackingRequest.sendRecordRequest(this, "http://203.0.113.73:7018/", "", map, successListener, errorListener);
    }

    /**
     * 车辆状态条件查询工作流
     */
    private void showPopupWindow() {

        // Not showing: show the popup and build a fresh adapter over carPlateList. Showing: the
        // caller has rebuilt the list, so notifyDataSetChanged redraws it.
        if (!mPwCarResult.isShowing()) {
            //显示PopupWindow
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
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // One holder object serves every row: it is stored as each row's tag, and its
                    // fields are looked up again below on every call, so each row is drawn from
                    // its own views.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(ReviewVideoActivity.this).inflate(R.layout.video_list_view, null);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.carPlate = (TextView) convertView.findViewById(R.id.video_list_car_plate_tv);
                    holder.carOnLine = (ImageView) convertView.findViewById(R.id.video_list_car_state_online_iv);
                    holder.carOffLine = (ImageView) convertView.findViewById(R.id.video_list_car_state_offline_iv);
                    // A status string whose second comma field is "1" shows the online icon; any
                    // other value, or a CarID missing from mapStatus, shows offline. With an empty
                    // mapStatus the loop does not run and the icons are left as they were.
                    for (int i = 0; i < EVMonitorActivity.mapStatus.size(); i++) {
                        if (EVMonitorActivity.mapStatus.containsKey(carPlateList.get(position).get("CarID"))) {
                            if (EVMonitorActivity.mapStatus.get(carPlateList.get(position).get("CarID")).split(",")[1].equals("1")) {
                                holder.carOnLine.setVisibility(View.VISIBLE);
                                holder.carOffLine.setVisibility(View.GONE);
                            } else {
                                holder.carOnLine.setVisibility(View.GONE);
                                holder.carOffLine.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.carOnLine.setVisibility(View.GONE);
                            holder.carOffLine.setVisibility(View.VISIBLE);
                        }
                    }
                    holder.carPlate.setText(carPlateList.get(position).get("CarPlate"));
                    holder.carPlate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Offline vehicles get a toast, but the switch below runs in every
                            // case.
                            if (EVMonitorActivity.mapStatus.containsKey(carPlateList.get(position).get("CarID")) && EVMonitorActivity.mapStatus.get(carPlateList.get(position).get("CarID")).split(",")[1].equals("0")) {
                                ToastUtil.showShort("车辆离线，无法播放视频");
                            } else if (!EVMonitorActivity.mapStatus.containsKey(carPlateList.get(position).get("CarID"))) {
                                ToastUtil.showShort("车辆离线，无法播放视频");
                            }

                            // Switch to the chosen vehicle; a missing or empty CameraNum gives 0
                            // cameras.
                            simID = carPlateList.get(position).get("SimID");
                            devType = carPlateList.get(position).get("DeviceType");
                            plate = carPlateList.get(position).get("CarPlate");
                            videoNumbers = TextUtils.isEmpty(carPlateList.get(position).get("CameraNum")) ? 0 : Integer.valueOf(carPlateList.get(position).get("CameraNum"));
                            mTvTitle.setText(plate);

                            mPwCarResult.dismiss();
                            // All rows reset to white, then rows past the new camera count are
                            // shaded.
                            for (int i = 0; i < checkBoxLayouts.length; i++) {
                                checkBoxLayouts[i].setBackgroundResource(R.color.white);
                            }
                            for (int i = videoNumbers; i < 8; i++) {
                                checkBoxLayouts[i].setBackgroundResource(R.drawable.bg_video_checked_shape);
                            }

                            // performClick toggles each checked box off and runs clickCheckBox's
                            // uncheck branch, which closes the channel and stops its player. The
                            // calling thread then sleeps 300 ms between boxes.
                            for (int i = 0; i < 8; i++) {
                                if (checkBoxes[i].isChecked()) {
                                    checkBoxes[i].performClick();
                                    try {
                                        Thread.sleep(300L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Set after the loop because clickCheckBox sets the flag true on every
                            // call; from here on replies are dropped until the next box tap.
                            isCheckAndClick = false;

                            // Every timer is cancelled so no timeout fires against slots of the
                            // new vehicle.
                            for (int i = 0; i < timeOutTimers.size(); i++) {
                                CountDownTimer timer = (CountDownTimer) timeOutTimers.get(i).get("Timer");
                                if (timer != null)
                                    timer.cancel();
                            }

                            //收回虚拟键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard opened by the search field.
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        }
                    });

                    return convertView;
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
     * 条件搜索ViewHolder
     */
    class ViewHolder {
        /**
         * Views of one result row: plate text and the online and offline icons.
         */
        private TextView carPlate;
        private ImageView carOnLine, carOffLine;

    }

    /**
     * Per-slot load timeout: 40 seconds, ticking each second. Constructing it sends the file-list
     * request; the countdown starts only on start().
     */
    class TimeOutTimer extends CountDownTimer {


        private int checkID;
        private int videoViewID;

        /**
         * Plain constructor passing the durations through; it leaves checkID and videoViewID at 0
         * and sends no request.
         */
        public TimeOutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * checkID is the 1-based channel and videoViewID the slot; both are kept for onFinish.
         */
        public TimeOutTimer(int checkID, int videoViewID) {
            super(40000L, 1000L);
            this.checkID = checkID;
            this.videoViewID = videoViewID;
            requestVideoFile(videoViewID, checkID, beginTime, stopTime, 0, videoViewID);
            showLoadingProgressBar(videoViewID, "正在加载请稍候");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once playing, the overlay is hidden on the next tick.
            if (videoViews[videoViewID].isPlaying()) {
                dismissLoadingProgressBar(videoViewID);
            }
        }

        @Override
        public void onFinish() {
            // Still not playing after 40 seconds: free the slot and show the timeout toast.
            if (!videoViews[videoViewID].isPlaying()) {
                playFailOrComplete(videoViewID, checkID);
                ToastUtil.showShort(activity, timeoutError);
            }
        }
    }

    /**
     * Shows a slot's overlay with the given message.
     */
    private void showLoadingProgressBar(int videoView, String str) {

        loadingLayouts[videoView].setVisibility(View.VISIBLE);
        loadingTextViews[videoView].setText(str);
    }

    /**
     * Hides a slot's overlay; the message text stays for the next show.
     */
    private void dismissLoadingProgressBar(int videoView) {
        loadingLayouts[videoView].setVisibility(View.GONE);
    }

    /**
     * list is static, so it outlives this activity; clearing it keeps a new instance from seeing
     * old slot records. The heartbeat runnable and refresh messages are removed so they stop
     * calling into this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
        // 关闭线程发送心跳和进度更新
        handler.removeCallbacks(sendHeartRunnable);
        setProgressHandler.removeMessages(1001);
        list.clear();
    }

    /**
     * @describe 点击一次显示控制栏，再点击一次隐藏
     */
    private boolean[] isControllerShowing = {false, false, false, false};

    /**
     * Messages 2001 to 2004 hide the control bar of slots 0 to 3 and mark it hidden; they are
     * posted 5 seconds after a bar is shown.
     */
    private Handler controlHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 2001:
                    mLlControlFirst.setVisibility(View.INVISIBLE);
                    isControllerShowing[0] = false;
                    break;
                case 2002:
                    mLlControlSenond.setVisibility(View.INVISIBLE);
                    isControllerShowing[1] = false;
                    break;
                case 2003:
                    mLlControlThird.setVisibility(View.INVISIBLE);
                    isControllerShowing[2] = false;
                    break;
                case 2004:
                    mLlControlFourth.setVisibility(View.INVISIBLE);
                    isControllerShowing[3] = false;
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Toggles a slot's control bar on touch. Returning false leaves the event to the player view
     * as well.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()) {
                case R.id.activity_review_first_kkvv:
                    if (isControllerShowing[0]) {
                        mLlControlFirst.setVisibility(View.INVISIBLE);
                        mLlControlFirst.requestFocus();

                        isControllerShowing[0] = false;
                        // The pending auto-hide is removed so it cannot hide a bar shown again
                        // later.
                        controlHandler.removeMessages(2001);
                    } else {
                        mLlControlFirst.setVisibility(View.VISIBLE);
                        isControllerShowing[0] = true;
                        // Auto-hide after 5 seconds unless another touch hides it first.
                        controlHandler.sendEmptyMessageDelayed(2001, 5000L);
                    }
                    break;
                case R.id.activity_review_second_kkvv:
                    if (isControllerShowing[1]) {
                        mLlControlSenond.setVisibility(View.INVISIBLE);
                        isControllerShowing[1] = false;
                        controlHandler.removeMessages(2002);
                    } else {
                        mLlControlSenond.setVisibility(View.VISIBLE);
                        isControllerShowing[1] = true;
                        controlHandler.sendEmptyMessageDelayed(2002, 5000L);
                    }
                    break;
                case R.id.activity_review_third_kkvv:
                    if (isControllerShowing[2]) {
                        mLlControlThird.setVisibility(View.INVISIBLE);
                        isControllerShowing[2] = false;
                        controlHandler.removeMessages(2003);
                    } else {
                        mLlControlThird.setVisibility(View.VISIBLE);
                        isControllerShowing[2] = true;
                        controlHandler.sendEmptyMessageDelayed(2003, 5000L);
                    }
                    break;
                case R.id.activity_review_fourth_kkvv:
                    if (isControllerShowing[3]) {
                        mLlControlFourth.setVisibility(View.INVISIBLE);
                        isControllerShowing[3] = false;
                        controlHandler.removeMessages(2004);
                    } else {
                        mLlControlFourth.setVisibility(View.VISIBLE);
                        isControllerShowing[3] = true;
                        controlHandler.sendEmptyMessageDelayed(2004, 5000L);
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * 播放器1准备就绪回调
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener0 = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // Prepared: hide slot 0's overlay and cancel every timer recorded for slot 0, so its
            // 40-second timeout cannot free a slot that is now playing.
            dismissLoadingProgressBar(0);
            for (int i = 0; i < timeOutTimers.size(); i++) {
                if (Integer.valueOf(timeOutTimers.get(i).get("VideoView").toString()) == 0) {
                    CountDownTimer timer = (CountDownTimer) timeOutTimers.get(i).get("Timer");
                    timer.cancel();
                }
            }
        }

    };

    /**
     * 播放器准备就绪回调2
     */

    private IMediaPlayer.OnPreparedListener onPreparedListener1 = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // Same for slot 1.
            dismissLoadingProgressBar(1);
            for (int i = 0; i < timeOutTimers.size(); i++) {
                if (Integer.valueOf(timeOutTimers.get(i).get("VideoView").toString()) == 1) {
                    CountDownTimer timer = (CountDownTimer) timeOutTimers.get(i).get("Timer");
                    timer.cancel();
                }
            }
        }
    };

    /**
     * 播放器准备就绪回调3
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener2 = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // Same for slot 2.
            dismissLoadingProgressBar(2);
            for (int i = 0; i < timeOutTimers.size(); i++) {
                if (Integer.valueOf(timeOutTimers.get(i).get("VideoView").toString()) == 2) {
                    CountDownTimer timer = (CountDownTimer) timeOutTimers.get(i).get("Timer");
                    timer.cancel();
                }
            }
        }
    };

    /**
     * 播放器准备就绪回调4
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener3 = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // Same for slot 3.
            dismissLoadingProgressBar(3);
            for (int i = 0; i < timeOutTimers.size(); i++) {
                if (Integer.valueOf(timeOutTimers.get(i).get("VideoView").toString()) == 3) {
                    CountDownTimer timer = (CountDownTimer) timeOutTimers.get(i).get("Timer");
                    timer.cancel();
                }
            }
        }
    };

}

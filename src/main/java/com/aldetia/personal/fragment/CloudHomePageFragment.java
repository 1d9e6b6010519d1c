/*
 * Drives a home screen with a news carousel, a weather banner and tiles that open other
 * activities. On view creation, init sizes the pager and tiles, shows weather and news cached in
 * preferences, posts the periodic news request and starts a one-shot location fix. The network
 * callback stores the raw response in newsResult and signals the handler. The handler parses that
 * response, caches it and rebuilds the carousel through bindNews. The same handler runs a
 * self-rescheduling auto-slide step every three seconds and records the page the user swipes to.
 * The location fix updates the static cityname, which drives an asynchronous forecast query whose
 * callback fills and caches the banner; onDestroy cancels the news refresh, the auto-slide and the
 * location client.
 */
package com.aldetia.personal.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.weather.LocalDayWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.main.BaseActivity;
import com.galravio.main.BaseFragment;
import com.galravio.personal.homepage.AccidentActivity;
import com.galravio.personal.homepage.AroundServiceActivity;
import com.galravio.personal.homepage.CarKnowledgeActivity;
import com.galravio.personal.homepage.EmergencyActivity;
import com.galravio.personal.homepage.IllegalQueryActivity;
import com.galravio.personal.homepage.InsureActvity;
import com.galravio.personal.homepage.NewsAdapter;
import com.galravio.personal.homepage.ParkingTimeActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;
import com.aldetia.personal.homepage.CloudCarRecordActivity;
import com.aldetia.personal.homepage.CloudNewsFragment;
import com.galravio.personal.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 项目的主页面.
 */
@ContentView(R.layout.fragment_homepage_cloud)
public class CloudHomePageFragment extends BaseFragment implements
        WeatherSearch.OnWeatherSearchListener, AMapLocationListener {
    @ViewInject(R.id.activity_homepage_linear_accident_cloud)
    LinearLayout mLinAccident;// 爱车百科事故处理
    @ViewInject(R.id.activity_homepage_linear_emergency_cloud)
    LinearLayout mLinEmergency;// 爱车百科应急救援
    @ViewInject(R.id.activity_homepage_linear_fuel_cloud)
    LinearLayout mLinFuel;// 爱车百科省油功能
    @ViewInject(R.id.activity_homepage_linear_guide_cloud)
    LinearLayout mLinGuide;// 爱车百科保养手册
    /**
     * Static, so it is reachable without an instance, and each injection overwrites it with the
     * latest fragment's view.
     */
    @ViewInject(R.id.activity_homepage_sos_ll_cloud)
    public static LinearLayout mLlSos;// 主界面一键求救
    @ViewInject(R.id.homepage_weather_icon_iv_cloud)
    ImageView mIvWeather;// 天气图标
    @ViewInject(R.id.homepage_temperature_tv_cloud)
    TextView mTvTemperature;// 天气气温

    @ViewInject(R.id.homepage_is_fit_drive_tv_cloud)
    TextView mTvIsFitDrive;// 是否适宜出行

    @ViewInject(R.id.homepage_news_fragment_vp_cloud)
    ViewPager mVpNews;
    @ViewInject(R.id.homepage_news_fragment_dot_ll_cloud)
    LinearLayout mLlDot;
    @ViewInject(R.id.homepage_news_fragment_news_dot_01_iv_cloud)
    ImageView mIvDot1;
    @ViewInject(R.id.homepage_news_fragment_news_dot_02_iv_cloud)
    ImageView mIvDot2;
    @ViewInject(R.id.homepage_news_fragment_news_dot_03_iv_cloud)
    ImageView mIvDot3;
    @ViewInject(R.id.homepage_news_fragment_news_dot_04_iv_cloud)
    ImageView mIvDot4;
    @ViewInject(R.id.homepage_news_fragment_news_dot_05_iv_cloud)
    ImageView mIvDot5;
    @ViewInject(R.id.homepage_query_iv_cloud)
    ImageView mIvQuery;
    @ViewInject(R.id.homepage_meter_iv_cloud)
    ImageView mIvMeter;
    @ViewInject(R.id.homepage_record_iv_cloud)
    ImageView mIvRecord;
    @ViewInject(R.id.homepage_insure_iv_cloud)
    ImageView mIvInsure;

    /**
     * Hidden by init and then toggled by touchMore.
     */
    @ViewInject(R.id.homepage_fragment_poi_service_second_ll_cloud)
    LinearLayout mLlPoi;// 附近服务二级LinearLayout
    /**
     * Refilled in place, from the cache in init and from each network response; bindNews builds
     * the pages from it.
     */
    List<Map<String, String>> newsList = new ArrayList<>(); // 新闻集合
    /**
     * After a successful cache parse in init this refers to the same list object as newsList, so
     * it follows that list's later clears and refills; otherwise it stays a separate empty list.
     */
    List<Map<String, String>> tempNewsList = new ArrayList<>();
    /**
     * Page index the auto-slide advances from; MSG_PAGE_CHANGED resets it to the page actually
     * selected.
     */
    private int currentItem = 0;// 当前滑动位置下标
    /**
     * One entry per carousel page; bindNews resizes it to the page count, and setCurrentDot fills
     * it from the children of mLlDot.
     */
    ImageView[] dots = new ImageView[5];

    /**
     * City for the forecast query until a location fix supplies one; being static, it is shared by
     * every instance.
     */
    public static String cityname = "北京市";
    private WeatherSearchQuery mquery;
    private WeatherSearch mweathersearch;
    /**
     * Forecast data from the latest successful query only; both fields are replaced together in
     * onWeatherForecastSearched.
     */
    private LocalWeatherForecast weatherforecast;
    private List<LocalDayWeatherForecast> forecastlist = null;

    /**
     * Recreated by each initLoaction call and destroyed in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Handler message codes: a news response is ready, the carousel should advance one page, and
     * the user selected a page.
     */
    private static final int MSG_RECEIVE_NEWS = 0;
    private static final int MSG_UPDATE_IMAGE = 1;
    private static final int MSG_PAGE_CHANGED = 2;

    /**
     * Milliseconds between automatic carousel steps.
     */
    private static final long MSG_DELAY = 3000;

    /**
     * Raw response body, kept between the network callback and the MSG_RECEIVE_NEWS handling that
     * parses it.
     */
    private String newsResult;

    /** 车辆生活点击事件 */
    @Event(value = {R.id.homepage_query_iv_cloud,
            R.id.homepage_meter_iv_cloud,
            R.id.homepage_record_iv_cloud,
            R.id.homepage_insure_iv_cloud}, type = View.OnClickListener.class)
    private void touchVehicleLife(View v) {
        // The view id picks the target activity, and MainActivity.instance serves as the context,
        // so that activity must be set when a tile is tapped.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.homepage_query_iv_cloud:// 违章查询
                i.setClass(MainActivity.instance, IllegalQueryActivity.class);
                break;
            case R.id.homepage_meter_iv_cloud:// 停车计时
                i.setClass(MainActivity.instance, ParkingTimeActivity.class);
                break;
            case R.id.homepage_record_iv_cloud:// 车况记录
                i.setClass(MainActivity.instance, CloudCarRecordActivity.class);
                break;
            case R.id.homepage_insure_iv_cloud:// 年审保险
                i.setClass(MainActivity.instance, InsureActvity.class);
                break;
            default:
                break;
        }
        startActivity(i);
        showForwardAnim();
    }

    /** 附近服务点击事件 */
    @Event(value = {R.id.homepage_4sshop_ll_cloud,
            R.id.homepage_gasstation_ll_cloud,
            R.id.homepage_carwash_ll_cloud,
            R.id.homepage_repair_ll_cloud,
            R.id.homepage_drive_ll_cloud,
            R.id.homepage_autoparts_ll_cloud,
            R.id.homepage_parking_ll_cloud,}, type = View.OnClickListener.class)
    private void touchAroundService(View v) {
        // Every nearby-service tile opens the same activity; only the type extra differs, carrying
        // the category label as a string.
        Intent i = new Intent(MainActivity.instance, AroundServiceActivity.class);
        switch (v.getId()) {
            case R.id.homepage_4sshop_ll_cloud:// 4s店铺
                i.putExtra("type", "4S店服务");
                break;
            case R.id.homepage_gasstation_ll_cloud:// 加油站
                i.putExtra("type", "加油站");
                break;
            case R.id.homepage_carwash_ll_cloud:// 洗车服务
                i.putExtra("type", "洗车服务");
                break;
            case R.id.homepage_repair_ll_cloud:// 维修服务
                i.putExtra("type", "维修服务");
                break;
            case R.id.homepage_drive_ll_cloud:// 代驾服务
                i.putExtra("type", "代驾服务");
                break;
            case R.id.homepage_autoparts_ll_cloud:// 汽配服务
                i.putExtra("type", "汽配服务");
                break;
            case R.id.homepage_parking_ll_cloud: //停车场
                i.putExtra("type", "停车场");
                break;
            default:
                break;
        }
        startActivity(i);
        showForwardAnim();
    }

    /** 爱车百科点击事件 */
    @Event(value = {R.id.activity_homepage_linear_accident_cloud,
            R.id.activity_homepage_linear_emergency_cloud,
            R.id.activity_homepage_linear_fuel_cloud,
            R.id.activity_homepage_linear_guide_cloud}, type = View.OnClickListener.class)
    private void touchEncyclopedias(View v) {
        // Accident and emergency open their own screens, while the fuel and maintenance tiles
        // share CarKnowledgeActivity and are told apart by the title and index extras (1 for fuel
        // saving, 0 for the maintenance guide).
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.activity_homepage_linear_accident_cloud:
                intent.setClass(getActivity(), AccidentActivity.class);
                break;
            case R.id.activity_homepage_linear_emergency_cloud:
                intent.setClass(getActivity(), EmergencyActivity.class);
                break;
            case R.id.activity_homepage_linear_fuel_cloud:
                intent.setClass(getActivity(),
                        CarKnowledgeActivity.class);
                intent.putExtra("title", "省油宝典");
                intent.putExtra("index", 1);
                break;
            case R.id.activity_homepage_linear_guide_cloud:
                intent.setClass(getActivity(),
                        CarKnowledgeActivity.class);
                intent.putExtra("title", "保养指南");
                intent.putExtra("index", 0);
                break;
            default:
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    /** 附近服务更多点击事件 */
    @Event(R.id.homepage_fragment_poi_service_more_ll_cloud)
    private void touchMore(View v) {
        // Switches only between VISIBLE and GONE, so a view left INVISIBLE is not changed by a
        // tap.
        if (mLlPoi.getVisibility() == View.VISIBLE) {
            mLlPoi.setVisibility(View.GONE);
        } else if (mLlPoi.getVisibility() == View.GONE) {
            mLlPoi.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init reads the injected views, so it runs once the view hierarchy exists.
        init();
    }

    private void init() {
        mLlPoi.setVisibility(View.GONE);

        // Makes the news pager full screen width and 0.6 of that tall; a 1080-pixel screen gives a
        // 1080 × 648 pager. The cast requires the pager's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams vpParams = (RelativeLayout.LayoutParams) mVpNews
                .getLayoutParams();
        vpParams.width = CommonUtil.getScreenWidth(getActivity());
        vpParams.height = (int) (0.6 * (CommonUtil.getScreenWidth(getActivity())));
        mVpNews.setLayoutParams(vpParams);
        // 顶部天气显示
        if (!TextUtils.isEmpty(CommonUtil.getPreference("temperature", String.class).toString())) {
            // Cached weather from the last successful forecast is shown at once. Only the
            // temperature is checked, because onWeatherForecastSearched stores the drive text and
            // icon id in the same branches that store the temperature.
            mTvTemperature.setText(CommonUtil.getPreference("temperature", String.class).toString());
            mTvIsFitDrive.setText(CommonUtil.getPreference("isFitDrive", String.class).toString());
            mIvWeather.setBackgroundResource((Integer) CommonUtil.getPreference("weatherDrawable", Integer.class));
        }

        // All four tiles get the same size, computed from the dimensions of a single bitmap.
        mIvQuery.setLayoutParams(calcuteImage());
        mIvMeter.setLayoutParams(calcuteImage());
        mIvRecord.setLayoutParams(calcuteImage());
        mIvInsure.setLayoutParams(calcuteImage());
        // 请求新闻
        handler.postDelayed(requestNewsRunnable, 100);
        // Runs while dots still has its initial five slots, so mLlDot needs at least five children
        // here.
        setCurrentDot(0);
        // 本地保存新闻数据
        try {
            // Cached news saved by MSG_RECEIVE_NEWS is parsed into newsList so the carousel has
            // content before the first response. A malformed cache ends in the catch and leaves
            // the carousel unbound until news arrives.
            String newStr = (String) CommonUtil.getPreference("newsList", String.class);
            JSONArray array = new JSONArray(newStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("title", object.getString("title"));
                map.put("link", object.getString("link"));
                map.put("imageUrl", object.getString("imageUrl"));
                newsList.add(map);
            }
            tempNewsList = newsList;
            // Cached news is bound here only when at least one item was read and
            // MainActivity.instance is set; only then does the auto-slide chain start from init.
            if (tempNewsList != null & tempNewsList.size() > 0 & MainActivity.instance != null) {
                bindNews();
                handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Location starts last, and its callback leads to the weather query.
        initLoaction();
    }

    // 设置选中状态点
    private void setCurrentDot(int position) {
        // Rereads the dots from mLlDot on each call, disables them all and enables only the one at
        // position, which must be below dots.length.
        for (int i = 0; i < dots.length; i++) {
            dots[i] = (ImageView) mLlDot.getChildAt(i);
            dots[i].setEnabled(false);
        }
        dots[position].setEnabled(true);
    }

    // 图片自适应
    private LinearLayout.LayoutParams calcuteImage() {
        // Scales each image to half the screen width less 40 pixels. For a 1080 screen and a
        // 500-wide bitmap: (1080 - 40) / 2 = 520 in integer arithmetic, 520 / 500f = 1.04, giving
        // 520 wide with the height scaled by the same factor.
        int screenWidth = CommonUtil.getScreenWidth(MainActivity.instance);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no bitmap is allocated; outWidth and outHeight carry the
        // size of homepage_query.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),
                R.mipmap.homepage_query, options);

        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        int oriImgWidth = options.outWidth;
        int oriImgHeight = options.outHeight;

        float nImgScale = (screenWidth - 40) / 2 / ((float) oriImgWidth);

        // Margins are copied from mIvQuery's current params, so all four tiles get its margins.
        ViewGroup.MarginLayoutParams imgParams = new ViewGroup.MarginLayoutParams(
                mIvQuery.getLayoutParams());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgParams);

        params.width = (int) (oriImgWidth * nImgScale);
        params.height = (int) (oriImgHeight * nImgScale);

        return params;
    }

    /** 设置dot显示隐藏 */
    private void setDotVisible(List<Map<String, String>> list) {
        // Shows one dot per page, counting the leading placeholder page: n news items give n + 1
        // visible dots, capped at five, and an empty list hides them all. For example, two items
        // leave dots 1 to 3 visible.
        mIvDot1.setVisibility(View.VISIBLE);
        mIvDot2.setVisibility(View.VISIBLE);
        mIvDot3.setVisibility(View.VISIBLE);
        mIvDot4.setVisibility(View.VISIBLE);
        mIvDot5.setVisibility(View.VISIBLE);
        if (list.size() == 0) {
            mIvDot1.setVisibility(View.INVISIBLE);
            mIvDot2.setVisibility(View.INVISIBLE);
            mIvDot3.setVisibility(View.INVISIBLE);
            mIvDot4.setVisibility(View.INVISIBLE);
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (list.size() == 1) {
            mIvDot3.setVisibility(View.INVISIBLE);
            mIvDot4.setVisibility(View.INVISIBLE);
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (list.size() == 2) {
            mIvDot4.setVisibility(View.INVISIBLE);
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (list.size() == 3) {
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (list.size() >= 4) {
            mIvDot1.setVisibility(View.VISIBLE);
            mIvDot2.setVisibility(View.VISIBLE);
            mIvDot3.setVisibility(View.VISIBLE);
            mIvDot4.setVisibility(View.VISIBLE);
            mIvDot5.setVisibility(View.VISIBLE);
        }
    }

    /** 新闻绑定 */
    private void bindNews() {
        // 防止重复赋值
        List<Map<String, String>> list = new ArrayList<>();
        // Skips a map whose title appears anywhere in the string form of the maps already kept.
        // This drops exact repeats and also titles contained in an earlier entry's text.
        for (Map<String, String> map : newsList) {
            if (!list.toString().contains(map.get("title"))) {
                list.add(map);
            }
        }
        // Sizes dots to the page count: one placeholder page plus at most four news pages, so 3
        // unique items give 4 and 10 give 5.
        if (list.size() > 4) {
            dots = new ImageView[5];
        } else {
            dots = new ImageView[list.size() + 1];
        }
        List<BaseFragment> newsFragmentList = new ArrayList<>();
        // 防止空页面出现
        CloudNewsFragment dummyFragment = new CloudNewsFragment(R.mipmap.ic_face_byv3);
        // The placeholder page is always first, so page 0 never holds a news item.
        newsFragmentList.add(dummyFragment);
        for (int i = 0; i < list.size(); i++) {
            // 新闻数据只保留前4条
            if (i < 4) {
                CloudNewsFragment fragment = new CloudNewsFragment(list.get(i));
                newsFragmentList.add(fragment);
            }
        }
        setDotVisible(list);
        NewsAdapter adapter = new NewsAdapter(getChildFragmentManager(),
                newsFragmentList);
        mVpNews.setAdapter(adapter);
        // User swipes report the page to the handler so the auto-slide continues from there.
        mVpNews.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                handler.sendMessage(Message.obtain(handler, MSG_PAGE_CHANGED, position, 0));
                setCurrentDot(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /** 刷新新闻 */
    Runnable requestNewsRunnable = new Runnable() {
        @Override
        public void run() {
            // Fixed query for the news service: car news, 20 results, page 2, without content or
            // HTML.
            final Map<String, String> requestParams = new HashMap<>();
            requestParams.put("title", "汽车");
            requestParams.put("channelId", "");
            requestParams.put("channelName", "");
            requestParams.put("maxResult", "20");
            requestParams.put("needAllList", "0");
            requestParams.put("needContent", "0");
            requestParams.put("needHtml", "0");
            requestParams.put("page", "2");
            requestParams.put("showapi_appid", "YOUR_SHOWAPI_APPID");
            requestParams.put("showapi_timestamp", "");
            requestParams.put("showapi_sign", "YOUR_SHOWAPI_SIGN");
            String url = "https://route.showapi.com/109-35";
            // The response is handed to the handler instead of being parsed here, so parsing and
            // view updates run on the handler's thread. Errors are only logged and leave the shown
            // news in place.
            TrackingRequest.sendRecordRequest(getActivity(), url, "", requestParams, new TrackingRequest.SuccessResponseListener() {
                @Override
                public void onResponse(String result) {
                    newsResult = result;
                    handler.sendEmptyMessage(MSG_RECEIVE_NEWS);
                }
            }, new TrackingRequest.ErrorResponseListener() {
                @Override
                public void onErrorResponse(String message) {
                    LogUtil.e(message);
                }
            });
            // 新闻刷新间隔(毫秒)
            int DELAY = 25 * 60 * 1000;
            // Reschedules itself, so after the first run at 100 ms the request repeats every 25
            // minutes (1,500,000 ms) until onDestroy removes it.
            handler.postDelayed(this, DELAY);
        }
    };
    /*新闻刷新*/
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // All three message kinds run on the Looper of the thread that created the fragment.
            switch (msg.what) {
                case MSG_RECEIVE_NEWS:// 拉取新闻
                    // newsList is cleared before parsing, so an empty response leaves it empty
                    // without rebinding the carousel.
                    newsList.clear();
                    JSONArray jsonArray = new JSONArray();
                    if (!TextUtils.isEmpty(newsResult)) {
                        try {
                            // 新接口数据解析
                            JSONObject jsonObject = new JSONObject(newsResult);

                            // Expected shape: showapi_res_body.pagebean.contentlist, an array of
                            // items with title, link and imageurls.
                            JSONArray contentArray = jsonObject.getJSONObject("showapi_res_body").getJSONObject("pagebean").getJSONArray("contentlist");
                            for (int i = 0; i < contentArray.length(); i++) {
                                Map<String, String> map = new HashMap<>();
                                JSONObject object = (JSONObject) contentArray.get(i);
                                //过滤图片为空数据
                                JSONArray temp = object.optJSONArray("imageurls");
                                // Only items with at least one image are kept, using the first
                                // image's url. Each one goes both into newsList for display and
                                // into jsonArray for the cache.
                                if (temp != null && temp.length() > 0) {
                                    map.put("title", object.getString("title"));
                                    map.put("link", object.getString("link"));
                                    JSONObject imageObject = (JSONObject) temp.get(0);
                                    map.put("imageUrl", imageObject.getString("url"));
                                    newsList.add(map);

                                    JSONObject tempObject = new JSONObject();
                                    tempObject.put("title", object.getString("title"));
                                    tempObject.put("link", object.getString("link"));
                                    tempObject.put("imageUrl", imageObject.getString("url"));
                                    jsonArray.put(tempObject);
                                }
                            }

                        } catch (JSONException e) {
                            // A parse error keeps the items read before it, and those are still
                            // cached and bound below.
                            e.printStackTrace();
                        }
                        if (MainActivity.instance == null) {
                            break;
                        }
                        // Overwrites the cache that init reads with this response, even when it
                        // produced no usable items.
                        CommonUtil.setPreferences("newsList", jsonArray.toString());
                        // 首页新闻UI
                        bindNews();
                        // init starts a timer chain when cached news was bound; a chain is started
                        // here only when tempNewsList is empty, in place of any running one.
                        if (tempNewsList == null || tempNewsList.size() == 0) {
                            handler.removeMessages(MSG_UPDATE_IMAGE);
                            handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                        }
                    }

                    break;
                case MSG_UPDATE_IMAGE:// 定时滑动
                    // Wraps past the last page: with 5 pages and currentItem 4, the next step
                    // gives 5 % 5 = 0.
                    currentItem++;
                    int pos = currentItem;
                    if (pos >= dots.length) {
                        pos = pos % dots.length;
                    }
                    // 设置当前位置
                    if (pos == 0) {
                        // The jump back to the placeholder page is made without animation, while
                        // other steps scroll. When the page changes, onPageSelected then resets
                        // currentItem through MSG_PAGE_CHANGED.
                        mVpNews.setCurrentItem(pos, false);
                    } else {
                        mVpNews.setCurrentItem(pos);
                    }
                    setCurrentDot(pos);
                    // Each step schedules the next, so the chain keeps running until
                    // MSG_UPDATE_IMAGE messages are removed.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // arg1 carries the page reported by onPageSelected.
                    currentItem = msg.arg1;
                    break;
            }
            return true;
        }
    });

    /*初始化天气预测控件*/
    private void searchforcastsweather() {
        // Requests forecast weather rather than live weather for the current cityname; the result
        // arrives in onWeatherForecastSearched.
        mquery = new WeatherSearchQuery(cityname, WeatherSearchQuery.WEATHER_TYPE_FORECAST);//检索参数为城市和天气类型，实况天气为WEATHER_TYPE_LIVE、天气预报为WEATHER_TYPE_FORECAST
        mweathersearch = new WeatherSearch(MainActivity.instance);
        mweathersearch.setOnWeatherSearchListener(this);
        mweathersearch.setQuery(mquery);
        mweathersearch.searchWeatherAsyn(); //异步搜索
    }

    /*初始化定位控件*/
    private void initLoaction() {
        //初始化client
        if (locationClient != null) {
            // A client from an earlier call is destroyed before a new one replaces it, since
            // onLocationChanged can call this method again.
            locationClient.onDestroy();
        }
        // Built on the application context of MainActivity.instance and set up for a single
        // high-accuracy fix, so onLocationChanged is expected once per start.
        locationClient = new AMapLocationClient(
                MainActivity.instance.getApplicationContext());
        //设置定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 设置单次定位
        locationOption.setOnceLocation(true);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * Live weather is never requested, so this callback stays empty.
     */
    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult,
                                      int rCode) {

    }

    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int rCode) {
        // 1000 is the AMap success code; any other code is ignored without a message.
        if (rCode == 1000) {
            if (localWeatherForecastResult != null && localWeatherForecastResult.getForecastResult() != null && localWeatherForecastResult.getForecastResult().getWeatherForecast() != null && localWeatherForecastResult.getForecastResult().getWeatherForecast().size() > 0) {
                weatherforecast = localWeatherForecastResult.getForecastResult();
                forecastlist = weatherforecast.getWeatherForecast();

                //今日气温  8°/15°
                String tempture = forecastlist.get(0).getDayTemp() + "°";
                String nightTempture = forecastlist.get(0).getNightTemp() + "°";

                // Pads the day temperature left-justified and the night one right-justified to
                // three characters each: day 8 and night 15 give "8° /15°".
                String tempString = String.format("%-3s/%3s", tempture, nightTempture);
                // Day and night descriptions are joined, so rain or snow in either half marks the
                // day as unfit for travel.
                String todayWeather = forecastlist.get(0).getDayWeather() + forecastlist.get(0).getNightWeather();

                String drivebleStatus;
                if (todayWeather.contains("雨") || todayWeather.contains("雪")) {
                    drivebleStatus = "不适宜出行";
                } else {
                    drivebleStatus = "适宜出行";
                }

                String weather = forecastlist.get(0).getDayWeather();
                // Order matters: the exact thunderstorm match comes before the general rain check,
                // which would otherwise catch it. Descriptions matching none of these get the
                // cloudy icon.
                if (weather.equals("晴")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_sunny);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_sunny);
                } else if (weather.equals("雷阵雨")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_storm_rain);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_storm_rain);
                } else if (weather.contains("雨")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_rain);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_rain);
                } else {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_cloudy);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_cloudy);
                }

                // When the day temperature is empty, only the night value is shown and cached; the
                // drive status is stored in either case.
                if (!TextUtils.isEmpty(forecastlist.get(0).getDayTemp())) {
                    CommonUtil.setPreferences("temperature", tempString);
                    CommonUtil.setPreferences("isFitDrive", drivebleStatus);
                    mTvTemperature.setText(tempString);
                    mTvIsFitDrive.setText(drivebleStatus);
                } else {
                    CommonUtil.setPreferences("temperature", forecastlist.get(0).getNightTemp() + "°");
                    CommonUtil.setPreferences("isFitDrive", drivebleStatus);
                    mTvTemperature.setText(forecastlist.get(0).getNightTemp() + "°");
                    mTvIsFitDrive.setText(drivebleStatus);
                }
            } else {
                // Reached only when the query succeeded but returned no forecast days.
                ToastUtil.showShort("未查询到天气数据");
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // The located city replaces the static default used for the forecast query; a fix
            // with no city, as an error result has, keeps it.
            if (!TextUtils.isEmpty(amapLocation.getCity())) {
                cityname = amapLocation.getCity();
            }

            // Each non-null fix, with or without a city, triggers a forecast for the current
            // cityname.
            searchforcastsweather();

        } else {
            // A null fix restarts location, and initLoaction destroys the old client first.
            initLoaction();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the periodic news refresh started in init, the auto-slide and the location client.
        BaseActivity.disMissProgressBar();
        handler.removeCallbacks(requestNewsRunnable);
        handler.removeMessages(MSG_UPDATE_IMAGE);
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        super.onDestroy();
    }
}

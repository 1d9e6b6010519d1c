/*
 * Runs as a bound Android service that polls cloud JSON endpoints for vehicle groups, per-group
 * online counts, vehicle positions, alarms and vehicle searches, and passes parsed results to
 * listener callbacks. Clients bind through EmuVehCloudBinder and call setRespondListener first: it
 * loads groups and online counts once and starts a repeating tick that requests alarms, and
 * vehicles once a group is chosen. setVehListener and setSearchListener trigger a vehicle load or
 * a search. The Handler turns message codes into requests: 0 groups and counts, 1 vehicles, 2
 * alarms, 3 search. Fields such as vehData, alarmData, rootGroupsFid and mapOnline carry state
 * from one response to later requests.
 */
package com.galravio.cloud.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.galravio.cloud.api.CloudRequest;
import com.galravio.company.interfas.AlarmResult;
import com.galravio.company.interfas.CloudEmuResult;
import com.galravio.company.interfas.CloudSearchResult;
import com.galravio.company.interfas.OnLineResult;
import com.galravio.company.interfas.VehCloudResult;
import com.galravio.company.interfas.VehUpdateResult;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.util.ToastUtil;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 企业云平台的后台服务
 * 
 */
public class EmuVehCloudService extends Service {

	private Context context;
	/**
	 * Scratch field shared by several response handlers; getEmuArray and getVehUpdate set it back
	 * to null afterwards, while getAlarmInfo and getEmuVehOnline use a local of the same name
	 * instead.
	 */
	private JSONObject object;

	// EMU数组
	private JSONArray arrayEmus;

	// 车辆组
	private JSONArray arrayVehicles;
	/**
	 * Delay in seconds between the end of one scheduled tick and the start of the next; the first
	 * tick runs one second after scheduling.
	 */
	private long CycleSend = 30;
	private ScheduledExecutorService scheduledThreadPool;

	private EmuVehCloudBinder binder = new EmuVehCloudBinder();

	// 根目录FID
	private String rootGroupsFid = null;
	// 车辆数据的群组ID
	private String groupId;
	// 车辆查询字符串
	private String charSeq;
	// 上一次报警查询的更新时间
	private String alarmData = null;

	/**
	 * Sent as "posTime" with each vehicle request; empty means no "pmt" has been stored yet for
	 * the current group.
	 */
	private String vehData = "";

	/**
	 * Maps a group id to its "(online/total)" text; it is kept across polls and updated entry by
	 * entry rather than rebuilt.
	 */
	private Map<String, String> mapOnline = new HashMap<String, String>();

	/**
	 * Rebuilt on every successful vehicle response, keyed by each vehicle's "c" value and ordered
	 * by the order comparator; a repeated key keeps the last vehicle.
	 */
	TreeMap<String, JSONObject> mapVeh;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The value 1 equals Service.START_STICKY, so the system may recreate the service after
		// killing it.
		return 1;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept for the CloudRequest calls, which all take this context.
		context = this;
	}

	// 获取EMU的数组
	private void getEmuArray() {
		Map<String, String> params = new HashMap<String, String>();

		String url = "app/App/getVehGroups.json";
		CloudRequest.sendRecordRequest(context, url, params,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							object = new JSONObject(response);
							if (object.optInt("flag") == 0) {
								ToastUtil.showShort(object.optString("msg"));
							} else if (object.optInt("flag") == 1) {
								arrayEmus = new JSONArray(object.optString("obj"));
								// Maps each group id to its parent id so getRootGroup can walk
								// upward. Example: A with parent X, B with parent A and C with
								// parent Y give roots X and Y, so rootGroupsFid becomes "X,Y".
								Map<String, String> map = new HashMap<String, String>();
								for (int i = 0; i < arrayEmus.length(); i++) {
									object = arrayEmus.optJSONObject(i);
									map.put(object.optString("vehGroupID"), object.optString("fVehGroupID"));
								}
								// The loop covers map.size() entries, which is fewer than the
								// array length when group ids repeat.
								int al = map.size();
								for (int i = 0; i < al; i++) {
									object = arrayEmus.optJSONObject(i);
									getRootGroup(map,object.optString("fVehGroupID"));
								}
								if (emuResult != null) {
									emuResult.content(1, rootGroupsFid,arrayEmus);
								}
							}
							// rootGroupsFid is never cleared here, so roots found by earlier calls
							// stay in the string.
							object = null;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String errorMsg) {
						ToastUtil.showShort(errorMsg);
					}
				});
	}

	/**
	 * Follows parent links until reaching an id that has no entry in the map, and records that id
	 * as a root. For B above: B's parent A is a key, A's parent X is not, so X is recorded.
	 */
	private void getRootGroup(Map<String, String> param, String fParentID){
		String pid = param.get(fParentID);
		if (pid != null){
			getRootGroup(param, pid);
		}else {
			if (rootGroupsFid == null){
				// The first root is stored without a leading comma so the string stays a plain
				// comma-separated list.
				rootGroupsFid = fParentID;
			}else{
				// An id that is already one of the comma-separated entries is not appended again.
				if (!("," + rootGroupsFid + ",").contains("," + fParentID + ",")){
					// Wrapping both sides in commas compares whole entries: with "12" present, "1"
					// is still appended because ",12," does not contain ",1,".
					rootGroupsFid += "," + fParentID;

				}
			}
		}
	}
	// 获取车辆组的信息
	private void getVehiclesArray() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupId", groupId);
		params.put("posTime", vehData);
		String url = "app/App/LoadVehicles.json";
		CloudRequest.sendRecordRequest(context, url, params,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							object = new JSONObject(response);
							if (object.optInt("flag") == 1) {
								JSONArray vehArr = object.optJSONObject("obj").optJSONArray("data");
								mapVeh = new TreeMap<String, JSONObject>(new order());
								for(int i = 0;i<vehArr.length();i++) {
									mapVeh.put(vehArr.getJSONObject(i).optString("c"), vehArr.getJSONObject(i));
								}
								if (vCloudResult != null && mapVeh.size() > 0) {
									// Only the first non-empty response after vehData was reset
									// stores "pmt" and reports code 1; later responses report code
									// 2 and keep the stored value. An empty result or missing
									// listener leaves vehData empty, so the next request again
									// sends "".
									if (TextUtils.isEmpty(vehData)) {
										vehData = object.optJSONObject("obj").optString("pmt");
										vCloudResult.content(1, mapVeh);
									} else {
										vCloudResult.content(2, mapVeh);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String errorMsg) {
						System.out.println(errorMsg);
					}
				});
	}

	// 升级车辆信息
	private void getVehUpdate() {
		Map<String, String> params = new HashMap<String, String>();

		String url = "app/App/updateVehInfo.json";
		CloudRequest.sendRecordRequest(context, url, params,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						System.out.println("updata Test");
						try {
							object = new JSONObject(response);
							if (object.optInt("flag") == 0) {
								ToastUtil.showShort(object.optString("msg"));
							} else if (object.optInt("flag") == 1) {
								// Only a non-empty array reaches vehUptateResult; an empty result
								// is dropped without a callback.
								arrayVehicles = new JSONArray(object.optString("obj"));
								if (arrayVehicles.length() > 0) {
									if (vehUptateResult != null) {
										vehUptateResult.content(1, arrayVehicles);
									}
								}
							}
							arrayVehicles = null;
							object = null;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {
			@Override
			public void onErrorResponse(String errorMsg) {
				System.out.println(errorMsg);
			}
		});
	}

	// 获取报警信息
	private void getAlarmInfo() {
		Map<String, String> params = new HashMap<String, String>();
		// The first request omits updateTime; after each successful response "umt" is stored, so
		// later requests carry the time the previous one returned.
		if (!TextUtils.isEmpty(alarmData)){
			params.put("updateTime", alarmData);
		}// 上一次的更新时间
		String url = "http/Monitor/AlarmQuery.json";
		CloudRequest.sendRecordRequest(context,url, params,
				new TrackingRequest.SuccessResponseListener() {
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							// optString turns a numeric flag 1 into "1", so both number and string
							// forms match.
							if (object.optString("flag").equals("1")) {
								alarmData = object.optJSONObject("obj").optString("umt");// 更新上一次的更新时间
								JSONArray arrayAlarm = object.optJSONObject("obj").optJSONArray("alarm");
								if (arrayAlarm != null) {
									if (arrayAlarm.length() > 0 && alarm != null) {
										alarm.content(0, arrayAlarm);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {
			@Override
			public void onErrorResponse(String errorMsg) {
				ToastUtil.showShort(errorMsg);
			}
		});
	}

	private void getEmuVehOnline() {
		Map<String, String> params = new HashMap<String, String>();
		String url = "app/App/AddUpVehicleStatusCount.json";
		CloudRequest.sendRecordRequest(context,url, params,
				new TrackingRequest.SuccessResponseListener() {
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);

							if (object.optString("flag").equals("1")) {
								JSONArray arr = object.optJSONObject("obj").optJSONArray("groupList");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject json = arr.optJSONObject(i);
									// Groups with a total of "0" are left out, and an earlier text
									// of theirs is dropped. Others get, for example, "(3/10)" for
									// onLine 3 of total 10.
									if (!json.optString("total").equals("0")) {
										mapOnline.put(json.optString("groupId"), "(" + json.optString("onLine") + "/" + json.optString("total") + ")");
									} else {
										mapOnline.remove(json.optString("groupId"));
									}
								}
								if (onlineResult != null) {
									// Builds the summary line of total, online and offline vehicle
									// counts, sent with mapOnline to the listener.
									String off_online = "总共:" + object.optJSONObject("obj").optString("allVehicleCount") + "辆";
									off_online += "\t\t在线:" + object.optJSONObject("obj").optString("allOnlineCount") + "辆";
									off_online += "\t离线:" + object.optJSONObject("obj").optString("allOffLineCount") + "辆";

									onlineResult.content(0, mapOnline, off_online);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {
					public void onErrorResponse(String errorMsg) {
						ToastUtil.showShort(errorMsg);
					}
				});
	}

	// 查询车
	private void getSearchVeh() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("charSeq", charSeq);
		String url = "app/App/SearchVehicle.json";
		CloudRequest.sendRecordRequest(context, url, params,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							object = new JSONObject(response);
							if (object.optString("flag").equals("1")) {
								if (vCloudSearchResult != null) {
									vCloudSearchResult.Content(1,object.optJSONArray("obj"));
								}
							} else {
								ToastUtil.showShort(object.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String errorMsg) {
						ToastUtil.showShort(errorMsg);
					}
				});
	}

	// 后台的执行
	private void geTheartBeatState() {
		// Shutting down the earlier pool stops its periodic task, so calling setRespondListener
		// again does not stack two schedules.
		if (scheduledThreadPool != null) {
			scheduledThreadPool.shutdown();
		}
		scheduledThreadPool = Executors.newScheduledThreadPool(5);
		// Each tick only posts messages, so the requests themselves start on the Handler's thread;
		// vehicles are requested only after setVehListener has supplied a non-empty groupId.
		scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(groupId)){
					handler.sendEmptyMessage(1);
				}
				// 获取车辆的报警信息
				handler.sendEmptyMessage(2);
			}
		}, 1, CycleSend, TimeUnit.SECONDS);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				getEmuArray();
				getEmuVehOnline();
			} else if (msg.what == 1) {
				getVehiclesArray();
			} else if (msg.what == 2) {
				getAlarmInfo();
			} else if (msg.what == 3) {
				getSearchVeh();
			}
		};
	};

	private CloudEmuResult emuResult;
	private AlarmResult alarm;
	private OnLineResult onlineResult;

	/**
	 * The listeners are stored before message 0 is posted and the tick starts, so the first
	 * responses can already reach them.
	 */
	public void setRespondListener(CloudEmuResult emuResult,OnLineResult onlineResult, AlarmResult alarm) {
		this.emuResult = emuResult;
		this.onlineResult = onlineResult;
		this.alarm = alarm;

		handler.sendEmptyMessage(0);
		geTheartBeatState();
	}

	private VehCloudResult vCloudResult;
	public void setVehListener(VehCloudResult vCloudResult,String groupId) {
		this.vCloudResult = vCloudResult;
		this.groupId = groupId;
		// Clearing vehData makes the next response for the new group a full load reported with
		// code 1.
		vehData = "";
		handler.sendEmptyMessage(1);
	}

	private CloudSearchResult vCloudSearchResult;
	public void setSearchListener(CloudSearchResult vCloudSearchResult,String charSeq) {
		this.vCloudSearchResult = vCloudSearchResult;
		this.charSeq = charSeq;
		// charSeq is read when message 3 is handled, so a second call before then sends only the
		// newer text.
		handler.sendEmptyMessage(3);
	}

	private VehUpdateResult vehUptateResult;
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (scheduledThreadPool != null) {
			scheduledThreadPool.shutdown();
		}
		LogUtil.d("--->VehileService");
	}

	/**
	 * Orders keys by their CollationKey under Locale.CHINESE; when either key is null it returns
	 * 1.
	 */
	public class order implements Comparator<String> {
		Collator collator = Collator.getInstance(Locale.CHINESE);

		@Override
		public int compare(String s1, String s2) {
			if (s1 != null && s2 != null) {

				CollationKey c1 = collator.getCollationKey(s1);
				CollationKey c2 = collator.getCollationKey(s2);
				return c1.compareTo(c2);
			} else {
				return 1;
			}
		}
	}
	/**
	 * Lets a bound client get the running service instance and call its setter methods directly.
	 */
	public class EmuVehCloudBinder extends Binder {
		public EmuVehCloudService getService() {
			return EmuVehCloudService.this;
		}
	}
}

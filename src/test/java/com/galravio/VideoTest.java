/*
 * Tests the two playback screens against stub-server relay data. ReviewVideosActivity is a single
 * player that picks a file from a popup listing files per line. ReviewVideoActivity has four tiles
 * filled by channel check boxes. relay() describes files for SIM 0138001 with start and stop in
 * epoch seconds, plus local media for some files. openVideos and openTiles write that data, open
 * the company monitor, press its video button and build the started screen from the resulting
 * intent. Every built screen goes into screens and is closed after the test. A new StubServer is
 * started on the same port before each test, so streams left open by earlier tests do not carry
 * over.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galravio.company.main.EVMonitorActivity;
import com.galravio.personal.application.Resource;
import com.galravio.personal.monitor.ReviewVideoActivity;
import com.galravio.personal.monitor.ReviewVideosActivity;
import com.galravio.vm_new.R;
import com.galravio.widget.IjkVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class VideoTest extends EVTestBase {

	/** Yesterday at the given hour and minute, in the screens' time format and in seconds. */
	private static Calendar yesterday(int hour, int minute) {
		// Time is counted back from the current time, and seconds and milliseconds are cleared. So
		// yesterday(10, 5) is the previous day at 10:05:00.000, and two calls with the same
		// arguments give equal times and whole-second epochs.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, minute);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	private static String shown(Calendar time) {
		// %tF gives yyyy-MM-dd and %<tR reuses the same argument for HH:mm. So yesterday(10, 5)
		// shows as that date followed by 10:05.
		return String.format("%tF %<tR", time);
	}

	private static JSONObject file(String name, int line, int fromMinute, int toMinute) throws Exception {
		// 512000 bytes is 500 KiB, which the file list shows as 500.00k. file("f2.mp4", 0, 10, 20)
		// covers yesterday 10:10 to 10:20, in seconds.
		return new JSONObject().put("name", name).put("line", line).put("size", 512000)
				.put("start", yesterday(10, fromMinute).getTimeInMillis() / 1000).put("stop", yesterday(10, toMinute).getTimeInMillis() / 1000);
	}

	/** The relay's data: three files of 粤B001's SIM, two pages of two; f1 and f3 have media. */
	static JSONObject relay() throws Exception {
		// The clip is four bytes and is never decoded.
		File media = File.createTempFile("clip", ".mp4");
		Files.write(media.toPath(), new byte[] { 0, 0, 0, 24 });
		media.deleteOnExit();
		// The media-info provider gives every source a 600000 ms (ten-minute) duration with no
		// preparation delay, so the players can play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		return new JSONObject().put("pageSize", 2)
				.put("files", new JSONObject().put("0138001", new JSONArray().put(file("f1.mp4", 0, 0, 10))
						.put(file("f2.mp4", 0, 10, 20)).put(file("f3.mp4", 1, 0, 10))))
				.put("media", new JSONObject().put("f1.mp4", media.getPath()).put("f3.mp4", media.getPath()));
	}

	/** The relay's data with a file on line 3 (channel 3) too. */
	static JSONObject relayWithLineThree() throws Exception {
		JSONObject relay = relay();
		// Line index 2 is the third line. f4 reuses f1's clip path.
		relay.getJSONObject("files").getJSONArray("0138001").put(file("f4.mp4", 2, 0, 10));
		relay.getJSONObject("media").put("f4.mp4", relay.getJSONObject("media").getString("f1.mp4"));
		return relay;
	}

	/** The company's data, with a video vehicle whose camera count is empty and one with eight cameras. */
	private static JSONObject videoData() throws Exception {
		JSONObject data = data();
		// Two more vehicles are added, e4 with SIM 0138004 and an empty G, and e5 with SIM 0138005
		// and G "8". The search and tile tests choose between them by SIM.
		data.getJSONObject("company").getJSONArray("vehicles").put(new JSONObject().put("A", "e4").put("B", "1390004")
				.put("C", "粤B004").put("D", "GPRS_DVR").put("F", "0138004").put("G", ""))
				.put(new JSONObject().put("A", "e5").put("B", "1390005").put("C", "粤B005").put("D", "GPRS_DVR").put("F", "0138005").put("G", "8"));
		return data;
	}

	private static void openVideoMonitor() throws Exception {
		writeData(videoData());
		// The test waits for map markers so the vehicles are loaded before the video button is
		// pressed.
		EVMonitorActivity monitor = openMonitor(false);
		waitFor(() -> !map(monitor).getMapScreenMarkers().isEmpty());
	}

	/**
	 * Holds the controllers of the video screens opened through openVideos and openTiles, in
	 * order. Tests may remove and close one themselves.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	/** A fresh relay on the same port for each test: ReviewVideoActivity leaves its streams open. */
	@Before
	public void freshRelay() throws Exception {
		// The new server takes the old port, so the address the app already uses keeps working.
		// dataFile stays the same.
		int port = server.getPort();
		server.stop();
		server = new StubServer(port, dataFile);
	}

	/** Closes the video screens, which closes their streams on the relay. */
	@After
	public void closeVideos() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
	}

	private ReviewVideosActivity openVideos(JSONObject relay) throws Exception {
		// The monitor is opened only on the first call, and later calls reuse it. The data is
		// rewritten each time with the given relay before the video button is pressed.
		if (screen == null) {
			openVideoMonitor();
		}
		writeData(videoData().put("relay", relay));
		click(screen.get().findViewById(R.id.activity_monitor_linear_video));
		// The screen is built from the intent the monitor started, so it gets the extras the video
		// button puts in.
		ActivityController<ReviewVideosActivity> videos = Robolectric.buildActivity(ReviewVideosActivity.class,
				started(screen.get(), ReviewVideosActivity.class)).setup();
		screens.add(videos);
		return videos.get();
	}

	/**
	 * Writes the shown-format times straight into the two time fields, skipping the pickers. The
	 * query reads these texts.
	 */
	private static void range(android.app.Activity screen, int start, int stop, Calendar from, Calendar to) {
		((TextView) screen.findViewById(start)).setText(shown(from));
		((TextView) screen.findViewById(stop)).setText(shown(to));
	}

	/**
	 * Reads from the most recent popup, so it must be called while the file-list popup is the
	 * latest one.
	 */
	private static View videoRow(int position) {
		ListView files = latestPopup().getContentView()
				.findViewById(R.id.popup_review_video_select_video_videos_lv);
		return row(files, position);
	}

	@Test
	public void queryChecksTheRangeThenListsFilesPerLine() throws Exception {
		ReviewVideosActivity videos = openVideos(relay());
		View query = videos.findViewById(R.id.review_videos_select_time_sure_btn);
		click(videos.findViewById(R.id.review_videos_start_time_ll));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view holds the DatePicker at child 0 and the TimePicker at child 1.
		LinearLayout pickers = (LinearLayout) shadowOf(picker).getView();
		Calendar ten = yesterday(10, 0);
		((DatePicker) pickers.getChildAt(0)).updateDate(ten.get(Calendar.YEAR), ten.get(Calendar.MONTH), ten.get(Calendar.DAY_OF_MONTH));
		((TimePicker) pickers.getChildAt(1)).setHour(10);
		((TimePicker) pickers.getChildAt(1)).setMinute(0);
		// The positive button writes the picked time into the start field. Idling runs any work it
		// posts.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown(ten), ((TextView) videos.findViewById(R.id.review_videos_start_time_tv)).getText().toString());

		// This is the first of three refused ranges: start after stop, here 12:00 to 10:00.
		range(videos, R.id.review_videos_start_time_tv, R.id.review_videos_stop_time_tv, yesterday(12, 0), yesterday(10, 0));
		click(query);
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		// Equal start and stop is an empty range and gets its own message.
		range(videos, R.id.review_videos_start_time_tv, R.id.review_videos_stop_time_tv, yesterday(10, 0), yesterday(10, 0));
		click(query);
		assertEquals("请选择回放时间段", ShadowToast.getTextOfLatestToast());
		// 10:00 to 10:01 the next day is one minute over a day.
		Calendar later = yesterday(10, 1);
		later.add(Calendar.DATE, 1);
		range(videos, R.id.review_videos_start_time_tv, R.id.review_videos_stop_time_tv, yesterday(10, 0), later);
		click(query);
		assertEquals("回放时间跨度不能大于一天", ShadowToast.getTextOfLatestToast());

		range(videos, R.id.review_videos_start_time_tv, R.id.review_videos_stop_time_tv, yesterday(9, 0), yesterday(12, 0));
		click(query);
		waitFor(() -> latestPopup() != null
				&& latestPopup().getContentView().findViewById(R.id.popup_review_video_select_video_videos_lv) != null);
		View popup = latestPopup().getContentView();
		assertEquals("已选择线路1", ((TextView) popup.findViewById(R.id.popup_review_videos_current_line_tv)).getText().toString());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.popup_review_video_select_video_line_fourth_tv).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.popup_review_video_select_video_line_fifth_tv).getVisibility());
		ListView files = popup.findViewById(R.id.popup_review_video_select_video_videos_lv);
		assertEquals(2, files.getAdapter().getCount());
		// Row 0 is f1, whose size of 512000 bytes is shown as 500.00k.
		assertEquals("文件大小：500.00k", ((TextView) videoRow(0).findViewById(R.id.item_video_list_file_name_tv)).getText().toString());
		click(popup.findViewById(R.id.popup_review_video_select_video_line_second_tv));
		assertEquals(1, files.getAdapter().getCount());
		click(popup.findViewById(R.id.popup_review_video_select_video_line_third_tv));
		assertEquals("当前线路无可播放视频资源", ((TextView) popup.findViewById(R.id.popup_review_video_select_video_videos_no_video_tv)).getText().toString());

		// a single file, on the second line, is listed and chosen there
		ReviewVideosActivity single = openVideos(relay().put("files", new JSONObject().put("0138001", new JSONArray().put(file("f3.mp4", 1, 0, 10)))));
		// after another header screen came and went, the query turns this screen's own spinner
		Robolectric.buildActivity(ReviewVideoActivity.class, new Intent(single.getIntent()).setClass(single, ReviewVideoActivity.class)).setup().pause().stop().destroy();
		screens.get(screens.size() - 1).pause().resume();
		range(single, R.id.review_videos_start_time_tv, R.id.review_videos_stop_time_tv, yesterday(9, 0), yesterday(12, 0));
		// The earlier popup is recorded so that waitFor waits for a new one, not the popup from
		// the first query.
		PopupWindow before = latestPopup();
		click(single.findViewById(R.id.review_videos_select_time_sure_btn));
		assertEquals(View.VISIBLE, single.findViewById(R.id.activity_base_loading1_iv).getVisibility());
		waitFor(() -> latestPopup() != before
				&& latestPopup().getContentView().findViewById(R.id.popup_review_video_select_video_videos_lv) != null);
		popup = latestPopup().getContentView();
		assertEquals("已选择线路2", ((TextView) popup.findViewById(R.id.popup_review_videos_current_line_tv)).getText().toString());
		assertEquals(1, ((ListView) popup.findViewById(R.id.popup_review_video_select_video_videos_lv)).getAdapter().getCount());
	}

	private ReviewVideosActivity playing(JSONObject relay, int line, int position) throws Exception {
		return play(openVideos(relay), line, position);
	}

	/** Queries yesterday 9:00 to 12:00, then chooses the line's file. */
	private static ReviewVideosActivity play(ReviewVideosActivity videos, int line, int position) throws Exception {
		range(videos, R.id.review_videos_start_time_tv, R.id.review_videos_stop_time_tv, yesterday(9, 0), yesterday(12, 0));
		// The query's wait is keyed to a popup other than the one shown before it.
		PopupWindow before = latestPopup();
		click(videos.findViewById(R.id.review_videos_select_time_sure_btn));
		waitFor(() -> latestPopup() != before
				&& latestPopup().getContentView().findViewById(R.id.popup_review_video_select_video_videos_lv) != null);
		View popup = latestPopup().getContentView();
		// Line tabs are every other child of the line row, so line n (counting from 0) is child
		// n*2.
		click(((ViewGroup) popup.findViewById(R.id.popup_review_video_line_ll)).getChildAt(line * 2));
		// Clicking a row of the chosen line starts that file on the screen's player.
		click(videoRow(position));
		return videos;
	}

	@Test
	public void chosenFilePlaysPausesAndDrags() throws Exception {
		ReviewVideosActivity videos = playing(relay(), 0, 0);
		IjkVideoView player = videos.findViewById(R.id.activity_reviews_kkvv);
		waitFor(player::isPlaying);
		assertEquals(View.VISIBLE, videos.findViewById(R.id.review_videos_control_ll).getVisibility());
		ImageView pause = videos.findViewById(R.id.review_videos_pause_iv);
		// Pausing stops the player at once and sets the button's tag to "play". A second click
		// resumes playback.
		click(pause);
		assertTrue(!player.isPlaying());
		assertEquals("play", pause.getTag());
		click(pause);
		waitFor(player::isPlaying);

		SeekBar bar = videos.findViewById(R.id.review_videos_progress_sb);
		// setProgress does not call the listener's stop-tracking callback, so it is called
		// directly, as a finished drag would.
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Seeking stops the player until the stream at the new position plays. Then the loading
		// row is hidden.
		assertTrue(!player.isPlaying());
		waitFor(player::isPlaying);
		assertEquals(View.GONE, videos.findViewById(R.id.review_videos_loading_ll).getVisibility());
	}

	@Test
	public void relayRefusalsShowTheirMessages() throws Exception {
		playing(relay(), 0, 1);
		waitFor(() -> "请求视频地址失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// A relay that lists the SIM as offline gets the link-opening message.
		playing(relay().put("offline", new JSONArray().put("0138001")), 0, 0);
		waitFor(() -> "正在打开3G链路，请稍等1分钟再试".equals(ShadowToast.getTextOfLatestToast()));
		ReviewVideosActivity videos = playing(relay(), 1, 0);
		waitFor(((IjkVideoView) videos.findViewById(R.id.activity_reviews_kkvv))::isPlaying);
		playing(relay(), 1, 0);
		waitFor(() -> "已有人占线播放，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leavingClosesTheLineForTheNextViewerAndNeitherTheLeftScreenNorAPauseCountsAsAStall() throws Exception {
		// The first viewer's screen is closed before the second opens the same line, which must
		// then play rather than be refused.
		ReviewVideosActivity videos = playing(relayWithLineThree(), 2, 0);
		waitFor(((IjkVideoView) videos.findViewById(R.id.activity_reviews_kkvv))::isPlaying);
		screens.remove(0).pause().stop().destroy();
		ReviewVideosActivity next = playing(relayWithLineThree(), 2, 0);
		IjkVideoView player = next.findViewById(R.id.activity_reviews_kkvv);
		waitFor(player::isPlaying);
		// The pause starts a stretch of over 30 s without playback. No stall message may appear
		// during it, and a click then resumes play.
		click(next.findViewById(R.id.review_videos_pause_iv));
		// the status check, on the wall clock, stops playback that has not played for 30 s
		long end = System.currentTimeMillis() + 32000;
		// The wait runs on real time, with a 45 s limit to cover the 32 s.
		waitFor(45, () -> System.currentTimeMillis() > end);
		assertTrue(!ShadowToast.showedToast("当前网络或设备信号波动,请重新打开"));
		click(next.findViewById(R.id.review_videos_pause_iv));
		waitFor(player::isPlaying);
	}

	@Test
	public void vehicleSearchSwitchesToAnotherVideoVehicle() throws Exception {
		ReviewVideosActivity videos = openVideos(relay());
		EditText search = videos.findViewById(R.id.activity_review_videos_search_et);
		// The field needs focus for typing to open the results popup.
		shadowOf(videos).setCurrentFocus(search);
		search.setText("B00");
		// The first text opens the results popup. The narrower "B004" must update that same popup,
		// which stays open with one match, e4.
		PopupWindow results = latestPopup();
		search.setText("B004");
		assertTrue(results.isShowing());
		ListView found = results.getContentView().findViewById(R.id.search_video_ll);
		assertEquals(1, found.getAdapter().getCount());
		row(found, 0).findViewById(R.id.video_list_car_plate_tv).performClick();
		// Choosing a result puts that vehicle's plate in the title.
		assertEquals("粤B004", ((TextView) videos.findViewById(R.id.activity_base_title1_tv)).getText().toString());
		search.setText("B00");
		found = latestPopup().getContentView().findViewById(R.id.search_video_ll);
		View first = row(found, 0);
		// Typing "B00" again lists 粤B001 first, marked online.
		assertEquals("粤B001", ((TextView) first.findViewById(R.id.video_list_car_plate_tv)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.video_list_car_state_online_iv).getVisibility());
		first.findViewById(R.id.video_list_car_plate_tv).performClick();
		assertEquals("粤B001", ((TextView) videos.findViewById(R.id.activity_base_title1_tv)).getText().toString());
		// After switching back, the chosen vehicle's files play.
		play(videos, 0, 0);
		waitFor(((IjkVideoView) videos.findViewById(R.id.activity_reviews_kkvv))::isPlaying);
	}

	/** ReviewVideoActivity, started by intent with the extras the video button gives. */
	private ReviewVideoActivity openTiles(JSONObject relay) throws Exception {
		openVideoMonitor();
		writeData(videoData().put("relay", relay));
		click(screen.get().findViewById(R.id.activity_monitor_linear_video));
		// The intent the video button started is reused and retargeted to ReviewVideoActivity, so
		// the tiles screen gets the same extras.
		Intent intent = started(screen.get(), ReviewVideosActivity.class).setClass(RuntimeEnvironment.getApplication(), ReviewVideoActivity.class);
		ActivityController<ReviewVideoActivity> tiles = Robolectric.buildActivity(ReviewVideoActivity.class, intent).setup();
		screens.add(tiles);
		return tiles.get();
	}

	private static void pickRange(ReviewVideoActivity tiles, Calendar from, Calendar to) throws Exception {
		// Opens the time popup, writes both times into it and confirms.
		click(tiles.findViewById(R.id.activity_review_video_select_time_tv));
		View popup = latestPopup().getContentView();
		((TextView) popup.findViewById(R.id.review_video_start_time_tv)).setText(shown(from));
		((TextView) popup.findViewById(R.id.review_video_stop_time_tv)).setText(shown(to));
		click(popup.findViewById(R.id.review_video_select_time_sure_btn));
	}

	@Test
	public void channelBoxPlaysInTheNextFreeTileAndMovesToTheNextSegment() throws Exception {
		JSONObject relay = relay();
		relay.getJSONObject("media").put("f2.mp4", relay.getJSONObject("media").getString("f1.mp4"));
		ReviewVideoActivity tiles = openTiles(relay);
		// Set after the screen opens, the 5 s duration makes each clip end within the 5 s the
		// looper is advanced.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		CheckBox first = tiles.findViewById(R.id.activity_review_videos_first_line_cb);
		// Checking a box before a range is picked is refused, and the box stays unchecked.
		click(first);
		assertEquals("请选择播放时间段", ShadowToast.getTextOfLatestToast());
		assertTrue(!first.isChecked());
		pickRange(tiles, yesterday(10, 0), yesterday(10, 0));
		assertEquals("请选择回放时间段", ShadowToast.getTextOfLatestToast());
		pickRange(tiles, yesterday(9, 0), yesterday(12, 0));
		// The fifth line has no files, so checking it only shows a message.
		click(tiles.findViewById(R.id.activity_review_videos_fifth_line_cb));
		assertEquals("当前线路无视频资源", ShadowToast.getTextOfLatestToast());

		// The second line's f3 goes to the first free tile, and the first line then takes the
		// second tile. The record names that second tile "1".
		click(tiles.findViewById(R.id.activity_review_videos_second_line_cb));
		IjkVideoView tile1 = tiles.findViewById(R.id.activity_review_first_kkvv);
		waitFor(tile1::isPlaying);
		click(first);
		IjkVideoView tile2 = tiles.findViewById(R.id.activity_review_second_kkvv);
		waitFor(tile2::isPlaying);
		assertEquals("f1.mp4", fileOfTile("1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> "f2.mp4".equals(fileOfTile("1")) && tile2.isPlaying());
		assertTrue(!((CheckBox) tiles.findViewById(R.id.activity_review_videos_second_line_cb)).isChecked());

		click(first);
		// Unchecking the first line stops its tile, which leaves the record list empty.
		assertTrue(!tile2.isPlaying());
		assertTrue(ReviewVideoActivity.list.isEmpty());
	}

	/** Searches the tiles screen for the SIM and chooses the vehicle it finds. */
	private static void chooseVehicle(ReviewVideoActivity tiles, String sim) throws Exception {
		EditText search = tiles.findViewById(R.id.activity_review_video_search_et);
		shadowOf(tiles).setCurrentFocus(search);
		search.setText(sim);
		click(row(latestPopup().getContentView().findViewById(R.id.search_video_ll), 0).findViewById(R.id.video_list_car_plate_tv));
	}

	@Test
	public void aFifthChannelIsRefusedWhileTheFourTilesAreTaken() throws Exception {
		ReviewVideoActivity tiles = openTiles(relay());
		// Vehicle e5 is chosen, with SIM 0138005.
		chooseVehicle(tiles, "0138005");
		pickRange(tiles, yesterday(9, 0), yesterday(12, 0));
		for (int box : new int[] { R.id.activity_review_videos_first_line_cb, R.id.activity_review_videos_second_line_cb,
				R.id.activity_review_videos_third_line_cb, R.id.activity_review_videos_fourth_line_cb, R.id.activity_review_videos_fifth_line_cb }) {
			// The first four boxes are clicked before the fifth. The fifth must be refused with
			// the limit message and stay unchecked.
			click(tiles.findViewById(box));
		}
		assertEquals("超过最大播放上限", ShadowToast.getTextOfLatestToast());
		assertTrue(!((CheckBox) tiles.findViewById(R.id.activity_review_videos_fifth_line_cb)).isChecked());
	}

	/** The file the tile plays, from the screen's record of checked channels. */
	private static String fileOfTile(String tile) {
		// Scans the static list of checked channels for the record whose VideoView matches the
		// tile. It returns null when no record names that tile.
		for (Map<String, String> record : ReviewVideoActivity.list) {
			if (record.get("VideoView").equals(tile)) {
				return record.get("fileName");
			}
		}
		return null;
	}

	@Test
	public void tilePausesGoesFullScreenAndSeeks() throws Exception {
		ReviewVideoActivity tiles = openTiles(relayWithLineThree());
		pickRange(tiles, yesterday(9, 0), yesterday(12, 0));
		click(tiles.findViewById(R.id.activity_review_videos_third_line_cb));
		IjkVideoView tile = tiles.findViewById(R.id.activity_review_first_kkvv);
		waitFor(tile::isPlaying);
		click(tiles.findViewById(R.id.activity_review_videos_first_line_cb));
		waitFor(((IjkVideoView) tiles.findViewById(R.id.activity_review_second_kkvv))::isPlaying);
		click(tiles.findViewById(R.id.review_video_first_pause_iv));
		assertTrue(!tile.isPlaying());
		click(tiles.findViewById(R.id.review_video_first_pause_iv));
		waitFor(tile::isPlaying);

		// Full screen hides the second tile and widens the first to the full screen width. A
		// second click shows the second tile again.
		click(tiles.findViewById(R.id.review_video_first_full_screen_ib));
		assertEquals(View.GONE, tiles.findViewById(R.id.review_video_second_video_view_rl).getVisibility());
		assertEquals(Resource.ScreenWidth, tiles.findViewById(R.id.review_video_first_video_view_rl).getLayoutParams().width);
		click(tiles.findViewById(R.id.review_video_first_full_screen_ib));
		assertEquals(View.VISIBLE, tiles.findViewById(R.id.review_video_second_video_view_rl).getVisibility());

		SeekBar bar = tiles.findViewById(R.id.review_video_first_progress_sb);
		// Toasts are cleared before the seek, so the wait below can only see toasts shown after
		// it.
		bar.setProgress(36);
		ShadowToast.reset();
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(View.VISIBLE, tiles.findViewById(R.id.review_video_first_loading_ll).getVisibility());
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// The message shown after the seek names the relay address and f4's media path. Playback
		// then starts again.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("0('address:"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("/media/f4.mp4"));
		waitFor(tile::isPlaying);
	}

	@Test
	public void tileVehicleSearchClosesTheOpenChannelsAndSwitches() throws Exception {
		ReviewVideoActivity tiles = openTiles(relay());
		pickRange(tiles, yesterday(9, 0), yesterday(12, 0));
		CheckBox first = tiles.findViewById(R.id.activity_review_videos_first_line_cb);
		click(first);
		waitFor(((IjkVideoView) tiles.findViewById(R.id.activity_review_first_kkvv))::isPlaying);
		// Switching to vehicle e4 unchecks the open box and clears the record of checked channels.
		chooseVehicle(tiles, "0138004");
		assertEquals("粤B004", ((TextView) tiles.findViewById(R.id.activity_base_title1_tv)).getText().toString());
		assertTrue(!first.isChecked());
		assertTrue(ReviewVideoActivity.list.isEmpty());
	}
}

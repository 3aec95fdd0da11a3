/*
 * Opens the activity and building detail screens the way the app does: from a home-screen row,
 * from the activity list, or with a Building extra. It checks what they show, the button states
 * taken from the server, the intents they start, and sharing. Server state is set up first with
 * login() and post() calls. Shares are observed through Platform's lastSharePlatform and
 * lastShare, and steered with cancelNextShare and failNextShare.
 */
package com.braberio.fdr.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.braberio.fdr.AppTestBase;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.ActionDetailsActivity;
import com.braberio.fdr.activity.ActionListActivity;
import com.braberio.fdr.activity.CommentActivity;
import com.braberio.fdr.activity.HouseDetailsActivity;
import com.braberio.fdr.activity.MainActivity;
import com.braberio.fdr.activity.PayActivity;
import com.braberio.fdr.activity.SignupActivity;
import com.braberio.fdr.activity.UserLoginActivity;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.Building;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DetailsTest extends AppTestBase {

	private Activity screen;

	/** Opens the details screen that a tap on the home screen's row (1 = first recommend) opens. */
	private void fromHome(Class<? extends Activity> type, int row) throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.lv_bottom);
		// The click waits for the adapter, because the home list is filled only after its data
		// arrives.
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, row, row);
		screen = Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Opens the details of the activity at the given place in the activity list's lower row. */
	private void fromActivityList(int index) throws Exception {
		ActionListActivity list = Robolectric.buildActivity(ActionListActivity.class).setup().get();
		final AdapterView<?> bottom = (AdapterView<?>) list.findViewById(R.id.lv_bottom);
		// The list must have more children than index, because the click passes getChildAt(index)
		// as its view.
		waitFor(() -> bottom.getChildCount() > index);
		bottom.performItemClick(bottom.getChildAt(index), index, index);
		screen = Robolectric.buildActivity(ActionDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private TextView view(int id) {
		return (TextView) screen.findViewById(id);
	}

	private String text(int id) {
		return view(id).getText().toString();
	}

	private Intent started() {
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void activityDetailsPageAndStateFromTheServer() throws Exception {
		login();
		// A registration for activity 1 is created first, so its details must show it as already
		// signed up.
		post("registration/createRegistration", "clientUserId=1&activityId=1&reserveTime=2024-03-20");
		fromHome(ActionDetailsActivity.class, 1);
		waitFor(() -> text(R.id.tv_edit).equals("已报名"));
		// Sign-up is disabled once registered, while pay stays enabled.
		assertFalse(view(R.id.tv_edit).isEnabled());
		assertTrue(view(R.id.tv_price).isEnabled());
		assertEquals("滨江壹号开盘品鉴会", text(R.id.tv_title));
		assertEquals("现场签约享额外折扣", text(R.id.tv_activity_plan_details_content));
		// tv_size and tv_count together read "1/2", the first of two photo pages.
		assertEquals("1/2", text(R.id.tv_size) + text(R.id.tv_count));
		assertEquals(View.VISIBLE, view(R.id.tv_recommend).getVisibility());

		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_activity_plan_details_main);
		// Moving to page 2 updates the caption, the counter, the title colour (0xff222222) and
		// hides the recommend tag.
		pager.setCurrentItem(1);
		assertEquals("活动现场", text(R.id.tv_activity_plan_details_content));
		assertEquals("2", text(R.id.tv_size));
		assertEquals(0xff222222, view(R.id.tv_title).getCurrentTextColor());
		assertEquals(View.INVISIBLE, view(R.id.tv_recommend).getVisibility());
		View overlay = screen.findViewById(R.id.rl_hide);
		// The first tap hides the overlay only after looper time passes, so 500 ms are idled. The
		// second tap shows it again at once.
		pager.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, overlay.getVisibility());
		pager.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());

		view(R.id.tv_price).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		assertEquals("预付200元可抵扣5000元购房款",
				((TextView) pay.findViewById(R.id.dialog_textview_edt_dialog_TextView)).getText().toString());
		// Confirming the pay dialog starts PayActivity with the activity id and price as strings.
		pay.findViewById(R.id.dialog_textview_ok).performClick();
		Intent in = started();
		assertEquals(PayActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("1", in.getStringExtra("activityId"));
		assertEquals("200", in.getStringExtra("price"));
		view(R.id.tv_chat).performClick();
		assertEquals("1", started().getStringExtra("buildingId"));
	}

	@Test
	public void buildingDetailsStateFromTheServer() throws Exception {
		login();
		// A paid order for activity 2 is created first, so its building details must disable pay
		// once the state arrives.
		post("paymentOrder/createPaymentOrderOnline", "clientUserId=1&activityId=2");
		fromHome(HouseDetailsActivity.class, 2);
		assertEquals("静安华庭", text(R.id.tv_title));
		waitFor(() -> !view(R.id.tv_price).isEnabled());
		assertTrue(view(R.id.tv_edit).isEnabled());
		view(R.id.tv_edit).performClick();
		Intent in = started();
		assertEquals(SignupActivity.class.getName(), in.getComponent().getClassName());
		// Sign-up from building details passes the related activity as a Building under "action".
		assertEquals("静安华庭样板间开放日", ((Building) in.getSerializableExtra("action")).getName());
		view(R.id.tv_chat).performClick();
		in = started();
		assertEquals(CommentActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("2", in.getStringExtra("buildingId"));
	}

	@Test
	public void anEndedActivityCannotBeSignedUpFor() throws Exception {
		// The second entry in the activity list is an ended activity.
		fromActivityList(1);
		assertEquals("徐汇云庭学区说明会", text(R.id.tv_title));
		assertFalse(view(R.id.tv_edit).isEnabled());
	}

	/** Opens the screen with the entry under key, as the list screens send it. */
	private void open(Class<? extends Activity> type, String key, Building entry) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, entry);
		screen = Robolectric.buildActivity(type, in).setup().get();
	}

	@Test
	public void detailsOfAnEntryWithoutAPhotoListOpenWithNoPages() throws Exception {
		Building entry = new Building();
		// The end time lies far ahead, so the entry is not ended. With no photo list set, both
		// screens must build a pager with zero pages.
		entry.setEndTime("2099-01-01 10:00:00");
		open(ActionDetailsActivity.class, "action", entry);
		assertEquals(0, ((ViewPager) screen.findViewById(R.id.vp_activity_plan_details_main)).getAdapter().getCount());
		open(HouseDetailsActivity.class, "building", entry);
		assertEquals(0, ((ViewPager) screen.findViewById(R.id.vp_activity_plan_details_main)).getAdapter().getCount());
	}

	@Test
	public void payWhenLoggedOutAsksToLogIn() throws Exception {
		fromActivityList(0);
		view(R.id.tv_price).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您还没有登录，现在登录？",
				((TextView) ask.findViewById(R.id.dialog_textview_edt_dialog_TextView)).getText().toString());
		ask.findViewById(R.id.dialog_textview_ok).performClick();
		Intent in = started();
		assertEquals(UserLoginActivity.class.getName(), in.getComponent().getClassName());
		// Paying while logged out opens login with loginFlag 2. Commenting uses 1.
		assertEquals(2, in.getIntExtra("loginFlag", 0));
	}

	private View share(int platform) {
		view(R.id.tv_share).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pw.getContentView().findViewById(platform).performClick();
		// Choosing a platform must close the share popup. The result is then reported in the
		// nofication view that is returned.
		assertFalse(pw.isShowing());
		return screen.findViewById(R.id.nofication);
	}

	@Test
	public void shareGoesToEachPlatformAndReportsTheOutcome() throws Exception {
		fromHome(ActionDetailsActivity.class, 1);
		// The shared link is built from SERVER_PATH and the activity's id, 1.
		String link = FDRApplication.SERVER_PATH + "house-detail.jsp?activityId=1";
		final TextView note = (TextView) share(R.id.tv_img_weixin);
		waitFor(() -> "分享成功".equals(note.getText().toString()));
		assertEquals(Wechat.NAME, Platform.lastSharePlatform());
		Platform.ShareParams sp = Platform.lastShare();
		assertEquals("滨江壹号开盘品鉴会", sp.getTitle());
		assertEquals("为您推荐活动【滨江壹号开盘品鉴会】", sp.getText());
		assertEquals(link, sp.getUrl());
		// The WeChat share uses the app icon as its image.
		assertEquals(FDRApplication.SERVER_PATH + "styles/appIcon.jpg", sp.getImageUrl());

		Platform.cancelNextShare();
		share(R.id.tv_img_friend);
		waitFor(() -> "取消分享".equals(note.getText().toString()));
		assertEquals(WechatMoments.NAME, Platform.lastSharePlatform());
		// The Moments share instead uses the getImageUrl address for "210" at the window's size.
		assertEquals(FDRApplication.getImageUrl("210", FDRApplication.winWidth, FDRApplication.winHeight),
				Platform.lastShare().getImageUrl());

		Platform.failNextShare();
		share(R.id.tv_img_weibo);
		waitFor(() -> "分享错误".equals(note.getText().toString()));
		assertEquals(SinaWeibo.NAME, Platform.lastSharePlatform());
		// For Weibo the link is appended to the share text.
		assertEquals("为您推荐活动【滨江壹号开盘品鉴会】" + link, Platform.lastShare().getText());
	}
}

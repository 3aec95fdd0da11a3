/*
 * Drives the home screen under Robolectric. open builds MainActivity and waits until its bottom
 * list shows ten data rows, and each test then acts on the list or the buttons and checks what the
 * screen shows or which screen it starts. rows counts only data rows by subtracting the list's
 * header and footer views, and footer reaches the load-more control through the adapter's last
 * position. pull and drag inject touch events globally and idle the main looper after each one, so
 * the list handles a whole gesture. Started screens come from the activity shadow's queue, and
 * each getNextStartedActivity call takes the next one in order.
 */
package com.braberio.fdr.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.fdr.AppTestBase;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.ActionDetailsActivity;
import com.braberio.fdr.activity.ActionListActivity;
import com.braberio.fdr.activity.HouseDetailsActivity;
import com.braberio.fdr.activity.HouseListActivity;
import com.braberio.fdr.activity.MainActivity;
import com.braberio.fdr.activity.UserCenterActivity;
import com.braberio.fdr.activity.UserLoginActivity;
import com.braberio.fdr.model.Building;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;

public class HomeTest extends AppTestBase {

	private MainActivity home;
	private ListView list;

	private int rows() {
		ListAdapter a = list.getAdapter();
		// A null adapter counts as no rows. Otherwise, if the adapter reports 12 items with one
		// header and one footer, this gives 10.
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View footer() {
		// The view is built fresh with no convert view, and its footer content child is the view
		// that is tapped to load more.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content);
	}

	private void open() throws Exception {
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) home.findViewById(R.id.lv_bottom);
		// waitFor comes from AppTestBase, and the first page is expected to hold ten rows.
		waitFor(() -> rows() == 10);
	}

	private void drag(int action, int y) {
		// The event has down time and event time 0, x 100 and no meta state, and it is injected
		// globally rather than into the list.
		ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
		// Running pending main-thread work after each event lets the list react before the next
		// one arrives.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 回到列表顶部，手指向下拉出整个头部后松开 */
	private void pull() {
		list.setSelection(0);
		// Lets the list lay itself out at the top before the finger goes down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Down at y 100, six moves in steps of 50 from 150 to 400, then up at 400: a drag of 300
		// pixels.
		drag(MotionEvent.ACTION_DOWN, 100);
		for (int y = 150; y <= 400; y += 50) {
			drag(MotionEvent.ACTION_MOVE, y);
		}
		drag(MotionEvent.ACTION_UP, 400);
	}

	private String started() {
		// This consumes the queued intent, so each call sees the screen started after the previous
		// one, and it throws a null pointer if none was started.
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loadMorePagesOnUntilNoMoreAndPullReloadsTheFirstPage() throws Exception {
		open();
		// The first tap loads a second page, which takes the count from 10 to 12. The next tap
		// finds nothing more, shows the no-more note and hides the footer.
		footer().performClick();
		waitFor(() -> rows() == 12);
		footer().performClick();
		final TextView note = (TextView) home.findViewById(R.id.nofication);
		waitFor(() -> "没有更多了".equals(note.getText().toString()));
		assertEquals(View.GONE, footer().getVisibility());

		// A pull refresh reloads only the first page, and the footer becomes visible again.
		pull();
		waitFor(() -> rows() == 10);
		assertEquals(View.VISIBLE, footer().getVisibility());
	}

	@Test
	public void pullOfflineSaysSoAndStopsTheRefresh() throws Exception {
		open();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the refresh sees no connection, and the header's spinner must end
		// up hidden rather than left running.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull();
		assertEquals("没有连接网络", ((TextView) home.findViewById(R.id.nofication)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_header_progressbar).getVisibility());
	}

	@Test
	public void rowsAndButtonsOpenTheirScreens() throws Exception {
		open();
		// Positions are adapter positions, which include any header views. Position 1 must open an
		// activity with the recommend flag, and position 2 a building without it.
		list.performItemClick(null, 1, 1);
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(ActionDetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("滨江壹号开盘品鉴会", ((Building) in.getSerializableExtra("action")).getName());
		assertTrue(in.getBooleanExtra("isrecommend", false));
		list.performItemClick(null, 2, 2);
		in = shadowOf(home).getNextStartedActivity();
		assertEquals(HouseDetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("静安华庭", ((Building) in.getSerializableExtra("building")).getName());
		assertFalse(in.hasExtra("isrecommend"));

		// Each button tap queues one intent, and started takes it at once so the next check sees
		// the following screen.
		home.findViewById(R.id.tv_activity).performClick();
		assertEquals(ActionListActivity.class.getName(), started());
		home.findViewById(R.id.tv_showings).performClick();
		assertEquals(HouseListActivity.class.getName(), started());
		// Before login the user button opens the login screen with loginFlag 0. After login it
		// opens the user center instead.
		home.findViewById(R.id.tv_main_user).performClick();
		in = shadowOf(home).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(0, in.getIntExtra("loginFlag", -1));
		login();
		home.findViewById(R.id.tv_main_user).performClick();
		assertEquals(UserCenterActivity.class.getName(), started());
	}

	@Test
	public void aFirstBackOnlyAsksForASecond() throws Exception {
		open();
		// onKeyUp is called directly. A true result means the key was consumed, and the activity
		// must stay open with only the toast shown.
		assertTrue(home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}
}

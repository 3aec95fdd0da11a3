/*
 * Checks the activity list and the building list through one shared routine. Each list shows its
 * first entry large in its own views and the rest in a bottom list. Tapping a bottom row or the
 * large picture starts the matching details screen, and the entry travels in the intent as a
 * serialized Building under the given key.
 */
package com.braberio.fdr.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braberio.fdr.AppTestBase;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.ActionDetailsActivity;
import com.braberio.fdr.activity.ActionListActivity;
import com.braberio.fdr.activity.HouseDetailsActivity;
import com.braberio.fdr.activity.HouseListActivity;
import com.braberio.fdr.model.Building;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListsTest extends AppTestBase {

	private Activity screen;

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens the list, checks the large first entry and the first of the rest, taps both. */
	private void browse(Class<? extends Activity> type, String key, String first, String address,
			int rest, String second, Class<?> details) throws Exception {
		screen = Robolectric.buildActivity(type).setup().get();
		final AdapterView<?> bottom = (AdapterView<?>) screen.findViewById(R.id.lv_bottom);
		// rest counts only the entries below the large first one, so the wait ends once that many
		// rows are laid out.
		waitFor(() -> bottom.getChildCount() == rest);
		assertEquals(first, text(R.id.tv_title));
		assertEquals(address, text(R.id.tv_address));
		assertEquals(second, ((TextView) bottom.getChildAt(0).findViewById(R.id.tv_house_name)).getText().toString());

		// The first bottom row is the second entry overall. The large picture iv_main opens the
		// first entry and adds isrecommend as true.
		bottom.performItemClick(bottom.getChildAt(0), 0, 0);
		Intent in = shadowOf(screen).getNextStartedActivity();
		assertEquals(details.getName(), in.getComponent().getClassName());
		assertEquals(second, ((Building) in.getSerializableExtra(key)).getName());
		screen.findViewById(R.id.iv_main).performClick();
		in = shadowOf(screen).getNextStartedActivity();
		assertEquals(first, ((Building) in.getSerializableExtra(key)).getName());
		assertTrue(in.getBooleanExtra("isrecommend", false));
	}

	@Test
	public void activityListShowsTheFirstLargeAndOpensDetails() throws Exception {
		// For activities, six rows follow the large entry and the details travel under action.
		browse(ActionListActivity.class, "action", "滨江壹号开盘品鉴会", "浦东新区滨江大道1号", 6,
				"静安华庭样板间开放日", ActionDetailsActivity.class);
	}

	@Test
	public void buildingListShowsTheFirstLargeAndOpensDetails() throws Exception {
		// For buildings, five rows follow the large entry and the details travel under building.
		browse(HouseListActivity.class, "building", "滨江壹号", "浦东新区滨江大道1号", 5,
				"静安华庭", HouseDetailsActivity.class);
	}
}

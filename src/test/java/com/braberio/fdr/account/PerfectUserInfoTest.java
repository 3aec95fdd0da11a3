/*
 * Checks the profile screen shown after a first login. It reads the province spinner's items and
 * the city list each province fills in. It then checks that submitting saves the typed and picked
 * values into the userinfo preferences and opens the user center. Spinner selection callbacks run
 * through the main looper, so each pick idles it before the next read.
 */
package com.braberio.fdr.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.braberio.fdr.R;
import com.braberio.fdr.activity.PerfectUserInfoActivity;
import com.braberio.fdr.activity.UserCenterActivity;
import com.braberio.fdr.city.MyListItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Completing the profile after a first login: the spinners read res/raw/city. */
public class PerfectUserInfoTest extends AccountTestBase {

	private PerfectUserInfoActivity open() {
		// Stores the user first, so the screen opens as after a login.
		login();
		return Robolectric.buildActivity(PerfectUserInfoActivity.class).setup().get();
	}

	/**
	 * Joins the adapter's item names with single spaces. It relies on every item being a
	 * MyListItem.
	 */
	private static String names(Spinner sp) {
		SpinnerAdapter ad = sp.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) {
			sb.append(i == 0 ? "" : " ").append(((MyListItem) ad.getItem(i)).getName());
		}
		return sb.toString();
	}

	private static void pick(Spinner sp, int position) {
		sp.setSelection(position);
		// The item-selected callback is posted rather than called at once. Idling runs it, so the
		// city adapter refills before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachProvinceBranchFillsTheCities() {
		PerfectUserInfoActivity a = open();
		Spinner province = (Spinner) a.findViewById(R.id.sp_province);
		Spinner city = (Spinner) a.findViewById(R.id.sp_city);
		assertEquals("北京 天津 上海 浙江 重庆", names(province));
		// Before any pick, the cities are those of the first province.
		assertEquals("东城区 西城区 朝阳区 海淀区", names(city));
		pick(province, 1);
		assertEquals("和平区 河西区 南开区", names(city));
		pick(province, 2);
		assertEquals("黄浦区 徐汇区 长宁区 浦东新区 崇明县", names(city));
		pick(province, 3);
		assertEquals("杭州市 宁波市 温州市 绍兴市", names(city));
		pick(province, 4);
		assertEquals("万州区 渝中区 江北区 城口县", names(city));
	}

	@Test
	public void submitSavesTheProfileAndOpensTheUserCenter() throws Exception {
		PerfectUserInfoActivity a = open();
		// Province 3 and city 1 are the fourth and second entries of the lists checked above. They
		// are saved joined with no separator as the address "浙江宁波市".
		pick((Spinner) a.findViewById(R.id.sp_province), 3);
		pick((Spinner) a.findViewById(R.id.sp_city), 1);
		// Spinner positions map to stored text. House type 2 is saved as requiredSize and property
		// 1 as requiredType, as the last assertions show.
		pick((Spinner) a.findViewById(R.id.sp_house_type), 2);
		pick((Spinner) a.findViewById(R.id.sp_tv_property), 1);
		((EditText) a.findViewById(R.id.et_name)).setText("李雷");
		((EditText) a.findViewById(R.id.et_phone)).setText("13700137000");
		((EditText) a.findViewById(R.id.et_budget)).setText("450");
		((EditText) a.findViewById(R.id.et_plate)).setText("西湖");
		a.findViewById(R.id.btn_submit).performClick();
		// next() waits, because the user center only starts after the submit completes.
		assertEquals(UserCenterActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		SharedPreferences share = a.getSharedPreferences("userinfo", 0);
		assertEquals("李雷", share.getString("name", null));
		assertEquals("浙江宁波市", share.getString("address", null));
		assertEquals("13700137000", share.getString("phoneNumber", null));
		assertEquals("450", share.getString("budgetTotalPrice", null));
		assertEquals("三房~四房", share.getString("requiredSize", null));
		assertEquals("西湖", share.getString("requiredArea", null));
		assertEquals("改善购房", share.getString("requiredType", null));
	}
}

/*
 * Opens CommentActivity with a buildingId extra and checks paging, posting and input rules.
 * Comments are seeded by posting to comment/createComment before the screen opens. The helpers
 * read the list through its adapter and skip header and footer views, so rows counts comments
 * only. The footer is the adapter's last item.
 */
package com.braberio.fdr.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.fdr.AppTestBase;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.CommentActivity;
import com.braberio.fdr.activity.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CommentTest extends AppTestBase {

	private CommentActivity screen;
	private ListView list;

	/** Opens the comments as the details screens' chat button does. */
	private void open(String buildingId) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		screen = Robolectric.buildActivity(CommentActivity.class, in.putExtra("buildingId", buildingId)).setup().get();
		list = (ListView) screen.findViewById(R.id.lv_comment_list);
	}

	private int rows() {
		ListAdapter a = list.getAdapter();
		// With no adapter yet, before the first page arrives, the count is 0.
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private String row(int i) {
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return ((TextView) v.findViewById(R.id.tv_content)).getText().toString();
	}

	private String note() {
		return ((TextView) screen.findViewById(R.id.nofication)).getText().toString();
	}

	private View footer() {
		// The footer is the adapter's last item. Clicking its content asks for the next page.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content);
	}

	private void submit(String text) {
		screen.findViewById(R.id.title_right_btn).performClick();
		((EditText) screen.findViewById(R.id.et_comment)).setText(text);
		screen.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void commentsComeInPagesOf15() throws Exception {
		// Sixteen comments fill one page of 15 and leave exactly one for the second page.
		for (int i = 1; i <= 16; i++) {
			post("comment/createComment", "clientUserId=1&buildingId=1&content=comment" + i);
		}
		open("1");
		waitFor(() -> rows() == 15);
		// Newest comes first, so the last posted, comment16, heads the first page.
		assertEquals("comment16", row(0));
		footer().performClick();
		waitFor(() -> rows() == 16);
		// The second page appends the single remaining, oldest comment at position 15.
		assertEquals("comment1", row(15));
		footer().performClick();
		// A third load finds nothing more. It shows the all-loaded note and hides the footer.
		waitFor(() -> "已全部加载".equals(note()));
		assertEquals(View.GONE, footer().getVisibility());
	}

	@Test
	public void aPostedCommentShowsAfterTheReload() throws Exception {
		login();
		open("2");
		final View none = screen.findViewById(R.id.tv_nodata);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("暂无评论", ((TextView) none).getText().toString());
		// Building 2 starts with no comments, so the posted one is the only row after the reload.
		submit("样板间很漂亮");
		waitFor(() -> rows() == 1);
		assertEquals("样板间很漂亮", row(0));
		assertEquals(View.GONE, none.getVisibility());
		assertEquals("", ((EditText) screen.findViewById(R.id.et_comment)).getText().toString());
	}

	@Test
	public void aCommentNeedsLoginAnd3To60Characters() throws Exception {
		open("2");
		// Without a login, submitting opens a dialog whose OK opens the login screen with
		// loginFlag 1.
		submit("不错的楼盘");
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_textview_ok).performClick();
		Intent in = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(1, in.getIntExtra("loginFlag", 0));

		login();
		// " 好的 " is four characters with its spaces but two without them. It is refused as too
		// short, so the length is checked after trimming.
		submit(" 好的 ");
		assertEquals("评论内容不能少于3个字", note());
		// A char array of 61 zeros, each replaced, gives 61 characters, one over the limit of 60.
		submit(new String(new char[61]).replace('\0', '好'));
		assertEquals("评论内容不能大于60个字", note());
		// Exactly three characters is accepted and the comment is posted.
		submit("好好好");
		waitFor(() -> rows() == 1);
	}
}

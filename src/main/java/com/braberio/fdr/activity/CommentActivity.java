/*
 * Shows the comments for one building in a paged list and lets a logged-in user post a new one.
 * The building id from the launching intent goes into every request. Requests go out through
 * onAddTaskGet or onAddTaskPost with a request code, and each reply comes back to parseData, which
 * branches on that code. The first page and each later page append their rows to the shared
 * comments list and rebuild the adapter; pageCount holds the start offset of the latest page
 * request. The one mMap is cleared and refilled before each request.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.adapter.CommentAdapter;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.Comment;
import com.braberio.fdr.views.XListView;
import com.braberio.fdr.widget.DbtnLinster;
import com.braberio.fdr.widget.IconFontTextView;
import com.braberio.fdr.widget.MyDialogTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: CommentActivity <br>
 * 描述: 评论页面<br>
 * 功能: 评论<br>
 *
 */
public class CommentActivity extends TaskActivity implements View.OnClickListener {
	// 当前楼盘id
	private String buildingId;
	// 顶部标题（评论）
	private TextView tv_title;
	// 顶部返回按钮
	private IconFontTextView tv_back;
	// 顶部评论按钮
	private IconFontTextView tv_edit;
	// 评论列表
	private XListView lv_comment;
	// 底部输入评论框整体布局
	private FrameLayout fl_bottom;
	// 确定发布评论按钮
	private Button btn_submit;
	// 输入评论内容的文本框
	private EditText et_comment;
	// 点击后收起输入框的布局
	private LinearLayout ll_mid;
	// 暂无评论
	private TextView tv_nodata;
	// 评论adapter
	private CommentAdapter adapter;
	// 评论列表数据
	private List<Comment> comments;
	// 评论列表接口
	private String commentUrl = FDRApplication.SERVER_PATH + "comment/getComments";
	// 存储已加载条目数
	private int pageCount = 0;
	// 提交评论接口
	private String createCommentUrl = FDRApplication.SERVER_PATH + "comment/createComment";
	// 接口请求参数
	private Map<String, String> mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		mMap = new HashMap<>();
		comments = new ArrayList<>();
		buildingId = getIntent().getStringExtra("buildingId");
		// initView must run before initData, because the UI updates in parseData use the views it
		// looks up.
		initView();
		initData();
	}

	/**
	 * 访问服务器
	 */
	private void initData() {
		// The first page asks for start 0 and limit 15. The same five keys are rebuilt after a
		// post and on load-more; only start changes.
		mMap.put("buildingId", buildingId);
		mMap.put("param", "");
		mMap.put("start", "0");
		mMap.put("limit", "15");
		mMap.put("enabled", "true");
		// The reply reaches parseData under REQREST_GET_COMMENTS.
		onAddTaskGet(Constants.REQREST_GET_COMMENTS, mMap, commentUrl, context);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The toast shows only when a new intent reaches this running instance with loginFlag 1;
		// with no extra the default 0 does nothing.
		if (intent.getIntExtra("loginFlag", 0) == 1) {
			showToast(getApplicationContext(), "登录成功");
		}
	}

	@Override
	public void parseData(int requestCode, JSONObject responsePost) {
		// The request code given when the task was added picks the branch; any other code is
		// ignored.
		if (requestCode == Constants.REQREST_GET_COMMENTS) {
			try {
				// A missing "data" key throws JSONException, which is caught and printed, and the
				// screen is left unchanged.
				JSONArray array = responsePost.getJSONArray("data");
				if (array.length() > 0) {
					// Rows are appended, not swapped in, so the list grows page by page. A missing
					// or mistyped key throws partway through, which leaves the earlier rows in
					// comments with no UI refresh.
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);
						Comment co = new Comment();
						co.setContent(ob.getString("content"));
						co.setEnabled(ob.getString("enabled"));
						co.setBuildingName(ob.getString("buildingName"));
						co.setClientUserName(ob.getString("clientUserName"));
						co.setClientUserId(ob.getInt("clientUserId"));
						co.setCreationTime(ob.getString("creationTime"));
						co.setCommentId(ob.getInt("commentId"));
						co.setClientUserLoginName(ob.getString("clientUserLoginName"));
						co.setClientUserAvatar(ob.getString("clientUserAvatar"));
						comments.add(co);
					}
					// A new adapter is built over the whole list on every load and posted with
					// runOnUiThread, so the views are touched only on the main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							tv_nodata.setVisibility(View.GONE);
							adapter = new CommentAdapter(getApplicationContext(), comments);
							lv_comment.setAdapter(adapter);
							// For the first page pageCount is 0, so the list shows its top. After
							// one load-more it is 15, so the list jumps to the first newly loaded
							// row.
							lv_comment.setSelection(pageCount);
							onLoad();
						}
					});
				} else {
					// 暂无评论
					runOnUiThread(new Runnable() {
						public void run() {
							// The empty label appears only when the first page comes back with no
							// rows.
							tv_nodata.setVisibility(View.VISIBLE);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == Constants.REQREST_GET_COMMENTS_PAGE) {
			try {
				JSONArray array = responsePost.getJSONArray("data");
				// Later pages are parsed the same way as the first and added after the rows
				// already shown.
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);
						Comment co = new Comment();
						co.setContent(ob.getString("content"));
						co.setEnabled(ob.getString("enabled"));
						co.setBuildingName(ob.getString("buildingName"));
						co.setClientUserName(ob.getString("clientUserName"));
						co.setClientUserId(ob.getInt("clientUserId"));
						co.setCreationTime(ob.getString("creationTime"));
						co.setCommentId(ob.getInt("commentId"));
						co.setClientUserLoginName(ob.getString("clientUserLoginName"));
						co.setClientUserAvatar(ob.getString("clientUserAvatar"));
						comments.add(co);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							tv_nodata.setVisibility(View.GONE);
							adapter = new CommentAdapter(getApplicationContext(), comments);
							lv_comment.setAdapter(adapter);
							lv_comment.setSelection(pageCount);
							onLoad();
						}
					});
				} else {
					// 已经全部加载
					runOnUiThread(new Runnable() {
						public void run() {
							// An empty later page leaves pageCount at its advanced value, for
							// example 30 after two load-mores. Load-more is switched off here and
							// comes back on only after a successful post.
							showToast(getApplicationContext(), "已全部加载");
							onLoad();
							//取消设置加载更多
							lv_comment.setPullLoadEnable(false);
						}
					});

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == Constants.REQREST_POST_CREATE_COMMENT) {
			try {
				// Only the exact message "success" triggers the reload. Any other message does
				// nothing, and a missing key is caught as a JSONException.
				if (responsePost.getString("message").equals("success")) {
					// 成功提交评论，重新加载评论列表
					pageCount = 0;
					// The list is emptied before the first page is asked for again, so the new
					// rows don't stack on the old ones. pageCount goes back to 0, so the next
					// load-more asks for start 15.
					comments.clear();
					// The adapter shows this same list, so it is told of the change.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// mMap still holds the post's clientUserId and content, so it is cleared
					// before the list keys go back in.
					mMap.clear();
					mMap.put("buildingId", buildingId);
					mMap.put("param", "");
					mMap.put("start", "0");
					mMap.put("limit", "15");
					mMap.put("enabled", "true");
					onAddTaskGet(Constants.REQREST_GET_COMMENTS, mMap, commentUrl, context);
					// 清空输入框
					runOnUiThread(new Runnable() {
						public void run() {
							// Load-more is turned back on here in case an empty page had switched
							// it off.
							et_comment.setText("");
							//开启设置加载更多
							lv_comment.setPullLoadEnable(true);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_back = (IconFontTextView) findViewById(R.id.title_left_btn);
		tv_edit = (IconFontTextView) findViewById(R.id.title_right_btn);
		lv_comment = (XListView) findViewById(R.id.lv_comment_list);
		fl_bottom = (FrameLayout) findViewById(R.id.fl_bottom);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_comment = (EditText) findViewById(R.id.et_comment);
		ll_mid = (LinearLayout) findViewById(R.id.ll_mid);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);

		tv_title.setText("评论");
		// These three calls make the input multi-line, with text starting at the top and wrapping
		// instead of scrolling sideways.
		et_comment.setGravity(Gravity.TOP);
		et_comment.setSingleLine(false);
		et_comment.setHorizontallyScrolling(false);
		// The edit icon and the bottom input panel swap visibility, so only one of them shows at a
		// time.
		tv_edit.setVisibility(View.VISIBLE);

		tv_back.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		ll_mid.setOnClickListener(this);

		// The footer load-more starts on; parseData turns it off when a later page comes back
		// empty.
		lv_comment.setPullLoadEnable(true);

		lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping any row closes the input panel and hides the keyboard, the same as
				// tapping ll_mid.
				fl_bottom.setVisibility(View.GONE);
				tv_edit.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(CommentActivity.this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});

		lv_comment.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh only stops the indicators; it sends no request and the rows stay
				// as they are.
				onLoad();

			}

			@Override
			public void onLoadMore() {
				// The offset moves forward before the request: 0, then 15, then 30, so the nth
				// load-more asks for start 15n. It is not moved back if the page fails or comes
				// back empty.
				pageCount = pageCount + 15;
				mMap.clear();
				mMap.put("buildingId", buildingId);
				mMap.put("param", "");
				mMap.put("start", pageCount + "");
				mMap.put("limit", "15");
				mMap.put("enabled", "true");
				onAddTaskGet(Constants.REQREST_GET_COMMENTS_PAGE, mMap, commentUrl, context);
			}
		});
	}

	private void onLoad() {
		// Both indicators are stopped because the same callback ends both a refresh and a
		// load-more.
		lv_comment.stopRefresh();
		lv_comment.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			this.finish();
			break;
		case R.id.title_right_btn:
			// This opens the input panel and hides the edit icon; ll_mid or a row tap does the
			// reverse.
			fl_bottom.setVisibility(View.VISIBLE);
			tv_edit.setVisibility(View.GONE);
			break;
		case R.id.btn_submit:
			toComment();
			break;
		case R.id.ll_mid:
			fl_bottom.setVisibility(View.GONE);
			tv_edit.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(CommentActivity.this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

		default:
			break;
		}

	}

	/**
	 * 去评论
	 */
	private void toComment() {
		// 只有登录了才能评论
		if (isLogin()) {
			// 验证评论的输入是否正确
			if (checkedEditText()) {
				// The post sends three keys. The content is sent untrimmed, even though the length
				// check trims it.
				mMap.clear();
				mMap.put("clientUserId", FDRApplication.userId);// 用户id
				mMap.put("buildingId", buildingId);// 楼盘id
				mMap.put("content", et_comment.getText().toString());
				// The reply reaches parseData under REQREST_POST_CREATE_COMMENT.
				onAddTaskPost(Constants.REQREST_POST_CREATE_COMMENT, mMap, createCommentUrl, context);
			}
		}
	}

	/**
	 * 验证编辑框的输入是否正确 <br>
	 * 1、输入不能少于3个字 <br>
	 * 2、输入不能大于60个字 <br>
	 * 
	 * @return 输入是否正确
	 */
	private boolean checkedEditText() {
		boolean checkFlag = false;
		// The length counts characters after trimming. For example, "  ab  " trims to 2 and is
		// rejected, 60 passes and 61 fails. Only the first rule that fails shows a toast.
		if (et_comment.getText().toString().trim().length() < 3) {
			showToast(this, "评论内容不能少于3个字");
		} else if (et_comment.getText().toString().trim().length() > 60) {
			showToast(this, "评论内容不能大于60个字");
		} else {
			checkFlag = true;
		}
		return checkFlag;
	}

	/**
	 * 判断是否登录
	 * 
	 * @return 是否已登录
	 */
	private boolean isLogin() {
		boolean flag = false;
		// Login is judged only by FDRApplication.userId being non-null.
		if (FDRApplication.userId != null) {
			flag = true;
		} else {
			// When the user isn't logged in, the dialog opens and false comes back at once. The
			// typed comment is never sent later, so submit has to be tapped again after logging
			// in.
			final MyDialogTextView dialog = new MyDialogTextView(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setText(getResources().getString(R.string.prompt), "您还没有登录，现在登录？");
			dialog.setBt_cancle_text(getResources().getString(R.string.cancel));
			dialog.setBt_ok_text(getResources().getString(R.string.ok));
			dialog.setCancle_linster(new DbtnLinster() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setOk_linster(new DbtnLinster() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommentActivity.this, UserLoginActivity.class);
					intent.putExtra("loginFlag", 1);
					startActivity(intent);
					dialog.dismiss();
					// The transition is set after startActivity so that it applies to the login
					// screen opening.
					overridePendingTransition(R.anim.push_up_in, R.anim.my_alpha_action);
				}
			});
			dialog.show();
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// An adapter exists only after a non-empty page was shown, so this guard skips the call
		// when nothing was loaded.
		if (adapter != null) {
			adapter.distoryBitMap();
		}
		super.onDestroy();
	}

}

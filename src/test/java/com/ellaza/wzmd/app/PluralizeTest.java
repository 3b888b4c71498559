/*
 * Drives the part-time job screens through Robolectric against the in-process Backend and checks
 * both what is shown and what is stored. The main test carries one job from start to finish. It
 * publishes the job through the edit screen, then finds it again on the list by filtering and
 * sorting. It opens the job's detail, saves it as a favourite and dials its phone, then edits it.
 * The other tests check the order of the form checks and that only the logged-in owner may publish
 * or edit. The helpers share one convention: adapter position 0 and the last position are skipped,
 * and data rows start at 1.
 */
package com.ellaza.wzmd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.wzmd.app.activity.EditPluralizeActivity;
import com.ellaza.wzmd.app.activity.Pro2PluralizeCateActivity;
import com.ellaza.wzmd.app.activity.Pro2PluralizeDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2PluralizeListActivity;
import com.ellaza.wzmd.app.activity.Pro2PluralizeSalaryActivity;
import com.ellaza.wzmd.app.activity.UserLoginActivity;
import com.ellaza.wzmd.app.net.AsyncHttpClientUtil;
import com.google.gson.JsonObject;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

/** J15 part-time jobs (and J28 call from its detail). */
public class PluralizeTest extends AppTestBase {

	/**
	 * Runs homeCate with null and 2 to reach the list, then runs the full lifecycle up to resume
	 * with setup().
	 */
	private static ActivityController<Pro2PluralizeListActivity> list() throws Exception {
		return homeCate(null, 2, Pro2PluralizeListActivity.class).setup();
	}

	private static EditPluralizeActivity edit(int pid) {
		// The job id travels in KEY_CATE_ID, while KEY_ID stays 131 and KEY_ACTION stays 1 for
		// both calls in this file.
		Intent i = new Intent().putExtra("KEY_ID", 131).putExtra("KEY_CATE_ID", pid).putExtra("KEY_ACTION", 1);
		return Robolectric.buildActivity(EditPluralizeActivity.class, i).setup().get();
	}

	/** Titles of the list's rows, as shown. */
	private static List<String> titles(ListView l) {
		List<String> out = new ArrayList<String>();
		// Skips the first and last adapter positions. With 12 positions (10 jobs plus the two
		// ends), i runs from 1 to 10 and gives 10 titles.
		for (int i = 1; i < l.getAdapter().getCount() - 1; i++) {
			// Each row is inflated afresh with a null convertView, so the title is read as the
			// adapter would render it.
			out.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.TextView_item_title)).getText().toString());
		}
		return out;
	}

	private static void click(final ListView l, final String row) throws Exception {
		// Waits until the row's text appears, because the list may still be loading.
		waitFor(row, () -> texts(l).contains(row));
		// The index of the text within texts(l) is used as both the position and the id of the
		// click.
		int i = texts(l).indexOf(row);
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}

	private static void fill(Activity a, int[] ids, String... texts) {
		// The ids and texts are paired by index; a texts array shorter than ids throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ids.length; i++) {
			((TextView) a.findViewById(ids[i])).setText(texts[i]);
		}
	}

	@Test
	public void publishFilterSortPageOpenCallAndEdit() throws Exception {
		ActivityController<Pro2PluralizeListActivity> c = list();
		Pro2PluralizeListActivity list = c.get();
		login(list, "1");
		final ListView xl = (ListView) list.findViewById(R.id.xlistview);
		// Page 1 holds 10 jobs, so the footer sits at position 11, which the next line clicks to
		// load more.
		waitFor("page 1", () -> titles(xl).size() == 10);
		xl.getAdapter().getView(11, null, xl).findViewById(R.id.xlistview_footer_content).performClick();
		// Page 2 adds a single job, bringing the shown titles to 11.
		waitFor("page 2", () -> titles(xl).size() == 11);
		assertEquals("食堂帮工", titles(xl).get(10));

		// Login happened first, so the right nav button opens the publish form instead of the
		// login screen.
		list.findViewById(R.id.Nav_Btn_right_1).performClick();
		final EditPluralizeActivity pub = next(list, EditPluralizeActivity.class);
		fill(pub, new int[] { R.id.EditText_title, R.id.EditText_company, R.id.EditText_Request, R.id.EditText_con,
				R.id.EditText_contactor, R.id.EditText_phone }, "家教急聘", "新东方", "认真负责", "一对一辅导", "刘老师", "13700000000");
		pick(pub, R.id.Btn_row_cate, Pro2PluralizeCateActivity.class, "家教辅导");
		pick(pub, R.id.Btn_row_salary, Pro2PluralizeSalaryActivity.class, "200元/天以上");
		// A copy-on-write list is used because the interceptor adds from the HTTP client's threads
		// while the test thread reads.
		List<String> urls = new CopyOnWriteArrayList<String>();
		// Records the request-line URI of every request sent through the shared client while the
		// publish runs.
		HttpRequestInterceptor sent = (req, ctx) -> urls.add(req.getRequestLine().getUri());
		DefaultHttpClient http = (DefaultHttpClient) AsyncHttpClientUtil.getInstance(pub).getHttpClient();
		http.addRequestInterceptor(sent);
		pub.findViewById(R.id.Btn_pub).performClick();
		waitFor("published", pub::isFinishing);
		// Removes the interceptor by its lambda class so later requests on the same shared client
		// are not recorded.
		http.removeRequestInterceptorByClass(sent.getClass());
		assertEquals("发布成功", toast());
		// the contact's name and phone go in the request body, not in the URL
		assertTrue(urls.toString(), urls.toString().contains("product_partWorkRelease"));
		assertFalse(urls.toString(), urls.toString().contains("13700000000"));
		// The new job is stored with id 3012, the id the later steps open, favourite and edit.
		JsonObject job = Backend.find("partJobs", "id", 3012);
		// Expects uid 1 from the login, along with 1311 and 4 as the ids stored for the picked
		// category and salary.
		assertEquals("1 1311 4", job.get("uid") + " " + job.get("categoryId") + " " + job.get("salaryId"));

		// Pauses and resumes the list after the publish screen finishes; the filtered rows
		// expected below include the new job.
		c.pause().resume();
		list.findViewById(R.id.Btn_cate).performClick();
		click((ListView) list.findViewById(R.id.ListView_cate), "家教辅导");
		// Only the four 家教辅导 jobs remain, and the new one is last in the default order.
		waitFor("filtered", () -> titles(xl).equals(Arrays.asList("初中数学家教", "高中英语家教", "小学作业辅导", "家教急聘")));
		list.findViewById(R.id.Btn_sort).performClick();
		click((ListView) list.findViewById(R.id.ListView_sort), "薪资最高");
		// Sorting by 薪资最高 moves the new job, whose salary is 200元/天以上, to the top.
		waitFor("sorted", () -> titles(xl).equals(Arrays.asList("家教急聘", "高中英语家教", "初中数学家教", "小学作业辅导")));

		// Position 1 is the first data row, which is the newly published job after the sort.
		xl.performItemClick(xl.getAdapter().getView(1, null, xl), 1, 0);
		Pro2PluralizeDetailActivity detail = next(list, Pro2PluralizeDetailActivity.class);
		final ListView dl = (ListView) detail.findViewById(R.id.xlistview);
		waitFor("detail", () -> texts(dl).contains("家教急聘"));
		assertTrue(texts(dl).containsAll(Arrays.asList("新东方", "200元/天以上", "认真负责", "一对一辅导")));
		// The phone sent in the request body comes back intact on the detail screen.
		assertEquals("13700000000", ((TextView) detail.findViewById(R.id.TextView_phone)).getText().toString());
		detail.findViewById(R.id.Nav_Btn_right_1).performClick();
		waitFor("collected", () -> "恭喜您，收藏成功！".equals(toast()));
		// Collecting adds exactly one favourites row pointing at job 3012.
		assertEquals(1, Backend.where("favourites", "pid", 3012).size());
		detail.findViewById(R.id.Btn_call).performClick();
		// Confirms the dialog shown by the call button; only after that is the dial intent
		// started.
		ShadowDialog.getLatestDialog().findViewById(R.id.Btn_submit).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13700000000", dial.getAction() + " " + dial.getDataString());

		// Reopens job 3012 in edit mode, and the form must be filled from the backend before it is
		// changed.
		final EditPluralizeActivity ed = edit(3012);
		final TextView title = (TextView) ed.findViewById(R.id.EditText_title);
		waitFor("filled", () -> "家教急聘".equals(title.getText().toString()));
		assertEquals("家教辅导 200元/天以上", ((TextView) ed.findViewById(R.id.TextView_cate)).getText() + " "
				+ ((TextView) ed.findViewById(R.id.TextView_salary)).getText());
		title.setText("家教急聘（周末）");
		ed.findViewById(R.id.Btn_pub).performClick();
		waitFor("edited", ed::isFinishing);
		assertEquals("修改成功", toast());
		// The edit overwrites the stored title ti of the same row.
		assertEquals("家教急聘（周末）", Backend.find("partJobs", "id", 3012).get("ti").getAsString());
		// There were 11 jobs before publishing and 12 after; editing updates in place and adds no
		// row.
		assertEquals(12, Backend.table("partJobs").size());
	}

	@Test
	public void publishFormIsCheckedInItsOrder() throws Exception {
		EditPluralizeActivity pub = Robolectric.buildActivity(EditPluralizeActivity.class,
				new Intent().putExtra("KEY_ID", 131)).setup().get();
		login(pub, "1");
		pub.findViewById(R.id.Btn_pub).performClick();
		assertEquals("请填写发布标题！", alert());
		fill(pub, new int[] { R.id.EditText_title, R.id.EditText_company }, "家教", "新东方");
		pub.findViewById(R.id.Btn_pub).performClick();
		assertEquals("请选择分类！", alert());
		pick(pub, R.id.Btn_row_cate, Pro2PluralizeCateActivity.class, "家教辅导");
		pub.findViewById(R.id.Btn_pub).performClick();
		assertEquals("请选择薪资水平！", alert());
		// No release request reaches the backend while the form is incomplete.
		assertFalse(Backend.LOG.toString().contains("product_partWorkRelease"));
	}

	@Test
	public void onlyLoggedInOwnersPublishAndEdit() throws Exception {
		Pro2PluralizeListActivity list = list().get();
		// When nobody is logged in, the publish button starts UserLoginActivity instead.
		list.findViewById(R.id.Nav_Btn_right_1).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		login(list, "1");
		// Job 3001 is stored with uid 2, so user 1 does not own it.
		final EditPluralizeActivity ed = edit(3001);
		waitFor("filled", () -> "初中数学家教".equals(((TextView) ed.findViewById(R.id.EditText_title)).getText().toString()));
		ed.findViewById(R.id.Btn_pub).performClick();
		// The refusal comes as a toast; the screen stays open and the stored owner is unchanged.
		waitFor("refused", () -> "只能修改自己发布的兼职".equals(toast()));
		assertFalse(ed.isFinishing());
		assertEquals(2, Backend.find("partJobs", "id", 3001).get("uid").getAsInt());
	}
}

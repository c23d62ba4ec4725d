package com.belmelin.kmu_abookn;

import static com.belmelin.kmu_abookn.AbsenceStatusTest.db;
import static com.belmelin.kmu_abookn.AbsenceStatusTest.insertRows;
import static com.belmelin.kmu_abookn.AbsenceStatusTest.open;
import static com.belmelin.kmu_abookn.AbsenceStatusTest.shownItems;
import static com.belmelin.kmu_abookn.AbsenceStatusTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/**
 * Robolectric tests of the refresh button. Each test points the main_url preference at a local
 * HTTP server, clicks refresh and waits for the progress dialog to close. It then checks the
 * jido_student table and the list. SchoolServer answers with the roll-book rows it is given, while
 * answerWith serves one fixed body to force failures. Rows are built period by period from kinds,
 * so each expected count can be traced from its arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
	private SchoolServer server;
	private HttpServer fixed;

	@After
	public void stop() {
		if (server != null) server.stop();
		// Both servers are stopped after every test, so none of them keeps answering on its port
		// into the next test.
		if (fixed != null) fixed.stop(0);
	}

	/** A roll-book row: each kind is one period held; null is a period whose order is "0". */
	private static JSONObject row(String code, String... kinds) throws Exception {
		JSONObject row = new JSONObject().put("sugang_code", code);
		for (int n = 1; n <= kinds.length; n++) {
			// Example: row("c", "2", null) gives sugang_order_1 "1" with kind "2", and
			// sugang_order_2 "0" with no kind key, since org.json's put removes a key given null.
			row.put("sugang_order_" + n, kinds[n - 1] == null ? "0" : Integer.toString(n));
			row.put("sugang_order_" + n + "_kind", kinds[n - 1]);
		}
		return row;
	}

	/** Fifteen periods held: this many absent ("1"), the rest present ("2"). */
	private static JSONObject row15(String code, int absent) throws Exception {
		String[] kinds = new String[15];
		Arrays.fill(kinds, "2");
		// With absent 3, periods 1 to 3 get "1" and periods 4 to 15 get "2".
		Arrays.fill(kinds, 0, absent, "1");
		return row(code, kinds);
	}

	private static void pointAppAt(int port) {
		// MainURL reads this key ahead of the built-in default, so the app's requests go to the
		// given port; commit writes the setting before the click happens.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("main_url", "http://127.0.0.1:" + port + "/").commit();
	}

	private Absence_Status refreshFrom(JSONObject... rows) throws Exception {
		server = new SchoolServer(0, new JSONArray(Arrays.asList(rows)));
		pointAppAt(server.port());
		return refresh(open());
	}

	private static Absence_Status refresh(Absence_Status activity) throws Exception {
		activity.findViewById(R.id.refreshbtn).performClick();
		// The loop idles the main looper so that work posted to it runs, and sleeps so that other
		// threads can progress. It gives up after 1000 rounds of 10 ms, about ten seconds, and the
		// assert below then fails if the dialog is still showing.
		for (int i = 0; i < 1000 && activity.dlgProgress.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(false, activity.dlgProgress.isShowing());
		return activity;
	}

	/** jido_student as "code name total present late absent unmarked stage", a row each. */
	private static List<String> table() {
		List<String> rows = new ArrayList<>();
		SQLiteDatabase db = db();
		// Rows come back ordered by the sun column; an empty name shows up as the double space in
		// the expected strings.
		Cursor c = db.rawQuery("select sugang_code,sugang_name,totsu,chsu,ggsu,ghsu,misu,gubun from jido_student order by sun", null);
		while (c.moveToNext()) {
			StringBuilder s = new StringBuilder(c.getString(0));
			for (int i = 1; i < 8; i++) s.append(' ').append(c.getString(i));
			rows.add(s.toString());
		}
		c.close();
		db.close();
		return rows;
	}

	@Test
	public void refreshShowsTheServersRollBook() throws Exception {
		SQLiteDatabase db = db();
		// Course names are looked up in roll_book_subject by code, and the other tests, which
		// create no such table, expect empty names.
		db.execSQL("create table roll_book_subject(scode TEXT,sname TEXT,spname TEXT)");
		db.execSQL("insert into roll_book_subject values('0101-01-2026-1-01','자료구조','김교수'),('0202-01-2026-1-01','운영체제','이교수')");
		db.close();

		// The server sends 0202 first, yet 0101, with 3 of 15 absent, is listed first with the
		// stage-2 label, while 0202, with none absent, gets no label.
		Absence_Status activity = refreshFrom(row15("0202-01-2026-1-01", 0), row15("0101-01-2026-1-01", 3));

		View[] items = shownItems(activity);
		assertEquals(2, items.length);
		assertEquals("자료구조", text(items[0], R.id.nametext));
		assertEquals("총교시15  출석12  지각0  결석3  미출결0", text(items[0], R.id.subtext1));
		assertEquals("주의", text(items[0], R.id.chtext));
		assertEquals("운영체제", text(items[1], R.id.nametext));
		assertEquals("", text(items[1], R.id.chtext));
	}

	@Test
	public void countsEachPeriodByItsKind() throws Exception {
		// The sixteen kinds give total 16, but the expected counts 4 + 6 + 4 + 1 make only 15, so
		// one held period lands in no count.
		Absence_Status activity = refreshFrom(row("1111-01-2026-1-01", "2", "12", "22", "92", "3", "13", "23", "4", "14", "24", "0", "1", "11", "21", "NONE", "5"),
				row("2222-01-2026-1-01", null, "1", "1").put("sugang_order_2", ""));
		assertEquals(Arrays.asList("1111-01-2026-1-01  16 4 6 4 1 0", "2222-01-2026-1-01  1 0 0 1 0 0"), table());
		// No course reached stage 2, and the list still shows the new rows.
		assertEquals(2, shownItems(activity).length);
	}

	@Test
	public void groupsCodesByFourPartsAndStagesTheMergedTotals() throws Exception {
		// Sections that share the first four dash-separated parts merge under the first code,
		// while 9999-01, which has only two parts, stays alone.
		refreshFrom(row15("3333-01-2026-1-01", 1),
				row("3333-01-2026-1-02", "1", "1", "1", "1", "1", "3", "NONE", "2", "2", "2", "2", "2", "2", "2", "2"),
				row15("4444-01-2026-1-01", 2),
				row15("5555-01-2026-1-01", 6),
				row15("6666-01-2026-1-01", 3), row15("6666-01-2026-1-02", 3), row15("6666-01-2026-1-03", 3),
				row("7777-01-2026-1-01", "1", "1", "1", "1", "1", "1", "1", "1", "2", "2", "2", "2", "2", "2", "2", "2"),
				row15("9999-01", 0));
		// 3333 merges 15 + 15 periods, 14 + 8 present and 1 + 5 absent into 30 22 1 6 1 at stage
		// 2. 6666's three sections of 3 absent each make 9 of 45 at stage 3, though one such
		// section alone is stage 2. 7777, with 8 of 16 absent, is expected at stage 0.
		assertEquals(Arrays.asList(
				"3333-01-2026-1-01  30 22 1 6 1 2",
				"4444-01-2026-1-01  15 13 0 2 0 1",
				"5555-01-2026-1-01  15 9 0 6 0 4",
				"6666-01-2026-1-01  45 36 0 9 0 3",
				"7777-01-2026-1-01  16 8 0 8 0 0",
				"9999-01  15 15 0 0 0 0"), table());
	}

	@Test
	public void failuresShowTheMessageAndLeaveTheTableAsItWas() throws Exception {
		insertRows(new String[] {"Kept", "15", "15", "0", "0", "0", "0"});
		List<String> before = table();
		Absence_Status activity = open();
		String message = activity.getString(R.string.all_message1);

		// Binding port 0 and then closing the socket leaves a free port that nothing listens on,
		// so the request is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			pointAppAt(closed.getLocalPort());
		}
		refresh(activity);
		assertEquals(message, ShadowToast.getTextOfLatestToast());

		answerWith("not a ciphertext");
		// Clearing toasts first means the next assert sees a new toast, not the one left over from
		// the closed port.
		ShadowToast.reset();
		refresh(activity);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertEquals(before, table());

		// A well-formed answer whose xmsg is "Fail" still carries a row, and the table must not
		// take it in.
		answerWith(new kisa().sencrypt(new JSONObject().put("xidedu", new JSONObject().put("xmsg", "Fail"))
				.put("rollbook", new JSONArray().put(row15("8888-01-2026-1-01", 6))).toString()));
		refresh(activity);
		assertEquals(before, table());
	}

	/** A server that gives every request the same body, in place of the stand-in. */
	private void answerWith(String body) throws Exception {
		// Only the latest fixed server stays up, and stop() closes it once the test ends.
		if (fixed != null) fixed.stop(0);
		fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path gets the same body, whatever the request sends.
		fixed.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		fixed.start();
		pointAppAt(fixed.getAddress().getPort());
	}
}

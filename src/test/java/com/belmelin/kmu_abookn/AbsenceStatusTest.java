package com.belmelin.kmu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of the Absence_Status screen, checking its list items, back button and
 * get_internet. They seed the app's xid_menu database directly and then open a new activity that
 * reads it. They then inspect the views its adapter builds, and for get_internet they swap network
 * states through shadows. Each open() builds a new activity through setup(), so the list loads
 * whatever rows were inserted before that call. RefreshTest reuses these helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsenceStatusTest {

	static Absence_Status open() {
		return Robolectric.buildActivity(Absence_Status.class).setup().get();
	}

	static SQLiteDatabase db() {
		return RuntimeEnvironment.getApplication().openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
	}

	/**
	 * Writes jido_student rows of name, total, present, late, absent, unmarked and stage, into the
	 * table that opening the screen creates.
	 */
	static void insertRows(String[]... rows) {
		// Opening the screen first is what creates jido_student, so the inserts below have a table
		// to go into; that activity is then discarded.
		open();
		SQLiteDatabase db = db();
		for (String[] r : rows) {
			// The seven strings bind to the seven placeholders in order, while dcode, code and
			// professor are fixed, so rows differ only in name and counts.
			db.execSQL("insert into jido_student(sugang_dcode,sugang_code,sugang_name,sugang_professor_name,totsu,chsu,ggsu,ghsu,misu,gubun) values('d','c',?,'p',?,?,?,?,?,?)", r);
		}
		db.close();
	}

	/** The list item for each row on screen: name, summary, label, as the adapter draws it. */
	static View[] shownItems(Absence_Status activity) {
		ListView list = activity.findViewById(R.id.mlist);
		View[] items = new View[list.getAdapter().getCount()];
		for (int i = 0; i < items.length; i++) {
			// Asking the adapter with no recycled view inflates every row, whether or not the
			// ListView has laid it out.
			items[i] = list.getAdapter().getView(i, null, list);
		}
		return items;
	}

	static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void opensEmptyOnFreshInstallAndListsStoredRowsHighestStageFirst() {
		assertEquals(0, shownItems(open()).length);

		// Stages 0, 4 and 2, inserted in that order, must come back as 4, 2, 0, because the list
		// sorts by stage, highest first.
		insertRows(new String[] {"Low", "15", "15", "0", "0", "0", "0"},
				new String[] {"High", "15", "9", "0", "6", "0", "4"},
				new String[] {"Mid", "15", "12", "0", "3", "0", "2"});
		View[] items = shownItems(open());
		assertEquals(3, items.length);
		assertEquals("High", text(items[0], R.id.nametext));
		assertEquals("Mid", text(items[1], R.id.nametext));
		assertEquals("Low", text(items[2], R.id.nametext));
	}

	@Test
	public void rowShowsSummaryStageBarAndLabel() {
		insertRows(new String[] {"S0", "15", "14", "0", "1", "0", "0"},
				new String[] {"S1", "15", "11", "1", "2", "1", "1"},
				new String[] {"S2", "15", "12", "0", "3", "0", "2"},
				new String[] {"S3", "15", "10", "0", "5", "0", "3"},
				new String[] {"S4", "15", "8", "1", "6", "0", "4"});
		View[] items = shownItems(open());
		// Item 0 is S4, so its summary echoes that row: total 15, present 8, late 1, absent 6,
		// unmarked 0.
		assertEquals("총교시15  출석8  지각1  결석6  미출결0", text(items[0], R.id.subtext1));
		// Stages 4, 3 and 2 carry a label and stages 1 and 0 show none, so only the first three
		// label colours are checked.
		String[] labels = {"위험", "경고", "주의", "", ""};
		int[] labelColours = {0xfff50057, 0xff3f51b5, 0xff616161};
		int[] bars = {0xfff44336, 0xffff9800, 0xffffc107, 0xff4caf50, 0xffe0e0e0};
		for (int i = 0; i < 5; i++) {
			assertEquals("S" + (4 - i), text(items[i], R.id.nametext));
			assertEquals(labels[i], text(items[i], R.id.chtext));
			if (i < 3) {
				assertEquals(labelColours[i], ((TextView) items[i].findViewById(R.id.chtext)).getCurrentTextColor());
			}
			ImageView bar = items[i].findViewById(R.id.comimage);
			// Each stage has its own bar colour, read from the bitmap's top-left pixel.
			assertEquals(bars[i], ((BitmapDrawable) bar.getDrawable()).getBitmap().getPixel(0, 0));
		}
	}

	@Test
	public void backButtonClosesTheScreen() {
		Absence_Status activity = open();
		activity.findViewById(R.id.backbutton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void getInternetIsTrueWithMessageOnlyWhenNeitherNetworkIsConnected() {
		Absence_Status activity = open();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State up = NetworkInfo.State.CONNECTED, down = NetworkInfo.State.DISCONNECTED;

		network(cm, up, down);
		assertFalse(activity.get_internet());
		network(cm, down, up);
		assertFalse(activity.get_internet());
		network(cm, down, down);
		// get_internet returns true only when both networks are down, and only in that case is the
		// chmsg_str4 toast checked.
		assertTrue(activity.get_internet());
		assertEquals(activity.getString(R.string.chmsg_str4), ShadowToast.getTextOfLatestToast());
		// A missing mobile network with Wi-Fi up still counts as connected.
		network(cm, null, up);
		assertFalse(activity.get_internet());
	}

	private static void network(ConnectivityManager cm, NetworkInfo.State mobile, NetworkInfo.State wifi) {
		// A null state registers no mobile network info at all, which differs from registering a
		// disconnected one.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile == null ? null
				: ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
	}
}

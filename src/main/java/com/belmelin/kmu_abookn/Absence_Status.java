/*
 * Shows the student's attendance for each course group, with counts and a warning stage from 0 to
 * 4, and rebuilds that data from the server on request. onResume calls listshow, which reads the
 * local SQLite table jido_student into SFeed rows that FeedAdapter draws. The refresh button calls
 * getstudenttime2, which posts a request, decodes the reply with cipher, tallies up to sixteen
 * session slots per course, derives the stage, rewrites jido_student in one transaction and then
 * calls listshow again. The table is the only state the two paths share. onCreateDialog builds the
 * progress dialog on showDialog, and it must exist before either HTTP callback dismisses it.
 */
package com.belmelin.kmu_abookn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Absence_Status extends Activity implements View.OnTouchListener{
	/**
	 * These view and list fields are static, so every instance of the screen shares them; onCreate
	 * and listshow reassign them each time they run.
	 */
	static Button backbutton;
	static Button refreshbtn;
	static ListView mylistview;
	static FeedAdapter m_adapter;
	static ArrayList<SFeed> m_orders;

	Toast t;
	static boolean[] checkpv; // 기본값 false
	static int ppos;
	static CheckBox secheck1;

	static String sugang_student_id = "";

	/**
	 * getstudenttime2 uses this both to encode the request key and to decode the reply. It is
	 * created in onCreate, so a refresh relies on onCreate having run first.
	 */
	kisa cipher;
	/**
	 * Only onCreateDialog assigns this, and both HTTP callbacks dismiss it, so showDialog must
	 * have built it before a reply arrives.
	 */
	ProgressDialog dlgProgress;
	/**
	 * The same id goes to showDialog and removeDialog and is matched in onCreateDialog, which
	 * builds the spinner only for this value.
	 */
	final int DEFAULT_PROGRESS_BAR = 1;
	
	/**
	 * One Toast per screen is reused, so a new message replaces the one on screen instead of queuing
	 * behind it.
	 */
	public void toastshow(String txt){
		if(t==null){
			t = Toast.makeText(Absence_Status.this, txt, Toast.LENGTH_SHORT);
		}else{
			t.setText(txt);
		}
		t.show();
	}

	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout has to be set before the findViewById calls below; otherwise those lookups
		// return null.
		setContentView(R.layout.allchlist);

		// 시스템 바 영역만큼 패딩을 준다 (edge-to-edge 대응)
		if (Build.VERSION.SDK_INT >= 29) {
			ViewCompat.setOnApplyWindowInsetsListener(
					findViewById(R.id.main),
					(view, windowInsets) -> {
						Insets insets = windowInsets.getInsets(
								WindowInsetsCompat.Type.systemBars()).toPlatformInsets();
						view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
						// Returning the insets unconsumed lets child views still receive them.
						return windowInsets;
					}
			);
		}

		backbutton = findViewById(R.id.backbutton);
		refreshbtn = findViewById(R.id.refreshbtn);
		cipher = new kisa();

		mylistview = findViewById(R.id.mlist);
		mylistview.setOnItemClickListener(itemClickListener);

		backbutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Absence_Status.this.finish();
			}
		});
		// Refresh is the only trigger for the network request; opening or resuming the screen only
		// reads the local table.
		refreshbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				getstudenttime2();
			}
		});



	}
	

	public void listshow(){		
		//기존 리스트를 비운다.
		m_orders = new ArrayList<SFeed>(1);
		// Each call builds a new list and hands it to a new adapter, so rows never pile up across
		// refreshes.
		m_orders.clear();
		SQLiteDatabase db;
		db = openOrCreateDatabase("xid_menu", SQLiteDatabase.OPEN_READWRITE, null);
		// Creating the table if it is absent keeps the query below from failing on first launch,
		// before any refresh has written it. The schema matches the one getstudenttime2 recreates.
		db.execSQL("create table if not exists jido_student(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_dcode TEXT,sugang_code TEXT,sugang_name TEXT,sugang_professor_name TEXT,totsu TEXT,chsu TEXT,ggsu TEXT,ghsu TEXT,misu TEXT,gubun TEXT);");
		// gubun is a TEXT column, so the sort compares strings. The stored stages are single
		// digits 0 to 4, so the highest warning still comes first.
		Cursor c = db.rawQuery("select * from " +  "jido_student order by gubun DESC", null);
		c.moveToFirst();
		if(c.getCount()>0){
			for(int i=0;i<c.getCount();i++) {
				// Column 1, the grouped code sugang_dcode, becomes SFeed's sugang_code. Column 2,
				// the full course code, is skipped. Columns 3 to 10 map in order to name,
				// professor, total, the four category counts and the stage.
				SFeed o1 = new SFeed(
						c.getString(1),
						c.getString(3),
						c.getString(4),
						c.getString(5),
						c.getString(6),
						c.getString(7),
						c.getString(8),
						c.getString(9),
						c.getString(10));
				m_orders.add(o1);
				c.moveToNext();
			}
		}
		// Cursor and database can be closed before the adapter is set because every row has
		// already been copied into an SFeed.
		c.close();
		db.close();

		m_adapter = new FeedAdapter(getApplicationContext(), R.layout.absence_status_item, m_orders);
		mylistview.setDividerHeight(1);
		mylistview.setAdapter(m_adapter);
		m_adapter.notifyDataSetChanged();
	}


	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};		



	@Override
	public void onResume() {
		super.onResume();
		
		Log.e("start3", "start3");
		// Reloads from the table each time the screen comes to the front, so it shows what the
		// last refresh saved without any network call.
		listshow();
	}
	
	
	
	/**
	 * Posts to e_c_new/my_attend_kind_all under the base URL from Xidstory_main.MainURL and
	 * returns at once. The result arrives later in onSuccess or onFailure.
	 */
	public void getstudenttime2() {
		String enckey  = "";


		String url = Xidstory_main.MainURL(getApplicationContext(),"")+"e_c_new/my_attend_kind_all";
		RequestParams params = new RequestParams();
		JSONObject root = new JSONObject();

		try {
			// The request carries an empty JSON object, encoded by cipher and sent as the form
			// field key. If encoding throws, the stack trace is printed and the post still goes
			// out.
			enckey = cipher.sencrypt(root.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("key",enckey);
		AsyncHttpClient client = new AsyncHttpClient();

		// The spinner is shown before the post starts, and both callbacks below dismiss and remove
		// it.
		showDialog(DEFAULT_PROGRESS_BAR);
		// Using the cookie store held by Xidstory_main sends the same session cookies as that
		// class's requests.
		client.setCookieStore(Xidstory_main.myCookieStoremain);
		client.setTimeout(25*1000 );    // 타임아웃 시간 설정, 밀리세컨드
		client.post(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response){
				// removeDialog after dismiss drops the cached dialog, so the next showDialog
				// builds a fresh one. Both callbacks do this.
				dlgProgress.dismiss();
				removeDialog(DEFAULT_PROGRESS_BAR);
				String result = "";
				String encresult = "";
				if(response!=null){
					try{
						// The body is turned into a String with the platform default charset
						// before cipher decodes it. A null body leaves result empty.
						encresult = new String(response);
						result = cipher.sdecrypt(encresult);
					}catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// An empty result shows the failure message. The JSON parse below then throws, and
				// the catch shows it again and ends the handler with the table unchanged.
				if(result.equals("")){
					toastshow(getText(R.string.all_message1).toString());
				}
				try {
					JSONObject root = new JSONObject(result);
					// The reply must hold an object xidedu with a string xmsg; a missing key
					// throws JSONException and ends in the catch below. An xmsg other than Ok
					// leaves the table and the list untouched and shows no message.
					JSONObject rootSub = root.getJSONObject("xidedu");
					String xmsg = rootSub.getString("xmsg");
					if(xmsg.equals("Ok")){
						JSONArray  rollbook = root.getJSONArray("rollbook");
						int rollbook_size = rollbook.length();

						// gubun is declared outside the loop, but both branches reset it to 0
						// before use, so no stage leaks from one course to the next.
						int gubun = 0;

						int warningcnt = 0;
						SQLiteDatabase db;
						db = openOrCreateDatabase("xid_menu", SQLiteDatabase.OPEN_READWRITE, null);
						// The drop and create run before beginTransaction, so they take effect at
						// once. A rollback of the loop therefore leaves an empty table, not the
						// previous rows.
						db.execSQL("drop table if exists jido_student");
						db.execSQL("create table if not exists jido_student(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_dcode TEXT,sugang_code TEXT,sugang_name TEXT,sugang_professor_name TEXT,totsu TEXT,chsu TEXT,ggsu TEXT,ghsu TEXT,misu TEXT,gubun TEXT);");
						db.execSQL("create table if not exists roll_book_subject(scode TEXT,sname TEXT,spname TEXT);");
						db.beginTransaction();
						try {
						ArrayList<String> oldcode = new ArrayList<String>();
						ArrayList<String> oldchsu = new ArrayList<String>();
						ArrayList<String> oldggsu = new ArrayList<String>();
						ArrayList<String> oldghsu = new ArrayList<String>();
						ArrayList<String> oldmisu = new ArrayList<String>();

						// Each rollbook element is handled as one course, and its keys are all
						// read with has checks, so a missing field yields an empty string rather
						// than an exception.
						for(int i=0;i<rollbook_size;i++){
							String sugang_code = "";
							if(rollbook.getJSONObject(i).has("sugang_code")) {
								sugang_code = rollbook.getJSONObject(i).getString("sugang_code");
							}

							// 과목코드의 앞 네 부분을 묶음 코드로 사용
							String dcode = sugang_code;
							// Rows are grouped by the first four dash-separated parts of the
							// course code; for example "A-B-C-D-E" becomes "A-B-C-D". A code with
							// fewer parts is kept whole.
							String[] codes = dcode.split("-");
							if(codes.length>0){
								dcode = codes[0];
								for(int ik=1;ik<4&&ik<codes.length;ik++){
									dcode += "-"+codes[ik];
								}
							}
							// oldpv marks a grouped code already held in oldcode. The slots are
							// counted and a row written only when it is false.
							boolean oldpv = false;

							for(int ik=0;ik<oldcode.size();ik++){
								if(dcode.equals(oldcode.get(ik))){
									oldpv = true;
									break;
								}
							}
							// roll_book_subject is only created empty here; its rows come from the
							// rest of the app. An unknown code leaves the name and professor empty.
							Cursor cs = db.rawQuery("select sname,spname from roll_book_subject where "+
									" scode=?", new String[]{sugang_code});

							cs.moveToFirst();
							String sname = "";
							String prof_name = "";
							if(cs.getCount()>0){
								sname = cs.getString(0);
								prof_name = cs.getString(1);
							}
							cs.close();
							// These counters start at zero for each course. Only totsu and the
							// four categories are derived from the slots.
							int totsu = 0;
							int chsu = 0;  //2, 12, 22, 92 출석
							int ggsu = 0; //3,13,23,4,14,24 지각
							int ghsu = 0; //0,1,11,21 결석
							int misu = 0; //NONE 미기입
							if(oldpv==false){
								int od = 0;
								// od runs from 1 to 16, reading sugang_order_1 to sugang_order_16
								// and their _kind fields, so totsu for one course is at most 16.
								while(od<16){
									od++;
									String order_no = Integer.toString(od);  //sugang_order_2_kind , sugang_order_2              sugang_order_15_kind ,  sugang_order_15
									String order_kind = "";
									if(rollbook.getJSONObject(i).has("sugang_order_"+order_no+"_kind")) {
										order_kind = rollbook.getJSONObject(i).getString("sugang_order_"+order_no+"_kind");
									}
									String order_value = "";
									if(rollbook.getJSONObject(i).has("sugang_order_"+order_no)) {
										order_value = rollbook.getJSONObject(i).getString("sugang_order_"+order_no);
									}
									if(order_value!=null){
										// A slot counts toward totsu only if its value is neither
										// "0" nor empty. Its kind then adds to at most one
										// category, and a kind in none of the lists counts in
										// totsu only. For example, values 1,1,0 with kinds 2,5,1
										// give totsu 2, chsu 1 and no other count.
										if(order_value.equals("0")== false && order_value.equals("")== false ){
											totsu ++;
											if(order_kind.equals("2")||order_kind.equals("12")||order_kind.equals("22")||order_kind.equals("92")){
												chsu++;//출석
											}
											if(order_kind.equals("3")||order_kind.equals("13")||order_kind.equals("23")||order_kind.equals("4")||order_kind.equals("14")||order_kind.equals("24")){
												ggsu++;//지각
											}
											if(order_kind.equals("0")||order_kind.equals("1")||order_kind.equals("11")||order_kind.equals("21")){
												ghsu++;//결석
											}
											if(order_kind.equals("NONE")){
												misu++;//미기입
											}
										}
									}
								}
								// Looks for a row already written for this grouped code earlier in
								// the same reply, since the table was dropped above. At most one
								// row per code exists, because a match is updated instead of
								// inserted.
								Cursor c1 = db.rawQuery("select totsu,chsu,ggsu,ghsu,misu from jido_student where "+
										" sugang_dcode=?", new String[]{dcode});

								c1.moveToFirst();
								if(c1.getCount()>0){
									// When the grouped code already exists, totsu and ghsu are
									// added to the stored row's values before the stage is chosen,
									// so the stage covers the whole group. For example, two
									// sections of 15 counted slots with 3 and 4 absences give
									// totsu 30 and ghsu 7, which the 30 branch maps to stage 2.
									gubun = 0;
									totsu+= c1.getInt(0);
									ghsu+= c1.getInt(3);
									// A stage is picked only when totsu is exactly a multiple of
									// 15 from 15 to 150; any other total, such as 16 or 31, leaves
									// stage 0. Within each total the thresholds rise with
									// absences, and ghsu below the lowest threshold also stays at
									// 0; with totsu 15, for instance, ghsu 0 or 1 gives 0.
									if(totsu==15){
										if(ghsu==2){
											gubun =  1;
										}
										if(ghsu==3){
											gubun =  2;
										}
										if(ghsu>=4&&ghsu<=5){
											gubun =  3;
										}
										if(ghsu>5){
											gubun =  4;
										}
									}else{
										if(totsu==30){
											if(ghsu>=2&&ghsu<6){
												gubun =  1;
											}
											if(ghsu>=6&&ghsu<8){
												gubun =  2;
											}
											if(ghsu>=8&&ghsu<=10){
												gubun =  3;
											}
											if(ghsu>10){
												gubun =  4;
											}
										}else{
											if(totsu==45){
												if(ghsu>=3&&ghsu<6){
													gubun =  1;
												}
												if(ghsu>=6&&ghsu<9){
													gubun =  2;
												}
												if(ghsu>=9&&ghsu<=15){
													gubun =  3;
												}
												if(ghsu>15){
													gubun =  4;
												}
											}else{
												if(totsu==60){
													if(ghsu>=4&&ghsu<12){
														gubun =  1;
													}
													if(ghsu>=12&&ghsu<16){
														gubun =  2;
													}
													if(ghsu>=16&&ghsu<=20){
														gubun =  3;
													}
													if(ghsu>20){
														gubun =  4;
													}
												}else{
													if(totsu==75){
														if(ghsu>=5&&ghsu<15){
															gubun =  1;
														}
														if(ghsu>=15&&ghsu<20){
															gubun =  2;
														}
														if(ghsu>=20&&ghsu<=25){
															gubun =  3;
														}
														if(ghsu>25){
															gubun =  4;
														}
													}else{
														if(totsu==90){
															if(ghsu>=6&&ghsu<18){
																gubun =  1;
															}
															if(ghsu>=18&&ghsu<24){
																gubun =  2;
															}
															if(ghsu>=24&&ghsu<=30){
																gubun =  3;
															}
															if(ghsu>30){
																gubun =  4;
															}
														}else{
															if(totsu==105){
																if(ghsu>=7&&ghsu<21){
																	gubun =  1;
																}
																if(ghsu>=21&&ghsu<28){
																	gubun =  2;
																}
																if(ghsu>=28&&ghsu<=35){
																	gubun =  3;
																}
																if(ghsu>35){
																	gubun =  4;
																}
															}else{
																if(totsu==120){
																	if(ghsu>=8&&ghsu<24){
																		gubun =  1;
																	}
																	if(ghsu>=24&&ghsu<32){
																		gubun =  2;
																	}
																	if(ghsu>=32&&ghsu<=40){
																		gubun =  3;
																	}
																	if(ghsu>40){
																		gubun =  4;
																	}
																}else{
																	if(totsu==135){
																		if(ghsu>=9&&ghsu<27){
																			gubun =  1;
																		}
																		if(ghsu>=27&&ghsu<36){
																			gubun =  2;
																		}
																		if(ghsu>=36&&ghsu<=45){
																			gubun =  3;
																		}
																		if(ghsu>45){
																			gubun =  4;
																		}
																	}else{
																		if(totsu==150){
																			if(ghsu>=20&&ghsu<30){
																				gubun =  1;
																			}
																			if(ghsu>=30&&ghsu<40){
																				gubun =  2;
																			}
																			if(ghsu>=40&&ghsu<=50){
																				gubun =  3;
																			}
																			if(ghsu>50){
																				gubun =  4;
																			}
																		}

																	}

																}

															}
														}
													}
												}
											}
										}
									}

									// Only stages 2 and above count toward warningcnt.
									if(gubun>=2){
										warningcnt++;
									}
									String up = "update jido_student set totsu=?,chsu=?,ggsu=?,ghsu=?,misu=?,gubun=? where sugang_dcode=?";
									// chsu, ggsu and misu are added to the stored values inside
									// this statement, while totsu and ghsu were already summed
									// above. c1 must still be open here because it supplies those
									// stored counts.
									db.execSQL(up, new Object[]{
											Integer.toString(totsu),
											Integer.toString(c1.getInt(1)+chsu),
											Integer.toString(c1.getInt(2)+ggsu),
											Integer.toString(ghsu),
											Integer.toString(c1.getInt(4)+misu),
											Integer.toString(gubun),
											dcode});
								}else{
									// This is the first row for the grouped code, so only this
									// course's counts decide the stage. Because totsu is at most
									// 16 here, only the 15 branch can give a nonzero stage; for
									// example, totsu 15 with ghsu 4 gives stage 3.
									gubun = 0;

									if(totsu==15){
										if(ghsu==2){
											gubun =  1;
										}
										if(ghsu==3){
											gubun =  2;
										}
										if(ghsu>=4&&ghsu<=5){
											gubun =  3;
										}
										if(ghsu>5){
											gubun =  4;
										}
									}else{
										if(totsu==30){
											if(ghsu>=2&&ghsu<6){
												gubun =  1;
											}
											if(ghsu>=6&&ghsu<8){
												gubun =  2;
											}
											if(ghsu>=8&&ghsu<=10){
												gubun =  3;
											}
											if(ghsu>10){
												gubun =  4;
											}
										}else{
											if(totsu==45){
												if(ghsu>=3&&ghsu<6){
													gubun =  1;
												}
												if(ghsu>=6&&ghsu<9){
													gubun =  2;
												}
												if(ghsu>=9&&ghsu<=15){
													gubun =  3;
												}
												if(ghsu>15){
													gubun =  4;
												}
											}else{
												if(totsu==60){
													if(ghsu>=4&&ghsu<12){
														gubun =  1;
													}
													if(ghsu>=12&&ghsu<16){
														gubun =  2;
													}
													if(ghsu>=16&&ghsu<=20){
														gubun =  3;
													}
													if(ghsu>20){
														gubun =  4;
													}
												}else{
													if(totsu==75){
														if(ghsu>=5&&ghsu<15){
															gubun =  1;
														}
														if(ghsu>=15&&ghsu<20){
															gubun =  2;
														}
														if(ghsu>=20&&ghsu<=25){
															gubun =  3;
														}
														if(ghsu>25){
															gubun =  4;
														}
													}else{
														if(totsu==90){
															if(ghsu>=6&&ghsu<18){
																gubun =  1;
															}
															if(ghsu>=18&&ghsu<24){
																gubun =  2;
															}
															if(ghsu>=24&&ghsu<=30){
																gubun =  3;
															}
															if(ghsu>30){
																gubun =  4;
															}
														}else{
															if(totsu==105){
																if(ghsu>=7&&ghsu<21){
																	gubun =  1;
																}
																if(ghsu>=21&&ghsu<28){
																	gubun =  2;
																}
																if(ghsu>=28&&ghsu<=35){
																	gubun =  3;
																}
																if(ghsu>35){
																	gubun =  4;
																}
															}else{
																if(totsu==120){
																	if(ghsu>=8&&ghsu<24){
																		gubun =  1;
																	}
																	if(ghsu>=24&&ghsu<32){
																		gubun =  2;
																	}
																	if(ghsu>=32&&ghsu<=40){
																		gubun =  3;
																	}
																	if(ghsu>40){
																		gubun =  4;
																	}
																}else{
																	if(totsu==135){
																		if(ghsu>=9&&ghsu<27){
																			gubun =  1;
																		}
																		if(ghsu>=27&&ghsu<36){
																			gubun =  2;
																		}
																		if(ghsu>=36&&ghsu<=45){
																			gubun =  3;
																		}
																		if(ghsu>45){
																			gubun =  4;
																		}
																	}else{
																		if(totsu==150){
																			if(ghsu>=20&&ghsu<30){
																				gubun =  1;
																			}
																			if(ghsu>=30&&ghsu<40){
																				gubun =  2;
																			}
																			if(ghsu>=40&&ghsu<=50){
																				gubun =  3;
																			}
																			if(ghsu>50){
																				gubun =  4;
																			}
																		}

																	}

																}

															}
														}
													}
												}
											}
										}
									}

									if(gubun>=2){
										warningcnt++;
									}

									// The first course of a group supplies the sugang_code, name
									// and professor stored for it; later courses in the group only
									// add to the row's counts through the update above.
									db.execSQL("insert into jido_student(sugang_dcode,sugang_code,sugang_name,sugang_professor_name,totsu,chsu,ggsu,ghsu,misu,gubun) values(?,?,?,?,?,?,?,?,?,?);",
											new Object[]{
											dcode,
											sugang_code,
											sname,
											prof_name,
											Integer.toString(totsu),
											Integer.toString(chsu),
											Integer.toString(ggsu),
											Integer.toString(ghsu),
											Integer.toString(misu),
											Integer.toString(gubun)});
								}
								c1.close();
							}
						}
						// All inserts and updates from the loop commit together here; an error
						// in the loop rolls them back, and the database is closed either way.
						db.setTransactionSuccessful();
						} finally {
						db.endTransaction();

						db.close();
						}
						// The table was rebuilt, so the list is reloaded whatever the stages.
						listshow();
					}

				}catch (JSONException e) {
					// Reached for a malformed or empty reply and for a JSON error inside the loop,
					// after the finally block has ended the transaction and closed the database.
					// listshow is not called then, so the list keeps showing its old rows.
					toastshow(getText(R.string.all_message1).toString());
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errortxt, Throwable error) {
				// Called on HTTP errors and timeouts; the table and the list stay as they were.
				dlgProgress.dismiss();
				removeDialog(DEFAULT_PROGRESS_BAR);
				toastshow(Absence_Status.this.getText(R.string.all_message1).toString());

			}
		});		
	}



	/**
	 * Returns true when there is no connection, after showing a message, and false when connected.
	 */
	public boolean get_internet(){
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// If there is no mobile network entry, or it has no state, Wi-Fi alone decides.
			// Otherwise either network being connected counts as online.
			if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)==null||cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()==null)
			{
				if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED)
					return false;
				else{
					toastshow(getText(R.string.chmsg_str4).toString());
					return true;
				}
			}
			else if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()==NetworkInfo.State.CONNECTED||
					cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED)
				return false;  // 인터넷 연결
			else{
				toastshow(getText(R.string.chmsg_str4).toString());
				return true;
			}
		} catch (Exception e) {
			// Any exception, such as a missing Wi-Fi entry, returns false, the same result as
			// connected, and shows no message.
			return false;
		}
	}

	
	

	
	
	/**
	 * A plain holder of fourteen strings set in the constructor, with one getter and one setter
	 * per field and no other logic.
	 */
	class Feed {
		private String chul_mi_percentage;
		private String week_cnt;
		private String sugang_student_name;
		private String sugang_student_id;
		private String sugang_bundle_code;
		private String sugang_sub_code;
		private String chul_mi_num;
		private String absent_cnt;
		private String sugang_class;
		private String student_absent_status_num;
		private String honam_Student_AttendList;
		private String week_total_cnt;
		private String sugang_semester_num;
		private String sugang_gubu;
		
		public Feed(String chul_mi_percentage, String week_cnt, String sugang_student_name,String sugang_student_id,String sugang_bundle_code, String sugang_sub_code,String chul_mi_num,String absent_cnt,String sugang_class,String student_absent_status_num,String honam_Student_AttendList,String week_total_cnt,String sugang_semester_num,String sugang_gubu){
			this.chul_mi_percentage = chul_mi_percentage;
			this.week_cnt = week_cnt;
			this.sugang_student_name = sugang_student_name;
			this.sugang_student_id = sugang_student_id;
			this.sugang_bundle_code = sugang_bundle_code;
			this.sugang_sub_code = sugang_sub_code;
			this.chul_mi_num = chul_mi_num;
			this.absent_cnt = absent_cnt;
			this.sugang_class = sugang_class;
			this.student_absent_status_num = student_absent_status_num;
			this.honam_Student_AttendList = honam_Student_AttendList;
			this.week_total_cnt = week_total_cnt;
			this.sugang_semester_num = sugang_semester_num;
			this.sugang_gubu = sugang_gubu;

		}
		
		public String getchul_mi_percentage(){
			return this.chul_mi_percentage;
		}
		public String getweek_cnt(){
			return this.week_cnt;
		}
		public String getsugang_student_name(){
			return this.sugang_student_name;
		}
		public String getsugang_student_id(){
			return this.sugang_student_id;
		}
		public String getsugang_bundle_code(){
			return this.sugang_bundle_code;
		}
		public String getsugang_sub_code(){
			return this.sugang_sub_code;
		}
		public String getchul_mi_num(){
			return this.chul_mi_num;
		}
		public String getabsent_cnt(){
			return this.absent_cnt;
		}
		public String getsugang_class(){
			return this.sugang_class;
		}
		public String getstudent_absent_status_num(){
			return this.student_absent_status_num;
		}
		public String gethonam_Student_AttendList(){
			return this.honam_Student_AttendList;
		}
		public String getweek_total_cnt(){
			return this.week_total_cnt;
		}
		public String getsugang_semester_num(){
			return this.sugang_semester_num;
		}
		public String getsugang_gubu(){
			return this.sugang_gubu;
		}

		public void setchul_mi_percentage(String chul_mi_percentage){
			this.chul_mi_percentage = chul_mi_percentage;
		}
		public void setweek_cnt(String week_cnt){
			this.week_cnt = week_cnt;
		}
		public void setsugang_student_name(String sugang_student_name){
			this.sugang_student_name = sugang_student_name;
		}
		public void setsugang_student_id(String sugang_student_id){
			this.sugang_student_id = sugang_student_id;
		}
		public void setsugang_bundle_code(String sugang_bundle_code){
			this.sugang_bundle_code = sugang_bundle_code;
		}
		public void setsugang_sub_code(String sugang_sub_code){
			this.sugang_sub_code = sugang_sub_code;
		}
		public void setchul_mi_num(String chul_mi_num){
			this.chul_mi_num = chul_mi_num;
		}
		public void setabsent_cnt(String absent_cnt){
			this.absent_cnt = absent_cnt;
		}
		public void setsugang_class(String sugang_class){
			this.sugang_class = sugang_class;
		}
		public void setstudent_absent_status_num(String student_absent_status_num){
			this.student_absent_status_num = student_absent_status_num;
		}
		public void sethonam_Student_AttendList(String honam_Student_AttendList){
			this.honam_Student_AttendList = honam_Student_AttendList;
		}
		public void setweek_total_cnt(String week_total_cnt){
			this.week_total_cnt = week_total_cnt;
		}
		public void setsugang_semester_num(String sugang_semester_num){
			this.sugang_semester_num = sugang_semester_num;
		}
		public void setsugang_gubu(String sugang_gubu){
			this.sugang_gubu = sugang_gubu;
		}

	}
	
	/**
	 * One row of jido_student, kept as strings. listshow fills it in constructor order;
	 * sugang_code receives the grouped code and gubun the stage 0 to 4, which FeedAdapter compares
	 * as text.
	 */
	class SFeed {
		private String sugang_code;
		private String sugang_name;
		private String professor_name;
		private String totsu;
		private String chsu;  //2, 12, 22, 92 출석
		private String ggsu; //3,13,23,4,14,24 지각
		private String ghsu; //0,1,11,21 결석
		private String misu; //NONE 미기입
		private String gubun; //경고 단계 0~4
		
		/**
		 * The argument order must match the column order listshow reads, because every argument is
		 * a String and a swap would compile silently.
		 */
		public SFeed(String sugang_code, String sugang_name, String professor_name,String totsu, String chsu, String ggsu,String ghsu,String misu,String gubun){
			this.sugang_code = sugang_code;
			this.sugang_name = sugang_name;
			this.professor_name = professor_name;
			this.totsu = totsu;
			this.chsu = chsu;
			this.ggsu = ggsu;
			this.ghsu = ghsu;
			this.misu = misu;
			this.gubun = gubun;
		}
		public String getsugang_code(){
			return this.sugang_code;
		}
		public String getsugang_name(){
			return this.sugang_name;
		}
		public String getprofessor_name(){
			return this.professor_name;
		}
		public String gettotsu(){
			return this.totsu;
		}
		public String getchsu(){
			return this.chsu;
		}
		public String getggsu(){
			return this.ggsu;
		}
		public String getghsu(){
			return this.ghsu;
		}
		public String getmisu(){
			return this.misu;
		}
		public String getgubun(){
			return this.gubun;
		}
		public void setsugang_code(String sugang_code){
			this.sugang_code = sugang_code;
		}
		public void setsugang_name(String sugang_name){
			this.sugang_name = sugang_name;
		}
		public void setprofessor_name(String professor_name){
			this.professor_name = professor_name;
		}
		public void settotsu(String totsu){
			this.totsu = totsu;
		}
		public void setchsu(String chsu){
			this.chsu = chsu;
		}
		public void setggsu(String ggsu){
			this.ggsu = ggsu;
		}
		public void setghsu(String ghsu){
			this.ghsu = ghsu;
		}
		public void setmisu(String misu){
			this.misu = misu;
		}
		public void setgubun(String gubun){
			this.gubun = gubun;
		}
	}	


	
	/**
	 * Draws each SFeed as one row: the course name, a line of counts, and a bar image plus label
	 * chosen by the stage string.
	 */
	private class FeedAdapter extends ArrayAdapter<SFeed> {
		private ArrayList<SFeed> items;
		public FeedAdapter(Context context, int textViewResourceId, ArrayList<SFeed> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			SFeed o = items.get(position);
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.absence_status_item, null);
			}
			 // A new row view is inflated on every call, so text and colours set for one row never
			 // carry over to another.
			 LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             v = vi.inflate(R.layout.absence_status_item, null);
			 
			 if (o != null) {
				 TextView nametext = v.findViewById(R.id.nametext);
				 TextView subtext1 = v.findViewById(R.id.subtext1);
				 ImageView comimage = v.findViewById(R.id.comimage);
				 TextView chtext = v.findViewById(R.id.chtext);
				 
				 
				 if (nametext != null) {
					    nametext.setText(o.getsugang_name());
					    // The labels are fixed Korean words for total periods, attended, late,
					    // absent and unmarked, each followed by the stored count; for example
					    // "총교시15  출석12  지각0  결석3  미출결0".
					    subtext1.setText("총교시"+o.gettotsu() +"  출석"+o.getchsu() +"  지각"+o.getggsu() +"  결석"+o.getghsu()+"  미출결"+o.getmisu());
					    chtext.setText("");
					    
					    Bitmap bar_empty = BitmapFactory.decodeResource(getResources(),R.drawable.bar_empty);
					    Bitmap bar_01 = BitmapFactory.decodeResource(getResources(),R.drawable.bar_01);
					    Bitmap bar_02 = BitmapFactory.decodeResource(getResources(),R.drawable.bar_02);
					    Bitmap bar_03 = BitmapFactory.decodeResource(getResources(),R.drawable.bar_03);
					    Bitmap bar_04 = BitmapFactory.decodeResource(getResources(),R.drawable.bar_04);
					    
					    // Stages 0 and 1 show a bar with no label. Stages 2, 3 and 4 add the
					    // labels caution, warning and danger, each with its own text colour. A
					    // stage string outside 0 to 4 leaves the layout's default image and an
					    // empty label.
					    if(o.getgubun().equals("0")){
					    	comimage.setImageBitmap(bar_empty);
					    	chtext.setText("");
					    }
					    if(o.getgubun().equals("1")){
					    	comimage.setImageBitmap(bar_01);
					    	chtext.setText("");
					    }
					    if(o.getgubun().equals("2")){
					    	comimage.setImageBitmap(bar_02);
					    	chtext.setText("주의");
					    	chtext.setTextColor(Color.parseColor("#616161"));
					    }
					    if(o.getgubun().equals("3")){
					    	comimage.setImageBitmap(bar_03);
					    	chtext.setText("경고");
					    	chtext.setTextColor(Color.parseColor("#3f51b5"));
					    }
					    if(o.getgubun().equals("4")){
					    	comimage.setImageBitmap(bar_04);
					    	chtext.setText("위험");
					    	chtext.setTextColor(Color.parseColor("#f50057"));
					    }
					    
				 }
			 
			 }
			return v;
		}
	}	

	@Override
	protected Dialog onCreateDialog (int id){
		// The activity builds this once per id and caches it until removeDialog. It is cancelable,
		// so Back closes the spinner while the request keeps running.
		switch (id) {       
		case DEFAULT_PROGRESS_BAR:
			// 프로그레스 대화상자 설정
			dlgProgress = new ProgressDialog(this);
			dlgProgress.setMessage(getText(R.string.all_message3).toString());
			dlgProgress.setIndeterminate(true);
			dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlgProgress.setCancelable(true);
			return dlgProgress;
			// Any other id falls through to the default Activity behaviour.
			default:return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false means no touch event is consumed here, so it goes on to normal handling.
		return false;
	}


}

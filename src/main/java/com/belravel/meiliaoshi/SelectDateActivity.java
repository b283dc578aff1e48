/*
 * Lets the user pick a booking date and time for a product. The screen loads that product's
 * schedule for up to five days from the server, shows one tab per day above a grid of time cells,
 * and returns the chosen date and time to the calling screen. onCreate builds eleven reusable
 * cells, wires the tabs and starts the request. pasedata parses the answer, labels the tabs,
 * selects the first day and paints its cells. After that, each tab change repaints the same cells
 * from that day's slots. The state these steps share is dateData, appointTimes (which also sets
 * the grid's cell count) and selectDate (the date prefix of the returned value).
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belravel.meiliaoshi.domain.SelectDateData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SelectDateActivity extends Activity{
	private TextView date1;
	private TextView date2;
	private TextView date3;
	private TextView date4;
	private TextView date5;
	/**
	 * Date labels in tab order 0 to 4; index i here belongs to the radio button at index i in
	 * radioButtonDaylist.
	 */
	private ArrayList<TextView> textViewDateList;
	private RadioButton day1;
	private RadioButton day2;
	private RadioButton day3;
	private RadioButton day4;
	private RadioButton day5;
	private ArrayList<RadioButton> radioButtonDaylist;
	private Button back;
	
	private DateAdapter myAdapter;
	/**
	 * A fixed set of cells reused for every day: switching days overwrites each cell's text and
	 * colors in place rather than creating new views.
	 */
	private ArrayList<TextView> timeButtonlist;
	/**
	 * Slots of the day now shown. This is null until the schedule is parsed, and
	 * DateAdapter.getCount switches on that.
	 */
	private ArrayList<SelectDateData.SelectDateMainData.MainDataListItem.AppointItem> appointTimes;
	private GridView gvtime;
	private ProgressBar progressBar;
	private LinearLayout lvDateView;
	/**
	 * Parsed server answer. The tab listener indexes dataList by tab position, so it reads this
	 * field and needs pasedata to have filled it.
	 */
	private SelectDateData dateData;
	private String proId;
	private RadioGroup rg;
	private String cityId;
	/**
	 * appointDate of the day now shown and the first part of the returned value. It stays null
	 * until data arrives, so grid taps before then do nothing.
	 */
	private String selectDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_select_date);
		// Sent as the productId form field. The extra is read once here.
		proId=getIntent().getStringExtra("proId");
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		// Falls back to "1" when the "config" preferences hold no cityId.
		cityId=sp.getString("cityId", "1");
		
		// The progress bar stays visible and lvDateView stays hidden until pasedata succeeds and
		// swaps them.
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		lvDateView=(LinearLayout) findViewById(R.id.lv_date_view);
		// These views are also the adapter's data; the shown day's slot count fixes the number of
		// grid cells. The hour labels are placeholders until server times overwrite them.
		timeButtonlist=new ArrayList<TextView>();
		// hourly slots from 9:00 to 19:00
		for (int i = 0; i < 11; i++) {
			TextView tv=new TextView(this);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			tv.setTextSize(15);
			tv.setPadding(0, 10, 0, 10);
			int time=9+i;
			tv.setText(time+":00");
			timeButtonlist.add(tv);
		}
		rg = (RadioGroup) findViewById(R.id.date_select);
		date1 = (TextView) findViewById(R.id.date1);
		date2 = (TextView) findViewById(R.id.date2);
		date3 = (TextView) findViewById(R.id.date3);
		date4 = (TextView) findViewById(R.id.date4);
		date5 = (TextView) findViewById(R.id.date5);
		textViewDateList=new ArrayList<TextView>();
		textViewDateList.add(date1);
		textViewDateList.add(date2);
		textViewDateList.add(date3);
		textViewDateList.add(date4);
		textViewDateList.add(date5);
		day1 = (RadioButton) findViewById(R.id.day1);
		day2 = (RadioButton) findViewById(R.id.day2);
		day3 = (RadioButton) findViewById(R.id.day3);
		day4 = (RadioButton) findViewById(R.id.day4);
		day5 = (RadioButton) findViewById(R.id.day5);
		radioButtonDaylist=new ArrayList<RadioButton>();
		radioButtonDaylist.add(day1);
		radioButtonDaylist.add(day2);
		radioButtonDaylist.add(day3);
		radioButtonDaylist.add(day4);
		radioButtonDaylist.add(day5);
		
		// Lets a tap on a date label act like a tap on the day button under it.
		for (int i = 0; i < 5; i++) {
			final int index=i;
			textViewDateList.get(i).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// performClick checks the radio button, which fires the group's change
					// listener, so both taps take the same path.
					radioButtonDaylist.get(index).performClick();			
				}
			});
		}
		back=(Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		gvtime = (GridView) findViewById(R.id.gv_time);
		myAdapter = new DateAdapter();
		gvtime.setAdapter(myAdapter);
		
		// The request is asynchronous; the listeners below are set before any answer can be
		// handled.
		getDataFromServer(proId);

		// Every branch follows the same steps for tab k (0 to 4): teal background on tab k and its
		// label, white background with teal text on the other four, repaint cells from
		// dataList.get(k), refresh the grid, then set selectDate.
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.day1:
					day1.setBackgroundColor(Color.rgb(84, 221, 207));
					textViewDateList.get(0).setTextColor(Color.WHITE);
					textViewDateList.get(0).setBackgroundColor(Color.rgb(84, 221, 207));
					day2.setBackgroundColor(Color.WHITE);
					textViewDateList.get(1).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(1).setBackgroundColor(Color.WHITE);
					day3.setBackgroundColor(Color.WHITE);
					textViewDateList.get(2).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(2).setBackgroundColor(Color.WHITE);
					day4.setBackgroundColor(Color.WHITE);
					textViewDateList.get(3).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(3).setBackgroundColor(Color.WHITE);
					day5.setBackgroundColor(Color.WHITE);
					textViewDateList.get(4).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(4).setBackgroundColor(Color.WHITE);				
					// Example: three slots with statuses "0", "1", "2". Cell 0 gets that slot's
					// appointTime on teal, and cells 1 and 2 get the full label on gray. getCount
					// then returns 3, so only those three cells show.
					appointTimes = dateData.data.dataList.get(0).appointTimes;
					for (int j = 0; j < appointTimes.size(); j++) {
						// timeStatus must be a numeric string, because Integer.valueOf throws on
						// anything else. A status outside 0 to 2 leaves that cell with whatever
						// text and colors it had for the day shown before.
						int statut=Integer.valueOf(appointTimes.get(j).timeStatus);
						switch (statut) {
						case 0:
							// The server's time string becomes the cell text, and the grid click
							// later returns this text as the time part.
							timeButtonlist.get(j).setText(appointTimes.get(j).appointTime);
							timeButtonlist.get(j).setBackgroundColor(Color.rgb(84, 221, 207));
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						case 1:
							timeButtonlist.get(j).setText("已约满");
							timeButtonlist.get(j).setBackgroundColor(Color.GRAY);
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						case 2:
							timeButtonlist.get(j).setText("已约满");
							timeButtonlist.get(j).setBackgroundColor(Color.GRAY);
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						default:
							break;
						}

					}
					// Needed because getCount now depends on this day's slot count, which can
					// differ from the previous day's.
					myAdapter.notifyDataSetChanged();
					selectDate = dateData.data.dataList.get(0).appointDate;
					
					break;
				case R.id.day2:
					day2.setBackgroundColor(Color.rgb(84, 221, 207));
					textViewDateList.get(1).setTextColor(Color.WHITE);
					textViewDateList.get(1).setBackgroundColor(Color.rgb(84, 221, 207));
					day1.setBackgroundColor(Color.WHITE);
					textViewDateList.get(0).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(0).setBackgroundColor(Color.WHITE);
					day3.setBackgroundColor(Color.WHITE);
					textViewDateList.get(2).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(2).setBackgroundColor(Color.WHITE);
					day4.setBackgroundColor(Color.WHITE);
					textViewDateList.get(3).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(3).setBackgroundColor(Color.WHITE);
					day5.setBackgroundColor(Color.WHITE);
					textViewDateList.get(4).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(4).setBackgroundColor(Color.WHITE);	
					appointTimes = dateData.data.dataList.get(1).appointTimes;	
					for (int j = 0; j < appointTimes.size(); j++) {
						int statut=Integer.valueOf(appointTimes.get(j).timeStatus);
						switch (statut) {
						case 0:
							timeButtonlist.get(j).setText(appointTimes.get(j).appointTime);
							timeButtonlist.get(j).setBackgroundColor(Color.rgb(84, 221, 207));
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						case 1:
							timeButtonlist.get(j).setText("已约满");
							timeButtonlist.get(j).setBackgroundColor(Color.GRAY);
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						case 2:
							timeButtonlist.get(j).setText("已约满");
							timeButtonlist.get(j).setBackgroundColor(Color.GRAY);
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						default:
							break;
						}

					}
					myAdapter.notifyDataSetChanged();
					selectDate = dateData.data.dataList.get(1).appointDate;
					
					break;
				case R.id.day3:
					day3.setBackgroundColor(Color.rgb(84, 221, 207));
					textViewDateList.get(2).setTextColor(Color.WHITE);
					textViewDateList.get(2).setBackgroundColor(Color.rgb(84, 221, 207));
					day2.setBackgroundColor(Color.WHITE);
					textViewDateList.get(1).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(1).setBackgroundColor(Color.WHITE);
					day1.setBackgroundColor(Color.WHITE);
					textViewDateList.get(0).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(0).setBackgroundColor(Color.WHITE);
					day4.setBackgroundColor(Color.WHITE);
					textViewDateList.get(3).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(3).setBackgroundColor(Color.WHITE);
					day5.setBackgroundColor(Color.WHITE);
					textViewDateList.get(4).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(4).setBackgroundColor(Color.WHITE);				
					appointTimes = dateData.data.dataList.get(2).appointTimes;
					for (int j = 0; j < appointTimes.size(); j++) {
						int statut=Integer.valueOf(appointTimes.get(j).timeStatus);
						switch (statut) {
						case 0:
							timeButtonlist.get(j).setText(appointTimes.get(j).appointTime);
							timeButtonlist.get(j).setBackgroundColor(Color.rgb(84, 221, 207));
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						case 1:
							timeButtonlist.get(j).setText("已约满");
							timeButtonlist.get(j).setBackgroundColor(Color.GRAY);
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						case 2:
							timeButtonlist.get(j).setText("已约满");
							timeButtonlist.get(j).setBackgroundColor(Color.GRAY);
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						default:
							break;
						}

					}
					myAdapter.notifyDataSetChanged();
					selectDate = dateData.data.dataList.get(2).appointDate;
					break;
				case R.id.day4:
					day4.setBackgroundColor(Color.rgb(84, 221, 207));
					textViewDateList.get(3).setTextColor(Color.WHITE);
					textViewDateList.get(3).setBackgroundColor(Color.rgb(84, 221, 207));
					day2.setBackgroundColor(Color.WHITE);
					textViewDateList.get(1).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(1).setBackgroundColor(Color.WHITE);
					day3.setBackgroundColor(Color.WHITE);
					textViewDateList.get(2).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(2).setBackgroundColor(Color.WHITE);
					day1.setBackgroundColor(Color.WHITE);
					textViewDateList.get(0).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(0).setBackgroundColor(Color.WHITE);
					day5.setBackgroundColor(Color.WHITE);
					textViewDateList.get(4).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(4).setBackgroundColor(Color.WHITE);				
					appointTimes = dateData.data.dataList.get(3).appointTimes;
					for (int j = 0; j < appointTimes.size(); j++) {
						int statut=Integer.valueOf(appointTimes.get(j).timeStatus);
						switch (statut) {
						case 0:
							timeButtonlist.get(j).setText(appointTimes.get(j).appointTime);
							timeButtonlist.get(j).setBackgroundColor(Color.rgb(84, 221, 207));
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						case 1:
							timeButtonlist.get(j).setText("已约满");
							timeButtonlist.get(j).setBackgroundColor(Color.GRAY);
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						case 2:
							timeButtonlist.get(j).setText("已约满");
							timeButtonlist.get(j).setBackgroundColor(Color.GRAY);
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						default:
							break;
						}

					}
					myAdapter.notifyDataSetChanged();
					selectDate = dateData.data.dataList.get(3).appointDate;
					break;
				case R.id.day5:
					day5.setBackgroundColor(Color.rgb(84, 221, 207));
					textViewDateList.get(4).setTextColor(Color.WHITE);
					textViewDateList.get(4).setBackgroundColor(Color.rgb(84, 221, 207));
					day2.setBackgroundColor(Color.WHITE);
					textViewDateList.get(1).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(1).setBackgroundColor(Color.WHITE);
					day3.setBackgroundColor(Color.WHITE);
					textViewDateList.get(2).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(2).setBackgroundColor(Color.WHITE);
					day4.setBackgroundColor(Color.WHITE);
					textViewDateList.get(3).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(3).setBackgroundColor(Color.WHITE);
					day1.setBackgroundColor(Color.WHITE);
					textViewDateList.get(0).setTextColor(Color.rgb(84, 221, 207));
					textViewDateList.get(0).setBackgroundColor(Color.WHITE);			
					appointTimes = dateData.data.dataList.get(4).appointTimes;	
					for (int j = 0; j < appointTimes.size(); j++) {
						int statut=Integer.valueOf(appointTimes.get(j).timeStatus);
						switch (statut) {
						case 0:
							timeButtonlist.get(j).setText(appointTimes.get(j).appointTime);
							timeButtonlist.get(j).setBackgroundColor(Color.rgb(84, 221, 207));
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						case 1:
							timeButtonlist.get(j).setText("已约满");
							timeButtonlist.get(j).setBackgroundColor(Color.GRAY);
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						case 2:
							timeButtonlist.get(j).setText("已约满");
							timeButtonlist.get(j).setBackgroundColor(Color.GRAY);
							timeButtonlist.get(j).setTextColor(Color.WHITE);
							break;
						default:
							break;
						}

					}
					myAdapter.notifyDataSetChanged();
					selectDate = dateData.data.dataList.get(4).appointDate;
					break;
				default:
					break;
				}

			}
		});
		// The tap is decided by the cell's current text. Either rejection label shows a toast and
		// keeps the screen open; any other text is taken as the time.
		gvtime.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if ("已约满".equals(timeButtonlist.get(position).getText().toString())) {
					Toast.makeText(SelectDateActivity.this, "已约满，请选择其他时间", Toast.LENGTH_SHORT).show();
				}else if ("已过期".equals(timeButtonlist.get(position).getText().toString())) {
					Toast.makeText(SelectDateActivity.this, "已过期，请选择其他时间", Toast.LENGTH_SHORT).show();
				} else {
					String selectDay=timeButtonlist.get(position).getText().toString();
					if(selectDate!=null){
						// Joined as appointDate, one space, then the cell text. For example, a
						// cell reading "10:00" yields the appointDate value followed by " 10:00".
						String selectNumber=selectDate+" "+selectDay;
						Intent intent = new Intent();
						intent.putExtra("newDate", selectNumber);
						// The caller receives result code 3 with the value under the "newDate"
						// extra.
						SelectDateActivity.this.setResult(3, intent);
						finish();
					}
				}
			}
		});

	}
	/**
	 * The request posts productId and cityId. A null body, an error answer and a failed request all
	 * show the same toast and close the screen.
	 */
	private void getDataFromServer(String proId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("productId", proId);
		params.addBodyParameter("cityId", cityId);
		HttpUtils http = new HttpUtils();
		String url = "http://api.booking.example/ml-api/customer/order/get-schedule";
		// Posts productId and cityId as form fields.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The resCode check happens later in pasedata, so an answer with a body reaches
				// this branch whatever its code.
				String rawSchedule=responseInfo.result;
				if (rawSchedule!=null) {
					pasedata(rawSchedule);
				}else{
					Toast.makeText(SelectDateActivity.this, "无法获取预约时间，请检查网络", Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(SelectDateActivity.this, "无法获取预约时间，请检查网络", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}


	/**
	 * Parses the schedule and, on resCode "100", fills the tabs and shows the first day. dataList
	 * is expected to hold one to five entries, one per tab. More than five runs past the five tab
	 * lists, and an empty list fails at get(0). Any other resCode shows the toast and closes the
	 * screen.
	 */
	protected void pasedata(String rawSchedule) {
		Gson gson = new Gson();
		dateData = gson.fromJson(rawSchedule, SelectDateData.class);
		if("100".equals(dateData.resCode)){
			for (int i = 0; i < dateData.data.dataList.size(); i++) {
				// A "YYYY-MM-DD" date becomes "YYYY/MM/DD", and substring(5, 10) keeps "MM/DD".
				// Dates shorter than ten characters throw here.
				textViewDateList.get(i).setText(dateData.data.dataList.get(i).appointDate.replace("-", "/").substring(5, 10));
				// only days from the fourth on get a weekday label
				if (i >=3  ) {
					// weekDay values 1 to 7 map to Monday through Sunday. Any other value leaves
					// the button's layout text in place.
					switch (Integer.valueOf(dateData.data.dataList.get(i).weekDay)) {
					case 1:
						radioButtonDaylist.get(i).setText("周一");
						break;
					case 2:
						radioButtonDaylist.get(i).setText("周二");
						break;
					case 3:
						radioButtonDaylist.get(i).setText("周三");
						break;
					case 4:
						radioButtonDaylist.get(i).setText("周四");
						break;
					case 5:
						radioButtonDaylist.get(i).setText("周五");
						break;
					case 6:
						radioButtonDaylist.get(i).setText("周六");
						break;
					case 7:
						radioButtonDaylist.get(i).setText("周日");
						break;
						default:
							break;
					}
				}
			}
			// 没有数据的日期不可选
			for (int i = dateData.data.dataList.size(); i < 5; i++) {
				// INVISIBLE rather than GONE keeps the empty slots' space, so the shown tabs keep
				// their positions.
				radioButtonDaylist.get(i).setVisibility(View.INVISIBLE);
				textViewDateList.get(i).setVisibility(View.INVISIBLE);
			}
			// Day 1 is styled directly here. The other four tabs keep their layout styling until a
			// tab change repaints them.
			day1.setChecked(true);
			day1.setBackgroundColor(Color.rgb(84, 221, 207));
			textViewDateList.get(0).setTextColor(Color.WHITE);
			textViewDateList.get(0).setBackgroundColor(Color.rgb(84, 221, 207));
			appointTimes = dateData.data.dataList.get(0).appointTimes;
			// Unlike the tab listener, status 0 here replaces only the text. Open cells keep the
			// placeholder black text and default background until a tab change repaints them.
			for (int j = 0; j < appointTimes.size(); j++) {
				int statut=Integer.valueOf(appointTimes.get(j).timeStatus);
				switch (statut) {
				case 0:
					timeButtonlist.get(j).setText(appointTimes.get(j).appointTime);
					break;
				case 1:
					timeButtonlist.get(j).setText("已约满");
					timeButtonlist.get(j).setTextColor(Color.WHITE);
					timeButtonlist.get(j).setBackgroundColor(Color.GRAY);
					break;
				case 2:
					timeButtonlist.get(j).setText("已约满");
					timeButtonlist.get(j).setTextColor(Color.WHITE);
					timeButtonlist.get(j).setBackgroundColor(Color.GRAY);
					break;
				default:
					break;
				}

			}
			myAdapter.notifyDataSetChanged();
			// The day tabs and grid are revealed only after the first day is painted.
			lvDateView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			// Set last, so grid taps return a time only once the first day is fully loaded.
			selectDate = dateData.data.dataList.get(0).appointDate;
		}else{
			Toast.makeText(SelectDateActivity.this, "无法获取预约时间，请检查网络", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches that no view consumed unhandled at the activity level.
		return false;
	}

	/**
	 * Serves the prebuilt cells as they are. convertView is ignored, so each position always gets
	 * the same TextView instance.
	 */
	public class DateAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// There are 11 cells before any data, then the shown day's slot count. For example, a
			// day with 8 slots shows cells 0 to 7. A day with more than 11 slots would ask getView
			// for a cell beyond the list.
			return appointTimes == null ? timeButtonlist.size() : appointTimes.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler works from position alone, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return timeButtonlist.get(position);
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the analytics agent can track time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

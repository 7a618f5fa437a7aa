/*
 * Shows the current student's homework as a table of date, subject and homework rows, read from
 * the local SQLite table Phifi_hw_master and refreshed from a SOAP GetHomeWork call when the
 * device is online. onCreateView reads the student id and school code from shared preferences,
 * counts the cached rows through DBController, draws what is cached, and starts GetHomeWork when a
 * network is up. The task shows a blocking progress dialog and fetches a '#'-separated list of
 * '~'-separated records in the background. Back on the UI thread it replaces the student's cached
 * rows and redraws through updatedata. The back key opens ToolsHomeActivity, and becoming visible
 * locks the screen to landscape.
 */
package bcpl.hifieduparentnew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import bcpl.DBController;

import com.github.mikephil.charting.charts.PieChart;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Gallery_Activity extends Fragment {

	/**
	 * Table that updatedata clears and refills; it is only set in onCreateView, so updatedata must
	 * not run before that.
	 */
	TableLayout tableLayout;
	private Context context=getActivity();
	DBController controller = new DBController(getActivity());
	PieChart pieChart;
	private final String NAMESPACE = "http://tempuri.org/";
	private final String URL = "https://www.school-service.example/HiFiEduParentWS/Service.asmx?WSDL";
	private SQLiteDatabase tablename;
	public SQLiteDatabase sql;
	private SQLiteDatabase ctablename;
	String[] arrResponse;
	String[] arrFields;
	/**
	 * Student id from preferences; it filters the query in updatedata and is the delete key in
	 * onPostExecute.
	 */
	String sid ;
	int sumcount=0;
	int prdays=0;
	int abdays=0;
	Button btnImage;
	/**
	 * Set by the running task in onPreExecute so that onDestroyView can reach and dismiss its
	 * dialog.
	 */
	GetHomeWork getHomeWork;
	public Gallery_Activity()
	{
	}
	public Gallery_Activity(Context context)
	{
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Rebinds context to the host activity; updatedata uses it both to build rows and to open
		// the database.
		context = getActivity();

		// FLAG_SECURE blocks screenshots and screen recording of the window while this fragment is
		// shown.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
		setUserVisibleHint(true);
		View myFragmentView = inflater.inflate(R.layout.activity_gallery, container, false);
		tableLayout=(TableLayout)myFragmentView.findViewById(R.id.tablelayout);
		TextView toolbarText = (TextView) myFragmentView.findViewById(R.id.toolbar_text);
		Toolbar toolbar = (Toolbar) myFragmentView.findViewById(R.id.toolbar);

		if (toolbarText != null && toolbar != null) {
			Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kone.ttf");
			toolbarText.setTypeface(customFont);
			toolbarText.setTextSize(28);
		}

		// Missing id or school code falls back to an empty string, which is still used for the
		// query and sent to the service.
		SharedPreferences sharedpreferences1=getActivity().getSharedPreferences("STUDNETID", Context.MODE_PRIVATE);
		sid=sharedpreferences1.getString("STUDNETID", "");
		SharedPreferences sharedpreferencescode=getActivity().getSharedPreferences("SCHOOLCODE", Context.MODE_PRIVATE);
		String sc=sharedpreferencescode.getString("SCHOOLCODE", "");

		DBController controller = new DBController(getActivity());

		controller.onOpen(ctablename);

		// Number of cached homework rows for this student; when it is positive the cache is drawn
		// before any fetch starts.
		sumcount = controller.gethwcount(sid);



		// In every branch the cache is drawn when offline; when online the fetch runs and its
		// onPostExecute redraws after storing fresh rows.
		if (sumcount > 0) {

			updatedata();
			if (isConnected()) {
				new GetHomeWork().execute(sid,sc);
			} else {
				updatedata();
			}

		} else {
			if (isConnected()) {
				new GetHomeWork().execute(sid,sc);
			} else {
				updatedata();
			}
		}

		myFragmentView.setFocusableInTouchMode(true);
		myFragmentView.requestFocus();
		// Returns true for every back-key event, down and up, so the host never handles back
		// itself, but ToolsHomeActivity is started only on ACTION_UP, so one press launches it
		// once.
		myFragmentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						startActivity(new Intent(getActivity().getApplicationContext(),
								ToolsHomeActivity.class));

					}
				}
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		return myFragmentView;
	}

	/**
	 * True only when an active network exists and reports itself connected; with no active network
	 * the result is false.
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(
				Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * Rebuilds the table from scratch: clear, add the header row, then one row per cached record
	 * for sid, newest first because column 1 is h_date. Any exception is swallowed, leaving
	 * whatever rows were already added.
	 */
	public void updatedata() {

		try {
			tableLayout.removeAllViewsInLayout();
			try {
				TableRow rowHeader = new TableRow(context);
				rowHeader.setBackgroundColor(Color.parseColor("#FFD602"));
				rowHeader.setLayoutParams(new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
				String[] headerText = { "Date", "Subject", "Homework" };
				for (String c : headerText) {
					TextView tv = new TextView(getActivity());
					tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT));
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(16);
					tv.setTextColor(Color.BLACK);
					tv.setPadding(12, 12, 12, 12);
					tv.setText(c);
					rowHeader.addView(tv);
				}
				tableLayout.addView(rowHeader);
			} catch (Exception e) {

			}

			// Opens the HIFIPARENT database directly instead of through DBController and closes it
			// after the rows are built.
			sql = context.openOrCreateDatabase("HIFIPARENT",
					Context.MODE_PRIVATE, null);
			Cursor cursor = sql.rawQuery("Select h_date,"
					+ "\n\t\t\t\t\t\t\t\th_subject,h_content from Phifi_hw_master where h_sid=?"
					+ " order by 1 desc", new String[] { String.valueOf(sid) });

			prdays = 0;
			abdays = 0;
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					String date = cursor.getString(cursor
							.getColumnIndex("h_date"));

					String subject = cursor.getString(cursor
							.getColumnIndex("h_subject"));

					String contentmsg = cursor.getString(cursor
							.getColumnIndex("h_content"));

					TableRow row = new TableRow(context);
					row.setLayoutParams(new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

					String[] colText = { date, subject, contentmsg };
					// jj walks the three columns; date and subject are underlined, content is
					// plain. A null column value throws at toString, and the outer catch then ends
					// the redraw with the rows added so far.
					for (int jj = 0; jj <= 2; jj++) {
						TextView tv = new TextView(getActivity());
						tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
								TableRow.LayoutParams.WRAP_CONTENT));
						tv.setGravity(Gravity.CENTER);
						tv.setTextSize(16);
						tv.setTextColor(Color.BLACK);

						tv.setBackgroundResource(R.drawable.bordertable);
						tv.setPadding(12, 12, 12, 12);
						if (jj == 0) {
							tv.setTextColor(Color.BLACK);
							SpannableString content = new SpannableString(
									String.valueOf(colText[jj].toString()));
							content.setSpan(new UnderlineSpan(), 0,
									content.length(), 0);
							tv.setText(content);

						}

						else if (jj == 1) {
							tv.setTextColor(Color.BLACK);
							SpannableString content = new SpannableString(
									String.valueOf(colText[jj].toString()));
							content.setSpan(new UnderlineSpan(), 0,
									content.length(), 0);
							tv.setText(content);

						}

						else {
							tv.setText(String.valueOf(colText[jj].toString()));
						}
						row.addView(tv);

					}
					tableLayout.addView(row);

				}
			}
			cursor.close();
			sql.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses a still-open dialog so it does not outlive the view it was shown over.
		if (getHomeWork != null && getHomeWork.pd != null)
			getHomeWork.pd.dismiss();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// When visible, locks landscape and retains the instance; any exception, such as
		// getActivity returning null before attachment, is ignored.
		try {
			super.setUserVisibleHint(isVisibleToUser);

			if (isVisibleToUser) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setRetainInstance(true);

			}
		} catch (Exception e) {
		}

	}

	/**
	 * Expects params[0] as the student id and params[1] as the school code, matching the Sid and
	 * SchoolCode request properties.
	 */
	class GetHomeWork extends AsyncTask<String, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			// Not cancelable, so the dialog stays until onPostExecute or onDestroyView dismisses
			// it.
			pd.setCancelable(false);
			pd.setTitle("Homework");
			pd.show();
			getHomeWork = this;
		}

		@Override
		protected String doInBackground(String... params) {
			String responseText = "";

			try {
				final String SOAP_ACTION = NAMESPACE + "GetHomeWork";
				final String METHOD_NAME = "GetHomeWork";
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				request.addProperty("Sid", params[0]);
				request.addProperty("SchoolCode", params[1]);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				// dotNet switches ksoap2 to the encoding an ASMX service expects.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION, envelope);
				// Any failure, such as a network error or a response that is not a SoapPrimitive,
				// leaves responseText empty.
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

				if (response != null) {

					responseText = response.toString();

				}
			} catch (Exception e) {
			}

			return responseText;
		}

		@Override
		protected void onPostExecute(String response) {

			super.onPostExecute(response);

			if (pd != null)
				pd.dismiss();
			try {
				// The cache is only touched for a non-empty response that does not start with
				// "111"; otherwise the current table stays as it is.
				if ((response != null || response.length() > 0
						|| !response.equals("") || !response.isEmpty())
						&& response.length() != 0 && !response.startsWith("111")) {

					arrResponse = response.split("#");
					DBController controller = new DBController(getActivity());

					controller.onOpen(ctablename);
					// Deletes the student's cached rows before inserting, so a refresh replaces
					// rows instead of duplicating them.
					controller.delhwmaster(sid + "");
					for (int i = 0; i < arrResponse.length; i++) {

						try {

							String value = arrResponse[i].toString();
							// Example: "d~Math~Ex 1~42" gives date "d", subject "Math", content
							// "Ex 1" and sid "42". A record with fewer than four fields throws and
							// is skipped by the inner catch, and one whose date is "N" is not
							// stored.
							arrFields = value.split("~");
							String h_date = arrFields[0].toString().trim();
							String h_subject = arrFields[1].toString().trim();
							String h_content = arrFields[2].toString().trim();
							String h_sid = arrFields[3].toString().trim();

							if (!h_date.equals("N")) {
								// Rows are stored under h_sid from the response, not the sid from
								// preferences, so updatedata shows them only when the two match.
								controller.inserthifihw(h_sid,h_date, h_subject, h_content);
							}

						} catch (Exception e) {
						}

					}

					updatedata();
				}
			} catch (Exception e) {
			}
		}
	}
}

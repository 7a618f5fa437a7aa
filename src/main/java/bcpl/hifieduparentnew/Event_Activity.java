/*
 * Shows a student's events as a table inside a fragment, backed by a local SQLite table that a
 * SOAP web-service call refreshes. onCreateView reads the student id and school code from shared
 * preferences, draws any cached rows through updatedata and, when a network is up, starts
 * GetEvents. GetEvents fetches a '#'- and '~'-delimited string on a background thread. Back on the
 * UI thread, it replaces the student's stored events through DBController and calls updatedata
 * again to redraw. The context, the student id field and the GetEvents reference are shared
 * between the fragment and its inner task.
 */
package bcpl.hifieduparentnew;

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
import android.view.WindowManager.LayoutParams;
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

public class Event_Activity extends Fragment{
	
	/**
	 * Context that updatedata builds rows and opens the database with; onCreateView overwrites it
	 * with the host activity, so the initializer and the one-argument constructor only set a
	 * starting value.
	 */
	private Context context;

	{
		context = getActivity();
	}
	/**
	 * arrResponse holds one element per '#'-separated record of the last response; arrFields holds
	 * the '~'-separated fields of the record being parsed.
	 */
	String[] arrResponse;
	String[] arrFields;
	public SQLiteDatabase sql;
	private SQLiteDatabase tablename,ctablename;
	TableLayout tableLayout;
	PieChart pieChart;
	Button btnImage;
	/**
	 * Student id read from the STUDNETID preference; it filters the local query and scopes the
	 * delete-and-insert in GetEvents.
	 */
	String sid;
	 int sumcount=0,prdays=0,abdays=0;
	 DBController controller = new DBController(getActivity());
	 /**
	  * Set by GetEvents.onPreExecute so onDestroyView can reach and dismiss the task's progress
	  * dialog.
	  */
	 GetEvents getEvents;
	 public Event_Activity() {
		}
	 public Event_Activity(
				Context context) {
			this.context = context;
			
			
		}
	
	  @Override
		    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        context = getActivity();
		        // FLAG_SECURE on the host window keeps the screen out of screenshots and
		        // non-secure displays while this fragment is shown.
		        getActivity().getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
		        // Called directly so the landscape orientation and retain-instance setting take
		        // effect each time the view is created.
		        setUserVisibleHint(true);
		        View myFragmentView = inflater.inflate(R.layout.activity_gallery, container, false);
		
		        tableLayout = (TableLayout) myFragmentView.findViewById(R.id.tablelayout);
		        
		        TextView toolbarText=(TextView)myFragmentView.findViewById(R.id.toolbar_text);
		        Toolbar toolbar = (Toolbar) myFragmentView.findViewById(R.id.toolbar);
		        // The custom font is applied only when the inflated layout contains both the
		        // toolbar and its title view.
		        if (toolbarText!=null && toolbar!=null)
		        {
		            Typeface face = Typeface.createFromAsset( getActivity().getAssets(), "fonts/kone.ttf");
		            toolbarText.setTypeface(face);
		            toolbarText.setTextSize(28);
		        }
		        SharedPreferences spfiledetails = getActivity().getSharedPreferences("STUDNETID",
						Context.MODE_PRIVATE);
		        // Both preferences default to an empty string when unset, so the query and the
		        // request then run with an empty id or code.
		        sid = spfiledetails.getString("STUDNETID", "");
		        SharedPreferences spfiledetails1  = getActivity().getSharedPreferences("SCHOOLCODE",
						Context.MODE_PRIVATE);
		       String sc = spfiledetails1.getString("SCHOOLCODE",  "");
		        
		        DBController controller = new DBController(getActivity());
		        controller.onOpen(ctablename);
		
		        // Number of cached events for this student decides whether the table is drawn
		        // before the network result arrives.
		        sumcount=controller.geteventcount(sid);
				// With cached rows, the table is drawn at once and redrawn by GetEvents after a
				// fetch; with none, the fetch runs directly. Offline, either branch falls back to
				// updatedata, which draws the header and whatever the local table holds. Example:
				// a count of 3 while online shows the 3 stored events first, then replaces them
				// with the server's list.
				if(sumcount>0){
					updatedata();
					if(isConnected())
					{						 
						 new GetEvents().execute(new String[]{sid,sc});
					}else {
						updatedata();
					}
				}else {
					if(isConnected())
					{						 
						 new GetEvents().execute(new String[]{sid,sc});
					}else {
						updatedata();
					}
				}
				
				
		        myFragmentView.setFocusableInTouchMode(true);
		        myFragmentView.requestFocus();
		        // On key release BACK opens ToolsHomeActivity; returning true for both press and
		        // release of BACK stops the default back action. The view needs focus to receive
		        // keys, hence the two calls above.
		        myFragmentView.setOnKeyListener(new View.OnKeyListener() {
		            @Override
		            public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
		             startActivity(new Intent(getActivity().getApplicationContext(), ToolsHomeActivity.class));
		                }
		                return keyCode == KeyEvent.KEYCODE_BACK;
		            }
		        });
		        return myFragmentView;

	    }
		
	  /**
	   * True only when an active network exists and reports itself connected; a null NetworkInfo,
	   * as when no network is up, gives false.
	   */
	  public boolean isConnected() {

			ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnected();
		}
	  
		
	    /**
	     * Rebuilds the table from the local HIFIPARENT database: clears every row, adds the yellow
	     * header, then adds one four-cell row per event stored for sid, sorted by e_title
	     * descending. Any exception stops the rebuild and is swallowed, so the table keeps the
	     * rows added so far.
	     */
	    public void updatedata() {
	    	
	    	 
	        int jj;
	        try {

	            // Clearing first lets this run more than once, as onCreateView and GetEvents both
	            // do, without duplicating rows.
	            tableLayout.removeAllViewsInLayout();
	            try {
	                TableRow rowHeader = new TableRow(context);
	                rowHeader.setBackgroundColor(Color.parseColor("#FFD602"));
	                rowHeader.setLayoutParams(new TableLayout.LayoutParams(
	                        TableLayout.LayoutParams.MATCH_PARENT,
	                        TableLayout.LayoutParams.WRAP_CONTENT));
	                String[] headerText = {"Title", "Event Desc.", "From Date",
	                        "To Date"};
	                for (String c : headerText) {
	                    TextView tv = new TextView(getActivity());
	                    tv.setLayoutParams(new TableRow.LayoutParams(
	                            TableRow.LayoutParams.WRAP_CONTENT,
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


	            sql = context.openOrCreateDatabase("HIFIPARENT", Context.MODE_PRIVATE,
	                    null);
	            // The embedded newline and tabs are only whitespace inside the SQL text; "order by
	            // 1" sorts on the first selected column, e_title.
	            final Cursor cursor = sql.rawQuery("Select e_title,\n" +
	                    "\t\t\t\t\t\t\t\te_desc,e_date,e_to from Phifi_event_master where e_sid=? order by 1 desc", new String[]{sid});
	            prdays = 0;
	            abdays = 0;
	            if (cursor.getCount() > 0) {
	                while (cursor.moveToNext()) {


	        			String title = cursor.getString(cursor
	        					.getColumnIndex("e_title"));
	        			String desc = cursor.getString(cursor
	        					.getColumnIndex("e_desc"));
	        			final String from = cursor.getString(cursor
	        					.getColumnIndex("e_date"));
	        			final String to = cursor.getString(cursor
	        					.getColumnIndex("e_to"));

	        			TableRow row = new TableRow(context);
	        			row.setLayoutParams(new TableLayout.LayoutParams(
	        					TableLayout.LayoutParams.MATCH_PARENT,
	        					TableLayout.LayoutParams.WRAP_CONTENT));
	        			String[] colText = {title, desc, from,
	        					to};

	        			// jj walks the four entries of colText in header order: title,
	        			// description, from date, to date.
	        			for (jj = 0; jj <= 3; jj++) {
	        				TextView tv = new TextView(getActivity());
	        				tv.setLayoutParams(new TableRow.LayoutParams(
	        						TableRow.LayoutParams.WRAP_CONTENT,
	        						TableRow.LayoutParams.WRAP_CONTENT));
	        				tv.setGravity(Gravity.CENTER);
	        				tv.setTextSize(16);
	        				tv.setTextColor(Color.BLACK);
	        				tv.setBackgroundResource(R.drawable.bordertable);
	        				tv.setPadding(12, 12, 12, 12);
	        				// Title and description cells get an UnderlineSpan over their whole
	        				// text; the two date cells get plain text.
	        				if (jj == 0) {
	        					
	        					 
	        					
	        					tv.setTextColor(Color.BLACK);
	        					 SpannableString content = new SpannableString(String.valueOf(colText[jj].toString()));
	                         content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
	        					tv.setText(content);
	        				}
	        				else if (jj == 1) {
	        					tv.setTextColor(Color.BLACK);
	        					 SpannableString content = new SpannableString(String.valueOf(colText[jj].toString()));
	                         content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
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
	            // Cursor and database are closed after each rebuild; the next call reopens them.
	            cursor.close();
	            sql.close();
	        } catch (Exception ex) {
	        }
	    }
	    
	    
	    
	    @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        // Closes the progress dialog if the task is still showing it when the view is torn
	        // down.
	        if (getEvents != null && getEvents.pd != null)
	            getEvents.pd.dismiss();
	    }

	    @Override
	    public void setUserVisibleHint(boolean isVisibleToUser) {

	        try {

	            super.setUserVisibleHint(isVisibleToUser);
	            // When visible, locks the host activity to landscape and marks the fragment to be
	            // retained across configuration changes; any exception here is ignored.
	            if (isVisibleToUser) {
	                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        
	                this.setRetainInstance(true);
	            }

	        } catch (Exception ex) {

	        }


	    }

 
		/**
		 * NAMESPACE prefixes the method name both in the request object and in the SOAP action
		 * passed to call.
		 */
		private final String NAMESPACE = "http://tempuri.org/";
		private final String URL = "https://www.school-service.example/HiFiEduParentWS/Service.asmx?WSDL";

		/**
		 * Background fetch of the student's events; params are {student id, school code}.
		 */
		class GetEvents extends AsyncTask<String, String, String> {

			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog cannot be cancelled by the user, so it stays until onPostExecute or
				// onDestroyView dismisses it.
				pd = new ProgressDialog(getActivity());
				pd.setMessage("Loading...");
				pd.setCancelable(false);
				pd.setTitle("Event & Circular");
				pd.show();
				getEvents = this;
			}

			@Override
			protected String doInBackground(String... params) {
				String webResponse = "";
				try {

					/* pre intializing soap object with namespace and request name */
					SoapObject Request = new SoapObject(NAMESPACE, "GetEvent");

					/* passing parameters to request attributes */
					Request.addProperty("Sid", params[0]);
					Request.addProperty("SchoolCode", params[1]);
					
					/* setting envelope for sending request */
					SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER12);
					// dotNet makes ksoap2 serialize the request in the form ASP.NET web services
					// expect.
					soapEnvelope.dotNet = true;
					soapEnvelope.setOutputSoapObject(Request);

					/* sending request object and getting response */
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							URL);
					androidHttpTransport.call(NAMESPACE + "GetEvent",
							soapEnvelope);

					SoapPrimitive response = (SoapPrimitive) soapEnvelope
							.getResponse();
					if (response != null)
						webResponse = response.toString();

				} catch (Exception e) {

				}
				return webResponse;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (pd != null)
					pd.dismiss();

				try {

				
				if ((result != null || result.length() > 0 || !result.equals(""))
						|| !result.isEmpty() ) {
					// Empty results and results starting with "111" leave the stored events and
					// the table as they are.
					if (result.length() == 0 || result.startsWith("111")) {

					} else {

						// Records are separated by '#' and fields by '~', in the order title,
						// description, from date, to date, student id. Example:
						// "Fair~Stalls~01-05~02-05~42#N~~~~42" gives two records; the first is
						// inserted, and the second is skipped because its title is "N".
						arrResponse = result.split("#");

						DBController controller = new DBController(getActivity());
						controller.onOpen(ctablename);
						// Every stored event for this student is deleted before inserting, so the
						// table mirrors the latest response instead of accumulating duplicates.
						controller.deleventmaster(String.valueOf(sid));
						for (int i = 0; i < arrResponse.length; i++) {
							
							// A record with fewer than five fields throws on indexing and is
							// skipped by this per-record catch without stopping the rest.
							try {
							
							String dt = arrResponse[i].toString();
							 
							arrFields = dt.split("~");
							
						 
								String e_title=arrFields[0].toString().trim();
								String e_desc=arrFields[1].toString().trim();
								String e_from=arrFields[2].toString().trim();
								String e_to=arrFields[3].toString().trim();
								String e_sid=arrFields[4].toString().trim();
								
							 
							if(!e_title.equals("N")) {
								controller.inserthifievent(
										e_sid,e_title,e_desc,
										e_from,e_to);
							}
							
							}
							catch (Exception e) {

							}
							
						}
						// Redraws from the database so the table shows the freshly stored rows.
						updatedata();

					}

				}
				
				
				}
				catch (Exception ex) {
					
				}

			}

		}

}

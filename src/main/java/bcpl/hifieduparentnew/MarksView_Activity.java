/*
 * Shows a student's marks from a local SQLite cache and refreshes that cache from a SOAP web
 * service. onCreateView reads the student id and school code from shared preferences. It shows any
 * cached rows through updatedata and, when a network is up, starts a GetMarks task. That task
 * replaces the student's cached rows with the parsed response and calls updatedata again.
 * updatedata fills an exam spinner, and each selection rebuilds a marks table and a pass/fail pie
 * chart. The passcount and failcount fields carry the counts from the table into the chart.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import bcpl.DBController;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MarksView_Activity extends Fragment {

    /**
     * arrResponse holds the '#'-separated records of the latest response and arrFields the
     * '~'-separated fields of the record being parsed; both are overwritten on every parse.
     */
    String[] arrResponse,arrFields;
    private SQLiteDatabase ctablename;
    /**
     * onCreateView replaces this with getActivity(); updatedata and the spinner listener use it to
     * open the database and build rows.
     */
    private Context context = getActivity();
    Button btnImage;
    DBController controller = new DBController(getActivity());
    /**
     * Used both as the SOAP request namespace and as the prefix of the SOAP action, giving
     * NAMESPACE + "GetMarks".
     */
    private final String NAMESPACE = "http://tempuri.org/";
    String sid;
    Spinner spn;
    public SQLiteDatabase sql;
    TableLayout tableLayout;
    private SQLiteDatabase tablename;


    //------Circle View-----//
    ArrayList<Entry> yvalues = new ArrayList<Entry>();
    ArrayList<String> xVals = new ArrayList<String>();

    PieChart pieChart;


    private final String URL = "https://www.webservice.example/HiFiEduParentWS/Service.asmx?WSDL";
    /**
     * passcount and failcount count the table cells that read "P" and "F" for the selected exam;
     * sumcount holds controller.getmarkscount(sid), which onCreateView uses to choose its branch.
     */
    int passcount = 0;
    int failcount = 0;
    int sumcount = 0;
    /**
     * Set by the running task in onPreExecute so onDestroyView can reach its progress dialog.
     */
    GetMarks getMarks;

    public MarksView_Activity() {
    }

    /**
     * The stored context is overwritten with getActivity() once onCreateView runs.
     */
    public MarksView_Activity(Context context) {
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // FLAG_SECURE blocks screenshots of this screen and blanks it in the recent-apps view.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Calls the override below, which locks portrait orientation and retains the instance.
        setUserVisibleHint(true);
        View myFragmentView = inflater.inflate(R.layout.activity_marksview, container, false);
        tableLayout = (TableLayout) myFragmentView.findViewById(R.id.tablelayout);
        spn = (Spinner) myFragmentView.findViewById(R.id.spn);
        pieChart = (PieChart) myFragmentView.findViewById(R.id.piechart);


        TextView toolbarText = (TextView)myFragmentView.findViewById(R.id.toolbar_text);
        Toolbar toolbar = (Toolbar)myFragmentView.findViewById(R.id.toolbar);

        if(toolbarText != null && toolbar !=null){
            toolbarText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/kone.ttf"));
            toolbarText.setTextSize(28);
        }



        // The file and key are both spelled "STUDNETID", so they must match whatever code stores
        // the id; a missing value yields "".
        SharedPreferences prefsSid = getActivity().getSharedPreferences("STUDNETID",Context.MODE_PRIVATE);
        sid = prefsSid.getString("STUDNETID", "");

        SharedPreferences prefsSc = getActivity().getSharedPreferences("SCHOOLCODE",Context.MODE_PRIVATE);
        String sc = prefsSc.getString("SCHOOLCODE", "");

        // This local controller shadows the field of the same name.
        DBController controller = new DBController(getActivity());
        controller.onOpen(ctablename);
        sumcount = controller.getmarkscount(sid);


        // With cached rows, they are shown at once and then refreshed when online. With no cache,
        // an online device fetches, while an offline one calls updatedata, which binds an empty
        // spinner.
        if(sumcount > 0)
        {
            updatedata();

            if(isConnected())
            {
                new GetMarks().execute(sid,sc);
            }
            else
            {
                updatedata();
            }

        }

        else

        {
            if(isConnected())
            {
                new GetMarks().execute(sid,sc);
            }

            else
            {
                updatedata();

            }

        }

        // The view must be focusable and hold focus, or the key listener never receives the back
        // key.
        myFragmentView.setFocusableInTouchMode(true);
        myFragmentView.requestFocus();
        myFragmentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // The home screen is started on ACTION_UP only. The return value is true for both
                // the down and up events of BACK, which consumes them so the default back
                // navigation does not also run.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        startActivity(new Intent(getActivity().getApplicationContext(), ToolsHomeActivity.class));
                    }

                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return myFragmentView;

    }


    /**
     * Takes params[0] as the student id and params[1] as the school code. Returns the raw response
     * string, or "" if the call fails or returns nothing.
     */
    class GetMarks extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override

        protected  void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so it blocks the screen until onPostExecute or
            // onDestroyView dismisses it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.setTitle("Marks View");
            pd.show();
            getMarks = this;
        }

        protected String doInBackground(String... params) {
            String webResponse = "";
            try
            {
                SoapObject request = new SoapObject(NAMESPACE, "GetMarks");
                request.addProperty("Sid", params[0]);
                request.addProperty("SchoolCode", params[1]);
                // SOAP 1.2 with dotNet set makes ksoap2 serialize the request in the form ASP.NET
                // .asmx services expect.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transport = new HttpTransportSE(URL);
                transport.call(NAMESPACE+"GetMarks", envelope);
                // The service returns one string value, read as a SoapPrimitive; any exception on
                // the way leaves webResponse as "".
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                if (response != null) {
                    webResponse = response.toString();
                }
            }
            catch (Exception e)
            {
            }
            return webResponse;
        }

        @Override

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd != null)
            {
                pd.dismiss();
            }
            try
            {
                // Only a non-empty response that does not begin with "111" is applied; otherwise
                // the cache and the screen stay as they were.
                if ((result != null || result.length() > 0 || !result.equals("") || !result.isEmpty()) && result.length() != 0 && !result.startsWith("111"))
                {
                    // Records are split on '#' and fields on '~'. Example:
                    // "Term1~7~Maths~M1~18~55~P~73~42" gives exam name Term1, exam id 7, subject
                    // Maths, code M1, tm 18, tp 55, status P, em 73 and sid 42.
                    arrResponse = result.split("#");

                    DBController controller=new DBController(getActivity());
                    controller.onOpen(ctablename);
                    // All cached rows for this student are deleted before parsing, so the response
                    // replaces the cache rather than appending. If every record then fails, the
                    // cache ends up empty.
                    controller.delmarksmaster(String.valueOf(sid));

                    for(int i = 0; i < arrResponse.length; i++)
                    {

                        // A record with fewer than nine fields throws inside this try and is
                        // skipped, while the remaining records are still inserted.
                        try
                        {
                            String value = arrResponse[i].toString();
                            arrFields = value.split("~");
                            String m_examnames  =arrFields[0].toString().trim();
                            String m_examids   =arrFields[1].toString().trim();
                            String m_subjectnames   =arrFields[2].toString().trim();
                            String m_subjectcodes   =arrFields[3].toString().trim();
                            String m_tms  =arrFields[4].toString().trim();
                            String m_tps   =arrFields[5].toString().trim();
                            String m_statuss  =arrFields[6].toString().trim();
                            String m_ems   =arrFields[7].toString().trim();
                            String m_sids   =arrFields[8].toString().trim();





                            // Records whose exam name is "N" are not stored.
                            if(!m_examnames.equals("N"))
                            {


                                // The argument order differs from the field order: em (field 7) is
                                // passed before status (field 6).
                                controller.inserthifimarks(m_sids,
                                        m_examnames,
                                        m_examids,
                                        m_subjectnames,
                                        m_subjectcodes,
                                        m_tms,
                                        m_tps,
                                        m_ems,
                                        m_statuss);
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    // Rebuilds the spinner and table from the refreshed cache.
                    updatedata();
                }
            }
            catch (Exception e)
            {
            }

        }
    }


    /**
     * True when an active network exists and reports connected; this says nothing about whether
     * the service itself is reachable.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }



    /**
     * Binds the student's distinct exam names to the spinner; the listener set below draws the
     * table and chart for the chosen exam. When the list is empty, no selection occurs and neither
     * is redrawn.
     */
    public void updatedata()
    {
        String  rexamname;

        List<String> examNames = new ArrayList<String>();
        examNames.clear();


        try
        {
            // The database is opened and closed on each call; if the query throws, the spinner is
            // still bound to the names read so far, possibly none.
            sql=context.openOrCreateDatabase("HIFIPARENT", Context.MODE_PRIVATE, null);
            Cursor cursor=sql.rawQuery("Select distinct m_examname from Phifi_marks_master where m_sid=?", new String[]{sid});
            if(cursor.getCount()>0)
            {
                while (cursor.moveToNext())
                {

                    rexamname=cursor.getString(cursor.getColumnIndex("m_examname"));


                    examNames.add(rexamname);
                }
            }
            cursor.close();
            sql.close();
        }
        catch(Exception sle)
        {
        }


        // getView styles the closed spinner with a down-arrow drawable on the right, and
        // getDropDownView styles the open list with centred text on white.
        ArrayAdapter<String> secdataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, examNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View variant = super.getView(position, convertView, parent);
                ((TextView) variant).setTextSize(16);
                ((TextView) variant).setTextColor(Color.BLACK);
                ((TextView) variant).setBackgroundColor(Color.TRANSPARENT);
                ((TextView) variant).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                return variant;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.BLACK);
                ((TextView) v).setBackgroundColor(Color.WHITE);
                ((TextView) v).setGravity(Gravity.CENTER);
                return v;
            }
        };
        secdataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(secdataAdapter);
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The counts start from zero for each selection so that earlier exams do not add
                // to them.
                failcount = 0;
                passcount = 0;

                try
                {
                    // Removes the previous exam's rows before the header row is added again.
                    tableLayout.removeAllViewsInLayout();
                    TableRow r0 = new TableRow(context);
                    r0.setBackgroundColor(Color.parseColor("#FFD602"));
                    TableLayout.LayoutParams tp0 = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.FILL_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT);
                    r0.setLayoutParams(tp0);
                    String values0[] = {"S.Code", "I.Mark", "E.Mark", "T.Mark", "Status"};
                    for (String c0 : values0) {
                        TextView tv0 = new TextView(getActivity());
                        TableRow.LayoutParams lp0 = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        tv0.setLayoutParams(lp0);
                        tv0.setGravity(Gravity.CENTER);
                        tv0.setTextSize(16);
                        tv0.setTextColor(Color.BLACK);
                        tv0.setPadding(12, 12, 12, 12);
                        tv0.setText(c0);
                        r0.addView(tv0);
                    }
                    tableLayout.addView(r0);
                }
                catch (Exception e)
                {
                }


                sql=context.openOrCreateDatabase("HIFIPARENT", Context.MODE_PRIVATE, null);
                // Rows are matched by exam name and student id, so the name shown in the spinner
                // is the key.
                Cursor cursor=sql.rawQuery("Select m_examname,m_examid,m_subjectname,m_subjectcode,m_tm,m_tp,m_em,m_status from Phifi_marks_master where m_examname=? and m_sid=?", new String[]{spn.getSelectedItem().toString(), sid});
                if(cursor.getCount()>0)
                {
                    while (cursor.moveToNext()) {


                        String rexamname;
                        String rexamid;
                        String rsubjectname,rsubjectcode,rtm,rtp,rem,rstatus;
                        rexamname=cursor.getString(cursor.getColumnIndex("m_examname"));
                        rexamid=cursor.getString(cursor.getColumnIndex("m_examid"));
                        rsubjectname=cursor.getString(cursor.getColumnIndex("m_subjectname"));
                        rsubjectcode=cursor.getString(cursor.getColumnIndex("m_subjectcode"));
                        rtm=cursor.getString(cursor.getColumnIndex("m_tm"));
                        rtp=cursor.getString(cursor.getColumnIndex("m_tp"));
                        rem=cursor.getString(cursor.getColumnIndex("m_em"));
                        rstatus=cursor.getString(cursor.getColumnIndex("m_status"));




                        TableRow row = new TableRow(context);
                        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.FILL_PARENT,
                                TableLayout.LayoutParams.WRAP_CONTENT);
                        row.setLayoutParams(lp);

                        // This order matches the header columns: subject code, tm under I.Mark, tp
                        // under E.Mark, em under T.Mark, then status.
                        String values[] = {rsubjectcode, rtm, rtp, rem, rstatus};

                        // jj runs 0 to 4, one cell for each of the five values.
                        for (int jj = 0; jj <= 4; jj++) {
                            TextView tv = new TextView(getActivity());
                            TableRow.LayoutParams lp1 = new TableRow.LayoutParams(
                                    TableRow.LayoutParams.WRAP_CONTENT,
                                    TableRow.LayoutParams.WRAP_CONTENT);
                            tv.setLayoutParams(lp1);
                            tv.setGravity(Gravity.CENTER);
                            tv.setTextSize(16);
                            tv.setTextColor(Color.BLACK);

                            tv.setBackgroundResource(R.drawable.bordertable);
                            tv.setPadding(12, 12, 12, 12);

                            // Any cell whose text is exactly "F" or "P" is coloured and counted,
                            // not just the status column. For example, three subjects with status
                            // P and one with F give passcount 3 and failcount 1.
                            tv.setText(String.valueOf(values[jj].toString()));
                            if(tv.getText().toString().equals("F"))
                            {
                                tv.setTextColor(Color.RED);
                                failcount = failcount + 1;
                            }
                            if(tv.getText().toString().equals("P"))

                            {
                                tv.setTextColor(Color.GREEN);
                                passcount = passcount + 1;
                            }

                            row.addView(tv);

                        }

                        tableLayout.addView(row);
                    }

                }
                cursor.close();
                sql.close();




                // *************** PIE CHART

                try {

                    // The lists and chart are cleared first so slices do not pile up across
                    // selections. Each Entry's x index is its list position, 0 for pass and 1 for
                    // fail, which lines up with the labels and the green and red colours.
                    yvalues.clear();
                    xVals.clear();
                    pieChart.clear();
                    yvalues.add(new Entry(passcount, yvalues.size()));
                    yvalues.add(new Entry(failcount, yvalues.size()));
                    xVals.add(0 , "Pass");
                    xVals.add(1 , "Fail");


                    PieDataSet dataSet = new PieDataSet(yvalues, "Marks Results");
                    ArrayList<Integer> colors = new ArrayList<Integer>();

                    colors.add(Color.rgb(0,128,0));
                    colors.add(Color.rgb(255,0,0));
                    dataSet.setColors(colors);


                    PieData data = new PieData(xVals, dataSet);
                    // Zero decimal places, so a count of 3 shows as "3" rather than "3.0".
                    data.setValueFormatter(new DefaultValueFormatter(0));
                    pieChart.setData(data);
                    pieChart.setDescription("Marks Report");
                    pieChart.setDrawHoleEnabled(true);
                    pieChart.setTransparentCircleRadius(25f);
                    pieChart.setHoleRadius(25f);
                    data.setValueTextColor(Color.WHITE);
                    data.setValueTextSize(18f);
                    pieChart.animateXY(1400, 1400);
                    // The counts are reset again once they have been copied into the chart
                    // entries.
                    failcount = 0;
                    passcount = 0;

                }
                catch(Exception  chartEX)
                {
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });




    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the task's dialog if one exists, so it does not outlive the fragment's view.
        if (getMarks != null && getMarks.pd != null) {
            getMarks.pd.dismiss();
        }
    }

     /**
      * Also called from onCreateView with true. A visible fragment locks the activity to portrait
      * and is retained across activity recreation.
      */
     public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRetainInstance(true);

        }
    }






}

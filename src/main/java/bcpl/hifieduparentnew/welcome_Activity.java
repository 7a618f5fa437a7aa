/*
 * Shows a student profile screen. On creation it reads a stored student id and loads that
 * student's row from the local DBController database into the value text views; if no id is
 * stored, it loads the main profile instead. It then saves the row's id as the current student and
 * starts a GetPhoto task, which fetches a Base64 photo over SOAP and shows it in two circular
 * image views. When more than one profile exists, a switch opens a picker dialog that reloads the
 * views from the chosen row, saves its id and opens ToolsHomeActivity.
 */
package bcpl.hifieduparentnew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import bcpl.DBController;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class welcome_Activity extends Fragment{
    /**
     * Value views: each cursor fill writes columns 2 to 17 into these in declaration order (roll
     * number through present address).
     */
    TextView txtrollno, txtadminno, txtclassname, txtrelation, txtsection, txtbatch, txtReligion, txtGender, txtNationality, txtmothertongue, txtsmobileno, txtfmobile, txtemailid, txtfemailid, txtpaddress, txtpraddress;
    /**
     * Caption views: of these, only name_tv receives data (column 1); the rest only get the custom
     * font.
     */
    TextView name_tv, rollno, adminno, classname, relation, section, batch, Religion, Gender, nationality, mothertongue, smobileno, fmobile, emailid, femail, paddress, praddress;
    TextView editUser1, editUser2, editUser3;
    private SQLiteDatabase ctablename;
    /**
     * Used as both the SharedPreferences file name and the key inside it. saveStudentId writes it
     * and onCreateView reads it back to decide which profile to show.
     */
    public static final String STUDNET_ID = "STUDNETID";
    Switch swithover;
    /**
     * SOAP endpoint queried by GetPhoto; NAMESPACE below is also the prefix of the SOAP action.
     */
    private final String URL = "https://www.schoolservice.example/HiFiEduParentWS/Service.asmx?WSDL";
    private final String NAMESPACE = "http://tempuri.org/";
    CircleImageView circleView,grid_home_image;
    /**
     * Points at the GetPhoto task whose onPreExecute ran last, so onDestroyView can close that
     * task's progress dialog.
     */
    GetPhoto getPhoto;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)   {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE marks the window's content as secure, so Android keeps it out of screenshots
        // and non-secure displays while this profile is shown.
        getActivity().getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
        // Calling the override directly locks the host activity to portrait and retains this
        // fragment instance across configuration changes.
        setUserVisibleHint(true);
        final View myFragmentView = inflater.inflate(R.layout.activity_welcome, container, false);
        getActivity().setTitle("Profile");
        TextView toolbarText = (TextView) myFragmentView.findViewById(R.id.toolbar_text);
        Toolbar toolbar = (Toolbar) myFragmentView.findViewById(R.id.toolbar);

        // The toolbar views may be absent from the inflated layout, so they are styled only when
        // both are found.
        if (toolbarText != null && toolbar != null) {
            toolbarText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/kone.ttf"));
            toolbarText.setTextSize(25);

        }
        circleView = (CircleImageView)myFragmentView.findViewById(R.id.circleView);
        grid_home_image = (CircleImageView)myFragmentView.findViewById(R.id.grid_home_image);
        editUser1 = (TextView) myFragmentView.findViewById(R.id.editUser1);
        editUser2 = (TextView) myFragmentView.findViewById(R.id.editUser2);
        editUser3 = (TextView) myFragmentView.findViewById(R.id.editUser3);
        swithover= (Switch) myFragmentView.findViewById(R.id.swithover);
        name_tv = (TextView) myFragmentView.findViewById(R.id.name_tv);
        rollno = (TextView) myFragmentView.findViewById(R.id.rollno);
        txtrollno = (TextView) myFragmentView.findViewById(R.id.txtrollno);
        adminno = (TextView) myFragmentView.findViewById(R.id.adminno);
        txtadminno = (TextView) myFragmentView.findViewById(R.id.txtadminno);
        classname = (TextView) myFragmentView.findViewById(R.id.classname);
        txtclassname = (TextView) myFragmentView.findViewById(R.id.txtclassname);
        section = (TextView) myFragmentView.findViewById(R.id.section);
        txtsection = (TextView) myFragmentView.findViewById(R.id.txtsection);
        batch = (TextView) myFragmentView.findViewById(R.id.batch);
        txtbatch = (TextView) myFragmentView.findViewById(R.id.txtbatch);
        relation = (TextView) myFragmentView.findViewById(R.id.relation);
        txtrelation = (TextView) myFragmentView.findViewById(R.id.txtrelation);
        Religion = (TextView) myFragmentView.findViewById(R.id.Religion);
        txtReligion = (TextView) myFragmentView.findViewById(R.id.txtReligion);
        Gender = (TextView) myFragmentView.findViewById(R.id.Gender);
        txtGender = (TextView) myFragmentView.findViewById(R.id.txtGender);
        nationality = (TextView) myFragmentView.findViewById(R.id.nationality);
        txtNationality = (TextView) myFragmentView.findViewById(R.id.txtNationality);
        mothertongue = (TextView) myFragmentView.findViewById(R.id.mothertongue);
        txtmothertongue = (TextView) myFragmentView.findViewById(R.id.txtmothertongue);
        smobileno = (TextView) myFragmentView.findViewById(R.id.smobileno);
        txtsmobileno = (TextView) myFragmentView.findViewById(R.id.txtsmobileno);
        fmobile = (TextView) myFragmentView.findViewById(R.id.fmobile);
        txtfmobile = (TextView) myFragmentView.findViewById(R.id.txtfmobile);
        emailid= (TextView) myFragmentView.findViewById(R.id.emailid);
        txtemailid= (TextView) myFragmentView.findViewById(R.id.txtemailid);
        femail= (TextView) myFragmentView.findViewById(R.id.femail);
        txtfemailid= (TextView) myFragmentView.findViewById(R.id.txtfemailid);
        paddress= (TextView) myFragmentView.findViewById(R.id.paddress);
        txtpaddress= (TextView) myFragmentView.findViewById(R.id.txtpaddress);
        praddress= (TextView) myFragmentView.findViewById(R.id.praddress);
        txtpraddress= (TextView) myFragmentView.findViewById(R.id.txtpraddress);

        // The same asset font is applied to every caption, value, edit label and the switch so the
        // whole screen renders in one typeface.
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kone.ttf");
        editUser1.setTypeface(custom_font);
        editUser2.setTypeface(custom_font);
        editUser3.setTypeface(custom_font);
        name_tv.setTypeface(custom_font);
        rollno.setTypeface(custom_font);
        txtrollno.setTypeface(custom_font);
        adminno.setTypeface(custom_font);
        txtadminno.setTypeface(custom_font);
        classname.setTypeface(custom_font);
        txtclassname.setTypeface(custom_font);
        section.setTypeface(custom_font);
        txtsection.setTypeface(custom_font);
        batch.setTypeface(custom_font);
        txtbatch.setTypeface(custom_font);
        relation.setTypeface(custom_font);
        txtrelation.setTypeface(custom_font);
        Religion.setTypeface(custom_font);
        txtReligion.setTypeface(custom_font);
        Gender.setTypeface(custom_font);
        txtGender.setTypeface(custom_font);
        nationality.setTypeface(custom_font);
        txtNationality.setTypeface(custom_font);
        mothertongue.setTypeface(custom_font);
        txtmothertongue.setTypeface(custom_font);
        smobileno.setTypeface(custom_font);
        txtsmobileno.setTypeface(custom_font);
        fmobile.setTypeface(custom_font);
        txtfmobile.setTypeface(custom_font);
        emailid.setTypeface(custom_font);
        txtemailid.setTypeface(custom_font);
        femail.setTypeface(custom_font);
        txtfemailid.setTypeface(custom_font);
        paddress.setTypeface(custom_font);
        txtpaddress.setTypeface(custom_font);
        praddress.setTypeface(custom_font);
        txtpraddress.setTypeface(custom_font);
        swithover.setTypeface(custom_font);

        final DBController controller = new DBController(getActivity());
        controller.onOpen(ctablename);
        // Counts the stored profiles; the profile switch only makes sense when there is more than
        // one to choose from.
        int profilecount=controller.getprofilecount();
        try {
            // With one profile or none, the switch is hidden (GONE), so the picker dialog cannot
            // be reached.
            if (profilecount > 1) {
                swithover.setVisibility(View.VISIBLE);
            } else {
                swithover.setVisibility(View.GONE);
            }
        }
        catch(Exception ee){

        }
        // Only the checked transition opens the picker; both dialog buttons set the switch back to
        // unchecked, which fires this listener again with false and does nothing.
        swithover.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Non-cancelable, so the dialog can only be left through its two buttons, each
                    // of which resets the switch.
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            getActivity());
                    alert.setCancelable(false);
                    alert.setTitle("Select your student");
                    final float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
                    // Converts 500 dp to pixels, rounding to nearest; for example, at density 2.0
                    // it gives (int)(1000 + 0.5) = 1000 px.
                    int width = (int) (500 * scale + 0.5f);


                    // Linear Layout
                    LinearLayout Linlay = new LinearLayout(getActivity());
                    Linlay.setMinimumWidth(width);

                    // Orientation
                    Linlay.setOrientation(LinearLayout.VERTICAL);
                    Linlay.setBackgroundColor(Color.WHITE);
                    Linlay.setOrientation(LinearLayout.VERTICAL);
                    // Spinner entries come from column 1 of the profile list cursor. A row whose
                    // name cannot be read is skipped, so the list can be shorter than the row
                    // count.
                    final List<String> profileNames = new ArrayList<String>();
                    final Spinner spn = new Spinner(getActivity());
                    spn.setBackgroundResource(R.drawable.bg_dropdown);
                    Linlay.addView(spn);
                    alert.setView(Linlay);
                    profileNames.clear();
                    try {
                        controller.onOpen(ctablename);
                        Cursor cur = controller.seletemainprofilepu();
                        if (cur.moveToFirst()) {
                            do {
                                try {
                                    String name = cur.getString(1).toString();
                                    profileNames.add(name);
                                } catch (Exception e) {

                                }
                            } while (cur.moveToNext());
                            // The adapter is built only when the cursor has at least one row; with
                            // no rows the spinner stays without an adapter.
                            ArrayAdapter<String> secdataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_expandable_list_item_1, profileNames) {
                                // Collapsed spinner view: black 16sp text on a transparent
                                // background with a down-arrow drawable on the right.
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View v = super.getView(position, convertView, parent);
                                    ((TextView) v).setTextSize(16);
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.TRANSPARENT);
                                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);


                                    return v;
                                }

                                // Dropdown rows: black centred text on white.
                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                    View v = super.getDropDownView(position, convertView, parent);
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                    ((TextView) v).setGravity(Gravity.CENTER);
                                    return v;
                                }
                            };
                            secdataAdapter.setDropDownViewResource(android.R.layout.simple_expandable_list_item_1);
                            spn.setAdapter(secdataAdapter);
                        }
                        cur.close();
                    } catch (Exception esstudent) {

                    }

                    // The button labelled OK is registered as the negative button and CANCEL as
                    // the positive one; the labels, not the button roles, carry the meaning here.
                    alert.setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        controller.onOpen(ctablename);
                                        // Looks up the profile by the selected display name. If
                                        // the spinner has no selection, getSelectedItem returns
                                        // null, the exception is swallowed, and the views stay
                                        // unchanged.
                                        Cursor cur = controller.seletemainprofileselected(spn.getSelectedItem().toString());
                                        // School code stored under SCHOOLCODE, sent with the
                                        // student id to the photo service; it defaults to an empty
                                        // string when nothing is stored.
                                        String sc = getActivity().getSharedPreferences("SCHOOLCODE", Context.MODE_PRIVATE).getString("SCHOOLCODE", "");
                                        if (cur.moveToFirst()) {

                                            // Each matching row overwrites the same views, so with
                                            // duplicate names the last row wins. Each row also
                                            // starts its own photo request.
                                            do {
                                                name_tv.setText(cur.getString(1).toString());
                                                txtrollno.setText(cur.getString(2).toString());
                                                txtadminno.setText(cur.getString(3).toString());
                                                txtclassname.setText(cur.getString(4).toString());
                                                txtsection.setText(cur.getString(5).toString());
                                                txtbatch.setText(cur.getString(6).toString());
                                                txtrelation.setText(cur.getString(7).toString());
                                                txtReligion.setText(cur.getString(8).toString());
                                                txtGender.setText(cur.getString(9).toString());
                                                txtNationality.setText(cur.getString(10).toString());
                                                txtmothertongue.setText(cur.getString(11).toString());
                                                txtsmobileno.setText(cur.getString(12).toString());
                                                txtfmobile.setText(cur.getString(13).toString());
                                                txtemailid.setText(cur.getString(14).toString());
                                                txtfemailid.setText(cur.getString(15).toString());
                                                txtpaddress.setText(cur.getString(16).toString());
                                                txtpraddress.setText(cur.getString(17).toString());
                                                // Column 0 is the student id. Saving it makes the
                                                // next onCreateView open this student rather than
                                                // the main profile.
                                                saveStudentId(cur.getString(0).toString());
                                                new GetPhoto().execute(cur.getString(0).toString(), sc);
                                              } while (cur.moveToNext());
                                            }
                                        cur.close();
                                    } catch (Exception e) {

                                    }
                                    // Runs after the try block, so ToolsHomeActivity opens even
                                    // when the lookup failed.
                                    startActivity(new Intent(getActivity().getApplicationContext(), ToolsHomeActivity.class));
                                    swithover.setChecked(false);

                                }
                            });
                    // Cancelling only unchecks the switch and closes the dialog; the views and the
                    // stored id are untouched.
                    alert.setPositiveButton("CANCEL",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    swithover.setChecked(false);
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
            }

        });

        // An empty string here means no student has been chosen yet, which selects the
        // main-profile branch below.
        String sid = getActivity().getSharedPreferences(STUDNET_ID, Context.MODE_PRIVATE).getString(STUDNET_ID, "");
        String sc = getActivity().getSharedPreferences("SCHOOLCODE", Context.MODE_PRIVATE).getString("SCHOOLCODE", "");

        if (sid.length()>0) {
            try {
                controller.onOpen(ctablename);
                // Fills the views from the row for the stored id. Here the photo request uses the
                // stored sid itself rather than column 0.
                Cursor cur = controller.seletemainprofilebysid(sid);
                if (cur.moveToFirst()) {

                    do {
                        name_tv.setText(cur.getString(1).toString());
                        txtrollno.setText(cur.getString(2).toString());
                        txtadminno.setText(cur.getString(3).toString());
                        txtclassname.setText(cur.getString(4).toString());
                        txtsection.setText(cur.getString(5).toString());
                        txtbatch.setText(cur.getString(6).toString());
                        txtrelation.setText(cur.getString(7).toString());
                        txtReligion.setText(cur.getString(8).toString());
                        txtGender.setText(cur.getString(9).toString());
                        txtNationality.setText(cur.getString(10).toString());
                        txtmothertongue.setText(cur.getString(11).toString());
                        txtsmobileno.setText(cur.getString(12).toString());
                        txtfmobile.setText(cur.getString(13).toString());
                        txtemailid.setText(cur.getString(14).toString());
                        txtfemailid.setText(cur.getString(15).toString());
                        txtpaddress.setText(cur.getString(16).toString());
                        txtpraddress.setText(cur.getString(17).toString());
                        // Started on each row the cursor yields, so several matching rows start
                        // several requests, and getPhoto ends up on the last one.
                        new GetPhoto().execute(sid, sc);
                        // Writes back the row's id; this normally equals sid but keeps the
                        // preference in step with the database.
                        saveStudentId(cur.getString(0).toString());
                    } while (cur.moveToNext());
                }
                cur.close();
            } catch (Exception e) {

            }
        }
        else {
            try {
                controller.onOpen(ctablename);
                // The fallback query for when no student id is stored. Its last row decides both
                // the views and the id saved as current.
                Cursor cur = controller.seletemainprofile();
                if (cur.moveToFirst()) {

                    do {

                        name_tv.setText(cur.getString(1).toString());
                        txtrollno.setText(cur.getString(2).toString());
                        txtadminno.setText(cur.getString(3).toString());
                        txtclassname.setText(cur.getString(4).toString());
                        txtsection.setText(cur.getString(5).toString());
                        txtbatch.setText(cur.getString(6).toString());
                        txtrelation.setText(cur.getString(7).toString());
                        txtReligion.setText(cur.getString(8).toString());
                        txtGender.setText(cur.getString(9).toString());
                        txtNationality.setText(cur.getString(10).toString());
                        txtmothertongue.setText(cur.getString(11).toString());
                        txtsmobileno.setText(cur.getString(12).toString());
                        txtfmobile.setText(cur.getString(13).toString());
                        txtemailid.setText(cur.getString(14).toString());
                        txtfemailid.setText(cur.getString(15).toString());
                        txtpaddress.setText(cur.getString(16).toString());
                        txtpraddress.setText(cur.getString(17).toString());

                        saveStudentId(cur.getString(0).toString());
                        // no stored student id yet, so the image is requested for this row's id
                        new GetPhoto().execute(cur.getString(0).toString(),sc);
                    } while (cur.moveToNext());
                }
                cur.close();
            } catch (Exception e) {

            }
        }
        return myFragmentView;
    }
    /**
     * Persists the current student id. commit writes synchronously before returning, so the value
     * is on disk before the photo task or any later screen reads it. Failures are silently
     * ignored.
     */
    public void saveStudentId(String sid) {
        try {
            SharedPreferences pref = getActivity().getSharedPreferences(STUDNET_ID, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(STUDNET_ID, sid);
            editor.commit();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the most recently started task's dialog is dismissed. Without this, a dialog still
        // showing when the view is torn down would stay attached to the activity window.
        if (getPhoto != null && getPhoto.pd != null) {
            getPhoto.pd.dismiss();
        }
    }

    /**
     * Besides recording visibility, each visible transition forces portrait orientation and
     * instance retention; any exception, such as no attached activity, is swallowed.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setRetainInstance(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes two string parameters, the student id then the school code. Its result is the photo as
     * Base64 text, or an empty string when the call fails or returns nothing.
     */
    class GetPhoto extends AsyncTask<String, String, String> {
        /**
         * Shown from onPreExecute until onPostExecute; it cannot be cancelled by the user.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.setTitle("Profile");
            pd.show();
            // Registers this task with the fragment so onDestroyView can reach its dialog.
            getPhoto = this;
        }

        @Override
        protected String doInBackground(String... params) {
            String webResponse = "";
            try {
                // Calls the GetPimage operation with the parameters named Sid and SchoolCode.
                SoapObject request = new SoapObject(NAMESPACE, "GetPimage");
                request.addProperty("Sid", params[0]);
                request.addProperty("SchoolCode", params[1]);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                // dotNet mode makes ksoap2 serialize parameters in the form an ASP.NET asmx
                // service expects.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                // The SOAP action is the namespace followed by the method name.
                androidHttpTransport.call(NAMESPACE+ "GetPimage", envelope);
                // The reply is expected as a single primitive string; any other shape throws the
                // cast exception, which leaves the result empty.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                if (response != null) {
                    webResponse = response.toString();
                }
            } catch (Exception e) {
            }
            // Network, parsing or cast errors are swallowed here, so the caller only ever sees the
            // empty default on failure.
            return webResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            try {
                // Closed before decoding; doInBackground always returns a non-null string, so in
                // practice any result reaches the length check below.
                if (result != null || result.length()>0 || !result.equals("") || !result.isEmpty()) {
                    // An empty reply, including every failure from doInBackground, shows the
                    // default emp_icon in both image views.
                    if (result.length() == 0) {
                        grid_home_image.setImageResource(R.drawable.emp_icon);
                        circleView.setImageResource(R.drawable.emp_icon);
                    } else {
                        // Otherwise the reply is Base64-decoded and turned into a bitmap.
                        // Malformed input throws and is caught, leaving whatever image was already
                        // shown.
                        byte[] decodedString = Base64.decode(result, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        grid_home_image.setImageBitmap(decodedByte);
                        circleView.setImageBitmap(decodedByte);
                    }
                }
            }
            catch(Exception e){}
        }
    }
}

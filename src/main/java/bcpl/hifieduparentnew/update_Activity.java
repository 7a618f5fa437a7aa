/*
 * Shows a screen that checks with a SOAP web service whether a newer app version exists. Creating
 * the view marks the window secure, sets the asset font and starts the Updating task. The task
 * makes the call off the main thread and hands the reply string to onPostExecute. If the reply
 * starts with "New", its version part is compared with the one in the addr text, and any
 * difference opens a dialog that can lead to the Updates screen. The updating field holds the
 * running task so onDestroyView can close its progress dialog.
 */
package bcpl.hifieduparentnew;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class update_Activity extends Fragment {

    TextView editUser1;
    TextView addr;
    private final String URL = "http://www.service-host.example/AuditServiceTest/Service.asmx?WSDL";
    private final String NAMESPACE = "http://tempuri.org/";
    Updating updating;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE applies to the whole host activity window, not just this fragment. It blocks
        // screenshots and keeps the content out of recent-apps thumbnails.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        View myFragmentView = inflater.inflate(R.layout.activity_update, container, false);
        // Set up Toolbar at the top of the activity
        TextView toolbarText=(TextView)myFragmentView.findViewById(R.id.toolbar_text);
        Toolbar appToolbar=(Toolbar)myFragmentView.findViewById(R.id.toolbar);
        // The toolbar font is applied only when the layout contains both views.
        if ((toolbarText!=null)&&(appToolbar!=null)) {
            Typeface t1=Typeface.createFromAsset(this.getActivity().getAssets(),
                    "fonts/kone.ttf");
            toolbarText.setTypeface(t1);
            toolbarText.setTextSize(25);
        }
        editUser1 = (TextView) myFragmentView.findViewById(R.id.editUser1);
        addr=(TextView)myFragmentView.findViewById(R.id.addr);
        Typeface custom_font = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/kone.ttf");
        editUser1.setTypeface(custom_font);
        // Each new view starts a fresh check; "KoneCar" becomes the App property of the request.
        new Updating().execute("KoneCar");

        // An OnKeyListener only receives key events while the view is focusable and focused, so
        // both steps are needed.
        myFragmentView.setFocusableInTouchMode(true);
        myFragmentView.requestFocus();
        myFragmentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {  // BACK goes to the tools home screen; only BACK is consumed
                // Acting only on ACTION_UP fires once per press. Returning true for BACK consumes
                // its down event too; other keys pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent inte = new Intent(getActivity().getApplicationContext(),
                            ToolsHomeActivity.class);
                    startActivity(inte);
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return myFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the progress dialog belongs to this screen's activity; a new view runs a fresh check
        if (updating != null && updating.pd != null) {
            updating.pd.dismiss();
        }
    }

    /**
     * Returns the raw reply text, or an empty string when the call fails or the reply is null.
     */
    class Updating extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        protected void onPreExecute ()
        {
            super.onPreExecute();

            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setTitle("New Version Checking");
            // The user cannot dismiss this; onPostExecute, or leaving the screen, closes it.
            pd.setCancelable(false);
            pd.show();
            // Storing the task here lets onDestroyView reach pd after the user leaves the screen.
            updating = this;
        }

        @Override
        protected String doInBackground(String... params) {
            String Results = "";
            try{

                final String METHOD_NAME = "UpdateNewVersion";
                final String SOAP_ACTION = NAMESPACE+METHOD_NAME;
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("App",params[0]);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                // The dotNet flag makes ksoap2 write the request in the form .NET web services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                new HttpTransportSE(URL).call(SOAP_ACTION, envelope);
                // The cast expects a primitive reply; a complex one throws, and the catch below
                // leaves Results empty.
                SoapPrimitive result = (SoapPrimitive)envelope.getResponse();

                if (result != null) {
                    Results = result.toString();
                }

            }catch (Exception ex){

            }
            // An empty result carries no "New" prefix, so onPostExecute shows no dialog.
            return Results;

        }

        protected void onPostExecute(String  Results){

            super.onPostExecute(Results);

            if (pd != null)
            {
                // The dialog is closed before parsing, so a parse error below cannot leave it on
                // screen.
                pd.dismiss();
            }

            String serverVersion="";

            try{
                if(Results!=null||Results.length()>0) {

                    if (Results.startsWith("New")) {

                        // Compare the server's version with the one shown in the address field
                        serverVersion=Results.split("-")[1];

                        String addrText=addr.getText().toString();


                        // Example: the reply "New-2.1" gives serverVersion "2.1", and the addr
                        // text "v/2.0" gives localVersion "2.0". They differ, so the popup shows.
                        // If either text lacks its separator, index 1 throws, the catch swallows
                        // it and nothing is shown.
                        String localVersion=addrText.split("/")[1];


                        // This is an exact string comparison, so any difference triggers the
                        // popup, even "2.10" against "2.1" or a lower server version.
                        if (!serverVersion.equals(localVersion)) {

                            popupshowMessage();
                        }
                    }
                }

            }
            catch (Exception ex)
            {

            }



        }


    }


    /**
     * Returns true only when there is an active network that reports itself connected.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    public void popupshowMessage() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setTitle("UPDATE");
        alertDialog.setMessage("New Version Is Available");
        alertDialog.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // When offline, UPDATE does nothing beyond the dialog's own automatic dismissal.
                if(isConnected()){
                    // Finishing the host first means Back from Updates does not return to this
                    // screen. getActivity() is still usable for the next line, since finish()
                    // takes effect later.
                    getActivity().finish();
                    startActivity(new Intent(getActivity().getApplicationContext(),
                            Updates.class));
                }
            }
        });

        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

}

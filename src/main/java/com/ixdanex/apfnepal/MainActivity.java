/*
 * Home screen that routes each of twelve tiles through one click handler, which starts a section
 * screen, places a call or opens an SMS form. The options menu shows an about dialog, opens the
 * store page, or clears seven stored tables through DatabaseHandler. The SMS form is built in
 * callAlertbox: radio clicks show or hide the id field and set its hint, and the Send button
 * passes the checked radio id and the typed text to sendSms. sendSms picks a keyword prefix and
 * hands the message to sendMessage. Pressing back asks for confirmation before the activity
 * finishes.
 */
package com.ixdanex.apfnepal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixdanex.apfnepal.databasehandler.DatabaseHandler;
import com.ixdanex.apfnepal.databasehandler.ServerRequest;

public class MainActivity extends Activity implements OnClickListener {
	LinearLayout vacancy,events,library,results,notice,news,tenders,call,sms,video,photo,radio;
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		
		// Missing connectivity only shows a warning; the screen is still built and every tile
		// still works.
		if (!ServerRequest.isNetworkConnected(getApplicationContext())) {
			toast("No internet connection available");
		}
		
		call = (LinearLayout) findViewById(R.id.btn_home_call);
		sms = (LinearLayout) findViewById(R.id.btn_home_sms);
		notice = (LinearLayout) findViewById(R.id.btn_home_notice);
		news = (LinearLayout) findViewById(R.id.btn_home_news);
		events = (LinearLayout) findViewById(R.id.btn_home_events);
		library = (LinearLayout) findViewById(R.id.btn_home_library);
		results = (LinearLayout) findViewById(R.id.btn_home_results);
		tenders = (LinearLayout) findViewById(R.id.btn_home_tender);
		vacancy = (LinearLayout) findViewById(R.id.btn_home_vacancy);
		radio= (LinearLayout) findViewById(R.id.btn_home_radio);
		photo = (LinearLayout) findViewById(R.id.btn_home_photo);
		video = (LinearLayout) findViewById(R.id.btn_home_video);
		context= getApplicationContext();
		
		
		// Every tile shares this activity as its listener, so onClick tells them apart by view id.
		video.setOnClickListener(this);
		photo.setOnClickListener(this);
		radio.setOnClickListener(this);
		vacancy.setOnClickListener(this);
		library.setOnClickListener(this);
		results.setOnClickListener(this);
		tenders.setOnClickListener(this);
		call.setOnClickListener(this);
		sms.setOnClickListener(this);
		notice.setOnClickListener(this);
		news.setOnClickListener(this);
		events.setOnClickListener(this);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	
	@Override
	protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_information:
				showAlertInfromation();
			break;
		case R.id.action_rating:
			// Opens up the Google Play store and shows the current app only
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ getPackageName())));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(
						Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ getPackageName())));
				}
			break;
		case R.id.action_refresh:
			// Refresh only deletes the stored rows of the listed tables; nothing is fetched from
			// this screen, and the step is skipped without a connection.
			if(ServerRequest.isNetworkConnected(getApplicationContext())){
				Toast.makeText(getApplicationContext(), "Please wait ... " +
						"while refreshing data ...", Toast.LENGTH_LONG).show();
				DatabaseHandler dh = new DatabaseHandler(getApplicationContext());
				dh.deleteAllData(new String[]{"notices", "ebooks", "events", "gallery","vaccancy","video","news"});
			}
			else{
			Toast.makeText(getApplicationContext(), "Need Internet Connection to refresh...", Toast.LENGTH_LONG).show();}
			break;

		default:
			break;
		}
	
		// The base class result is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}
	
	private void showAlertInfromation() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("About APF Nepal");
		ab.setMessage("This is the official app of Armed Police Force, " +
				"Nepal. You can view news, notices, vacancies, events, gallery, " +
				"videos etc. related to APF here."+"\n\n"+"For any queries, email " +
				"us at support@mail.example.").setPositiveButton("OK", null);
		ab.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home_call:
				makeCall();
			break;
		case R.id.btn_home_sms:
				callAlertbox();
			break;
		case R.id.btn_home_notice:
				startActivity(new Intent(this, ApfNoticeActivity.class));
			break;
		case R.id.btn_home_news:
				startActivity(new Intent(this, ApfNewsActivity.class));
			break;
		case R.id.btn_home_results:
				startActivity(new Intent(this, ApfResultsActivity.class));
			break;
		case R.id.btn_home_tender:
				startActivity(new Intent(this, ApfTendersActivity.class));
			break;
		case R.id.btn_home_events:
				startActivity(new Intent(this, ApfEventsActivity.class));
			break;
		case R.id.btn_home_library:
				startActivity(new Intent(this, ApfLibraryActivity.class));
			break;
		case R.id.btn_home_vacancy:
				startActivity(new Intent(this, ApfVaccancyActivity.class));
			break;
		case R.id.btn_home_radio:
			// The radio screen is the only tile that checks the connection before starting.
			if(ServerRequest.isNetworkConnected(this))
				startActivity(new Intent(this, ApfMusicplayer.class));
			else
				toast("You need the internet connection");
			break;
		case R.id.btn_home_photo:
				startActivity(new Intent(this, ApfGalleryActivity.class));
			break;
		case R.id.btn_home_video:
				startActivity(new Intent(this, ApfvideoActivity.class));
			break;
		default:
			break;
		}
	}
	
	private void makeCall() {
		// ACTION_CALL dials at once without a confirm step, and Android requires the CALL_PHONE
		// permission for it.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		callIntent.setData(Uri.parse("tel:1114"));
		startActivity(callIntent);
	}
	
	public void callAlertbox() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View alertview=layoutInflater.inflate(R.layout.apfsmsalertbox, null);
        // Kept final so the Send button can read whichever option is checked at the moment it is
        // pressed.
        final RadioGroup options = (RadioGroup) alertview.findViewById(R.id.radiooption); 
 
 
        RadioButton help = (RadioButton) alertview.findViewById(R.id.radiohelp);
        RadioButton str = (RadioButton) alertview.findViewById(R.id.radiostr);
        RadioButton rct = (RadioButton) alertview.findViewById(R.id.radiorct);
        RadioButton spc = (RadioButton) alertview.findViewById(R.id.radiospc);
        
        final EditText staffid=(EditText) alertview.findViewById(R.id.smsalert_edt_staffid);
        
        // The help option sends no text, so its field is hidden; the other three options show it
        // again.
        help.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (staffid.isShown()) {
					staffid.setVisibility(View.GONE);
				}	
			}
		});
        
        
        str.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				staffid.setVisibility(View.VISIBLE);
				staffid.setHint(" Staff Id here ");
				
				
			}
		});
        
        rct.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v){
				staffid.setVisibility(View.VISIBLE);
				staffid.setHint(" Recruitment number here");
		
				
			}
		});
        
        spc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				
				staffid.setVisibility(View.VISIBLE);
				staffid.setHint(" Staff Id here ");
				
			}
		});
        
        
        
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setView(alertview);
		// If no option is checked, getCheckedRadioButtonId returns -1, which matches no case in
		// sendSms, so nothing is sent.
		ab.setPositiveButton("Send SMS", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				

				int selected=options.getCheckedRadioButtonId();
				sendSms(selected,staffid.getText().toString());
			}
		});
		ab.setNegativeButton("Dismiss", null);
		ab.create().show();
	}
	
	/**
	 * Builds the message from a keyword and the typed text: the str option with text 1234 sends
	 * TRA 1234. For the three options that need text, an empty field shows a toast instead; text
	 * made only of spaces is still sent, and the help option ignores the text.
	 */
	protected void sendSms(int selected,String txt) {
		switch (selected) {
		case R.id.radiohelp:
			sendMessage("HLP");
			break;
		case R.id.radiostr:
			if (txt.isEmpty() && txt.length() <= 0) {
				toast("Please Put in Staff Id");
			} else
				sendMessage("TRA " + txt);
			break;
		case R.id.radiorct:
			if (txt.isEmpty() && txt.length() <= 0) {
				toast("Please Put in recruitment number");
			} else
				sendMessage("RCT " + txt);
			break;
		case R.id.radiospc:
			if (txt.isEmpty() && txt.length() <= 0) {
				toast("Please Put in Staff Id");
			} else
				sendMessage("PMT " + txt);
			break;
		default:
			break;
		}
		
	}
	/**
	 * No sent or delivery intents are passed, so the success toast means only that the call
	 * returned without throwing, not that the message was delivered.
	 */
	private void sendMessage(String txt_message) {
		try {
		    SmsManager smsManager = SmsManager.getDefault();
		    smsManager.sendTextMessage("1114", null, txt_message, null, null);
		    Toast.makeText(getApplicationContext(), "SMS Sent!", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		    Toast.makeText(getApplicationContext(),
		        "SMS faild, please try again later!", Toast.LENGTH_LONG).show();
		    e.printStackTrace();
		}
	}
	
	/**
	 * Uses the long duration, unlike the short toasts on the video screen.
	 */
	public void toast(String message){
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onBackPressed() {
		showColseconfirm();
	}

	/**
	 * Only Yes finishes the activity; No has no listener and just closes the dialog.
	 */
	private void showColseconfirm() {
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle("APF Nepal")
		.setMessage("Do you want to close the Application ?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				
			}
		})
		.setNegativeButton("No",null)
		.create().show();
	}
}

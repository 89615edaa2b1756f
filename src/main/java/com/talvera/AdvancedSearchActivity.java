/*
 * Builds a search screen where the user picks a category, skills and a location, then runs a
 * background search and opens the result list in the search tab. On creation it asks a common
 * service for the skill list, and both services report back through a result receiver using code 0
 * (running), 1 (finished) or 2 (error), plus a "response_action" naming the request. Skill names
 * picked in a multi-choice dialog are written into the skills field, and turned back into ids
 * through a map built from the retrieved skills just before the search intent is sent. A non-empty
 * result switches to tab 2 and starts the result list in the search activity group, while an empty
 * one shows an alert.
 */
package com.talvera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvera.dto.PackageDTO;
import com.talvera.dto.Skill;
import com.talvera.dto.UserProfile;
import com.talvera.map.utils.ParcelableGeoPoint;
import com.talvera.service.TalveraCommonService;
import com.talvera.service.SearchService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdvancedSearchActivity extends Activity implements TalveraResultReceiver.Receiver {

	private final String TAG = this.getClass().getSimpleName();
	private Button advancedSearchBtn;
	private EditText selectSkills, selectLocation;
	private Spinner selectCategory;
	/**
	 * Checked flags for the dialog, one per entry of availableSkillsSet after sorting, all false
	 * when created; null until the skills response arrives. The platform's multi-choice dialog
	 * writes its checked state back into this array.
	 */
	private boolean[] skillSelections;
	private ArrayList<String> selectedSkills;
	private StringBuffer selectedStringBuffer;
	private TalveraResultReceiver mReceiver;
	private ProgressDialog progressDialog = null;
	/**
	 * Category code sent to the search service: "ALL" for None, "4" Angel, "2" Consultancy, "8"
	 * Entrepreneur, "3" Services. Stays null until the spinner reports a selection.
	 */
	private String user_type = null;
	/**
	 * Sorted skill names shown in the dialog; replaced on each skills response.
	 */
	private ArrayList<String> availableSkillsSet = new ArrayList<String>();
	/**
	 * Skills as returned by the service, used to map names back to ids; set to an empty list when
	 * the response has none.
	 */
	private ArrayList<Skill> retrievedSkillsSet = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflation and the dialogs use the parent activity as context, since this screen runs
		// nested inside another activity. onReceiveResult also expects the grandparent to be a
		// TalveraTabViewActivity.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.advanced_search_view, null);
		this.setContentView(viewToLoad);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		selectSkills = (EditText) this.findViewById(R.id.selected_skills);
		advancedSearchBtn = (Button) this.findViewById(R.id.advanced_search_btn);
		selectCategory = (Spinner) this.findViewById(R.id.spinner1);
		String[] category_array_one = { "None", "Angel", "Entrepreneur",
				"Consultancy", "Services" };
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, category_array_one);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectCategory.setAdapter(spinnerArrayAdapter);
		selectLocation = (EditText) this.findViewById(R.id.selected_location);
		selectedSkills = new ArrayList<String>(10);
		// A Handler made here binds to the main thread's looper, so onReceiveResult runs on the UI
		// thread and may touch views.
		mReceiver = new TalveraResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		/** Call to get Skills from the server and populate the skills list **/
		populateSkillsSet();

		selectSkills.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// showDialog builds a dialog through onCreateDialog only the first time an id is
				// used; later clicks reuse the same dialog and its checked state.
				showDialog(0);

			}
		});

		// It is called when search button is pressed.
		advancedSearchBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The progress dialog stays up until the next onReceiveResult call dismisses it.
				startProgressDialog();
				Log.e(TAG, "%%%%%%%%%%%%%%%%%%%%%%%%%%%%" + user_type);
				Intent serviceIntent = new Intent(AdvancedSearchActivity.this,
						SearchService.class);
				serviceIntent.setAction("search.advance");
				serviceIntent.putExtra("receiver", mReceiver);
				serviceIntent.putExtra("user_type", user_type);
				String search_skills = selectSkills.getText().toString()
						.trim();
				// A blank field sends null. Otherwise names become ids: if Java maps to 7 and
				// Design to 12, "Java, Design, " splits into "Java", " Design" and " ", and after
				// trimming gives "7,12,". The blank piece is not a key, so it is skipped.
				if (search_skills.trim().compareTo("") != 0) {
					search_skills = getSkillsIds(search_skills);
				} else {
					search_skills = null;
				}
				String search_location = selectLocation.getText().toString()
						.trim();
				// An empty location is sent as null rather than "".
				if (search_location.trim().compareTo("") == 0) {
					search_location = null;
				}
				// The category goes out under both "user_type" and "search_user_type".
				serviceIntent.putExtra("search_user_type", user_type);
				serviceIntent.putExtra("search_skills", search_skills);
				serviceIntent.putExtra("search_location", search_location);
				AdvancedSearchActivity.this.startService(serviceIntent);

			}
		});

		selectCategory
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						String selected = parentView
								.getItemAtPosition(position)
								.toString();
						if (selected.compareTo("None") == 0) {
							user_type = "ALL";
						} else if (selected.compareTo("Angel") == 0) {
							user_type = "4";
						} else if (selected.compareTo("Consultancy") == 0) {
							user_type = "2";
						} else if (selected.compareTo("Entrepreneur") == 0) {
							user_type = "8";
						} else if (selected.compareTo("Services") == 0) {
							user_type = "3";
						}
					}

					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});
	}

	private void startProgressDialog() {
		// Uses the parent as context, like the other dialogs here, since this activity is nested.
		progressDialog = ProgressDialog.show(this.getParent(), "",
				getString(R.string.PleaseWait), true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Get the skills available from service
	 **/
	private void populateSkillsSet() {
		startProgressDialog();
		Intent serviceIntent = new Intent(this, TalveraCommonService.class);
		serviceIntent.setAction("commonservice.getskills");
		serviceIntent.putExtra("receiver", mReceiver);
		this.startService(serviceIntent);
	}

	/**
	 * Dynamically generate a dialog to display it for Skills selection
	 **/
	@Override
	protected Dialog onCreateDialog(int id) {
		// Runs once per dialog id, clearing the field when the dialog is first built.
		selectSkills.setText("");
		return new AlertDialog.Builder(this.getParent())
				.setTitle("Skills")
				.setMultiChoiceItems(
						availableSkillsSet
								.toArray(new CharSequence[availableSkillsSet
										.size()]), skillSelections,
						new DialogSelectionClickHandler())
				.setPositiveButton("OK", new DialogButtonClickHandler())
				.create();
	}

	/**
	 * Rebuilds the list from the checked flags in sorted order. With Art and Java checked, the
	 * field reads "Art, Java, ", and getSkillsIds tolerates the trailing separator.
	 */
	protected void retrieveSelectedSkills() {
		selectedSkills.clear();
		selectSkills.setText("");
		for (int i = 0; i < availableSkillsSet
				.toArray(new CharSequence[availableSkillsSet.size()]).length; i++) {
			Log.e("Skills",
					availableSkillsSet
							.toArray(new CharSequence[availableSkillsSet
									.size()])[i]
							+ " selected: " + skillSelections[i]);
			if (skillSelections[i] == true) {
				selectedSkills.add(availableSkillsSet
						.toArray(new CharSequence[availableSkillsSet.size()])[i]
						.toString());
			}
		}
		selectedStringBuffer = new StringBuffer();
		for (String skill : selectedSkills) {
			selectedStringBuffer.append(skill + ", ");
		}
		selectSkills.setText(selectedStringBuffer);

	}

	public class DialogSelectionClickHandler implements
			DialogInterface.OnMultiChoiceClickListener {

		@Override
		public void onClick(DialogInterface dialog, int clicked, boolean selected) {
			Log.e("",
					availableSkillsSet
							.toArray(new CharSequence[availableSkillsSet.size()])[clicked]
							+ " selected: " + selected);
		}
	}

	public class DialogButtonClickHandler implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int clicked) {
			switch (clicked) {
			case DialogInterface.BUTTON_POSITIVE:
				retrieveSelectedSkills();
				break;
			}
		}
	}

	public void onBackPressed() {
		// Back does not finish this activity. It switches the shared tab host to the first tab.
		TalveraTabViewActivity.tabHost.setCurrentTab(0);
	}

	// ================Talvera Receiver interface impl "Begin"================
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		/** 1. Hide the Progress dialog **/
		if (progressDialog != null) {
			// Dismissed for every result code, including "running".
			progressDialog.dismiss();
		}

		switch (resultCode) {
		case 0: // running
			Log.d(TAG, "Running");
			break;
		case 2: // error
			String errorMessage = resultData.getString("message");
			// handle the error;
			showAlert(getString(R.string.Error), errorMessage);
			break;
		case 1: // finished
			String response_action = resultData.getString("response_action");
			Log.e("", "SUCESS:" + response_action);

			// Skills response: names are collected, sorted, and a fresh selection array of the
			// same length is created.
			if ("commonservice.getskills".equals(response_action)) {
				availableSkillsSet = new ArrayList<String>();
				retrievedSkillsSet = resultData
						.getParcelableArrayList("skillList");

				if (retrievedSkillsSet != null && !retrievedSkillsSet.isEmpty()) {
					Iterator<Skill> it = retrievedSkillsSet.iterator();
					while (it.hasNext()) {
						Skill skill = it.next();

						availableSkillsSet.add(skill.getSkill());
					}
					Collections.sort(availableSkillsSet);
					skillSelections = new boolean[availableSkillsSet
							.toArray(new CharSequence[availableSkillsSet.size()]).length];

				} else {
					retrievedSkillsSet = new ArrayList<Skill>();
				}

			} else if ("search.advance".equals(response_action)) {
				Log.d(TAG,
						"@@@@@@@@@@@@@@@@@@@@@@@ ADVANCED SEARCH SUCCESS @@@@@@@@@@@@@@@@@@");
				boolean isEmpty = false;
				// Category codes other than "3" read profile results from the application context.
				// "3", or a null category, reads package results.
				if ((user_type != null)
						&& !(user_type.equals("3"))) {
					ArrayList<Map<String, UserProfile>> searchResult = TalveraApplicationContext.getTalveraApplicationContext()
							.getSearchResult();

					Log.d(TAG, "searchResult.size:" + searchResult.size());
					if (searchResult.isEmpty()) {
						isEmpty = true;
					}
				} else {
					ArrayList<Map<String, PackageDTO>> packageSearchResult = TalveraApplicationContext.getTalveraApplicationContext()
							.getPackageSearchResult();
					Log.d(TAG,
							"packageSearchResult.size:"
									+ packageSearchResult.size());
					if (packageSearchResult.isEmpty()) {
						isEmpty = true;
					}
				}
				// The flag picks which geo point to forward, and the extra keeps the key it
				// arrived under.
				boolean isSearchForMyLocation = resultData
						.getBoolean("isSearchForMyLocation");
				Log.d(TAG, "isSearchForMyLocation:" + isSearchForMyLocation);

				if (!isEmpty) {
					Intent searchListIntent = new Intent(this,
							SearchResultListActivity.class);
					searchListIntent.putExtra("location", selectLocation.getText().toString().trim());
					searchListIntent.putExtra("searchUserType", user_type);
					searchListIntent.putExtra("isSearchForMyLocation",
							isSearchForMyLocation);
					ParcelableGeoPoint parGeo;
					if(isSearchForMyLocation)
					{
						parGeo=resultData.getParcelable("myLocationGeoPoint");
						searchListIntent.putExtra("myLocationGeoPoint", parGeo);
					}
					else
					{
						parGeo=resultData.getParcelable("searchLocationGeoPoint");
						searchListIntent.putExtra("searchLocationGeoPoint", parGeo);
					}

					((TalveraTabViewActivity) this.getParent().getParent())
					.setCurrentTab(2);

					// Resetting the group lets the result list replace earlier child screens. If
					// the group is null, the tab still switches but no list is started.
					if (SearchActivityGroup.searchActivityGroup != null) {
						SearchActivityGroup.searchActivityGroup
								.resetActivityGroup();
						SearchActivityGroup.searchActivityGroup
								.startChildActivity("searchResultListActivity",
										searchListIntent);
						
					}
					// The location field is cleared only after a successful navigation.
					this.selectLocation.setText("");
				} else {
					showAlert(getString(R.string.Error), "Records not found");
				}
			}

			break;
		default:
			break;
		}

	}

	private void showAlert(String title, String message) {
		// The OK button does nothing beyond the dialog's own closing on click.
		AlertDialog invalidAlert = new AlertDialog.Builder(this.getParent()).create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(title);
		invalidAlert.setMessage(message);
		invalidAlert.setButton(this.getString(R.string.positiveButtonText_OK),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

					}

				});
		invalidAlert.show();
	}

	// ================Talvera Receiver interface impl "End"================

	/**
	 * Maps comma-separated skill names to a comma-separated list of skill ids.
	 */
	private String getSkillsIds(String skills) {
		// Names missing from the map are dropped. If none match, the result is "" rather than
		// null.
		StringBuffer skillIds = new StringBuffer();
		Log.d(TAG, "skills:" + skills);
		if (skills != null) {
			Map<String, String> skillMap = getSkillMap();
			String[] skillArr = skills.split(",");
			for (String skill : skillArr) {
				Log.d(TAG, "skill:" + skill.trim());
				if (skillMap.containsKey(skill.trim())) {
					skillIds.append(skillMap.get(skill.trim()) + ",");
					Log.d(TAG, "skillIds:" + skillIds.toString());
				} else {
					Log.d(TAG, "Key not found");
				}
			}
		}

		Log.d(TAG, "skillIds:" + skillIds.toString());
		return skillIds.toString();
	}

	/**
	 * Builds a skill name to skill id lookup from the retrieved skills.
	 */
	private Map<String, String> getSkillMap() {
		// Keys and values are trimmed. A later skill with the same trimmed name overwrites the
		// earlier id.
		Map<String, String> skillMap = new HashMap<String, String>();
		if (retrievedSkillsSet != null && !retrievedSkillsSet.isEmpty()) {
			for (Skill skill : retrievedSkillsSet) {
				skillMap.put(skill.getSkill().trim(), skill.getSkillId().trim());
			}
		}
		Log.d(TAG, "skillMap:" + skillMap.toString());
		return skillMap;
	}

}

/*
 * Builds and shows a details dialog for a call-log entry. The constructor stores its arguments and
 * calls init, which creates and positions the Dialog and finds its text views. addressDetail then
 * fills them from a lookup of the number, and showAddress sets the region text; afterwards the
 * values in callInfo are applied. Every filled field sets the shared flag, and the dialog is shown
 * only if at least one did. Fields with no data are hidden together with their labels.
 */
package com.dravilix.calldetailblocker.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravilix.calldetailblocker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CustomPickerLog {

	private Context mContext;
	public Dialog dialog;
	String number, contactName, mGravity;
	/**
	 * Static, so every instance shares it and the value from the most recent constructor call
	 * wins.
	 */
	private static int mHeight;
	TextView networkInfo, name, contactNumber, type, networkType, service_region, regionText, typeText, networkInfoText, networkTypeText;
	CallInfoAttributes callInfo;
	/**
	 * Becomes true once any field gets content; init resets it before filling.
	 */
	boolean flag = false;
	List<TellInfo_city> cities;

	public CustomPickerLog(Context context, String number, String contactName, String mGravity, int height,
			CallInfoAttributes callInfo) {

		this.mContext = context;
		this.number = number;
		this.contactName = contactName;
		this.mGravity = mGravity;
		this.mHeight = height;
		this.callInfo = callInfo;
		init();

	}

	private void init() {
		dialog = new Dialog(mContext, R.style.DialogTheme);
		flag = false;
		Window window = dialog.getWindow();

		// Compared ignoring case, so a null mGravity throws NullPointerException here. Any value
		// other than "center" places the dialog at the top, offset by the height plus 60. For
		// example, a height of 100 gives y = 160.
		if (mGravity.equalsIgnoreCase("center")) {
			window.setGravity(Gravity.CENTER);
		} else {
			window.setGravity(Gravity.TOP);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.y = mHeight + 60;
			dialog.getWindow().setAttributes(params);
		}
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.picker_layout);
		dialog.setCancelable(true);

		regionText = (TextView) dialog.findViewById(R.id.txt_service_region);
		typeText = (TextView) dialog.findViewById(R.id.txt_type);
		networkInfoText = (TextView) dialog.findViewById(R.id.txt_networkInfo);
		networkTypeText = (TextView) dialog.findViewById(R.id.txt_network_type);
		
		service_region = (TextView) dialog.findViewById(R.id.service_region);
		type = (TextView) dialog.findViewById(R.id.type);
		networkInfo = (TextView) dialog.findViewById(R.id.network_Info);
		networkType = (TextView) dialog.findViewById(R.id.network_type);
		name = (TextView) dialog.findViewById(R.id.contact_name);
		contactNumber = (TextView) dialog.findViewById(R.id.number);
		// Runs before the callInfo checks, so a non-empty number or location in callInfo
		// overwrites the texts set here, and an empty location keeps the region found there.
		addressDetail();
		if (callInfo != null) {

			// A null, blank or "UNKNOWN" (any case) number hides the number view and also the type
			// label. That hides the values addressDetail put there.
			if (callInfo.getNUMBER() != null && !callInfo.getNUMBER().trim().equals("")
					&& !callInfo.getNUMBER().equalsIgnoreCase("UNKNOWN")) {
				contactNumber.setText(callInfo.getNUMBER());
				flag = true;
			} else {
				contactNumber.setVisibility(View.GONE);				
				typeText.setVisibility(View.GONE);
			}

				if (callInfo.getLocation() != null && !callInfo.getLocation().trim().equals("")) {
					service_region.setText(callInfo.getLocation());
					flag = true;
				} else if (service_region.getText().length() == 0) {
					service_region.setVisibility(View.GONE);
					regionText.setVisibility(View.GONE);
				}
			
		}
		if (flag)
			dialog.show();

	}

	/**
	 * Must run after the views are found, since it writes into them. The name view is set from the
	 * constructor argument, not from the lookup.
	 */
	private void addressDetail() {
		TelInfo telInfo = Utils.getDetailOfCaller(mContext, number);
		if (telInfo != null) {

			String circle = telInfo.getTelCircle();
			String city = telInfo.getCity();
			Log.e("Contact name", "--->" + telInfo.getContactName());
			Log.e("Network info", "===>" + telInfo.getCarrier());
			name.setText(contactName);
			contactNumber.setText(telInfo.getNumber());
			if (telInfo.getCarrier() != null && !(telInfo.getCarrier().trim()).equals("")) {
				networkInfo.setText(telInfo.getCarrier());
				flag = true;
			} else {
				networkInfo.setVisibility(View.GONE);
				networkInfoText.setVisibility(View.GONE);
			}
			
			
			// The network type comes from a substring of the carrier, with "GSM" checked before
			// "CDMA". For example, a carrier containing "GSM" shows "GSM". A carrier with neither
			// substring hides the row.
			if (telInfo.getCarrier() != null && !(telInfo.getCarrier().trim()).equals("")) {
				if (telInfo.getCarrier().contains("GSM")) {
					networkType.setText("GSM");
					flag = true;
				} else if (telInfo.getCarrier().contains("CDMA")) {
					networkType.setText("CDMA");
					flag = true;
				}  
					else {
					networkType.setVisibility(View.GONE);
					networkTypeText.setVisibility(View.GONE);
				}
			} else {
				networkType.setVisibility(View.GONE);
				networkTypeText.setVisibility(View.GONE);
			}

			// Hidden when it matches the unKnown string resource, ignoring case.
			if (telInfo.getNumberType() != null
					&& !telInfo.getNumberType().equalsIgnoreCase(mContext.getString(R.string.unKnown))) {
				type.setText(telInfo.getNumberType());
				flag = true;
			} else {
				type.setVisibility(View.GONE);
				typeText.setVisibility(View.GONE);
			}

			// Splits the comma-separated city into a list stored back on telInfo for showAddress.
			// StringTokenizer skips empty tokens, so "A,,B" gives two cities and an empty string
			// gives none, leaving the list unchanged.
			if (circle != null && city != null) {
				StringTokenizer stringTokenizer_city = new StringTokenizer(city, ",");
				if (stringTokenizer_city != null && stringTokenizer_city.countTokens() > 0) {
					List<TellInfo_city> cities = new ArrayList<TellInfo_city>();
					while (stringTokenizer_city.hasMoreTokens()) {
						TellInfo_city tellInfo_city = new TellInfo_city();
						tellInfo_city.setCity(stringTokenizer_city.nextToken());
						cities.add(tellInfo_city);
					}
					telInfo.setTellInfo_city(cities);
				}
			}
			showAddress(telInfo);
		}
	}

	/**
	 * Needs a circle longer than one character. With one city the text is "city(circle)". With
	 * several cities the circle comes first: cities A and B in circle C give "C(A, B)". With no
	 * cities the text is the circle alone.
	 */
	private void showAddress(TelInfo tellInfo) {
		if (tellInfo != null && tellInfo.getTelCircle() != null && tellInfo.getTelCircle().length() > 1) {
			cities = tellInfo.getTellInfo_city();
			if (cities != null && cities.size() > 0) {

				if (cities.size() == 1) {
					TellInfo_city tellInfo_city = cities.get(0);
					cities = null;
					service_region.setText(tellInfo_city.getCity() + "(" + tellInfo.getTelCircle() + ")");
					flag = true;
				} else {
					String city_names = "";
					for (int i = 0; i < cities.size(); i++) {
						TellInfo_city tellInfo_city = cities.get(i);
						// The separator is left off after the last city.
						city_names = city_names + tellInfo_city.getCity() + (i != (cities.size() - 1) ? ", " : "");
					}
					service_region.setText(tellInfo.getTelCircle() + "(" + city_names + ")");
					flag = true;
				}
			} else {
				service_region.setText(tellInfo.getTelCircle());
				flag = true;
			}
		} else {
			service_region.setVisibility(View.GONE);
			regionText.setVisibility(View.GONE);
		}

	}

}

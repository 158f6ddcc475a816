/*
 * Builds a full-screen, untitled dialog describing one phone number and shows it at once. The
 * constructor stores the number, contact name, gravity and height, then init() creates the window,
 * finds its views and fills them before calling show(). addressDetail() asks
 * Utils.getDetailOfCaller for a TelInfo, writes name, number, carrier, network type and number
 * type, and splits the comma-separated city into TellInfo_city entries on that TelInfo.
 * showAddress() then reads those entries for the region line. Any detail with no value hides both
 * its value view and its caption view; a null lookup leaves the views as the layout defines them.
 */
package com.dravilix.calldetailblocker.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravilix.calldetailblocker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class DialogCallLog {

	public Dialog dialog;
	private Context mContext;
	TextView name, contactNumber, service_region, type, networkInfo, networkType, regionText, typeText, networkInfoText,
			networkTypeText;
	String number, contactName, mGravity;
	boolean flag = false;
	CallInfoAttributes callInfo;
	List<TellInfo_city> cities;
	/**
	 * Static, so each new dialog overwrites the height seen by every instance.
	 */
	private static int mHeight;

	public DialogCallLog(Context context, String nmbr, String name, String gravity, int mHeight) {
		mContext = context;
		number = nmbr;
		contactName = name;
		mGravity = gravity;
		DialogCallLog.mHeight = mHeight;
		init();
	}

	private void init() {

		dialog = new Dialog(mContext, R.style.DialogTheme);
		flag = false;
		Window window = dialog.getWindow();

		// mGravity must be non-null. Anything but "center" (case ignored) pins the dialog to the
		// top, pushed down by mHeight + 60 pixels; for example, mHeight 100 gives y = 160.
		if (mGravity.equalsIgnoreCase("center")) {
			window.setGravity(Gravity.CENTER);
		} else {
			window.setGravity(Gravity.TOP);
			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			wmlp.y = mHeight + 60;
			dialog.getWindow().setAttributes(wmlp);
		}
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// The no-title feature must be requested before setContentView, or Android throws when the
		// content is added.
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

		// Filled before show() so the dialog appears with its data already in place.
		addressDetail();
		dialog.show();
	}

	private void addressDetail() {
		TelInfo telInfo = Utils.getDetailOfCaller(mContext, number);

		if (telInfo != null) {

			String circle = telInfo.getTelCircle();
			String city = telInfo.getCity();

			// A null or empty contact name is shown as "Unknown".
			if (contactName != null && !contactName.equals(""))
				name.setText(contactName);
			else
				name.setText("Unknown");
			contactNumber.setText(telInfo.getNumber());

			// A carrier that is null or blank after trimming hides both the carrier value and its
			// caption.
			if (telInfo.getCarrier() != null && !telInfo.getCarrier().trim().equals("")) {
				networkInfo.setText(telInfo.getCarrier());
			} else {
				networkInfo.setVisibility(View.GONE);
				networkInfoText.setVisibility(View.GONE);
			}

			if (telInfo.getCarrier() != null && !telInfo.getCarrier().trim().equals("")) {
				// The network type is read from the carrier text, and "GSM" is checked before
				// "CDMA": "X GSM" shows GSM, and a carrier with neither word hides the type row.
				if (telInfo.getCarrier().contains("GSM")) {
					networkType.setText("GSM");
					flag = true;
				} else if (telInfo.getCarrier().contains("CDMA")) {
					networkType.setText("CDMA");
					flag = true;
				} else {
					networkType.setVisibility(View.GONE);
					networkTypeText.setVisibility(View.GONE);
				}
			} else {
				networkType.setVisibility(View.GONE);
				networkTypeText.setVisibility(View.GONE);
			}

			// The type row is hidden when the type is null or equals the R.string.unKnown text,
			// ignoring case.
			if (telInfo.getNumberType() != null
					&& !telInfo.getNumberType().equalsIgnoreCase(mContext.getString(R.string.unKnown))) {
				type.setText(telInfo.getNumberType());
				flag = true;
			} else {
				type.setVisibility(View.GONE);
				typeText.setVisibility(View.GONE);
			}

			StringTokenizer stringTokenizer_city = null;
			// Split only when both circle and city exist. For example, city "A, B" yields entries
			// "A" and " B", since tokens are not trimmed, and they are stored on telInfo for
			// showAddress.
			if (circle != null && city != null) {
				stringTokenizer_city = new StringTokenizer(city, ",");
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

	private void showAddress(TelInfo telInfo) {
		// ///////////// Display Address ///////////////////
		if (telInfo != null && telInfo.getTelCircle() != null && telInfo.getTelCircle().length() > 1) {
			cities = telInfo.getTellInfo_city();

			if (cities != null && cities.size() > 0) {
				// With several cities the circle comes first: circle "X" with cities A and B shows
				// "X(A, B)".
				if (cities.size() != 1) {
					String city_names = "";
					for (int i = 0; i < cities.size(); i++) {
						TellInfo_city tellInfo_city = cities.get(i);
						city_names = city_names + tellInfo_city.getCity() + ((i != (cities.size() - 1)) ? ", " : "");
					}
					service_region.setText(telInfo.getTelCircle() + "(" + city_names + ")");
					flag = true;
				} else {
					// With a single city the order flips: city "A" in circle "X" shows "A(X)".
					TellInfo_city tellInfo_city = cities.get(0);
					cities = null;
					service_region.setText(tellInfo_city.getCity() + "(" + telInfo.getTelCircle() + ")");
					flag = true;
				}

			} else {
				// With no city entries only the circle name is shown.
				service_region.setText(telInfo.getTelCircle());
				flag = true;
			}

		} else {
			service_region.setVisibility(View.GONE);
			regionText.setVisibility(View.GONE);
		}

	}

}

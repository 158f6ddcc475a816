/*
 * Binds call-log entries, grouped under header strings, to an expandable list, with each header in
 * _listDataHeader keyed to its child list in _listDataChild. Each child row shows the cached name,
 * the date and a 12-hour time taken from DATE in milliseconds, the number, and an icon for the
 * call type. Contact photos load through ImageLoader when an entry already holds a URI. Otherwise
 * a LoadImage task looks the photo up by number on a background thread and stores the URI back
 * into that entry, which the next bind of the row then uses.
 */
package com.dravilix.calldetailblocker.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.util.CallInfoAttributes;
import com.dravilix.calldetailblocker.util.UiUtiltity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Used to inflate row layouts and load strings, and handed to each LoadImage for the contact
	 * lookup.
	 */
	private Context _context;
	/**
	 * List order defines group positions, and every header is expected to be a key in
	 * _listDataChild because getChild and getChildrenCount use the map lookup result directly.
	 */
	private List<String> _listDataHeader; // header titles
	 /**
	  * ImageLoader.getInstance() returns the library's process-wide singleton.
	  */
	 private ImageLoader mImageLoader;
	// child data in format of header title, child list
	private HashMap<String, List<CallInfoAttributes>> _listDataChild;

	/**
	 * Keeps the caller's list and map as given, so LoadImage later writes into these same
	 * structures.
	 */
	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<CallInfoAttributes>> listChildData) {
		this._context = context;
		mImageLoader = ImageLoader.getInstance();
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public CallInfoAttributes getChild(int groupPosition, int childPosititon) {
		// Resolves the header at the group position, then indexes that header's child list.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final CallInfoAttributes attributes = getChild(groupPosition, childPosition);

		// A recycled row keeps whatever its earlier binding set, so each field below is
		// overwritten on every call.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.callog_item, null);
		}

		TextView txtContactName = (TextView) convertView
				.findViewById(R.id.ContactName);
		ImageView imageViewContactImage = (ImageView) convertView
				.findViewById(R.id.ContactImage);
		TextView txtCallTime = (TextView) convertView
				.findViewById(R.id.textview_calltime);
		TextView textCallDate = (TextView) convertView
				.findViewById(R.id.textview_calldate);
		TextView txtNumber = (TextView) convertView
				.findViewById(R.id.ContactNumber);
		ImageView imageViewCallType = (ImageView) convertView
				.findViewById(R.id.imageview_calltype);
		if (attributes != null) {
			// An empty cached name is shown as the unknown string.
			txtContactName.setText(!"".equals(attributes.getCACHED_NAME()) ? attributes
					.getCACHED_NAME() : _context.getString(R.string.unKnown));
			// DATE holds epoch milliseconds as text, and a non-numeric value makes parseLong throw
			// NumberFormatException.
			long timeInMillies = Long.parseLong(attributes.getDATE());
			textCallDate.setText(getDate(timeInMillies));
			txtCallTime.setText(getAmPm(timeInMillies));
			if(attributes.getImageUri()!=null){
				
				 mImageLoader.displayImage(attributes.getImageUri().toString(),imageViewContactImage);
			}else{
				// The placeholder shows until a lookup succeeds. A null result stores nothing, so
				// the lookup runs again on the next bind of that row.
				imageViewContactImage.setImageResource(R.drawable.ic_contact);
				
				// look up the contact photo in the background
				new LoadImage(_context,attributes,groupPosition,childPosition).execute();
			}

			txtNumber.setText(attributes.getNUMBER());
			// set callType Image
			if (Integer.parseInt(attributes.getTYPE()) == Calls.INCOMING_TYPE) {
				imageViewCallType.setImageResource(R.drawable.ic_incomingcall);
			} else if (Integer.parseInt(attributes.getTYPE()) == Calls.OUTGOING_TYPE) {
				imageViewCallType.setImageResource(R.drawable.ic_outgoingcall);
			} else {
				imageViewCallType.setImageResource(R.drawable.ic_misscall);
			}
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		// A null or whitespace-only header becomes the unknown string, and filterLocation is then
		// applied to whichever text results.
		if (headerTitle != null) {

			if (headerTitle.trim().isEmpty()) {
				headerTitle = _context.getString(R.string.unKnown);
			}
		} else {
			headerTitle = _context.getString(R.string.unKnown);
		}
		headerTitle = UiUtiltity.filterLocation(headerTitle);
		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Joins the day without zero padding, the short month name in the default locale and the year
	 * with hyphens, for example day 5 in an English locale gives "5-Mar-" followed by the year.
	 */
	private String getDate(long timeInMillies) {

		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(timeInMillies);

		int day = c.get(Calendar.DATE);
		String month = c.getDisplayName(Calendar.MONTH, Calendar.SHORT,
				Locale.getDefault());
		int year = c.get(Calendar.YEAR);

		return new StringBuilder().append(day).append("-").append(month)
				.append("-").append(year).toString();

	}

	/**
	 * Builds a 12-hour time with a zero-padded minute. 12:00 reads "12 : 00 PM"; 12:30 reads "12 :
	 * 30 PM"; 00:05 reads "0 : 05 AM"; 13:07 reads "1 : 07 PM".
	 */
	private String getAmPm(long timeInMillies) {
		// Uses the default time zone. Tracing the branches, 00:05 gives "12 : 05 AM", 12:30 gives
		// "12 : 30 PM", and 23:59 gives "11 : 59 PM".
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillies);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int minuts = c.get(Calendar.MINUTE);

		String time = "";
		String am_pm = "";
		// Hours 13 to 23 are handled by subtracting 12 below, hour 0 becomes 12; hour 12 is marked
		// PM here.
		if (hours == 12) {
			am_pm = "PM";
			// Minutes below 10 get a leading zero through " : 0", so 7 reads "07".
			if (minuts > 9)
				time = new StringBuilder().append(hours).append(" : ")
						.append(minuts).append(" ").append(am_pm).toString();
			else
				time = new StringBuilder().append(hours).append(" : 0")
						.append(minuts).append(" ").append(am_pm).toString();

		} else {
			if (hours > 12) {
				hours = hours - 12;
				am_pm = "PM";
			} else {
				am_pm = "AM";
				// The midnight hour reads 12 AM.
				if (hours == 0)
					hours = 12;
			}

			if (minuts < 10)
				time = new StringBuilder().append(hours).append(" : 0")
						.append(minuts).append(" ").append(am_pm).toString();
			else
				time = new StringBuilder().append(hours).append(" : ")
						.append(minuts).append(" ").append(am_pm).toString();

		}

		return time;

	}
	
	/**
	 * Captures the group and child positions at creation and uses them again when the result
	 * arrives.
	 */
	private class LoadImage extends AsyncTask<String, String, Uri> {
		Context mContext;
		CallInfoAttributes callInfoAttributes;
		int groupPostion,childPostion;
        public LoadImage(Context context,CallInfoAttributes attributes,int groupPos,int childPos){
        	mContext=context;
        	callInfoAttributes=attributes;
        	groupPostion=groupPos;
        	childPostion=childPos;
        }

        @Override
        protected void onPreExecute() {
                super.onPreExecute();
        }
        @Override
        protected Uri doInBackground(String... args) {
        	// Runs off the main thread and returns null when no photo URI is found for the number.
        	return UiUtiltity.getContactImageByNumber(mContext, callInfoAttributes.getNUMBER());
        }
        @Override
        protected void onPostExecute(Uri image) {

                // onPostExecute runs on the main thread, and a null URI leaves the data untouched.
                if(image != null){
                	CallInfoAttributes attributes = null;
                	if(image!=null){
                		 attributes =
                				getChild(groupPostion,childPostion);
                		 // Mutates the entry in place, so it already holds the URI before the list
                		 // and map writes below.
                		 attributes.setImageUri(image);
                	}
                	
                	String headerTitle = _listDataHeader.get(groupPostion);
                    List<CallInfoAttributes> childList  = _listDataChild.get(headerTitle);
                    // Writes back by the positions captured at start, so whatever entry sits at
                    // that position now is replaced. No notifyDataSetChanged is called, so the
                    // photo appears only when the row is bound again.
                    childList.set(childPostion, attributes);
                    _listDataChild.put(headerTitle, childList);
                               
                } 
                super.onPostExecute(image);
        }
}

}

/*
 * Renders a list of comment rows held as string maps. A row whose "message_admin" value equals the
 * stored profile id gets one layout, and every other row gets a second layout. The constructor
 * keeps the list it is given rather than a copy, so the row count and contents follow whatever
 * that list holds when the view asks for them.
 */
package com.calrelix.deathwish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrelix.deathwish.Preferences;
import com.calrelix.deathwish.R;
import com.calrelix.deathwish.server.UserFunctions;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter
{

	Context context;
	ArrayList<HashMap<String, String>> data;
	public static   int actualPosition;
	/**
	 * Because this field is static, every adapter instance shares it, and each getView call
	 * overwrites it with the row being drawn.
	 */
	private static  HashMap<String, String> resultp = new HashMap<String, String>();
	Preferences mPreferences;
	UserFunctions mUserFunctions;
	boolean likeState;

	

	public ListViewAdapter(Context context,
			ArrayList<HashMap<String, String>> arraylist) {

		this.context = context;
		data = arraylist;
		mPreferences = new Preferences(context);
		mUserFunctions = new UserFunctions();

	}

	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder = new ViewHolder();
		final View view;
		likeState=false;
		// Each row map must hold a "message_admin" key, because equals is called on its value; a
		// missing key makes that call throw.
		resultp = data.get(position);

		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The current user's own comments use a separate layout
		if(resultp.get("message_admin").equals(mPreferences.getProfileId())){
			view = inflater.inflate(R.layout.comment_listview_item_user, null);
		}else{
			view = inflater.inflate(R.layout.comment_listview_item, null);
		}

		holder.userComment = (TextView) view.findViewById(R.id.comment_item);
		holder.commentTime = (TextView) view.findViewById(R.id.time_of_comment);
		
		
		holder.userComment.setText(resultp.get("message"));
		holder.commentTime.setText(resultp.get("message_time"));

		return view;
	}


	static class ViewHolder
	{
		TextView userComment;
		TextView commentTime;
		
	}

}

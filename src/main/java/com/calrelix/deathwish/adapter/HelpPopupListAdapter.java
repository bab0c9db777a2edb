package com.calrelix.deathwish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calrelix.deathwish.model.HelpPopupDataBean;

import java.util.ArrayList;

/**
 * Rows of a help popup: each row is one picture, built in code.
 */
public class HelpPopupListAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<HelpPopupDataBean> data;

	public HelpPopupListAdapter(Context context, ArrayList<HelpPopupDataBean> data)
	{
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(data.get(position).getImage());
		return imageView;
	}
}

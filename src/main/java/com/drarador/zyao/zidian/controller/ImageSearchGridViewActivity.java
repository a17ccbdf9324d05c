/*
 * Grid of tiles whose count follows the App singleton's image URL list, the list that
 * LoadingActivity's saveSearchResults fills. Each tile inflates layout_grid_item once and is
 * reused afterwards through a holder stored as the view tag.
 */
package com.drarador.zyao.zidian.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;

public class ImageSearchGridViewActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridview);
		this.gridView = (GridView) findViewById(R.id.gridView);
		this.gridView.setAdapter(new GridImageAdapter(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
	}
	private class GridImageAdapter extends BaseAdapter{
		private class GridItemHolder
		{
			public GridItemHolder()
			{
			}
		}
		private Context context;

		public GridImageAdapter(Context context)
		{
			this.context = context;
		}

		@Override
		public int getCount()
		{
			// Read from the shared list on each call, so the count tracks whatever the list holds
			// when the grid asks.
			return App.getInstance().getImageUrls().size();
		}

		@Override
		public Object getItem(int position)
		{
			// No item object is provided; callers only get positions, which also serve as ids.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			GridItemHolder holder;
			// Inflates only when no recycled view is offered; passing false keeps the new view out
			// of parent while it still gets parent's layout params.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_grid_item, parent,false);
				holder = new GridItemHolder();
				ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_head);
				convertView.setTag(holder);
			} else
			{
				holder = (GridItemHolder) convertView.getTag();
			}
			return convertView;
		}
		
	}

}

/*
 * Shows FileMenu entries as an icon and a label per row. Each row's views are found once through
 * xUtils annotation injection and reused through the view tag.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.vo.FileMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class FileMenuAdapter extends BaseAdapter {
	private Context context;
	private List<FileMenu> fileMenus;
	
	public FileMenuAdapter(Context context, List<FileMenu> fileMenus) {
		this.context = context;
		this.fileMenus = fileMenus;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not asked for rows in that case.
		return fileMenus == null ? 0 : fileMenus.size();
	}

	@Override
	public Object getItem(int position) {
		return fileMenus == null ? null : fileMenus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.file_menu_item, null);
			// ViewUtils.inject fills the holder's @ViewInject fields from convertView, using the
			// ids in the annotations.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}

		FileMenu fileMenu = fileMenus.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.menu_img.setImageResource(fileMenu.getImgRes());
		holder.menu_tv.setText(fileMenu.getMenuStr()); 
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.menu_img)
		public ImageView menu_img;
		@ViewInject(R.id.menu_tv)
		public TextView menu_tv;
	}
}

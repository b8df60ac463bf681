package com.tornerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.vo.MenuData;

import java.util.List;

/**
 * 弹出菜单（GridMenuPopWindow）的按钮适配器
 */
public class MenuAdapter extends BaseAdapter {
	private Context context;
	private List<MenuData> menuDatas;

	public MenuAdapter(Context context, List<MenuData> menuDatas) {
		this.context = context;
		this.menuDatas = menuDatas;
	}

	@Override
	public int getCount() {
		return menuDatas == null ? 0 : menuDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return menuDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.file_menu_item, null);
			holder = new ViewHolder();
			holder.menu_img = (ImageView) convertView.findViewById(R.id.menu_img);
			holder.menu_tv = (TextView) convertView.findViewById(R.id.menu_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuData menuData = menuDatas.get(position);
		holder.menu_img.setImageResource(menuData.getImgResource());
		holder.menu_tv.setText(menuData.getMenuName());
		return convertView;
	}

	static class ViewHolder {
		ImageView menu_img;
		TextView menu_tv;
	}
}

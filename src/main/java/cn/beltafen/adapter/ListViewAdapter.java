/*
 * Turns a fastjson array into rows for a ListView or GridView, one JSONObject per position, and
 * serves as the base of the project's other adapters.
 */
package cn.beltafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 通用列表适配器：每条记录新建一个与 item 同类的行视图（用它的 (Context) 构造），
 * 再调用该类的 updateView(JSONObject) 填充。行类之间没有公共类型，所以用反射。
 */
public class ListViewAdapter extends BaseAdapter {
	private JSONArray list;
	private View item;
	private Context mContext;

	public ListViewAdapter(JSONArray list, View item, Context context) {
		this.list = list;
		this.item = item;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, not a field of the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每行都是新视图，行的 id 由 updateView 设置，点击时读 view.getId()
		try {
			Class<? extends View> cls = item.getClass();
			// The row class needs a public constructor that takes only a Context and a public
			// updateView(JSONObject). If either is missing or throws, getView fails with a
			// RuntimeException.
			View row = cls.getConstructor(Context.class).newInstance(mContext);
			cls.getMethod("updateView", JSONObject.class).invoke(row, list.getJSONObject(position));
			return row;
		} catch (Exception e) {
			throw new RuntimeException("无法创建行视图 " + item.getClass().getName(), e);
		}
	}

	public JSONArray getList() {
		return list;
	}

	public void setList(JSONArray list) {
		this.list = list;
	}
}

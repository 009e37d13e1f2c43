/*
 * Supplies one page per ImageResource by inflating goods_detail_head and loading that resource's
 * original URL into its SizeAwareImageView through FinalBitmap. The list can be read or replaced
 * through getRes and setRes.
 */
package cn.beltafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.beltafen.R;
import cn.beltafen.util.domain.ImageResource;

import com.trendpower.view.SizeAwareImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GalleryAdapter extends BaseAdapter {
	private List<ImageResource> res;
	private Context context;
	private LayoutInflater mInflater;
	private FinalBitmap fb;

	public GalleryAdapter(Context context, List<ImageResource> res) {
		this.context = context;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.res = res;
		this.fb = FinalBitmap.create(context);

	}

	@Override
	public int getCount() {
		return res.size();
	}

	@Override
	public Object getItem(int position) {

		// getItem and getItemId give no per-position data; getRes exposes the list itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh view is inflated on every call and convertView is ignored, so nothing carries
		// over between positions.
		View view = mInflater.inflate(R.layout.goods_detail_head, parent, false);
		SizeAwareImageView img = (SizeAwareImageView) view
				.findViewById(R.id.imgProduct);
		// The size check skips get on an empty list; otherwise position indexes the list directly.
		if (res.size() != 0) {
			fb.display(img, res.get(position).getOrginUrl());
		}
		return view;
	}

	public List<ImageResource> getRes() {
		return res;
	}

	/**
	 * Only swaps the reference; getCount follows the new list's size the next time it is asked.
	 */
	public void setRes(List<ImageResource> res) {
		this.res = res;
	}
}

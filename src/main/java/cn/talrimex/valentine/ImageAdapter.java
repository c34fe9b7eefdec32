package cn.talrimex.valentine;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;

/**
 * The frame grid: position p shows thumbnail "t(p+1)" of frame "f(p+1)". A cell is checked, so the
 * download marker shows, while its frame is neither bundled (the first ten) nor in Downloads.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;

	public ImageAdapter(Context c) {
		mContext = c;
	}

	public int getCount() {
		return 87;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		OverlayImageView imageView = (OverlayImageView) convertView;
		if (imageView == null)
			imageView = new OverlayImageView(mContext, null);
		imageView.setImageResource(mContext.getResources().getIdentifier("t" + (position + 1),
				"drawable", mContext.getPackageName()));
		File frameFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Valentine"
				+ File.separator + "Downloads" + File.separator, "f" + (position + 1) + ".png");
		imageView.setCheckedFlag(position >= 10 && !frameFile.exists());
		return imageView;
	}
}

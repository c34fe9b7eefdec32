/*
 * Image view tied to a Uri that, when marked checked, draws the download drawable at (10,10) over
 * its image.
 */
package cn.talrimex.valentine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OverlayImageView extends ImageView {
	private Uri _imgUri;
	private boolean _onflag = false;

	public OverlayImageView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}

	public void setImgUri(Uri imgUri) {
		_imgUri = imgUri;
	}
	
	/**
	 * The bitmap is shown only if imgUri equals the Uri last passed to setImgUri, so one meant for
	 * another Uri is dropped.
	 */
	public void setImage(Uri imgUri, Bitmap bm) {
		if (imgUri.equals(_imgUri)) {
			super.setImageBitmap(bm);
		}
	}
	
	public void setCheckedFlag(boolean checked) {
		_onflag = checked;
		invalidate();
	}
	public boolean isChecked() {
		return _onflag;
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_onflag) {
        	 // The drawable is decoded again on every draw while checked.
        	 Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.download);
        	 canvas.drawBitmap(b, 10, 10, null);
        }
    }
}

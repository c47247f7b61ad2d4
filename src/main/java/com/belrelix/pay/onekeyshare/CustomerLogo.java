/*
 * Groups two bitmaps, a label and a click listener as public fields.
 */
package com.belrelix.pay.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public Bitmap enableLogo;
	public Bitmap disableLogo;
	public String label;
	public View.OnClickListener listener;
}

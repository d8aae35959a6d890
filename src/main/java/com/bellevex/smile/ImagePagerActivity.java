/*
 * Shows a swipeable gallery of the image URLs passed in the launching intent, one
 * ImageDetailFragment per URL, and opens at the page given by the "image_index" extra. A text
 * indicator is filled from the viewpager_indicator string with the 1-based page number and the
 * page count, and is refreshed whenever a page is selected. The pager's current page is saved
 * across recreation, and the saved value takes precedence over the intent's index.
 */
package com.bellevex.smile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.bellevex.R;
import com.bellevex.view.HackyViewPager;

public class ImagePagerActivity extends FragmentActivity {

	private HackyViewPager pager;
	private int currentPosition;
	private TextView indicator;
	
	@Override
	public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_detail_pager);
        currentPosition = getIntent().getIntExtra("image_index", 0);
        String[] urls = getIntent().getStringArrayExtra("image_urls"); 
        pager = ((HackyViewPager)findViewById(R.id.pager));
		ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(),
				urls);
		pager.setAdapter(adapter);
		indicator = (TextView) findViewById(R.id.indicator);
		
		CharSequence text = getString(R.string.viewpager_indicator, 1,
				pager.getAdapter().getCount());
		indicator.setText(text);
		
		// The listener is attached before setCurrentItem so that jumping to the start page fires
		// onPageSelected: with index 3 and ten URLs the indicator first shows page 1 of 10, then
		// page 4 of 10; with index 0 the page does not change and page 1 stays.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator,
						position + 1, pager.getAdapter().getCount());
				indicator.setText(text);
			}

			@Override
			public void onPageScrolled(int i, float f, int j) {
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}

		});
		// After a rotation or process restore, the saved page replaces the intent's index, so the
		// user stays on the image they were viewing.
		if (bundle != null) {
			currentPosition = bundle.getInt("STATE_POSITION");
		}
		pager.setCurrentItem(currentPosition);
	}
	 @Override
	 public void onSaveInstanceState(Bundle bundle) {
	super.onSaveInstanceState(bundle);
	bundle.putInt("STATE_POSITION", pager.getCurrentItem());
	 }
	 
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] imageUrls;

		public ImagePagerAdapter(FragmentManager fm, String[] imageUrls) {
			super(fm);
			this.imageUrls = imageUrls;
		}
		
		@Override
		public int getCount() {
			// A missing "image_urls" extra gives zero pages, so getItem is never called and the
			// indicator reports a count of 0.
			return imageUrls == null ? 0 : imageUrls.length;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(imageUrls[position]);
		}

	}
}

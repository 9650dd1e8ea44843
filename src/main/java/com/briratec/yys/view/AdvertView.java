/*
 * setAdvertList copies the list, adds one dot ImageView per advert, installs a fresh adapter and
 * marks page 0. After that, every swipe reaches showPage through the page-change listener, which
 * highlights the matching dot and shows that advert's title. Each pager page is a center-cropped
 * ImageView whose icon loads through the xUtils bitmap helper. Tapping a page reports its position
 * to the caller's listener, if one is set.
 */
package com.briratec.yys.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.yys.R;
import com.briratec.yys.httputils.MyXUtilsBitMapUtils;
import com.briratec.yys.model.AdvertViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's banner pager: one page an AdvertViewModel, with dots and the shown page's title.
 */
public class AdvertView extends FrameLayout {
	private ViewPager viewPager;
	private LinearLayout dots;
	private TextView title;
	/**
	 * Starts empty, so getCount and showPage work before any list has been given.
	 */
	private List<AdvertViewModel> adverts = new ArrayList<AdvertViewModel>();
	private OnAdvertItemClickListener listener;

	public interface OnAdvertItemClickListener {
		void onClick(View view, int position);
	}

	public AdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.advertview, this);
		viewPager = (ViewPager) findViewById(R.id.vp);
		dots = (LinearLayout) findViewById(R.id.ll_dot);
		title = (TextView) findViewById(R.id.tv_viewpager_title);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	public void setOnAdvertItemClickListener(OnAdvertItemClickListener listener) {
		this.listener = listener;
	}

	public void setAdvertList(List<AdvertViewModel> list) {
		// Copied, so later changes to the caller's list reach neither the dots nor the adapter
		// until setAdvertList is called again.
		adverts = new ArrayList<AdvertViewModel>(list);
		dots.removeAllViews();
		for (int i = 0; i < adverts.size(); i++) {
			dots.addView(new ImageView(getContext()));
		}
		viewPager.setAdapter(new AdvertAdapter());
		// Page 0's dot and title are set here directly instead of waiting for the page-change
		// listener.
		showPage(0);
	}

	private void showPage(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(i == position ? R.drawable.ic_dot_focused
					: R.drawable.ic_dot_normal);
		}
		// With an empty list there are no dots and the title is cleared rather than read past the
		// end.
		title.setText(position < adverts.size() ? adverts.get(position).getTitle() : "");
	}

	private class AdvertAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adverts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so comparing by
			// identity matches a page to its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			MyXUtilsBitMapUtils.GetBitmapUtils(getContext()).GetXUtilsImage(image, adverts.get(position).getIcon());
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (listener != null) {
						// position is fixed when the page is built, so a tap reports the advert
						// index of that page.
						listener.onClick(view, position);
					}
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page's view so that pages dropped by the pager leave the container.
			container.removeView((View) object);
		}
	}
}

/*
 * Shows a swipeable row of full-size images in a ViewPager, from one of two sources picked by the
 * last setter called: in-memory bitmaps from the constructor or setBitmaps, or a Listing's server
 * images from setService. getCount and instantiateItem both branch on the same showServiceImages
 * flag, so the page count and the page contents come from the same source. Neither setter
 * refreshes the pager, so callers must call notifyDataSetChanged afterwards.
 */
package xyz.telvotec.services.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import xyz.telvotec.services.core.AppResources;
import xyz.telvotec.services.core.util.ApiUrls;
import xyz.telvotec.services.core.util.ImageLoader;
import xyz.telvotec.services.model.Listing;

public class ImagePagerAdapter extends PagerAdapter {

	// ViewPager internal items
	private List<Bitmap> bitmaps;
	private final Context context;
	private boolean showServiceImages = false;
	private Listing service;

	public ImagePagerAdapter(Context context, List<Bitmap> bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
		this.showServiceImages = false;
	}

	@Override
	public int getCount() {
		if (showServiceImages) {
			return service.imageCount;
		} else {
			return bitmaps.size();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		ImageView v = new ImageView(context);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		collection.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		if (showServiceImages) {
			// Each page's URL is built from the listing's internalId and the page position, and
			// type 1 picks the owner placeholder icon.
			ImageLoader.with(context)
					.load(ApiUrls.getInstance(context).getImageUrl(service.internalId, position))
					.placeholder(
							service.type == 1 ? AppResources.mipmap.ic_launcher_owners_bw
									: AppResources.mipmap.ic_launcher_bw)
					.transition(DrawableTransitionOptions.withCrossFade()).into(v);
		} else {
			// Positions past the end of the list, or a null list, show the placeholder icon
			// instead.
			if (bitmaps != null && position < bitmaps.size()) {
				v.setImageBitmap(bitmaps.get(position));
			} else {
				v.setImageResource(AppResources.mipmap.ic_launcher_bw);
			}
		}

		return v;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	public void setBitmaps(List<Bitmap> bitmaps) {
		this.showServiceImages = false;
		this.bitmaps = bitmaps;
	}

	public void setService(Listing service) {
		this.service = service;
		this.showServiceImages = true;
	}

}

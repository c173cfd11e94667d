/*
 * Binds Listing rows into a RecyclerView using a caller-chosen row layout, with one view type and
 * one click listener shared by every row. setItems replaces the list without notifying, so the
 * caller must call notifyDataSetChanged, as ServicesLoadTask does. Each bind sets margins, a
 * type-dependent band background, the name, the value text and a low-priority thumbnail.
 */
package xyz.telvotec.services.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.bumptech.glide.Priority;

import java.util.ArrayList;
import java.util.List;

import xyz.telvotec.services.core.AppResources;
import xyz.telvotec.services.holder.ServiceViewHolder;
import xyz.telvotec.services.core.util.ApiUrls;
import xyz.telvotec.services.core.util.ImageLoader;
import xyz.telvotec.services.model.Listing;

/**
 * RecyclerView adapter for a list of services
 */
public class ServiceAdapter extends RecyclerView.Adapter {

	private List<Listing> items = new ArrayList<Listing>();
	private OnClickListener clickListener;
	private final Context context;
	private final int layoutId;
	/**
	 * Extra gap in pixels added above the first row and below the last; zero or less leaves row
	 * margins untouched.
	 */
	public int spacing;
	private final Priority priority;

	public ServiceAdapter(Context context, OnClickListener clickListener, int layoutId) {
		this.clickListener = clickListener;
		this.context = context;
		this.layoutId = layoutId;
		this.priority = Priority.LOW;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public ServiceViewHolder createServiceViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(layoutId, parent, false);

		return new ServiceViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindViewHolder((ServiceViewHolder) viewHolder, position);
	}

	public void setItems(List<Listing> newItems) {
		this.items =newItems;
	}

	public void bindViewHolder(ServiceViewHolder holder, int position) {
		Listing service = items.get(position);
		holder.setIsRecyclable(true);

		// Extra spacing above the first item and below the last one
		RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
		// The existing right margin is the base for the other sides and is written back unchanged,
		// so rebinding a recycled view never accumulates spacing. With rightMargin 8 and spacing
		// 16, the first row gets top 24 and bottom 8, the last row gets top 0 and bottom 24, and a
		// one-item list matches position 0 first, so it gets only the top gap.
		int rightMargin = lp.rightMargin;
		if (spacing > 0) {
			if (position == 0) {
				lp.setMargins(0, rightMargin + spacing, rightMargin, rightMargin);
			} else if (position == items.size() - 1) {
				lp.setMargins(0, 0, rightMargin, rightMargin + spacing);
			} else {
				lp.setMargins(0, 0, rightMargin, rightMargin);
			}
		}

		holder.itemView.setOnClickListener(clickListener);
		// The bound Listing rides on the view's tag, so the one shared listener can tell which row
		// was clicked.
		holder.itemView.setTag(service);
		// Only types 0 and 1 set the band background; any other value leaves it as it was.
		if (service.type == 0){
			holder.itemView.findViewById(AppResources.Ids.viewpager_band).setBackgroundResource(AppResources.drawable.service_item);
		} else if (service.type == 1){
			holder.itemView.findViewById(AppResources.Ids.viewpager_band).setBackgroundResource(AppResources.drawable.service_owner);
		}

		holder.description.setText(service.name);

		holder.valueAndDuration.setText(service.describeValue());
	
		// The placeholder shows until the thumbnail arrives, with type 1 getting the owner icon.
		String url = ApiUrls.getInstance(context).getThumbnailUrl(service);
		ImageLoader.with(context).load(url)
			.placeholder(service.type == 1 ? AppResources.mipmap.ic_launcher_owners_bw: AppResources.mipmap.ic_launcher_bw)
			.priority(priority)
			.into(holder.image);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createServiceViewHolder(parent, viewType);
	}

}

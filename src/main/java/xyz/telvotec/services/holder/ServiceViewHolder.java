/*
 * Looks up a service row's child views once per holder, so binding avoids repeated lookups. Image,
 * description and value text are always looked up; the date and code views are optional and are
 * null when the inflated layout lacks them, so code using them must check for null.
 */
package xyz.telvotec.services.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import xyz.telvotec.services.core.AppResources;

public class ServiceViewHolder extends RecyclerView.ViewHolder {

	public final ImageView image;
	public final TextView description;
	public final TextView valueAndDuration;
	public final TextView code;
	public final TextView date;

	public ServiceViewHolder(View root) {
		super(root);

		image = root.findViewById(AppResources.Ids.viewpager_image);
		description = root
				.findViewById(AppResources.Ids.viewpager_descripcion);
		
		valueAndDuration = root
				.findViewById(AppResources.Ids.value_and_duration);
		
		if (root.findViewById(AppResources.Ids.fecha) != null){
			date = root.findViewById(AppResources.Ids.fecha);
		} else {
			date = null;
		}
		
		if (root.findViewById(AppResources.Ids.codigo) != null){
			code = root.findViewById(AppResources.Ids.codigo);
		} else {
			code = null;
		}
	}
}

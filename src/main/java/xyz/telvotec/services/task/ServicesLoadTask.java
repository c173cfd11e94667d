/*
 * Runs service searches on a background thread and delivers the combined Listing results on the
 * main thread. doInBackground calls ServiceRepository.fetchServices for each SearchFilter in
 * argument order and concatenates the results; a failed search adds whatever it parsed before the
 * failure. onPostExecute replaces the optional adapter's items and refreshes it before invoking
 * the optional callback, so the adapter already holds the new items when the callback runs.
 */
package xyz.telvotec.services.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import xyz.telvotec.services.adapter.ServiceAdapter;
import xyz.telvotec.services.data.ServiceRepository;
import xyz.telvotec.services.model.Listing;
import xyz.telvotec.services.model.SearchFilter;

/**
 * Task to load services on background
 */
public class ServicesLoadTask extends AsyncTask<SearchFilter, Void, List<Listing>> {

    public interface Callback {
        void onServicesLoaded(List<Listing> services);
    }

    private final ServiceAdapter adapter;
    private final Callback callback;
    private final Context context;


    public ServicesLoadTask(Context context, ServiceAdapter adapter, Callback callback) {
        this.adapter = adapter;
        this.context = context;
        this.callback = callback;
    }

    public ServicesLoadTask(Context context, Callback callback) {
        // Callback-only form: with a null adapter, results go only to the callback.
        this(context, null, callback);
    }

    protected List<Listing> loadServices(SearchFilter... filters) {
        List<Listing> services = new ArrayList<Listing>();
        for (SearchFilter searchFilter : filters) {
        services.addAll(ServiceRepository.getInstance(context).fetchServices(searchFilter));
        }
        return services;
    }

    protected void deliverResult(List<Listing> result) {
        // setItems does not notify, so the refresh must follow it here.
        if (adapter != null) {
            adapter.setItems(result);
            adapter.notifyDataSetChanged();
        }
        if (callback != null) {
            callback.onServicesLoaded(result);
        }
    }

    @Override
    protected List<Listing> doInBackground(SearchFilter... filters) {
        return loadServices(filters);
    }

    @Override
    protected void onPostExecute(List<Listing> result) {
        deliverResult(result);
    }

}

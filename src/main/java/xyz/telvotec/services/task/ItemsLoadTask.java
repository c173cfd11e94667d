/*
 * Loads Transaction reports on a background thread and hands them to a callback on the main
 * thread. doInBackground fetches reports from ReportRepository for each ServiceKeys passed to
 * execute and joins them, in argument order, into one list. onPostExecute then passes that list to
 * the callback, and nothing is delivered when the callback is null. With no arguments, the
 * callback receives an empty list.
 */
package xyz.telvotec.services.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import xyz.telvotec.services.reports.ReportRepository;
import xyz.telvotec.services.model.ServiceKeys;
import xyz.telvotec.services.model.Transaction;

/**
 * Task to load items on background
 */
public class ItemsLoadTask extends AsyncTask<ServiceKeys, Void, List<Transaction>> {

    public interface Callback {
        void onItemsLoaded(List<Transaction> items);
    }

    private final Callback callback;
    private final Context context;


    public ItemsLoadTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    protected List<Transaction> loadItems(ServiceKeys... filters) {
        List<Transaction> items = new ArrayList<Transaction>();
        for (ServiceKeys serviceKeys : filters) {
            items.addAll(ReportRepository.getInstance(context).fetchReports(serviceKeys));
        }
        return items;
    }

    protected void deliverResult(List<Transaction> result) {
        if (callback != null) {
            callback.onItemsLoaded(result);
        }
    }

    @Override
    protected List<Transaction> doInBackground(ServiceKeys... params) {
        return loadItems(params);
    }

    @Override
    protected void onPostExecute(List<Transaction> result) {
        deliverResult(result);
    }


}

/*
 * Fetches report transactions through a lazily created singleton. fetchReports posts keys.type as
 * the "action" parameter to the URL stored under REPORT_SERVICE_DEFAULT. It turns each object in
 * the response's "Data" array into a Transaction.
 */
package xyz.telvotec.services.reports;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import xyz.telvotec.services.core.util.ApiClient;
import xyz.telvotec.services.core.util.ApiUrls;
import xyz.telvotec.services.model.ServiceKeys;
import xyz.telvotec.services.model.Transaction;

public class ReportRepository {

    private static ReportRepository instance;
    private Context context;


    /**
     * Keeps the context from the first call for the life of the singleton. Contexts passed by
     * later calls are ignored.
     */
    public static ReportRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ReportRepository();
            instance.context = context;
        }
        return instance;
    }
    public List<Transaction> fetchReports( ServiceKeys keys) {
        List<Transaction> result = new ArrayList<>();
        try{
            Map<String,String> params = new HashMap<>();
            params.put("action",keys.type);
            JSONArray data = ApiClient.getInstance(context).post(ApiUrls.getInstance(context).getUrl("REPORT_SERVICE_DEFAULT"),params).getJSONArray("Data");
            for(int i=0;i<data.length();i++){
                result.add(Transaction.fromJson(data.getJSONObject(i)));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

}

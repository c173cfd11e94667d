/*
 * Process-wide gateway to the services API: it turns search filters, ids and models into parameter
 * maps, sends them through ApiClient to URLs from ApiUrls, and parses the JSON replies into
 * Listing, Place or ApiResponse objects. Each method catches any exception, prints it and returns
 * a fallback instead of throwing: a possibly partial list, a default model, or an ApiResponse with
 * status -1. Results come back directly from the call, so callers such as ServicesLoadTask invoke
 * these methods from a background task.
 */
package xyz.telvotec.services.data;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xyz.telvotec.services.core.util.ApiClient;
import xyz.telvotec.services.core.util.ApiUrls;
import xyz.telvotec.services.model.ApiResponse;
import xyz.telvotec.services.model.Listing;
import xyz.telvotec.services.model.Place;
import xyz.telvotec.services.model.SearchFilter;

public class ServiceRepository {
	
	private static ServiceRepository instance;
	private Context context;
	

    /**
     * The first caller's context is kept for the life of the process; later calls return the same
     * instance and ignore their argument.
     */
    public static ServiceRepository getInstance(Context context){
        if (instance != null) return instance;
        instance = new ServiceRepository();
        instance.context = context;
        return instance;
    }

	public List<Listing> fetchServices(SearchFilter filters) {
		List<Listing> services = new ArrayList<Listing>();
		try {
			Map params = new HashMap<String, Object>();

            // Each text filter is sent only when non-null and not blank, so an empty filter adds
            // no constraint.
            if (filters.city != null && !filters.city.trim().equals("")) {
				params.put("Query", filters.city);
			}

            if (filters.ownerId != null && !filters.ownerId.trim().equals("")) {
				params.put("OwnerId", filters.ownerId);
			}

			// A type of -1 or lower means any type and sends no Type key.
			if (filters.type > -1) {
				params.put("Type", filters.type);
			}

            if (filters.category != null && !filters.category.trim().equals("")) {
				params.put("valorminimo", filters.category);
			}

            if (filters.query != null && !filters.query.trim().equals("")) {
				params.put("valormaximo", filters.query);
			}

			// Only a positive latitude sends the coordinate pair; a zero or negative latitude
			// sends neither.
			if (filters.latitude >  0) {
				params.put("userLatitude", filters.latitude);
				params.put("userLongitude", filters.longitude);
			}

			if (filters.radius > 0) {
				params.put("nivel", filters.radius);
			}

            if (filters.showOwned) {
				params.put("ShowOwned", 1);
			}

			// A publishStatus of 0 leaves out "PublishStatus".
			if (filters.publishStatus != 0) {
				params.put("PublishStatus", filters.publishStatus);
			}

			
			JSONObject response = ApiClient.getInstance(context).request(ApiUrls.getInstance(context).getSearchUrl(), params);
			JSONArray array = response.getJSONArray("Data");
			// If parsing fails partway, listings already added are kept and returned as a partial
			// result.
			for (int i = 0; i < array.length(); i++) {
				services.add(Listing.fromJson(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return services;
	}

	public ApiResponse saveBusiness(Place place) {
		ApiResponse response = null;
		try  {
			Map query = new HashMap<String, Object>();
			query.put("Nombre", place.name);
			query.put("Descripcion", place.description);
			query.put("Direccion", place.address);
			query.put("Latitud", place.location.latitude);
			query.put("Longitud", place.location.longitude);
			query.put("WhatsAPP", place.whatsapp);
			query.put("Telegram", place.telegram);
			query.put("FaceBook", place.facebook);
			query.put("InternalId", place.internalId);
			query.put("Status", place.publishStatus);
			
			// With no image, the upload gets a null list rather than an empty one.
			List<Bitmap> images = null;
			if (place.image != null) {
				images = new ArrayList<Bitmap>();
				images.add(place.image);
			}
			String url = ApiUrls.getInstance(context)
					.getUrl("OWNER_SAVE_URL");
			response = ApiResponse
					.fromJson(ApiClient.getInstance(context).upload(url, query,
							images));
		} catch (Exception e) {
			e.printStackTrace();
			// A synthetic response with status -1 lets callers detect failure without handling
			// exceptions.
			response = new ApiResponse();
			response.status = -1;
		}
		return response;
	}

	public Listing fetchService(String serviceId) {
		Listing service = null;
		try {
            Map<String, String> params = new HashMap<String, String>();
			params.put("ServiceId", serviceId);

			JSONObject response = ApiClient.getInstance(context).request(ApiUrls.getInstance(context).getServiceUrl(), params);
			service = Listing.fromJson(response);
		}catch(Exception e){
			e.printStackTrace();
			// On failure a fresh Listing with default fields is returned instead of null.
			service = new Listing();
		}

		return service;
	}

	public Place fetchBusiness(String businessId) {
		Place business = null;
		try {
            Map<String, String> params = new HashMap<String, String>();
			params.put("BusinessId", businessId);

			JSONObject response = ApiClient.getInstance(context).request(ApiUrls.getInstance(context).getBusinessUrl(), params);
			business = Place.fromJson(response);
		}catch(Exception e){
			e.printStackTrace();
			// On failure a fresh Place with default fields is returned instead of null.
			business = new Place();
		}

		return business;
	}

	public ApiResponse saveService(Listing service) {
		ApiResponse response = null;
		try  {
			Map query = new HashMap<String, Object>();
			query.put("Id", service.internalId);
			query.put("Nombre", service.name);
			query.put("Descripcion", service.description);
			query.put("Valor", service.value);
			query.put("Duracion", service.duration);
			query.put("OwnerId", service.ownerId);
			query.put("PublishStatus", service.publishStatus);
			
			String url = ApiUrls.getInstance(context)
					.getUrl("SERVICE_SAVE_URL");
			response = ApiResponse
					.fromJson(ApiClient.getInstance(context).upload(url, query,
							service.images));
		} catch (Exception e) {
			e.printStackTrace();
			response = new ApiResponse();
			response.status = -1;
		}
		return response;
	}
}

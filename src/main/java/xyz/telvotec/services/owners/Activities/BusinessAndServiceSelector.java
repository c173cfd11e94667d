/*
 * Lists the owner's businesses or services, depending on the ITEM_TYPE extra (1 or 0), in a
 * RecyclerView with swipe-to-refresh. Tapping a row, or calling createNew, opens BusinessActivity
 * or ServiceActivity. Each refresh runs ServicesLoadTask with a new filter from createQuery; the
 * task fills the shared adapter and its callback hides the loading dialog. The first load is
 * posted to the toolbar so it runs after layout, when the toolbar height is known. The toolbar
 * slides with the list as it scrolls.
 */
package xyz.telvotec.services.owners.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import xyz.telvotec.services.adapter.ServiceAdapter;
import xyz.telvotec.services.task.ServicesLoadTask;
import xyz.telvotec.services.core.util.ScrollListener;
import xyz.telvotec.services.model.Listing;
import xyz.telvotec.services.model.SearchFilter;
import xyz.telvotec.services.owners.R;
import xyz.telvotec.services.owners.base.BaseActivity;

public class BusinessAndServiceSelector extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private ServiceAdapter adapter;
    // 1 lists businesses, 0 lists services
    private int itemType = 0;
    /**
     * A row's tag holds its Listing. A view without a Listing tag opens the target screen with no
     * extra, so it starts empty. A business is passed by its internalId string, while a service is
     * passed as the whole Listing object.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Listing result = null;
            if(view.getTag()!=null && view.getTag() instanceof Listing){
                result = (Listing) view.getTag();
            }
            // Values of itemType other than 0 or 1 start nothing.
            if(itemType == 1){
                Intent intent = new Intent(BusinessAndServiceSelector.this,BusinessActivity.class);
                if(result!=null) {
                    intent.putExtra("BUSINESS_INTERNAL_ID", result.internalId);
                }
                startActivity(intent);
            }else if(itemType == 0){
                Intent intent = new Intent(BusinessAndServiceSelector.this,ServiceActivity.class);
                if(result!=null) {
                    intent.putExtra("SERVICE_INTERNAL_ID", result);
                }
                startActivity(intent);
            }
        }
    };
    /**
     * Only closes the loading dialog. The task fills the list through the adapter passed to it.
     */
    private final ServicesLoadTask.Callback adapterListener = new ServicesLoadTask.Callback(){
        @Override
        public void onServicesLoaded(List<Listing> result) {
            hideProgress();
        }
    };

    /**
     * A new filter is built for each refresh. It carries the current itemType, showOwned set to
     * true, and publishStatus -1.
     */
    private SearchFilter createQuery() {
        SearchFilter result = new SearchFilter();
        result.type = itemType;
        result.showOwned = true;
        result.publishStatus = -1;
        return result;
    }
    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once, and the loading dialog shows progress until
        // adapterListener hides it.
        refreshLayout.setRefreshing(false);
        showLoading(itemType == 1 ? R.string.loading_business : R.string.loading_services);
        new ServicesLoadTask(this,adapter,adapterListener).execute(createQuery());
    }
    /**
     * Reuses the row click path with the button's view. Unless that view's tag holds a Listing,
     * the editor opens without an id.
     */
    public void createNew(View view){
        itemClickListener.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContent(R.layout.activity_business_service_selector);
        try {
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try{
                        findViewById(R.id.adContainer).setVisibility(View.VISIBLE);
                    }catch (Exception e){

                    }
                }
            });
            adView.loadAd(adRequest);
        }catch(Exception e){

        }
        // Defaults to 0, the services list, when the extra is absent.
        itemType = getIntent().getIntExtra("ITEM_TYPE",0);
        ((TextView)findViewById(R.id.main_title)).setText(itemType == 1?"Negocios":"Servicios");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Posted so it runs after layout. It uses refreshLayout and adapter, which are assigned
        // further down in onCreate. That works only because the posted runnable runs after
        // onCreate has returned.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                // Sets the adapter spacing to the measured toolbar height. For example, a 56-pixel
                // toolbar gives a spacing of 56.
                adapter.spacing = toolbar.getMeasuredHeight();
                onRefresh();
            }
        });
        refreshLayout = findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.items);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        adapter = new ServiceAdapter(this,itemClickListener,R.layout.viewpager_no_border_cardview);
        recyclerView.setAdapter(adapter);
        // Moves the toolbar up by the dy that ScrollListener reports. A dy of 40 places it 40
        // pixels above its resting position.
        recyclerView.addOnScrollListener(new ScrollListener(this){
            @Override
            public void onMoved(int dy) {
                toolbar.setTranslationY(-dy);
            }
        });
    }

}

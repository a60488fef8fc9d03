/*
 * Provides the home screen: a news feed fetched from the turn-in service, plus buttons that open
 * the payoff-quote and grounding flows. Logout is available from a navigation-bar button and also
 * runs on Back. onCreate binds the views and then calls getNewsFeed. getNewsFeed shows a spinner,
 * requests the messages, stores a successful result in newsFeed and posts a task that swaps the
 * spinner for the list and attaches a NewsFeedListAdapter. The adapter reuses row views through
 * ViewHolder tags and fills them from each NewsFeedItem.
 */
package com.alrafen.activities.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.activities.turnin.BaseTurnInActivity;
import com.alrafen.model.home.NewsFeedItem;
import com.alrafen.services.turnin.listeners.TurnInServiceListener;

import java.util.List;

public class HomePageActivity extends BaseTurnInActivity {
    /**
     * Holds the latest getHomeMessages result. It is null until a success arrives, and the adapter
     * treats null as an empty list.
     */
    protected List<NewsFeedItem> newsFeed;
    protected ListView newsFeedListView;
    /**
     * Created inside getNewsFeed, so it is bound to the Looper of the thread that calls that
     * method. The callbacks post their view changes through it.
     */
    private Handler mainHandler;
    private ProgressBar newsFeedProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_activity_layout);
        // The override below finds the logout button inside the layout, so it must run after
        // setContentView.
        setupFakeActionBar();

        final Button payoffQuoteButton = (Button)findViewById(R.id.getPayOffQuoteButton);
        Button groundVehicleButton = (Button)findViewById(R.id.groundVehicleButton);
        newsFeedProgressBar = (ProgressBar)findViewById(R.id.newsFeedProgressBar);
        newsFeedListView = (ListView)findViewById(R.id.newsFeedListView);

        // The progress bar and list view must be bound before this call, because getNewsFeed
        // changes their visibility straight away.
        getNewsFeed();

        payoffQuoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(getActivityFactory().getPayoffQuoteFindVehicleActivityIntent(
                        HomePageActivity.this));
            }
        });
        groundVehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(getActivityFactory().getGroundingOptionsActivityIntent(HomePageActivity.this));
            }
        });
    }

    protected void getNewsFeed() {
        // A new Handler is made on every call and binds to the current thread's Looper. When
        // called from onCreate that is the main thread, so the posted Runnables update the views
        // there.
        mainHandler = new Handler();
        // The spinner shows and the list hides until the request ends. Only the success path
        // restores the list.
        newsFeedProgressBar.setVisibility(View.VISIBLE);
        newsFeedListView.setVisibility(View.GONE);

        TurnInServiceListener<List<NewsFeedItem>> serviceListener = new TurnInServiceListener<List<NewsFeedItem>>() {
            @Override
            public void onSuccess(List<NewsFeedItem> response) {
                // newsFeed is assigned in the callback itself, before the posted task runs, so
                // setUpNewsFeedListView reads the new list.
                newsFeed = response;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        newsFeedProgressBar.setVisibility(View.GONE);
                        newsFeedListView.setVisibility(View.VISIBLE);

                        setUpNewsFeedListView();
                    }
                });
            }

            @Override
            public void onFailure(final com.alrafen.model.error.Error error) {
                // On failure only the spinner is hidden and the list stays GONE.
                // handleServiceFailure is called directly, not through the handler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        newsFeedProgressBar.setVisibility(View.GONE);
                    }
                });
                handleServiceFailure(error);
            }
        };
        // Results arrive only through serviceListener; this call returns nothing to use.
        getTurnInService().getHomeMessages(serviceListener);
    }

    /**
     * Builds a fresh adapter over the current newsFeed on each call rather than updating an
     * existing one.
     */
    protected void setUpNewsFeedListView() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        NewsFeedListAdapter newsFeedListAdapter = new NewsFeedListAdapter(newsFeed, layoutInflater);
        newsFeedListView.setAdapter(newsFeedListAdapter);

        newsFeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

            }
        });
    }

    @Override
    public void onBackPressed() {
        logout();
    }

    @Override
    protected void setupFakeActionBar() {
        // The logout button is looked up inside the navigationbar view and made visible here, then
        // wired to logout.
        RelativeLayout navigationBar = (RelativeLayout)findViewById(R.id.navigationbar);
        Button logoutButton = (Button)navigationBar.findViewById(R.id.logoutButton);
        logoutButton.setVisibility(View.VISIBLE);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * Keeps the list reference it is given rather than a copy.
     */
    protected class NewsFeedListAdapter extends BaseAdapter {

        private List<NewsFeedItem> data;
        private LayoutInflater layoutInflater;

        public NewsFeedListAdapter(List<NewsFeedItem> data, LayoutInflater layoutInflater) {
            this.data = data;
            this.layoutInflater = layoutInflater;
        }

        @Override
        public int getCount() {
            // A null list counts as empty. ListView then requests no rows, so getView is never
            // reached with null data.
            if (data == null) {
                return 0;
            }
            else {
                return data.size();
            }
        }

        @Override
        public Object getItem(int i) {
            if (data == null) {
                // For a null list, a blank NewsFeedItem is returned instead of null.
                return new NewsFeedItem();
            }
            else {
                return data.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so an id only names the same item while the list
            // order stays unchanged.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // On the first rows a view is inflated and a ViewHolder is attached as its tag. A
            // recycled row already carries the tag, which skips the three findViewById lookups.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.news_feed_holder_view_layout, null);
                holder = new ViewHolder((TextView)view.findViewById(R.id.dateView),
                        (TextView)view.findViewById(R.id.titleView),
                        (TextView)view.findViewById(R.id.contentView));

                view.setTag(holder);
            }
            else {
                holder = (ViewHolder)view.getTag();
            }

            // Reads data directly rather than through getItem, relying on getCount to keep
            // position within a non-null list.
            NewsFeedItem newsFeedItem = data.get(position);
            holder.populateWithData(newsFeedItem);

            return view;
        }
    }

    /**
     * Caches the date, title and content TextViews of one row so that a recycled view is not
     * searched again.
     */
    protected class ViewHolder {
        protected TextView dateView;
        protected TextView titleView;
        protected TextView contentView;

        public ViewHolder(TextView dateView, TextView titleView, TextView contentView) {
            this.dateView = dateView;
            this.titleView = titleView;
            this.contentView = contentView;
        }

        public TextView getDateView() {
            return dateView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getContentView() {
            return contentView;
        }

        protected void populateWithData(NewsFeedItem newsFeedItem) {
            // The date is upper-cased before display, so getDate must not return null here or
            // toUpperCase fails.
            this.getDateView().setText(newsFeedItem.getDate().toUpperCase());
            this.getTitleView().setText(newsFeedItem.getTitle());
            this.getContentView().setText(newsFeedItem.getContent());
        }
    }
}

/*
 * Shows a list of app links loaded in the background and opens the tapped one. onCreate attaches
 * an adapter over an empty list and starts a LoadAppLinksTask that shows a progress dialog. A
 * swipe-down starts another task that does not show the dialog. Each task calls
 * AppLinkLoader.fetch with a primary and a backup address on a worker thread. Back on the UI
 * thread it stops the refresh spinner and parses the result, and it swaps in a new adapter only
 * when the parse yields at least one item. onCreateView must run before onActivityCreated, because
 * the latter reads contentView.
 */
package money.etlwallpaper.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AppLinkListFragment extends ListFragment {
    /**
     * Root of the inflated layout. onActivityCreated uses it to find the empty view, and the
     * swipeRefresh field that every finished task touches comes from the same layout.
     */
    View contentView;
    private SwipeRefreshLayout swipeRefresh;
    AppLinkAdapter adapter;
    private List<AppLinkItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The list starts empty so the ListView has an adapter before the first load returns.
        items = new ArrayList<AppLinkItem>();
        adapter = new AppLinkAdapter(getActivity(),R.layout.lv_applink_item, items);
        setListAdapter( adapter );

        try
        {
            // Passing true shows a modal progress dialog for the first load. The swipe path passes
            // false because the swipe spinner already shows progress there.
            AppLinkListFragment.LoadAppLinksTask task = new AppLinkListFragment.LoadAppLinksTask(true);
            task.execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ListView shows the layout's android.R.id.empty view whenever the adapter has no rows,
        // that is, until a load returns items.
        getListView().setEmptyView(contentView.findViewById(android.R.id.empty));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.fragment_appinfoitems,container, false);

        swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeContainer);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try
                {
                    AppLinkListFragment.LoadAppLinksTask task = new AppLinkListFragment.LoadAppLinksTask(false);
                    task.execute();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        return contentView;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id)
    {
        super.onListItemClick(listView, view, position, id);
        AppLinkItem curItem = adapter.getItem(position);
        if( (curItem != null) )
        {
            String storeUrl = curItem.getLink();
            if( !storeUrl.startsWith("http"))
            {
                storeUrl = "market://details?id=" + storeUrl;
            }

            Uri webpage = Uri.parse(storeUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

            startActivity(intent);
        }
    }

    /**
     * Load app links from remote server
     */
    private class LoadAppLinksTask extends AsyncTask<Void, Void, String> {
        /**
         * Created only when showProgress is true and null otherwise, which is why onPostExecute
         * checks for null before dismissing.
         */
        private ProgressDialog progressDialog;
        private boolean showProgress = true;

        public LoadAppLinksTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String primaryUrl = "https://primary.example/static/app_links.json";
            String backupUrl = "https://backup.example/static/app_links.json";

            String result = AppLinkLoader.fetch(primaryUrl, backupUrl);

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading ...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // This runs for both kinds of task, so a swipe spinner is cleared whichever path
            // started the load.
            swipeRefresh.setRefreshing(false);

            try {
                // If parsing throws, the exception is swallowed and items keeps its previous
                // value.
                items = AppLinkLoader.parse(result, getContext());
            } catch (Exception e) {

            }

            // A fresh adapter replaces the old one. A null or empty result leaves the current
            // adapter, and the rows it already shows, in place.
            if (items != null && items.size() > 0) {
                adapter = new AppLinkAdapter(getActivity(),R.layout.lv_applink_item, items);
                setListAdapter(adapter);
            }
        }
    }
}

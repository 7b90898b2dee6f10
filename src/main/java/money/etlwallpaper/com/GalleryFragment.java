/*
 * Builds a two-column grid in code, starts a background query for the wallpapers when the view is
 * created, and attaches the adapter only once the query returns. The click listener reads the
 * adapter field at tap time, and the grid has no cells to tap before the adapter is attached. A
 * tapped wallpaper's preview and video addresses go to the dialog as arguments under "preview_url"
 * and "video_url".
 */
package money.etlwallpaper.com;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Grid of the wallpapers on the Parse backend; a tap opens the video dialog of that wallpaper.
 */
public class GalleryFragment extends Fragment
{
    private RecyclerView recyclerView;
    private ThumbnailAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Clicks come from a touch listener on the RecyclerView itself, which looks up the
        // wallpaper by position in whatever adapter is current.
        recyclerView.addOnItemTouchListener(new ThumbnailAdapter.RecyclerItemTouchListener(getContext(), recyclerView,
                new ThumbnailAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Wallpaper wallpaper = adapter.getWallpaper(position);
                        Bundle args = new Bundle();
                        args.putString("preview_url", wallpaper.previewUrl);
                        args.putString("video_url", wallpaper.videoUrl);
                        VideoDialogFragment dialog = VideoDialogFragment.newInstance();
                        dialog.setArguments(args);
                        dialog.show(getParentFragmentManager(), "video");
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));
        new LoadWallpapersTask().execute();
        return recyclerView;
    }

    /**
     * Queries the backend off the main thread; a null result (no backend) leaves the grid empty.
     */
    private class LoadWallpapersTask extends AsyncTask<Void, Void, ArrayList<Wallpaper>>
    {
        @Override
        protected ArrayList<Wallpaper> doInBackground(Void... voids) {
            return WallpaperFetcher.fetchWallpapers();
        }

        @Override
        protected void onPostExecute(ArrayList<Wallpaper> wallpapers) {
            // The context check skips the update when the fragment was detached while the query
            // ran, since building the adapter needs a context.
            if (wallpapers != null && getContext() != null) {
                adapter = new ThumbnailAdapter(getContext(), wallpapers);
                recyclerView.setAdapter(adapter);
            }
        }
    }
}

/*
 * Feeds a RecyclerView with wallpaper preview images and turns raw touches on its rows into click
 * and long-click callbacks. onBindViewHolder loads each Wallpaper's previewUrl through Glide into
 * the holder's ImageView. RecyclerItemTouchListener passes each intercepted event to a
 * GestureDetector. A completed single tap reports onItemClick for the child under the finger, and
 * a long press reports onItemLongClick. The constructor keeps the caller's list by reference, so
 * later changes to that list show up in getItemCount and binding.
 */
package money.etlwallpaper.com;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder>
{

    private List<Wallpaper> wallpapers;
    private Context context;

    public ThumbnailAdapter(Context context, List<Wallpaper> wallpapers)
    {
        this.context = context;
        this.wallpapers = wallpapers;
    }

    @Override
    public void onBindViewHolder(ThumbnailAdapter.ThumbnailHolder holder, int position)
    {
        Wallpaper wallpaper = wallpapers.get(position);
        RequestBuilder<Drawable> request = Glide.with(context).load(wallpaper.previewUrl);
        request.thumbnail(0.5f);
        // DiskCacheStrategy.ALL stores both the downloaded original and the transformed image on
        // disk, so a row scrolled back into view does not download again.
        request.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
    }

    /**
     * position must lie within the list, or the list lookup throws.
     */
    public Wallpaper getWallpaper(int position)
    {
        return wallpapers.get(position);
    }

    @Override
    public ThumbnailAdapter.ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.gallery_thumbnail, parent, false);

        return new ThumbnailHolder(view);
    }


    public class ThumbnailHolder extends RecyclerView.ViewHolder
    {
        public ImageView thumbnail;

        public ThumbnailHolder(View view)
        {
            super(view);
            // The ImageView is looked up once per holder, so rebinding avoids a findViewById on
            // each scroll.
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }

    @Override
    public int getItemCount()
    {
        return wallpapers.size();
    }

    public static class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener
    {
        private OnItemClickListener itemClickListener;
        private GestureDetector gestureDetector;

        public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener)
        {
            this.itemClickListener = listener;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e)
                {
                    // Returning true marks a single tap as handled. That makes
                    // gestureDetector.onTouchEvent return true for the up event, which is what
                    // triggers onItemClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The press coordinates are relative to the RecyclerView, so
                    // findChildViewUnder returns the row under the finger, or null between rows.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if(child!=null && listener != null)
                    {
                        // getChildPosition turns the touched child view into its item position,
                        // which a caller can pass to getWallpaper.
                        listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
        {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees the event first only when a child is under the finger and a
            // listener exists. Touches in empty space never reach the detector.
            if(childView != null && itemClickListener != null && gestureDetector.onTouchEvent(e))
            {
                itemClickListener.onItemClick(childView, rv.getChildPosition(childView));
            }
            // Returning false never takes over the gesture, so the RecyclerView still scrolls and
            // the rows still get their own touch events.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e)
        {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
        {

        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}

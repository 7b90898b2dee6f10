package money.etlwallpaper.com;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter that shows each Wallpaper's preview image in a gallery_thumbnail cell.
 */
public class ThumbnailAdapter extends RecyclerView.g<ThumbnailAdapter.ThumbnailHolder>
{

    private List<Wallpaper> wallpapers;
    private Context context;

    public ThumbnailAdapter(Context context, List<Wallpaper> wallpapers)
    {
        this.context = context;
        this.wallpapers = wallpapers;
    }

    @Override
    public void b(ThumbnailAdapter.ThumbnailHolder holder, int position)
    {
        Wallpaper wallpaper = wallpapers.get(position);
        com.bumptech.glide.i loRequest = com.bumptech.glide.b_2.d(context).a(wallpaper.previewUrl);
        loRequest.b(0.5f);
        ((com.bumptech.glide.i) loRequest.a(com.bumptech.glide.load.o.j.a)).a(holder.thumbnail);
    }

    /**
     * ptnIndex must lie within the list, or the list lookup throws.
     */
    public Wallpaper getWallpaper(int ptnIndex)
    {
        return wallpapers.get(ptnIndex);
    }

    @Override
    public ThumbnailAdapter.ThumbnailHolder b(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.gallery_thumbnail, parent, false);

        return new ThumbnailHolder(view);
    }


    /**
     * Holds the thumbnail ImageView, looked up once per inflated cell.
     */
    public class ThumbnailHolder extends RecyclerView.d0
    {
        public ImageView thumbnail;

        public ThumbnailHolder(View view)
        {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }

    @Override
    public int a()
    {
        return wallpapers.size();
    }

    /**
     * Turns taps and long presses on RecyclerView rows into OnItemClickListener callbacks with the
     * row position.
     */
    public static class RecyclerItemTouchListener implements RecyclerView.s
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
                    // Returning true makes gestureDetector.onTouchEvent report a completed tap,
                    // which triggers onItemClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses come from the detector itself and are reported only when the
                    // press lands on a row.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if(child!=null && listener != null)
                    {
                        listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean a(RecyclerView rv, MotionEvent e)
        {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if(childView != null && itemClickListener != null && gestureDetector.onTouchEvent(e))
            {
                itemClickListener.onItemClick(childView, rv.getChildPosition(childView));
            }
            // Always returns false, so touches are never taken from the RecyclerView and scrolling
            // keeps working.
            return false;
        }

        @Override
        public void b(RecyclerView rv, MotionEvent e)
        {

        }

        @Override
        public void a(boolean disallowIntercept)
        {

        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}

/*
 * A ViewPager whose inner adapter builds one BannerImageView per banner, loads each banner's image
 * with Picasso and forwards taps to a listener. setBanners copies the list and installs a fresh
 * adapter. The adapter reads that list and the listener each time it works.
 */
package ir.vallavio.android.momir.rbt.framework.bannerFramework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.view.config.ImageConfig;
import app.view.config.NamedImagePair;

/**
 * Pages through banners, one BannerImageView each, loading the image named by each
 * NamedImagePair. A tap on a banner reports its position to the click listener.
 */
public class BannerSlider extends ViewPager {

    private List<ImageConfig> banners = new ArrayList<>();
    /**
     * May stay null, and taps are then ignored. It is read at tap time, so it can be set before or
     * after setBanners.
     */
    private OnBannerClickListener onBannerClickListener;

    public BannerSlider(Context context) {
        super(context);
    }

    public BannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows these banners from the first. The list is copied, so later changes to it are not seen.
     */
    public void setBanners(List<ImageConfig> banners) {
        this.banners = new ArrayList<>(banners);
        // A new adapter makes the pager drop the pages built from the old list.
        setAdapter(new BannerAdapter());
    }

    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.onBannerClickListener = onBannerClickListener;
    }

    public interface OnBannerClickListener {
        void onClick(int position);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so a page matches only its
            // own view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            BannerImageView imageView = new BannerImageView(getContext());
            imageView.setOnClickListener(view -> {
                if (onBannerClickListener != null)
                    onBannerClickListener.onClick(position);
            });
            // Each banner must be a NamedImagePair, or the cast throws ClassCastException; its
            // name is what Picasso loads.
            Picasso.with(getContext()).load(((NamedImagePair) banners.get(position)).getName()).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

/*
 * Shows Movie objects as Leanback image cards with a fixed card type. The default size comes from
 * the static CARD_WIDTH and CARD_HEIGHT. onCreateViewHolder stores the parent's context in the
 * static appContext and builds a focusable card. onBindViewHolder sets the text and loads liveUrl
 * through Picasso into a target owned by the holder. The holder constructor and the target
 * callbacks read appContext, so they depend on a view holder having been created first.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.tv.ultra.R;

import java.net.URI;
import java.net.URISyntaxException;

public final class FastLanePresenter extends Presenter {
    /**
     * Public, static and not final, so a change applies to every later bind in all instances, both
     * for the layout size and for the resize.
     */
    public static int CARD_WIDTH = 400;
    public static int CARD_HEIGHT = 600;
    /**
     * Overwritten by each onCreateViewHolder call and shared by all instances and targets.
     */
    public static Context appContext;

    /**
     * Writes the loaded bitmap or the error drawable into one card. Nothing happens before the
     * load, so the old image stays until the result arrives.
     */
    public static final class CardImageTarget implements Target {
        public ImageCardView cardView;

        public CardImageTarget(ImageCardView cardViewObj) {
            cardView = cardViewObj;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The drawable uses appContext's resources, so it depends on a view holder having been
            // created.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(appContext.getResources(), bitmap);
            cardView.setMainImage(bitmapDrawable);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            cardView.setMainImage(errorDrawable);
        }
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object obj) {
        Movie movie = (Movie) obj;
        FastLanePresenter.FastLaneViewHolder cardViewHolder = (FastLanePresenter.FastLaneViewHolder) viewHolder;
        cardViewHolder.cardView.setTitleText(movie.title);
        cardViewHolder.cardView.setContentText(movie.trailerUrl);
        // A card without liveUrl shows the placeholder, so a recycled card keeps no old image.
        if (movie.liveUrl == null) {
            // Cancelling the holder's target stops an earlier movie's pending load from replacing
            // the placeholder.
            Picasso.with(appContext).cancelRequest(cardViewHolder.imageTarget);
            cardViewHolder.cardView.setMainImage(cardViewHolder.defaultImage);
            return;
        }
        ImageCardView cardViewObj = cardViewHolder.cardView;
        int width = CARD_WIDTH;
        int height = CARD_HEIGHT;
        ViewGroup.LayoutParams layoutParams = cardViewObj.getMainImageView().getLayoutParams();
        // The layout gets the raw 400 by 600, while the loader gets the same numbers passed
        // through DisplayUtils.dpToPx.
        layoutParams.width = width;
        layoutParams.height = height;
        cardViewObj.getMainImageView().setLayoutParams(layoutParams);
        URI imageUri = null;
        try {
            imageUri = new URI(movie.liveUrl);
        } catch (URISyntaxException e) {
            // An invalid address leaves the card without an image
        }
        if (imageUri == null)
            return;
        // error and resize only configure the request; nothing is fetched until into is called.
        RequestCreator request = Picasso.with(appContext).load(imageUri.toString());

        int imageWidth = DisplayUtils.dpToPx(appContext, CARD_WIDTH);
        int imageHeight = DisplayUtils.dpToPx(appContext, CARD_HEIGHT);

        request.resize(imageWidth, imageHeight);
        request.error(cardViewHolder.defaultImage);
        // Each holder reuses one target, so the cancelRequest above can find any load still
        // running for it.
        request.into(cardViewHolder.imageTarget);
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // Every call replaces the shared context used by all holders and targets.
        appContext = viewGroup.getContext();
        ImageCardView cardViewObj = new ImageCardView(appContext);
        cardViewObj.setCardType(2);
        cardViewObj.setInfoVisibility(0);
        cardViewObj.setFocusable(true);
        cardViewObj.setFocusableInTouchMode(true);
        cardViewObj.setBackgroundColor(appContext.getResources().getColor(R.color.fastlane_background));
        return new FastLanePresenter.FastLaneViewHolder(cardViewObj);
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public final void onViewAttachedToWindow(Presenter.ViewHolder viewHolder) {
    }

    /**
     * Keeps the card, its single image target and the default drawable together, so binds and
     * cancellations use the same target each time.
     */
    public static final class FastLaneViewHolder extends Presenter.ViewHolder {
        public ImageCardView cardView;
        public CardImageTarget imageTarget;
        public Drawable defaultImage;


        public FastLaneViewHolder(View view) {
            super(view);
            this.cardView = (ImageCardView) view;
            imageTarget = new CardImageTarget(cardView);
            // Loaded from the static appContext, so each new holder gets its own drawable.
            defaultImage = appContext.getResources().getDrawable(R.drawable.logoultra2);
        }
    }
}

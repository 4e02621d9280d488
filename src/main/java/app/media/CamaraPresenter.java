/*
 * Shows Movie objects as Leanback image cards. onCreateViewHolder builds a focusable card and
 * stores the parent's context in the static appContext. onBindViewHolder sets the title and
 * content text, then loads liveUrl through Picasso into a target owned by the holder. The holder
 * constructor and both target callbacks read appContext, so holders depend on onCreateViewHolder
 * having run first. Unbind and attach do nothing, so a card's image changes only on its next bind.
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

public final class CamaraPresenter extends Presenter {
    /**
     * Static, and overwritten by every onCreateViewHolder call, so all presenters share the most
     * recent parent's context.
     */
    public static Context appContext;

    /**
     * Read only when cards are created, so changing it affects only cards built afterwards.
     */
    public int cardType = 0;

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object obj) {
        Movie movie = (Movie) obj;
        CamaraViewHolder cardViewHolder = (CamaraViewHolder) viewHolder;
        cardViewHolder.cardView.setTitleText(movie.title);
        // The content line shows the trailerUrl text itself.
        cardViewHolder.cardView.setContentText(movie.trailerUrl);
        // A card without liveUrl shows the placeholder, so a recycled card keeps no old image.
        if (movie.liveUrl == null) {
            // Cancelling first stops a still-running load for the previous movie from overwriting
            // the placeholder later.
            Picasso.with(appContext).cancelRequest(cardViewHolder.imageTarget);
            cardViewHolder.cardView.setMainImage(cardViewHolder.defaultImage);
            return;
        }
        ImageCardView cardViewObj = cardViewHolder.cardView;
        // These raw numbers go to the layout, while the resize below uses DisplayUtils.dpToPx of
        // the same values.
        int width = 300;
        int height = 169;

        ViewGroup.LayoutParams layoutParams = cardViewObj.getMainImageView().getLayoutParams();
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
        RequestCreator request = Picasso.with(appContext).load(imageUri.toString());
        // A failed load falls back to the same default drawable used when liveUrl is missing.
        request.error(cardViewHolder.defaultImage);

        int imageWidth = DisplayUtils.dpToPx(appContext, 300);
        int imageHeight = DisplayUtils.dpToPx(appContext, 169);

        request.resize(imageWidth, imageHeight);

        // The same target object serves every bind of this holder, which is what the cancelRequest
        // above relies on.
        request.into(cardViewHolder.imageTarget);
    }



    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public final void onViewAttachedToWindow(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {

        appContext = viewGroup.getContext();
        ImageCardView cardViewObj = new ImageCardView(appContext);
        cardViewObj.setCardType(this.cardType);
        cardViewObj.setInfoVisibility(0);
        cardViewObj.setFocusable(true);
        cardViewObj.setFocusableInTouchMode(true);
        cardViewObj.setBackgroundColor(appContext.getResources().getColor(R.color.fastlane_background));
        return new CamaraViewHolder(cardViewObj);
    }
    /**
     * Picasso target that puts the loaded bitmap, or the error drawable, into one card's main
     * image. onPrepareLoad does nothing, so the card keeps its current image while loading.
     */
    public static final class CamaraImageTarget implements Target {
        public ImageCardView cardView;

        public CamaraImageTarget(ImageCardView cardViewObj) {
            cardView = cardViewObj;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Wrapping with appContext resources makes the drawable use that context's display
            // metrics.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(appContext.getResources(), bitmap);
            cardView.setMainImage(bitmapDrawable);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            cardView.setMainImage(errorDrawable);
        }
    }
    /**
     * Holds the card, one reusable image target bound to it, and the default drawable. The
     * constructor reads the static appContext.
     */
    public static final class CamaraViewHolder extends Presenter.ViewHolder {
        public ImageCardView cardView;
        public CamaraPresenter.CamaraImageTarget imageTarget;
        public Drawable defaultImage;


        public CamaraViewHolder(View view) {
            super(view);
            this.cardView = (ImageCardView) view;
            imageTarget = new CamaraPresenter.CamaraImageTarget(cardView);
            defaultImage = appContext.getResources().getDrawable(R.drawable.camara2);
        }
    }

}

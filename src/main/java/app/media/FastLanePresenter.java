package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.tv.ultra.R;

import java.net.URI;
import java.net.URISyntaxException;

public final class FastLanePresenter extends Presenter {
    /**
     * Static and mutable: a change applies to every FastLanePresenter on its next bind.
     */
    public static int CARD_WIDTH = 400;
    public static int CARD_HEIGHT = 600;
    /**
     * Set by each onCreateViewHolder and read by the holder and the image target, so it must be
     * set before either is built.
     */
    public static Context appContext;

    public static final class CardImageTarget implements j4.b0_2 {
        public ImageCardView cardView;

        public CardImageTarget(ImageCardView cardViewObj) {
            cardView = cardViewObj;
        }

        @Override
        public void b() {
        }

        @Override
        public void c(Bitmap bitmap) {
            // Wraps the bitmap with the resources of the context most recently stored.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(appContext.getResources(), bitmap);
            cardView.setMainImage(bitmapDrawable);
        }

        @Override
        public void a(Drawable errorDrawable) {
            cardView.setMainImage(errorDrawable);
        }
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object obj) {
        Movie movie = (Movie) obj;
        FastLanePresenter.FastLaneViewHolder cardViewHolder = (FastLanePresenter.FastLaneViewHolder) viewHolder;
        // Cards without liveUrl are left as they are, so a recycled card keeps its previous title
        // and image.
        if (movie.liveUrl == null)
            return;
        cardViewHolder.cardView.setTitleText(movie.title);
        // liveUrl supplies the image address, and trailerUrl is shown as the content text.
        cardViewHolder.cardView.setContentText(movie.trailerUrl);
        ImageCardView cardViewObj = cardViewHolder.cardView;
        int width = CARD_WIDTH;
        int height = CARD_HEIGHT;
        ViewGroup.LayoutParams layoutParams = cardViewObj.z.getLayoutParams();
        // The layout gets the raw 400 by 600, while the loader gets the same numbers passed
        // through p2.b_2.w.
        layoutParams.width = width;
        layoutParams.height = height;
        cardViewObj.z.setLayoutParams(layoutParams);
        URI imageUri = null;
        try {
            imageUri = new URI(movie.liveUrl);
        } catch (URISyntaxException e) {
            // An invalid address leaves the card without an image
        }
        if (imageUri == null)
            return;
        j4.w imagePresenter = j4.s_2.f(appContext).d(imageUri.toString());

        int width2 = p2.b_2.w(appContext, CARD_WIDTH);
        int height2 = p2.b_2.w(appContext, CARD_HEIGHT);

        imagePresenter.b.b(width2, height2);
        imagePresenter.b(cardViewHolder.defaultImage);
        imagePresenter.d(cardViewHolder.imageTarget);
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // This must come first, because the holder's constructor loads the placeholder through
        // this context.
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
    public final void e(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public final void f(Presenter.ViewHolder viewHolder) {
    }

    public static final class FastLaneViewHolder extends Presenter.ViewHolder {
        public ImageCardView cardView;
        public CardImageTarget imageTarget;
        public Drawable defaultImage;


        public FastLaneViewHolder(View view) {
            super(view);
            this.cardView = (ImageCardView) view;
            imageTarget = new CardImageTarget(cardView);
            defaultImage = appContext.getResources().getDrawable(R.drawable.logoultra2);
        }
    }
}

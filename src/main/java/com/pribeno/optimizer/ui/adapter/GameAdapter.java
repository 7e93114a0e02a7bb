/*
 * Shows a list of promoted games in a RecyclerView, with an optional native ad row at the top. The
 * constructor gives each game one entry in itemTypes and requests an ad. When the ad's type is one
 * of five known strings, it puts the ad type at index 0. That happens right away if getNativeAd
 * returns a holder, or later from the listener, which then rebinds the whole list. Row count and
 * view types come straight from itemTypes. Game rows turn their adapter position into a game index
 * by subtracting the number of extra rows. Tapping a game row or its title reports the click and
 * opens the game or its store page.
 */
package com.pribeno.optimizer.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribeno.optimizer.app.mod.GameModuleLoader.PromoItem;
import com.pribeno.optimizer.app.ui.v.widgets.NativeAdView;
import com.pribeno.optimizer.app.ui.v.widgets.AspectRatioImageView;
import com.pribeno.optimizer.util.LocalRegionChecker;
import com.pribeno.optimizer.util.PackageUtils;
import com.pribeno.utils.ads.NativeHolder;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

import com.pribeno.optimizer.R;

public class GameAdapter extends RecyclerView.Adapter{
    private List<PromoItem> games;
    // View type per row: 11 is the ad row at the top, 12 a game row.
    private List<Integer> itemTypes;
    /**
     * Set from getNativeAd's return value and replaced by the listener; its type string decides
     * how the ad row is bound, and its ad field is cast to a View for the non-"fb" types and to a
     * Facebook NativeAd for "fb".
     */
    private NativeHolder ad;


    public GameAdapter(List<PromoItem> games, final Context context){
        this.games = games;
        // Until an ad arrives, itemTypes holds exactly one 12 per game, so getItemCount equals
        // games.size() and the offset used in onBindViewHolder is zero.
        itemTypes = new ArrayList<>();
        for(PromoItem item : games){
            itemTypes.add(12);
        }
        boolean isLocalTargetRegion = LocalRegionChecker.isTargetRegion(context);
        // The load is started with 320 and 80 and the region flag before getNativeAd is called;
        // the null check below covers a call that returns no holder.
        NativeModel.getInstance(context, NativeModel.gameCenterNative).loadAdInternal(context, 320, 80, isLocalTargetRegion);
        ad = NativeModel.getInstance(context, NativeModel.gameCenterNative).getNativeAd(
                new NativeModel.NativeListener() {
                    @Override
                    public void onNativeAdLoaded(NativeHolder ad) {
                        Logger.log("GAdapter", "on adloaded callback");
                        // The callback overwrites whatever getNativeAd returned, so binding uses
                        // the most recently delivered ad.
                        GameAdapter.this.ad = ad;
                        if(GameAdapter.this.ad != null){
                            if(GameAdapter.this.ad.type.equals("fb")){
                                // Inserting at index 0 puts the ad row first and moves every game
                                // row down by one position.
                                itemTypes.add(0, 11);
                                Logger.log("GAdapter", "add medium");
                            }else if(GameAdapter.this.ad.type.equals("admob")){
                                itemTypes.add(0, 11);
                            }else if(GameAdapter.this.ad.type.equals("adx")){
                                itemTypes.add(0, 11);
                            }else if(GameAdapter.this.ad.type.equals("admob_banner")){
                                itemTypes.add(0, 11);
                            }else if(GameAdapter.this.ad.type.equals("adx_banner")){
                                itemTypes.add(0, 11);
                            }
                            // This runs even when the type matched none of the five strings, in
                            // which case itemTypes is unchanged and the rebind shows the same
                            // rows.
                            notifyDataSetChanged();
                            Logger.log("GAdapter", "notifyItemInserted");

                        }
                    }
                });
        // This runs before the constructor returns, so no observer can be attached yet and no
        // notify call is needed.
        if(ad != null){
            if(ad.type.equals("fb")){
                Logger.log("GAdapter", "add in cons");
                itemTypes.add(0, 11);
            }else if(ad.type.equals("admob")){
                itemTypes.add(0, 11);
            }else if(ad.type.equals("adx")){
                itemTypes.add(0, 11);
            }else if(ad.type.equals("admob_banner")){
                itemTypes.add(0, 11);
            }else if(ad.type.equals("adx_banner")){
                itemTypes.add(0, 11);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 12 gets the game layout; any other view type, including 11, gets the ad container
        // layout.
        if(viewType == 12){
            View convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.game_item_layout, parent, false);
            return new GameViewHolder(convertView);
        }
        else {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.ad_container, parent, false);
            return new AdViewHolder(convertView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof GameViewHolder){
            // Example: with 3 games and an ad, itemTypes has 4 entries and the offset is 1, so
            // position 1 shows games[0] and position 3 shows games[2]; without an ad, position 1
            // shows games[1].
            GameViewHolder gameHolder = (GameViewHolder)holder;
            // Rows before the games (the ad row) shift the game index.
            gameHolder.nameText.setText(games.get(position - (itemTypes.size() - games.size())).getTitle());
            gameHolder.descriptionText.setText(games.get(position - (itemTypes.size() - games.size())).getDescription());
            gameHolder.ctaText.setText(games.get(position - (itemTypes.size() - games.size())).getCta());

            // Cover and icon URLs are parsed into Uri objects and loaded asynchronously by Glide
            // into the holder's image views.
            Glide.with(holder.itemView.getContext())
                    .load(android.net.Uri.parse(games.get(position - (itemTypes.size() - games.size())).getCoverUrl()))
                    .into(gameHolder.coverImage);
            Glide.with(holder.itemView.getContext())
                    .load(android.net.Uri.parse(games.get(position - (itemTypes.size() - games.size())).getIconUrl()))
                    .into(gameHolder.iconImage);

            // The click handler captures the bind-time position but works out the offset again at
            // click time from the current itemTypes size.
            gameHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchGame(v, position - (itemTypes.size() - games.size()));
                }
            });
            // The title text gets its own listener with the same action, so taps on it reach
            // launchGame as well.
            gameHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchGame(v, position - (itemTypes.size() - games.size()));
                }
            });
        }else if(holder instanceof AdViewHolder){
            // A new holder can bind the ad view while an earlier holder still holds it, and a view
            // has only one parent.
            if(ad.ad instanceof View && ((View)ad.ad).getParent() != null){
                ((ViewGroup)((View)ad.ad).getParent()).removeView((View)ad.ad);
            }
            // For "fb" a new card view is built from the ad's fields; for the other types the ad
            // object itself is the view that gets added.
            if(ad.type.equals("fb")){
                Logger.log("GAdapter", "add in cons");
                bindFacebookAd((AdViewHolder)holder, (com.facebook.ads.NativeAd)ad.ad);
            }else if(ad.type.equals("admob")){
                AdViewHolder adHolder = (AdViewHolder)holder;
                // A recycled holder may still hold an earlier ad view, so the container is emptied
                // before the new one is added.
                adHolder.adContainer.removeAllViews();
                adHolder.adContainer.addView((View)ad.ad);
            }else if(ad.type.equals("adx")){
                AdViewHolder adHolder = (AdViewHolder)holder;
                adHolder.adContainer.removeAllViews();
                adHolder.adContainer.addView((View)ad.ad);
            }else if(ad.type.equals("admob_banner") || ad.type.equals("adx_banner")){
                AdViewHolder adHolder = (AdViewHolder)holder;
                adHolder.adContainer.removeAllViews();
                adHolder.adContainer.addView((View)ad.ad);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // itemTypes is the single source for both the row count and each row's type, so it must
        // change before any notify call.
        return itemTypes.get(position);
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    // Opens the game if installed, otherwise its Play Store page.
    private void launchGame(View view, int position){
        // position here is already an index into games, not an adapter position.
        String pkgName = games.get(position).getPackageName();
        Logger.log("GamePkgName", "name = " + pkgName);
        if(PackageUtils.isPackageInstalled(pkgName, view.getContext().getPackageManager())){
            StatisticManager.reportGameClick(view.getContext(), "Installed_open", pkgName);
            Intent intent = view.getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
            // getLaunchIntentForPackage returns null when the package has no launchable activity,
            // and in that case nothing is started.
            if(intent != null){
                view.getContext().startActivity(intent);
            }
        }else{
            StatisticManager.reportGameClick(view.getContext(), "web_install", pkgName);
            // When the game is not installed, an ACTION_VIEW intent opens the Play Store details
            // page for the package, with a referrer query parameter attached.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ pkgName + "&referrer=utm_source%3DSuperOptimizer")));
        }

    }

    private void bindFacebookAd(AdViewHolder holder, com.facebook.ads.NativeAd nativeAd){
        // A new card is created on every bind rather than reused, and it replaces the container's
        // contents at the end.
        NativeAdView adCardView = new NativeAdView(holder.itemView.getContext());
        adCardView.setVisibility(View.VISIBLE);
        adCardView.setAdTitle(nativeAd.getAdTitle());

        // The subtitle falls back to getAdSocialContext() when getAdSubtitle() is null.
        if(nativeAd.getAdSubtitle() != null){
            adCardView.setAdSubTitle(nativeAd.getAdSubtitle());
        }else{
            adCardView.setAdSubTitle(nativeAd.getAdSocialContext());
        }

        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adCardView.getAdIconView());
        adCardView.setAdActionText(nativeAd.getAdCallToAction());
        // The AdChoicesView is inserted as the first child and then brought to front so it draws
        // above the card's other children.
        com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(
                holder.itemView.getContext(),
                nativeAd,
                true);
        adCardView.addView(adChoicesView, 0);
        adCardView.bringChildToFront(adChoicesView);
        // Only the action button is registered with the ad for interaction, not the whole card.
        nativeAd.registerViewForInteraction(adCardView.getActionButton());
        holder.adContainer.removeAllViews();
        holder.adContainer.addView(adCardView);
    }

    /**
     * Looks up its child views once per inflated layout so rebinding only sets their content.
     */
    private class GameViewHolder extends RecyclerView.ViewHolder{
        ImageView iconImage;
        AspectRatioImageView coverImage;
        TextView nameText;
        TextView ctaText;
        TextView descriptionText;
        GameViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.icon);
            coverImage = itemView.findViewById(R.id.bg_cover);
            nameText = itemView.findViewById(R.id.title_tv);
            // The call-to-action text uses the view with id title, while the name uses title_tv.
            ctaText = itemView.findViewById(R.id.title);
            descriptionText = itemView.findViewById(R.id.tip_tv);
        }
    }

    /**
     * The RelativeLayout found here is the only view the ad branches of onBindViewHolder write
     * into.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout adContainer;
        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_container);
        }
    }
}

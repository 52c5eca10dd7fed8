/*
 * Supplies rows for the offer list: each row is inflated from a layout looked up by name in the
 * host app's resources, filled from an Offer, and given click listeners and a button state that
 * depends on the offer's status. Resource ids are resolved once in the constructor, and every
 * holder created is kept in viewHolders so findHolderByPosition can reach the row now showing a
 * position. loadImage shows a cached icon or full image, falling back to a default drawable and
 * starting an ImageLoadTask when the cache has no usable file.
 */
package com.solretix.offers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter to provide Views for the offer list
 * 
 */
class OffersAdapter extends BaseAdapter {

	Context context = null;
	private ArrayList offers = null;

	private LayoutInflater inflater = null;
	OnDownLoadListener downLoadListener = null;
    private String packageName = null;
	private Resources resources = null;
	private String pointsName = null;

	/**
	 * Every holder ever created; none is removed and reused rows keep their holder, so the list
	 * grows only with the number of distinct row views.
	 */
	private ArrayList viewHolders = null;

	private int itemLayoutId;
	private int iconId;
	private int nameId;
	private int scoreId;
	private int descriptionId;
	private int downloadButtonId;
	private int installButtonId;
	private int freeDownloadId;

	public OffersAdapter(Context context, ArrayList offers) {
		this.context = context;
		this.offers = offers;

		this.resources = this.context.getResources();
		this.packageName = this.context.getPackageName();

		inflater = LayoutInflater.from(this.context);
		
		this.pointsName = AdManager.getScoreUnit(this.context);
		this.viewHolders = new ArrayList();

		this.initResourceIds();
	}

	/**
	 * Ids are looked up by name in the app's own package; getIdentifier returns 0 for a name the
	 * app does not define.
	 */
	private void initResourceIds() {

		this.itemLayoutId = this.resources.getIdentifier(
				"solretix_offers_activity_list_item", "layout",
				this.packageName);
		
		this.iconId = this.resources.getIdentifier("offer_adIcon_ImageView",
				"id", this.packageName);
		this.nameId = this.resources.getIdentifier("offer_adName_TextView",
				"id", this.packageName);
		this.descriptionId = this.resources.getIdentifier("offer_adDescription_TextView",
				"id", this.packageName);
		this.scoreId = this.resources.getIdentifier("offer_adScore_TextView",
				"id", this.packageName);
		this.freeDownloadId = this.resources.getIdentifier("offer_freeDownload_TextView",
				"id", this.packageName);
		this.downloadButtonId = this.resources.getIdentifier("offer_adDownloadBtn",
				"id", this.packageName);
		this.installButtonId = this.resources.getIdentifier("offer_adInstallBtn",
				"id", this.packageName);
	}

	public static void loadImage(String url,ImageView view,boolean isFullImage,Context context){
		if(url.equals("") || url.equals("null")){
			if(isFullImage){
				view.setImageDrawable(ImageLoadTask.getDefaultFullImage(context));
			}else{
				view.setImageDrawable(ImageLoadTask.getDefaultIcon(context));
			}
			return;
		}
		Bitmap image = null;
		String fileName = url.substring(url.lastIndexOf('/') + 1,url.length());
		// The name that SolreTixHelper.downloadImage caches the image under.
		fileName += ".solreTix";
		File file = SolreTixHelper.getCacheFile(fileName);
		if(file.exists()) {
			// An OutOfMemoryError while decoding leaves image null, so the default drawable and a
			// fresh download follow just as for a missing file.
			try {
				image = BitmapFactory.decodeFile(file.getAbsolutePath());
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			}
		}
		if (image == null) {
			if(isFullImage){
				view.setImageDrawable(ImageLoadTask.getDefaultFullImage(context));
			}else{
				view.setImageDrawable(ImageLoadTask.getDefaultIcon(context));
			}
			//网络状态可用才更新
			if (SolreTixHelper.isNetworkAvailable(context)) {
				ImageLoadTask t = new ImageLoadTask();
				ImageRequest request = new ImageRequest(url,view,view.getContext(),isFullImage);
				t.execute(new ImageRequest[] { request });
			}
		} else {
			view.setImageBitmap(image);
			ImageLoadTask.removeFromCache(view);
		}
	}
	public Offer getItem(int position) {
		return (Offer) offers.get(position);
	}

	public void setDownLoadListener(OnDownLoadListener downLoadListener) {
		this.downLoadListener = downLoadListener;
	}

	/**
	 * Linear search returning the first holder bound to position, or null; holders are rebound as
	 * rows scroll, so the result holds only until the next getView.
	 */
	public OfferViewHolder findHolderByPosition(int position) {
		for (int i = 0, n = this.viewHolders.size(); i < n; i++) {
			OfferViewHolder holder = (OfferViewHolder) this.viewHolders.get(i);
			if (holder.position == position)
				return holder;
		}
		return null;
	}

	public int getCount() {
		return this.offers == null ? 0 : this.offers.size();
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row only when no convertView is offered; a reused row brings its holder in
	 * the view's tag. All texts, listeners and visibilities are set again on each call because a
	 * reused row still carries the previous offer's state.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		OfferViewHolder holder = null;
		final Offer offer = (Offer) this.offers.get(position);
		if (convertView == null) {
			holder = new OfferViewHolder();
			view = this.inflater.inflate(this.itemLayoutId, null);
			holder.icon = (ImageView) view.findViewById(this.iconId);
			holder.nameText = (TextView) view.findViewById(this.nameId);
			holder.descriptionText = (TextView) view
					.findViewById(this.descriptionId);
			holder.scoreText = (TextView) view.findViewById(this.scoreId);
			holder.freeDownloadText = (TextView) view
					.findViewById(this.freeDownloadId);
			holder.downloadButton = (TextView) view
					.findViewById(this.downloadButtonId);
			holder.installButton = (TextView) view
					.findViewById(this.installButtonId);
			this.viewHolders.add(holder);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (OfferViewHolder) view.getTag();
		}
		// loadImage may start an asynchronous load into holder.icon.
		OffersAdapter.loadImage(offer.iconUrl,holder.icon,false,this.context);

		holder.position = position;
		holder.nameText.setText(offer.name);
		// Score shown as bold, doubly enlarged orange text followed by the points name; e.g. score
		// 50 with unit "pts" shows a large 50 and then pts.
		holder.scoreText.setText(Html
				.fromHtml("<font color=\"#fa6d09\"><big><big><b>" + offer.score
						+ "</b></big></big></font>" + this.pointsName));
		holder.descriptionText.setText(offer.description);
		holder.freeDownloadText.setText(String.format("赚取%s" + this.pointsName,
				offer.score));
		holder.downloadButton.setOnClickListener(new DownloadClickListener(this, offer));
		holder.installButton.setOnClickListener(new InstallClickListener(this,offer));
		// Status checks ignore case. INSTALLED shows only the download button, relabelled and
		// pointed at an open-app listener; DOWNLOADED shows only the install button; any other
		// status, including null, shows the download button for a fresh install.
		if("INSTALLED".equalsIgnoreCase(offer.status)){
			holder.downloadButton.setText("打开");
			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.installButton.setVisibility(View.GONE);
			holder.downloadButton.setOnClickListener(new OpenAppClickListener(this,offer));
		}else if("DOWNLOADED".equalsIgnoreCase(offer.status)){
			holder.downloadButton.setEnabled(true);
			holder.downloadButton.setVisibility(View.GONE);
			holder.installButton.setVisibility(View.VISIBLE);
			holder.installButton.setText("安装");
		}else{
			holder.downloadButton.setEnabled(true);
			holder.downloadButton.setText("免费安装");
			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.installButton.setVisibility(View.GONE);
		}
		return view;
	}

}

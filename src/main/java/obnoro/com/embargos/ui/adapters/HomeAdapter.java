/*
 * Feeds a RecyclerView of product cards from a List of Product. onCreateViewHolder inflates
 * home_card_layout into a ViewHolder that caches its fields. onBindViewHolder then fills the name,
 * price, struck-through old price, up to three status tags and an update date. Tag and date
 * display are switched off when the Constants settings return 0. Tapping a card calls
 * selectProduct, which puts the product in a Bundle and asks ScreenNavigator to open the detail
 * screen from home.
 */
package obnoro.com.embargos.ui.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import obnoro.com.embargos.R;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.ui.screens.sectionProduct.DetailProductFragment;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Constants;
import obnoro.com.embargos.utils.ImageUtils;
import obnoro.com.embargos.utils.Utils;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {
	public Activity activity;
	private List<Product> items;
	
	public HomeAdapter(Activity activity, List<Product> items){
		this.activity = activity;
		this.items = items;
	}
	
	/**
	 * Swaps the list without notifying the RecyclerView; the caller has to trigger a refresh
	 * itself.
	 */
	public void setItems(List<Product> items){
		this.items = items;
	}
	
	/**
	 * Appends in place to the list already held, so that list object itself grows; with no list
	 * held, the given one is adopted. Either way the whole adapter is refreshed.
	 */
	public void addItemsLast(List<Product> items){
		if(this.items != null){
			this.items.addAll(this.items.size(), items);
			notifyDataSetChanged();
		}else {
			this.items = items;
			notifyDataSetChanged();
		}
	}
	
	@Override
    public int getItemCount() {
        // A null list counts as zero items.
        return items != null ? items.size() : 0;
    }

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_card_layout, viewGroup, false);
			
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
		Product item = null;
		if(items != null){
			item = items.get(position);
		}
		
		if(item != null){
			// Records the position this holder now shows; the holder and position are handed
			// together to ImageUtils.loadImage below.
			viewHolder.position = position;
			
			viewHolder.title.setText(item.name);
			
			viewHolder.price.setText(Utils.getPriceFormat(item.price));
			
			if(item.oldPrice != null){
				// The strike-through flag is OR-ed into the existing paint flags so other flags
				// are kept.
				viewHolder.oldPrice.setPaintFlags(viewHolder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.oldPrice.setText(Utils.getPriceFormat(item.oldPrice));
				viewHolder.oldPrice.setVisibility(View.VISIBLE);
			}else {
				viewHolder.oldPrice.setVisibility(View.GONE);
			}
			
			int showTagsProducts = Constants.showTagsProducts(activity.getApplicationContext());
			if (showTagsProducts == 0) {
				viewHolder.tag1.setVisibility(View.GONE);
				viewHolder.tag2.setVisibility(View.GONE);
				viewHolder.tag3.setVisibility(View.GONE);
			}else {
				// statusdata holds a JSON array string whose first three entries fill tag1 to tag3
				// in order, and tags without an entry are hidden; for example, a two-element array
				// shows tag1 and tag2 and hides tag3.
				if(item.statusdata != null){
					
					try {
						JSONArray statusList = new JSONArray(item.statusdata);
						if(statusList != null){
							if(statusList.length() > 0){
								
								// Entries are cast to String, so a non-string element throws
								// ClassCastException, which the JSONException handler below does
								// not catch.
								String status1 = (String) statusList.get(0);
								viewHolder.tag1.setText(status1);
								viewHolder.tag1.setVisibility(View.VISIBLE);
								
								if(statusList.length() > 1){
									String status2 = (String) statusList.get(1);
									viewHolder.tag2.setText(status2);
									viewHolder.tag2.setVisibility(View.VISIBLE);
								}else {
									viewHolder.tag2.setVisibility(View.GONE);
								}
								if(statusList.length() > 2){
									String status3 = (String) statusList.get(2);
									viewHolder.tag3.setText(status3);
									viewHolder.tag3.setVisibility(View.VISIBLE);
								}else {
									viewHolder.tag3.setVisibility(View.GONE);
								}
							}else {
								viewHolder.tag1.setVisibility(View.GONE);
								viewHolder.tag2.setVisibility(View.GONE);
								viewHolder.tag3.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					viewHolder.tag1.setVisibility(View.GONE);
					viewHolder.tag2.setVisibility(View.GONE);
					viewHolder.tag3.setVisibility(View.GONE);
				}
			}
			
			int showTagsDateProducts = Constants.showTagsDateProducts(activity.getApplicationContext());
			if (showTagsDateProducts == 0) {
				viewHolder.date.setVisibility(View.GONE);
			}else {
				// A null, empty or whitespace-only timestamp hides the date.
				if(item.updated != null && item.updated.trim().length() > 0){
					viewHolder.date.setText(Utils.getDateFormat(item.updated));
					viewHolder.date.setVisibility(View.VISIBLE);
				}else {
					viewHolder.date.setVisibility(View.GONE);
				}
			}
		
			// Without a cover the loading placeholder is shown instead of a fetched image.
			if(item.cover != null){
				ImageUtils.loadImage(activity, item.cover, viewHolder, position);
			}else {
				viewHolder.image.setImageResource(R.drawable.img_loading);
			}
		}
		
		// The listener captures the position at bind time and is replaced on every bind, so a
		// rebound holder opens its new product.
		viewHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectProduct(position);
			}
		});
	}
	
	/**
	 * Looks the product up again by position and passes it as a Serializable argument; the home
	 * tag is passed to ScreenNavigator alongside the detail tag.
	 */
	public void selectProduct(int position){
		Product item = null;
		if(items != null){
			item = items.get(position);
		}
		
		if(item != null){
			Bundle args = new Bundle();
			args.putSerializable(DetailProductFragment.ITEM_SELECTED, item);
			ScreenNavigator.switchToFragment(activity, Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL, Common.FRAGMENT_TAG_NUMBER_HOME, args);
		}
		
	}
	
	/**
	 * Caches the card's subviews once per inflated view so binding does no view lookups.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public int position;
		public ImageView image;
		public TextView title;
		public TextView price;
		public TextView oldPrice;
		public TextView tag1;
		public TextView tag2;
		public TextView tag3;
		public TextView date;
		CardView container;
		public ViewHolder(View v) {
	         super(v);
	         container = (CardView) v.findViewById(R.id.container);
	         image = (ImageView) v.findViewById(R.id.image);
	         title = (TextView) v.findViewById(R.id.title);
	         price = (TextView) v.findViewById(R.id.price);
	         oldPrice = (TextView) v.findViewById(R.id.oldPrice);
	         tag1 = (TextView) v.findViewById(R.id.tag1);
	         tag2 = (TextView) v.findViewById(R.id.tag2);
	         tag3 = (TextView) v.findViewById(R.id.tag3);
	         date = (TextView) v.findViewById(R.id.date);
	    }
	}
}

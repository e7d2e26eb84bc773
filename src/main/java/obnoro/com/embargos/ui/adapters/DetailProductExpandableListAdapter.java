/*
 * Adapts product-detail sections to an expandable list with three groups: description, additional
 * info (feature name/value pairs) and comments with star ratings. Sections live in a SparseArray
 * whose keys are the Common group constants, and every lookup uses the list position as that key.
 * Empty sections still report one child, so getChild returns null and getChildView draws a
 * placeholder message instead. The comments group can page: the last comment row offers a
 * load-more button, loadMoreComments asks ServiceHelper for the next page, and addItemsLast
 * appends what arrives and redraws. DrawerItem and DrawerChildItem are plain holders for a
 * two-level drawer menu.
 */
package obnoro.com.embargos.ui.adapters;

import android.app.Activity;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.model.Comment;
import obnoro.com.embargos.model.Features;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Utils;

public class DetailProductExpandableListAdapter extends BaseExpandableListAdapter{
    public Activity activity;
    /**
     * Looked up with get(key), not valueAt(index), so the keys must equal the group positions
     * 0..size-1 that the list passes in.
     */
    private SparseArray<ProductDetailItem> groups;
    public LayoutInflater inflater;
    /**
     * Supplies the description text and the product id for paging; while it is null, description
     * rows stay uninflated text and loadMoreComments does nothing.
     */
    Product itemSelected;

    public DetailProductExpandableListAdapter(Activity act, SparseArray<ProductDetailItem> groups) {
        activity = act;
        this.groups = groups;
        inflater = act.getLayoutInflater();
    }

    /**
     * Only swaps the reference; callers need notifyDataSetChanged, for example through
     * reloadComments, before the list shows the new sections.
     */
    public void setItems(SparseArray<ProductDetailItem> groups){
        this.groups = groups;
    }

    public void setItemSelected(Product itemSelected){
        this.itemSelected = itemSelected;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.size() == 0 ? null : groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child shares id 0, which is consistent only because hasStableIds returns false.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Object child = getChild(groupPosition, childPosition);

        if(child != null) {
            if (groupPosition == Common.PRODUCT_DETAIL_ITEM_DESCRIPTION) {
                // Inflated with a null parent, so layout params from the root of the XML are not
                // applied.
                convertView = inflater.inflate(R.layout.product_detail_description_child_list_item, null);
                if (convertView != null && itemSelected != null) {
                    TextView descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
                    // Prefers the full description and falls back to the short one; both are
                    // rendered as HTML through Html.fromHtml.
                    if (itemSelected.description != null) {
                        descriptionTextView.setText(Html.fromHtml(itemSelected.description));
                    } else {
                        descriptionTextView.setText(Html.fromHtml(itemSelected.description_short));
                    }
                }
            } else if (groupPosition == Common.PRODUCT_DETAIL_ITEM_ADDITIONAL_INFO) {
                convertView = inflater.inflate(R.layout.product_detail_additional_info_child_list_item, null);
                TextView title = null;
                TextView value = null;

                if (convertView != null) {
                    View lineDivider1 = convertView.findViewById(R.id.lineDivider1);
                    // Shown here because the empty-section branch below hides the same divider.
                    lineDivider1.setVisibility(View.VISIBLE);

                    title = (TextView) convertView.findViewById(R.id.title);
                    value = (TextView) convertView.findViewById(R.id.value);
                }

                if (groups != null && groups.size() > 0) {
                    ProductDetailItem productDetailItem = groups.get(groupPosition);
                    // Children of this group are assumed to be Features; any other type throws
                    // ClassCastException.
                    Features item = (Features) productDetailItem.children.get(childPosition);
                    if (item != null && value != null) {
                        title.setText(item.name);
                        value.setText(item.value);
                    } else {
                        if (item != null) {
                            title.setText(item.name);
                        }
                    }
                }
            } else if (groupPosition == Common.PRODUCT_DETAIL_ITEM_COMMENTS) {
                convertView = inflater.inflate(R.layout.product_detail_comments_child_list_item, null);
                TextView date = null;
                TextView name = null;
                TextView content = null;
                LinearLayout iconsMenuDetailsValoracion = null;

                ImageView star1 = null;
                ImageView star2 = null;
                ImageView star3 = null;
                ImageView star4 = null;
                ImageView star5 = null;

                if (convertView != null) {
                    name = (TextView) convertView.findViewById(R.id.name);
                    date = (TextView) convertView.findViewById(R.id.date);
                    content = (TextView) convertView.findViewById(R.id.subtitle);
                    final TextView verificated = (TextView) convertView.findViewById(R.id.verificatedTextView);

                    iconsMenuDetailsValoracion = (LinearLayout) convertView.findViewById(R.id.iconsMenuDetailsValoracion);

                    star1 = (ImageView) convertView.findViewById(R.id.star1);
                    star2 = (ImageView) convertView.findViewById(R.id.star2);
                    star3 = (ImageView) convertView.findViewById(R.id.star3);
                    star4 = (ImageView) convertView.findViewById(R.id.star4);
                    star5 = (ImageView) convertView.findViewById(R.id.star5);

                }

                if (groups != null && groups.size() > 0) {
                    ProductDetailItem productDetailItem = groups.get(groupPosition);
                    Comment item = (Comment) productDetailItem.children.get(childPosition);
                    // A comment with no content still gets its name shown, but skips the date,
                    // text and stars.
                    if (item != null && item.content != null) {
                        if(item.name != null){
                            name.setText(item.name);
                        } else {
                            name.setText(activity.getString(R.string.detail_product_comments_no_name));
                        }
                        if(item.date != null) {
                            date.setText(Utils.getDateFormat(item.date));
                        }
                        content.setText(item.content);
                        // Hidden first, then every rating branch below makes it visible again, so
                        // the star row ends visible whenever the rating parses.
                        iconsMenuDetailsValoracion.setVisibility(View.GONE);

                        // The rating arrives as a String; for example "3.2" falls in the (3, 3.5]
                        // band and gives three full stars, one half and one empty.
                        double rating = Double.parseDouble(item.rating);
                        // Each band is half a star wide with an inclusive upper bound, so 1.0 is
                        // one full star and 1.01 adds a half star.
                        if(rating == 0) {
                            star1.setImageResource(R.drawable.star_empty);
                            star2.setImageResource(R.drawable.star_empty);
                            star3.setImageResource(R.drawable.star_empty);
                            star4.setImageResource(R.drawable.star_empty);
                            star5.setImageResource(R.drawable.star_empty);

                            iconsMenuDetailsValoracion.setVisibility(View.VISIBLE);
                        }
                        else if(rating > 0 && rating <= 0.5) {
                            star1.setImageResource(R.drawable.star_half);
                            star2.setImageResource(R.drawable.star_empty);
                            star3.setImageResource(R.drawable.star_empty);
                            star4.setImageResource(R.drawable.star_empty);
                            star5.setImageResource(R.drawable.star_empty);

                            iconsMenuDetailsValoracion.setVisibility(View.VISIBLE);
                        }
                        else if(rating > 0.5 && rating <= 1) {
                            star1.setImageResource(R.drawable.star_full);
                            star2.setImageResource(R.drawable.star_empty);
                            star3.setImageResource(R.drawable.star_empty);
                            star4.setImageResource(R.drawable.star_empty);
                            star5.setImageResource(R.drawable.star_empty);

                            iconsMenuDetailsValoracion.setVisibility(View.VISIBLE);
                        }
                        else if(rating > 1 && rating <= 1.5) {
                            star1.setImageResource(R.drawable.star_full);
                            star2.setImageResource(R.drawable.star_half);
                            star3.setImageResource(R.drawable.star_empty);
                            star4.setImageResource(R.drawable.star_empty);
                            star5.setImageResource(R.drawable.star_empty);

                            iconsMenuDetailsValoracion.setVisibility(View.VISIBLE);
                        }
                        else if(rating > 1.5 && rating <= 2) {
                            star1.setImageResource(R.drawable.star_full);
                            star2.setImageResource(R.drawable.star_full);
                            star3.setImageResource(R.drawable.star_empty);
                            star4.setImageResource(R.drawable.star_empty);
                            star5.setImageResource(R.drawable.star_empty);

                            iconsMenuDetailsValoracion.setVisibility(View.VISIBLE);
                        }
                        else if(rating > 2 && rating <= 2.5) {
                            star1.setImageResource(R.drawable.star_full);
                            star2.setImageResource(R.drawable.star_full);
                            star3.setImageResource(R.drawable.star_half);
                            star4.setImageResource(R.drawable.star_empty);
                            star5.setImageResource(R.drawable.star_empty);

                            iconsMenuDetailsValoracion.setVisibility(View.VISIBLE);
                        }
                        else if(rating > 2.5 && rating <= 3) {
                            star1.setImageResource(R.drawable.star_full);
                            star2.setImageResource(R.drawable.star_full);
                            star3.setImageResource(R.drawable.star_full);
                            star4.setImageResource(R.drawable.star_empty);
                            star5.setImageResource(R.drawable.star_empty);

                            iconsMenuDetailsValoracion.setVisibility(View.VISIBLE);
                        }
                        else if(rating > 3 && rating <= 3.5) {
                            star1.setImageResource(R.drawable.star_full);
                            star2.setImageResource(R.drawable.star_full);
                            star3.setImageResource(R.drawable.star_full);
                            star4.setImageResource(R.drawable.star_half);
                            star5.setImageResource(R.drawable.star_empty);

                            iconsMenuDetailsValoracion.setVisibility(View.VISIBLE);
                        }
                        else if(rating > 3.5 && rating <= 4) {
                            star1.setImageResource(R.drawable.star_full);
                            star2.setImageResource(R.drawable.star_full);
                            star3.setImageResource(R.drawable.star_full);
                            star4.setImageResource(R.drawable.star_full);
                            star5.setImageResource(R.drawable.star_empty);

                            iconsMenuDetailsValoracion.setVisibility(View.VISIBLE);
                        }
                        else if(rating > 4 && rating <= 4.5) {
                            star1.setImageResource(R.drawable.star_full);
                            star2.setImageResource(R.drawable.star_full);
                            star3.setImageResource(R.drawable.star_full);
                            star4.setImageResource(R.drawable.star_full);
                            star5.setImageResource(R.drawable.star_half);

                            iconsMenuDetailsValoracion.setVisibility(View.VISIBLE);
                        }
                        else if(rating > 4.5 && rating <= 5) {
                            star1.setImageResource(R.drawable.star_full);
                            star2.setImageResource(R.drawable.star_full);
                            star3.setImageResource(R.drawable.star_full);
                            star4.setImageResource(R.drawable.star_full);
                            star5.setImageResource(R.drawable.star_full);

                            iconsMenuDetailsValoracion.setVisibility(View.VISIBLE);
                        }
                        else{
                            // Anything outside 0..5, such as a negative rating or 7, lands here
                            // and shows five full stars.
                            star1.setImageResource(R.drawable.star_full);
                            star2.setImageResource(R.drawable.star_full);
                            star3.setImageResource(R.drawable.star_full);
                            star4.setImageResource(R.drawable.star_full);
                            star5.setImageResource(R.drawable.star_full);

                            iconsMenuDetailsValoracion.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Placeholder path for a comment without content: only the name is filled
                        // and the other fields keep their layout defaults.
                        if (item.name != null) {
                            name.setText(item.name);
                        }
                    }
                }

                // Posicion -> Aqui se carga otro layout. en el xml se crea un layout con un boton y
                // titulo de Load more comments.
                RelativeLayout layoutLoadComments = (RelativeLayout)convertView.findViewById(R.id.layout_load_comments);
                // The load-more row appears on the last comment when the last page of 50 was full.
                final int commentsCount = groups.get(Common.PRODUCT_DETAIL_ITEM_COMMENTS).children.size();
                // The button shows only on the last row and only when the loaded count is an exact
                // multiple of PREF_COUNT_DEFAULT, which is read as a full last page. For instance,
                // with a page size of 50, 100 loaded comments give remainder 0 and show it, while
                // 73 hide it.
                if (isLastChild && commentsCount % Common.PREF_COUNT_DEFAULT == 0) {
                    layoutLoadComments.setVisibility(View.VISIBLE);

                    final Button loadMoreButton = (Button) convertView.findViewById(R.id.loadMoreChatsButton);
                    final ProgressBar progressBarLoadMoreButton = (ProgressBar) convertView.findViewById(R.id.progressBar);
                    // Resets the spinner each time the row is drawn, so after notifyDataSetChanged
                    // the button returns in its idle state.
                    progressBarLoadMoreButton.setVisibility(View.GONE);
                    loadMoreButton.setVisibility(View.VISIBLE);
                    loadMoreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Guards against requesting more when fewer than one full page is
                            // loaded; the button is swapped for the spinner so it cannot be tapped
                            // twice while the request runs.
                            if(commentsCount >= Common.PREF_COUNT_DEFAULT) {
                                progressBarLoadMoreButton.setVisibility(View.VISIBLE);
                                loadMoreButton.setVisibility(View.INVISIBLE);
                                loadMoreComments();
                            }
                        }
                    });

                } else {
                    layoutLoadComments.setVisibility(View.GONE);
                }
            }
        } else {
            // Empty-section placeholders: getChild returned null because the section has no
            // children.
            if (groupPosition == Common.PRODUCT_DETAIL_ITEM_DESCRIPTION) {
                convertView = inflater.inflate(R.layout.product_detail_description_child_list_item, null);
                if (convertView != null && itemSelected != null) {
                    TextView descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
                    descriptionTextView.setText(activity.getString(R.string.detail_product_description_empty));
                }
            } else if (groupPosition == Common.PRODUCT_DETAIL_ITEM_ADDITIONAL_INFO) {
                convertView = inflater.inflate(R.layout.product_detail_additional_info_child_list_item, null);
                if (convertView != null) {
                    TextView titleEmpty = (TextView) convertView.findViewById(R.id.titleEmpty);
                    View lineDivider1 = convertView.findViewById(R.id.lineDivider1);
                    // Hides the item divider shown for real feature rows, leaving only the empty
                    // message.
                    lineDivider1.setVisibility(View.GONE);
                    titleEmpty.setVisibility(View.VISIBLE);
                    titleEmpty.setText(activity.getString(R.string.detail_product_features_empty));
                }
            } else if (groupPosition == Common.PRODUCT_DETAIL_ITEM_COMMENTS) {
                convertView = inflater.inflate(R.layout.product_detail_comments_child_list_item, null);
                if (convertView != null) {
                    LinearLayout layoutComments = (LinearLayout) convertView.findViewById(R.id.layoutComments);
                    // Hides the whole comment block so that only the empty-state title remains.
                    layoutComments.setVisibility(View.GONE);
                    TextView titleEmpty = (TextView) convertView.findViewById(R.id.titleEmpty);
                    titleEmpty.setVisibility(View.VISIBLE);
                    titleEmpty.setText(activity.getString(R.string.detail_product_comments_empty));
                }
            }
        }

        // Each child layout must contain lineDivider; it closes only the last row of a group.
        View lineDivider = convertView.findViewById(R.id.lineDivider);
        if(isLastChild){
            lineDivider.setVisibility(View.VISIBLE);
        } else {
            lineDivider.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reports at least one child so an expanded empty section still has a row for its
        // placeholder message.
        return groups.get(groupPosition).children.size() == 0 ? 1 : groups.get(groupPosition).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Keyed lookup; a position with no matching key returns null, which getGroupView checks
        // for.
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Always inflates a new header, ignoring convertView, and sets the arrow and title from
        // the section at this position.
        View view = inflater.inflate(R.layout.product_detail_list_item, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);

        ProductDetailItem item = (ProductDetailItem)getGroup(groupPosition);
        if(item != null) {
            titleTextView.setText(item.string);

            ProductDetailItem productDetailItem = null;
            if (groups != null && groups.size() > 0) {
                productDetailItem = groups.get(groupPosition);
            }
            // A down arrow appears only when the group is expanded and has real children; an
            // expanded empty section keeps the right arrow.
            if (isExpanded && productDetailItem.children != null && productDetailItem.children.size() > 0) {
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
            } else {
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
            }
        }

        // Description and additional-info headers keep the title set above; only the comments
        // header is rewritten.
        if(groupPosition == Common.PRODUCT_DETAIL_ITEM_DESCRIPTION){
        } else if(groupPosition == Common.PRODUCT_DETAIL_ITEM_ADDITIONAL_INFO){
        } else if(groupPosition == Common.PRODUCT_DETAIL_ITEM_COMMENTS){
            int comments = 0;
            if(groups != null && groups.size() > 0) {
                ProductDetailItem productDetailItem = groups.get(groupPosition);
                if(productDetailItem.children != null) {
                    comments = productDetailItem.children.size();
                }
            }
            // The count is the number of comments loaded so far, not a server total, so it grows
            // as pages are appended.
            String commentsString = String.format(activity.getString(R.string.detail_product_comments_title), comments);
            titleTextView.setText(commentsString);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // False tells the list it cannot carry expansion or selection across data changes by id,
        // matching the constant ids above.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void loadMoreComments(){
        if(itemSelected != null) {
            // The offset is the number of comments already held, so the next request starts right
            // after them.
            String offset = String.valueOf(groups.get(Common.PRODUCT_DETAIL_ITEM_COMMENTS).children.size());
            // The host activity must implement RequestCallback.RequestListener or this cast
            // throws; it receives the result, which addItemsLast can then append.
            ServiceHelper.commentsProduct(activity, true, String.valueOf(itemSelected.id), offset, "50", (RequestCallback.RequestListener)activity);
        }
    }

    public void reloadComments(){
        // Redraws every group from the current data, which also refreshes the comments header
        // count.
        notifyDataSetChanged();
    }

    /**
     * Appends a page to the comments section, or adopts the given list itself as the children when
     * there were none, then redraws.
     */
    public void addItemsLast(List<Object> data){
        if(groups.get(Common.PRODUCT_DETAIL_ITEM_COMMENTS).children != null) {
            // Inserting at size() is the same as appending at the end of the list.
            int index = groups.get(Common.PRODUCT_DETAIL_ITEM_COMMENTS).children.size();
            groups.get(Common.PRODUCT_DETAIL_ITEM_COMMENTS).children.addAll(index, data);
            notifyDataSetChanged();
        } else {
            groups.get(Common.PRODUCT_DETAIL_ITEM_COMMENTS).children = data;
            notifyDataSetChanged();
        }
    }
}

/*
 * Drives the checkout of a single product. It shows the product with its attribute choices, lets
 * the user pick a quantity, delivery and invoice addresses and a carrier, and then walks the
 * purchase through three server calls. onResume reads the product and combination from the
 * arguments and, once per instance, loads addresses, carriers and the user off the UI thread
 * before loadViews fills the screen. Tapping a swatch or selector records one attribute id per
 * type in attribSelected, and combinationPressed narrows those choices to one combination. The buy
 * button runs step 1 (order prepare), whose response opens a confirmation dialog; OK there runs
 * step 3 (order create), whose cart id feeds step 2 (the payment-provider order), whose payment
 * URL is handed to the buy-product screen together with the order fields stored along the way.
 */
package obnoro.com.embargos.ui.screens.sectionProduct;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.model.Address;
import obnoro.com.embargos.model.AttribComb;
import obnoro.com.embargos.model.Combinations;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.model.ProductCarriers;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.response.CreateOrderResponse;
import obnoro.com.embargos.rest.response.MultisafepayResponse;
import obnoro.com.embargos.rest.response.PrepareOrderResponse;
import obnoro.com.embargos.rest.service.MultisafepayServiceHelper;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.adapters.ProductDetailItem;
import obnoro.com.embargos.ui.customViews.CustomCheckoutAlertDialog;
import obnoro.com.embargos.ui.customViews.CustomListAddressDialog;
import obnoro.com.embargos.ui.customViews.CustomListCarriersDialog;
import obnoro.com.embargos.ui.customViews.CustomMediumTextView;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Constants;
import obnoro.com.embargos.utils.ImageUtils;
import obnoro.com.embargos.utils.Utils;

import retrofit.RetrofitError;

/**
 * The requests started here pass the hosting activity as their listener. Their results are handled
 * in the onSuccess and onFailure overloads below, which branch on the web-service id.
 */
public class CheckoutProductFragment extends Fragment implements
		MainActivity.OnServerResponseListener {

	/**
	 * Static, so every instance of this fragment shares it. onResume sets it from getArguments(),
	 * and it is then reused as the bundle passed to the address screen and to the buy-product
	 * screen. Values put into it therefore also land in this fragment's own arguments bundle.
	 */
	static Bundle args = null;
	/**
	 * Bundle keys. FROM_CHECKOUT is set to true before the address screen opens. ITEM_SELECTED and
	 * COMBINATION_SELECTED carry the serialized product and combination that onResume reads.
	 */
	public static String FROM_CHECKOUT = "from_checkout";
	public static String ITEM_SELECTED = "item_selected";
	public static String COMBINATION_SELECTED = "combination_selected";
	/**
	 * Static like args. The background task replaces it with a reloaded copy when the passed
	 * product has no carriers but the reloaded one does.
	 */
	static Product itemSelected = null;
	/**
	 * Starts as the combination from the arguments and is replaced by combinationPressed with the
	 * combination that matches the chosen attributes. addCombinations builds nothing while it is
	 * null.
	 */
	Combinations combinationSelected;
	LinearLayout combination_layout;
	LinearLayout buttons_chat_buy_layout;
	Button buyButton;

	/**
	 * Static and cleared in onCreateView, so an earlier checkout's choices do not carry over; keys
	 * are attribute types: one entry per type, with a later choice of the same type replacing the
	 * earlier one.
	 */
	static HashMap<String, String> attribSelected = new HashMap<String, String>();
	/**
	 * The attribute rows of the current combination, loaded in addCombinations and used only there
	 * to build the colour and selector rows.
	 */
	List<AttribComb> attribSelectedList;
	/**
	 * String copies of the order's ids and quantity. Step 1 sets them, and step 3, step 2 and the
	 * payment hand-off read them again, so nothing may clear them between those calls.
	 */
	String product;
	String quantity;
	String delivery;
	String carrier;
	String combination;
	String invoice;
	double price;
	double shipping;
	double total;
	Button addQuantity;
	Button lessQuantity;

	ImageView imageView;
	TextView titleTextView;
	TextView quantityValueTextView;
	/**
	 * Filled by the background task and by the pickers. userAddress backs both address dialogs and
	 * carriers backs the carrier dialog; loadViews sets both selected addresses to the first
	 * entry.
	 */
	List<Address> userAddress;
	User user;
	TextView directionDeliveryValueTextView;
	Address addressSelected;
	TextView directionInvoiceValueTextView;
	Address addressInvoiceSelected;
	TextView carrierValueTextView;
	List<ProductCarriers> carriers;
	ProductCarriers carrierSelected;
	EditText valueNameEditText;
	EditText valueLastnameEditText;
	EditText valueVatNumber;

	SparseArray<ProductDetailItem> items;

	/**
	 * Set when the background load finishes. A later onResume on the same instance then skips the
	 * reload, so loadViews does not run again and overwrite the address picks.
	 */
	boolean dataLoaded = false;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Inflated with a null parent, so the XML layout parameters of the root are not resolved
		// against container.
		View view = inflater.inflate(R.layout.product_detail_checkout_layout,
				null);

		imageView = (ImageView) view.findViewById(R.id.image);
		titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		addQuantity = (Button) view.findViewById(R.id.addQuantity);
		addQuantity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the count back from the displayed text, so that text is the only store of
				// the quantity, and step 1 sends it as is. The stock in itemSelected.quantity caps
				// it: with a stock of 3, taps give 2, then 3, and then the value stays at 3.
				int valueQuantity = Integer.parseInt(quantityValueTextView
						.getText().toString());
				if (valueQuantity < itemSelected.quantity) {
					valueQuantity++;
					quantityValueTextView.setText(String.valueOf(valueQuantity));
				}
			}
		});
		lessQuantity = (Button) view.findViewById(R.id.lessQuantity);
		lessQuantity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int valueQuantity = Integer.parseInt(quantityValueTextView
						.getText().toString());
				// The count never drops below 1. At 1, a tap leaves it at 1 and rewrites the same
				// text.
				if (valueQuantity > 1) {
					valueQuantity--;
				}
				quantityValueTextView.setText(String.valueOf(valueQuantity));
			}
		});
		quantityValueTextView = (TextView) view
				.findViewById(R.id.quantityValueTextView);
		valueNameEditText = (EditText) view.findViewById(R.id.valueName);
		valueLastnameEditText = (EditText) view
				.findViewById(R.id.valueLastname);
		valueVatNumber = (EditText) view.findViewById(R.id.valueVatNumber);
		combination_layout = (LinearLayout) view
				.findViewById(R.id.combination_layout);
		buttons_chat_buy_layout = (LinearLayout) view
				.findViewById(R.id.buttons_chat_buy_layout);

		directionDeliveryValueTextView = (TextView) view
				.findViewById(R.id.directionDeliveryValueTextView);
		directionDeliveryValueTextView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectDirectionDelivery();
					}
				});

		directionInvoiceValueTextView = (TextView) view
				.findViewById(R.id.directionInvoiceValueTextView);
		directionInvoiceValueTextView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectDirectionInvoice();
					}
				});

		carrierValueTextView = (TextView) view
				.findViewById(R.id.carrierValueTextView);
		carrierValueTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCarrier();
			}
		});

		// Starts disabled and dimmed to 0.6 alpha. Picking a carrier re-enables it, as does
		// combinationPressed once a carrier is chosen and the attributes match a combination.
		buyButton = (Button) view.findViewById(R.id.buyButton);
		buyButton.setEnabled(false);
		buyButton.setAlpha(0.6f);
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only step 1 is started here. Each later step is started by the server response
				// of the one before.
				buyProductOrderPrepare_Step1(getActivity());
			}
		});

		attribSelected.clear();

		return view;
	}

	/**
	 * Shows the carrier list in a dialog and does nothing when no carriers are loaded. A tap
	 * stores carrierSelected, shows it as "name (price) - delay" and enables the buy button
	 * directly.
	 */
	private void selectCarrier() {
		final CustomListCarriersDialog customListDialog = new CustomListCarriersDialog(
				getActivity());

		ListView listView = (ListView) customListDialog
				.findViewById(R.id.custom_listview);

		if (carriers != null && carriers.size() > 0) {
			customListDialog.setItemList(carriers,
					getString(R.string.checkout_product_transport));
			if (listView == null) {
				listView = (ListView) customListDialog
						.findViewById(R.id.custom_listview);
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, final long id) {

					if (carriers != null && carriers.get(position) != null) {
						carrierSelected = carriers.get(position);
						if (carrierSelected != null) {
							String carrierValue = carrierSelected.name + " ("
									+ Utils.getPriceFormat(carrierSelected.price)
									+ ") - " + carrierSelected.delay;
							carrierValueTextView.setText(carrierValue);

							buyButton.setEnabled(true);
							buyButton.setAlpha(1f);
						}
					}

					// The dialog closes on every tap, whether or not a carrier was stored.
					customListDialog.dismiss();
				}
			});

			// Showing a dialog on a finishing or detached activity fails, so it is shown only
			// while the activity is present and not finishing.
			if (customListDialog != null && getActivity() != null
					&& !getActivity().isFinishing()) {
				customListDialog.show();
			}
		}
	}

	/**
	 * Lets the user pick the delivery address from userAddress. With no addresses loaded it opens
	 * the address screen instead, setting FROM_CHECKOUT in args and passing the checkout screen's
	 * tag alongside the address tag.
	 */
	private void selectDirectionDelivery() {

		final CustomListAddressDialog customListDialog = new CustomListAddressDialog(
				getActivity());

		ListView listView = (ListView) customListDialog
				.findViewById(R.id.custom_listview);

		if (userAddress != null && userAddress.size() > 0) {
			customListDialog.setItemList(userAddress,
					getString(R.string.checkout_product_directions1));
			if (listView == null) {
				listView = (ListView) customListDialog
						.findViewById(R.id.custom_listview);
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, final long id) {

					if (userAddress != null && userAddress.get(position) != null) {
						addressSelected = userAddress.get(position);
						if (addressSelected != null) {
							directionDeliveryValueTextView
									.setText(addressSelected.alias);
						}
					}

					customListDialog.dismiss();
				}
			});

			if (customListDialog != null && getActivity() != null
					&& !getActivity().isFinishing()) {
				customListDialog.show();
			}

		} else {
			args.putBoolean(FROM_CHECKOUT, true);
			ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_ADDRESS, Common.FRAGMENT_TAG_NUMBER_CHECKOUT_PRODUCT, args);
		}

	}

	/**
	 * Same flow as the delivery picker, but it stores addressInvoiceSelected. Its fallback to the
	 * address screen passes no bundle, so FROM_CHECKOUT is not set on that path.
	 */
	private void selectDirectionInvoice() {
		final CustomListAddressDialog customListDialog = new CustomListAddressDialog(
				getActivity());

		ListView listView = (ListView) customListDialog
				.findViewById(R.id.custom_listview);

		if (userAddress != null && userAddress.size() > 0) {
			customListDialog.setItemList(userAddress,
					getString(R.string.checkout_product_directions2));
			if (listView == null) {
				listView = (ListView) customListDialog
						.findViewById(R.id.custom_listview);
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, final long id) {

					if (userAddress != null && userAddress.get(position) != null) {
						addressInvoiceSelected = userAddress.get(position);
						if (addressInvoiceSelected != null) {
							directionInvoiceValueTextView
									.setText(addressInvoiceSelected.alias);
						}
					}

					customListDialog.dismiss();
				}
			});

			if (customListDialog != null && getActivity() != null
					&& !getActivity().isFinishing()) {
				customListDialog.show();
			}

		} else {
			ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_ADDRESS, Common.FRAGMENT_TAG_NUMBER_CHECKOUT_PRODUCT);
		}
	}

	/**
	 * Runs on each resume, so the product and combination are read again from the arguments every
	 * time. The background load, by contrast, runs only until dataLoaded is set.
	 */
	@Override
	public void onResume() {
		super.onResume();

		args = getArguments();
		if (args != null) {
			itemSelected = (Product) args.getSerializable(ITEM_SELECTED);
			combinationSelected = (Combinations) args
					.getSerializable(COMBINATION_SELECTED);
		}
		
		if (!dataLoaded) {
			// The reads happen in doInBackground, and the views are filled afterwards on the UI
			// thread in onPostExecute.
			initDataAsyncTask asyncTask = new initDataAsyncTask();
			asyncTask.execute();
		}
		
	}
	

	/**
	 * Loads the user's address list, the product's carriers and the user off the UI thread,
	 * writing them straight into the fragment's fields. It always reports true.
	 */
	public class initDataAsyncTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
        	userAddress = Address.getListAddress();

			if (itemSelected != null) {
				carriers = itemSelected.carrier;
				
				// When the passed product has no carriers, the product is looked up again by id.
				// The reloaded copy replaces itemSelected only if it has at least one carrier;
				// otherwise the original product and its empty or null list stay.
				if (carriers == null || carriers.size() == 0) {
					Product itemSelectedLoaded = Product.getProductById(String.valueOf(itemSelected.id));
					
					if (itemSelectedLoaded != null && itemSelectedLoaded.carrier != null && itemSelectedLoaded.carrier.size() > 0) {
						itemSelected = itemSelectedLoaded;
						carriers = itemSelected.carrier;
					}
				}
			}

			user = User.getUser(getActivity());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	
        	dataLoaded = true;
        	// The only call that passes true, so the attribute rows are built once, after the data
        	// load.
        	loadViews(true);
        }
    }
	
	
	/**
	 * Fills the screen from the loaded fields. Title and image come from itemSelected, and the
	 * attribute rows are rebuilt only when reloadCombinations is true and the product has
	 * combinations. The carrier text appears if a carrier is already chosen. Each run resets both
	 * address picks to the first address and overwrites the name fields with the stored user's
	 * names.
	 */
	public void loadViews(boolean reloadCombinations) {
		if (itemSelected != null) {
			titleTextView.setText(itemSelected.name);
			// Without a cover the placeholder image is shown. The confirmation dialog later takes
			// its bitmap from this ImageView.
			if (itemSelected.cover != null) {
				ImageUtils.loadImage(getActivity(), itemSelected.cover, null,
						imageView, 0);
			} else {
				imageView.setImageResource(R.drawable.img_loading);
			}
			if (reloadCombinations) {
				if (itemSelected.combinations != null
						&& itemSelected.combinations.size() > 0) {
					combination_layout.setVisibility(View.VISIBLE);
					addCombinations();
				}
			}
		}

		if (carrierSelected != null) {
			String carrierValue = carrierSelected.name + " ("
					+ Utils.getPriceFormat(carrierSelected.price) + ") - "
					+ carrierSelected.delay;
			carrierValueTextView.setText(carrierValue);
		}

		if (combinationSelected != null) {

		}

		if (userAddress != null && userAddress.size() > 0) {
			addressSelected = userAddress.get(0);
			addressInvoiceSelected = userAddress.get(0);
			if (addressSelected != null) {
				directionDeliveryValueTextView.setText(addressSelected.alias);
			}
			if (addressInvoiceSelected != null) {
				directionInvoiceValueTextView
						.setText(addressInvoiceSelected.alias);
			}
		}

		if (user != null) {
			valueNameEditText.setText(user.user_name);
			valueLastnameEditText.setText(user.user_surname);
		}
	}

	/**
	 * Builds, inside combination_layout, a label and a horizontally scrolling row of colour
	 * swatches, then a label and a row of text selectors, then a 1dp divider, all from the
	 * attribute rows of combinationSelected. The layout is emptied first, so calling this again
	 * replaces the rows instead of stacking them.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addCombinations() {
		if (combinationSelected != null) {
			combination_layout.setVisibility(View.VISIBLE);
			combination_layout.removeAllViews();

			// Keyed by attribute value, so repeated values collapse to the first row seen: rows
			// valued red, blue, red give two swatches. Rows whose type is neither select nor
			// colour are ignored. Buttons come out in HashMap key order, not in row order.
			HashMap<String, AttribComb> colors = new HashMap<String, AttribComb>();
			HashMap<String, AttribComb> selectors = new HashMap<String, AttribComb>();

			attribSelectedList = AttribComb
					.getListAttribCombByIdComb(String
							.valueOf(combinationSelected.id));

			for (AttribComb attribComb : attribSelectedList) {
				if (attribComb != null && attribComb.type_att != null) {
					if (attribComb.type_att
							.equals(Common.COMBINATIONS_SELECT)) {
						if (!selectors.containsKey(attribComb.value)) {
							selectors.put(attribComb.value, attribComb);
						}
					}

					if (attribComb.type_att.equals(Common.COMBINATIONS_COLOR)) {
						if (!colors.containsKey(attribComb.value)) {
							colors.put(attribComb.value, attribComb);
						}
					}
				}
			}

			final int padding20 = Utils.dpAsPixels(getActivity(), 20);
			final int padding = Utils.dpAsPixels(getActivity(), 10);
			final int padding5 = Utils.dpAsPixels(getActivity(), 5);

			RadioGroup radioGroup = new RadioGroup(getActivity());
			radioGroup.setOrientation(RadioGroup.HORIZONTAL);

			LinearLayout LL = new LinearLayout(getActivity());
			LL.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LLParams.setMargins(padding20, padding, padding20, padding);
			LL.setLayoutParams(LLParams);
			final HorizontalScrollView hr = new HorizontalScrollView(
					getActivity());
			hr.setVerticalScrollBarEnabled(false);
			hr.setHorizontalScrollBarEnabled(false);
			hr.setPadding(padding20, padding5, padding20, padding5);

			hr.setOnClickListener(null);
			// While a finger is on the row, the scroll view asks its parent not to intercept the
			// touch, so a horizontal drag scrolls this row and not the enclosing screen. Returning
			// false lets normal touch handling go on.
			hr.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					hr.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			hr.setFocusable(false);
			hr.setFocusableInTouchMode(false);

			LL.setClickable(false);
			// The inner row does the same, so a touch that starts on a button also keeps the
			// parent from taking over the drag.
			LL.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					hr.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

			final int size = Utils.dpAsPixels(getActivity(), 48);

			LinearLayout LLLabel = null;
			CustomMediumTextView textView = new CustomMediumTextView(
					getActivity());

			if (colors != null && colors.keySet() != null
					&& colors.keySet().size() > 0) {

				// Only one label is shown. It takes the group_att of whichever colour key the map
				// yields first.
				String valueAttrib = colors.keySet().iterator().next();
				String group_att = colors.get(valueAttrib).group_att;

				textView.setText(group_att);

				// Ponemos el label de colores con el nombre del atributo
				LLLabel = new LinearLayout(getActivity());
				LLLabel.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LLParams2.setMargins(padding20, padding5, padding20, 0);
				LLLabel.setLayoutParams(LLParams2);

				textView.setTextColor(getResources().getColor(
						R.color.default_text_color));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimensionPixelSize(R.dimen.default_text_size_14));
				LLLabel.addView(textView);

				int pos = 0;
				for (String value : colors.keySet()) {

					if (value != null) {
						String valueParseColor = value;
						// Values without a leading # get one, so "FF0000" becomes "#FF0000" before
						// Color.parseColor.
						if (!value.startsWith("#")) {
							valueParseColor = "#" + value;
						}

						final AttribComb attribComb = colors.get(value);
						final String id_attrib = attribComb.id_attrib;

						final RadioButton radioButton = new RadioButton(
								getActivity().getApplicationContext());
						RadioGroup.LayoutParams parms = new RadioGroup.LayoutParams(
								size, size);
						parms.setMargins(0, 0, padding, 0);
						radioButton.setLayoutParams(parms);
						radioButton.setPadding(padding, 0, padding, 0);

						Drawable drawableButton = getResources().getDrawable(
								R.drawable.combinations_button_color);

						// mutate() gives each swatch its own state, so setting one colour
						// leaves the others.
						final Drawable drawableButtonNormal = getResources()
								.getDrawable(
										R.drawable.combinations_color_drawable).mutate();
						final Drawable drawableButtonPressed = getResources()
								.getDrawable(
										R.drawable.combinations_color_drawable_push).mutate();

						// Only ShapeDrawable and GradientDrawable are tinted. A value that fails
						// to parse is swallowed, and the drawable keeps its own colour.
						if (drawableButtonNormal instanceof ShapeDrawable) {
							try {
								((ShapeDrawable) drawableButtonNormal)
										.getPaint().setColor(
												Color.parseColor(valueParseColor));
								((ShapeDrawable) drawableButtonPressed)
										.getPaint().setColor(
												Color.parseColor(valueParseColor));
							} catch (Exception e) {
							}

						} else if (drawableButtonNormal instanceof GradientDrawable) {
							try {
								((GradientDrawable) drawableButtonNormal)
										.setColor(Color.parseColor(valueParseColor));
								((GradientDrawable) drawableButtonPressed)
										.setColor(Color.parseColor(valueParseColor));
							} catch (Exception e) {
							}
						}

						StateListDrawable mState1 = new StateListDrawable();
						mState1.addState(new int[] {},
								drawableButtonNormal);

						radioButton.setBackground(drawableButtonNormal);

						// Removing the button drawable hides the radio circle, so only the swatch
						// background shows.
						radioButton.setButtonDrawable(null);

						radioButton
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {

										// Checking a swatch swaps in the pressed drawable, records
										// this attribute id under its type and runs the
										// combination match again. Unchecking, which the
										// RadioGroup does to the previous swatch when another is
										// chosen, restores the normal drawable.
										if (isChecked) {
											radioButton
													.setBackground(drawableButtonPressed);

											attribSelected.put(
													attribComb.type_att,
													id_attrib);
											combinationPressed();

										} else {
											radioButton
													.setBackground(drawableButtonNormal);

										}
									}
								});

						radioGroup.addView(radioButton);

						if (pos == 0) {
							if (attribSelected != null
									&& attribSelected.size() < 2) {

							}
						}

						pos++;
					}
				}
			}

			// Run once after building the rows so the buy button reflects attribSelected, which
			// is empty until a swatch or selector is tapped.
			combinationPressed();
			// The radio group goes into LL and LL into hr, because a HorizontalScrollView holds
			// only one direct child.
			LL.addView(radioGroup);
			hr.addView(LL);

			LinearLayout LL2 = new LinearLayout(getActivity());
			LL2.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LLParams2.setMargins(padding20, padding, padding20, padding);
			LL2.setLayoutParams(LLParams2);

			int numberAttribSelector = selectors.size();

			CustomMediumTextView textView2 = new CustomMediumTextView(
					getActivity());
			// The label is filled only when a selector exists. With no selectors, the empty label
			// and empty row are still added below.
			if (selectors.keySet().iterator().hasNext()) {
				String valueAttrib = selectors.keySet().iterator().next();
				String group_att = selectors.get(valueAttrib).group_att;
				textView2.setText(group_att);
			}

			// Ponemos el label de selectores con el nombre del atributo
			LinearLayout LLLabel2 = new LinearLayout(getActivity());
			LLLabel2.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams LLParams21 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LLParams21.setMargins(padding20, 0, padding20, 0);
			LLLabel2.setLayoutParams(LLParams21);

			textView2.setTextColor(getResources().getColor(
					R.color.default_text_color));
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.default_text_size_14));
			LLLabel2.addView(textView2);

			RadioGroup radioGroup2 = new RadioGroup(getActivity());
			radioGroup2.setOrientation(RadioGroup.HORIZONTAL);

			int pos = 0;

			// Uses the same hash-ordered keys as the colour row. Each button's text is its
			// attribute value.
			for (String value : selectors.keySet()) {

				if (value != null) {
					final AttribComb attribComb = selectors.get(value);
					final String id_attrib = attribComb.id_attrib;

					final RadioButton radioButton = new RadioButton(
							getActivity().getApplicationContext());
					radioButton.setText(value);
					radioButton.setGravity(Gravity.CENTER);
					radioButton.setButtonDrawable(null);

					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.WRAP_CONTENT,
							Utils.dpAsPixels(getActivity(), 46));
					radioButton.setMinWidth(Utils.dpAsPixels(getActivity(), 50));

					params.setMargins(0, 0, padding, 0);
					radioButton.setPadding(padding, 0, padding, 0);
					radioButton.setLayoutParams(params);

					Drawable drawableButton = getResources().getDrawable(
							R.drawable.combinations_button_selector);

					radioButton.setTextColor(getResources().getColor(
							R.color.default_color_hint));

					radioButton
							.setTextSize(
									TypedValue.COMPLEX_UNIT_PX,
									getResources()
											.getDimensionPixelSize(
													R.dimen.default_text_size_14));

					radioButton.setBackground(drawableButton);
					radioButton.setClickable(true);

					radioButton
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {

									// Selectors react only to being checked, and no drawable is
									// swapped by hand here, unlike the swatches.
									if (isChecked) {
										attribSelected.put(attribComb.type_att,
												id_attrib);
										combinationPressed();
									}
								}
							});

					if (pos == 0) {
						if (attribSelected != null
								&& attribSelected.size() < 2) {
						}
					}

					radioGroup2.addView(radioButton);
				}

				pos++;
			}

			LL2.addView(radioGroup2);

			final HorizontalScrollView hr2 = new HorizontalScrollView(
					getActivity());
			hr2.setVerticalScrollBarEnabled(false);
			hr2.setHorizontalScrollBarEnabled(false);
			hr2.setOnClickListener(null);
			hr2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					hr2.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			hr2.setFocusable(false);
			hr2.setFocusableInTouchMode(false);

			LL2.setClickable(false);
			LL2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					hr2.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

			hr2.setPadding(padding20, padding5, padding20, padding20);
			hr2.addView(LL2);

			View viewLine = new View(getActivity());
			LinearLayout.LayoutParams parmsLine = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					Utils.dpAsPixels(getActivity(), 1));
			viewLine.setLayoutParams(parmsLine);
			viewLine.setBackgroundResource(R.color.default_color_line_separator);

			// Rows are added in display order: colour label, colour row, selector label, selector
			// row, divider. The colour label stays null and is skipped when there are no colours.
			if (LLLabel != null) {
				combination_layout.addView(LLLabel);
			}

			if (hr != null) {
				combination_layout.addView(hr);
			}

			if (LLLabel2 != null) {
				combination_layout.addView(LLLabel2);
			}

			if (hr2 != null) {
				combination_layout.addView(hr2);
			}

			if (viewLine != null) {
				combination_layout.addView(viewLine);
			}
		}

	}

	/**
	 * Each selected attribute maps to the list of combination ids that contain it; retainAll
	 * narrows them to ids shared by all selections. Selecting attributes that match combinations
	 * {3,5,8} and {5,9} leaves {5}, so combination 5 is chosen. With no selection, or no shared
	 * id, the buy button is dimmed and disabled.
	 */
	public void combinationPressed() {

		List<String> intersection = null;

		if (attribSelected != null) {
			for (String typeAttrib : attribSelected.keySet()) {
				String selected = attribSelected.get(typeAttrib);

				// Obtener comb_atrib por id_attrib (de la lista de
				// attribComb)
				List<String> attribCombList = AttribComb
						.getListAttribCombByIdAttribute(selected);

				if (intersection != null) {
					// retainAll works on the copy made for the first attribute, so the list
					// returned for that attribute is left as it was.
					intersection.retainAll(attribCombList);
				} else {
					intersection = new ArrayList<String>(attribCombList);
				}
			}
		}

		String combId = null;
		if (intersection != null && intersection.size() > 0) {
			// If several combinations still match, the one already chosen stays; otherwise the
			// first id in the list wins.
			combId = combinationSelected != null && intersection.contains(combinationSelected.id)
					? combinationSelected.id : intersection.get(0);

			// Looks up the combination record by this product's id and the chosen combination id,
			// so itemSelected must be set here. combinationSelected takes whatever the lookup
			// returns.
			combinationSelected = Combinations.getListCombinationsByProductId(
					String.valueOf(itemSelected.id), combId);

			// Buying stays disabled until a carrier is picked.
			buyButton.setEnabled(carrierSelected != null);
			buyButton.setAlpha(1f);
			if (combinationSelected != null) {

			}
		} else {
			buyButton.setEnabled(false);
			buyButton.setAlpha(0.6f);
		}
	}

	/**
	 * Gathers product, quantity, addresses and carrier into fields reused by steps 2 and 3, then
	 * asks the server to price the order. Addresses and carrier fall back to the
	 * only entry when exactly one exists.
	 */
	public void buyProductOrderPrepare_Step1(Activity activity) {
		if (itemSelected != null) {
			product = String.valueOf(itemSelected.id);
			combination = null;
			if (combinationSelected != null) {
				combination = combinationSelected.id;
			}
			// The quantity is the displayed text, for example "2", and is sent as a string.
			quantity = quantityValueTextView.getText().toString();
			delivery = null;
			if (addressSelected != null) {
				delivery = addressSelected.id;
			} else if (userAddress != null && userAddress.size() == 1
					&& userAddress.get(0) != null) {

				Address address = userAddress.get(0);
				delivery = address.id;
			}

			invoice = null;
			if (addressInvoiceSelected != null) {
				invoice = addressInvoiceSelected.id;
			} else if (userAddress != null && userAddress.size() == 1
					&& userAddress.get(0) != null) {

				Address address = userAddress.get(0);
				invoice = address.id;
			}
			carrier = null;
			if (carrierSelected != null) {
				carrier = carrierSelected.id;
			} else if (itemSelected.carrier != null
					&& itemSelected.carrier.size() == 1
					&& itemSelected.carrier.get(0) != null) {
				carrier = itemSelected.carrier.get(0).id;
			}

			String vatNumber = valueVatNumber.getText().toString();
			boolean vatNumberCompleted = false;
			
			// When Constants.dniRequired returns 0 the VAT number is optional. Any other value
			// requires non-blank text in the field.
			if (Constants.dniRequired(getActivity().getApplicationContext()) == 0) {
				vatNumberCompleted = true;
			} else {
				if (vatNumber != null && vatNumber.trim().length() > 0) {
					vatNumberCompleted = true;
				}
			}
			
			String name = valueNameEditText.getText().toString();
			String lastname = valueLastnameEditText.getText().toString();
			
			// Invoice and combination are optional and sent only when present. Everything else
			// must be non-blank, including the on-screen names, which are checked but not sent in
			// this body. If any check fails, an empty-fields alert is shown instead of the
			// request.
			if ((product != null && product.trim().length() > 0)
					&& (quantity != null && quantity.trim().length() > 0)
					&& (delivery != null && delivery.trim().length() > 0)
					&& (carrier != null && carrier.trim().length() > 0)
					&& (name != null && name.trim().length() > 0)
					&& (lastname != null && lastname.trim().length() > 0)
					&& vatNumberCompleted) {

				JsonObject bodyOrderPrepare = new JsonObject();
				bodyOrderPrepare.addProperty("product", product);
				bodyOrderPrepare.addProperty("quantity", quantity);
				bodyOrderPrepare.addProperty("delivery", delivery);
				bodyOrderPrepare.addProperty("carrier", carrier);
				if (combination != null) {
					bodyOrderPrepare.addProperty("combination", combination);
				}
				if (invoice != null) {
					bodyOrderPrepare.addProperty("invoice", invoice);
				}

				// The loading view shown here is closed by the prepare-response handlers, on
				// success and on failure.
				MainApplication.showCustomLoadingView(activity);
				// The result comes back under WS_POST_ORDER_PREPARE. Success stores total and
				// opens the confirmation dialog.
				ServiceHelper.orderPrepare(getActivity(), bodyOrderPrepare,
						(RequestCallback.RequestListener) getActivity());

			} else {
				String title = getString(R.string.buy_product);
				String msg = getString(R.string.common_empty_fields_msg);
				String buttonOK = getString(R.string.common_ok);

				MainApplication.showCustomAlertDialog(getActivity(), title,
						msg, buttonOK, null);
			}
		}
	}

	/**
	 * Builds and posts the payment-provider order for the cart id returned by order create. Its
	 * response comes back under WS_POST_MULTISAFEPAY.
	 */
	public void buyProductOrderCreateMultisafepay_Step2(Activity activity,
			String cart_id) {

		String token = User.getTokenAuthorization(activity);

		// Without a token, a positive total from order prepare and a cart id, no payment is started and
		// the user is sent to another screen instead; total stays 0 until an order-prepare
		// response has set it.
		if (token != null && total > 0 && cart_id != null) {
			JsonObject body = new JsonObject();
			body.addProperty("type", "redirect");

			// Joins the user id, product id and current time in milliseconds, as in
			// "12_345_<millis>", so repeated attempts for the same product get distinct ids.
			String order_id = User.getUserId(activity.getApplicationContext())
					+ "_" + itemSelected.id + "_" + System.currentTimeMillis();
			body.addProperty("order_id", order_id);
			body.addProperty("currency", Common.UNITS_EURO_TEXT);
			// Amount is sent in cents, rounded to the nearest cent.
			double paidValue = total * 100;
			// For a total of 19.99, 19.99 * 100 in double arithmetic gives 1998.9999999999998.
			// Math.round turns that into 1999, while a plain int cast would give 1998.
			int paidValueInt = (int) Math.round(paidValue);
			String amount = String.valueOf(paidValueInt);
			body.addProperty("amount", amount);

			String descriptionName = User.getName(activity
					.getApplicationContext());
			// The description is the product name, then " -", then the user's name.
			String description = itemSelected.name + " -" + descriptionName;

			body.addProperty("description", description);

			// var1 carries the cart id from order create along with the payment.
			body.addProperty("var1", cart_id);

			JsonObject bodyPayment = new JsonObject();

			String redirect_url = Constants.getRedirectMultisafepay(getActivity());
			String cancel_url = Constants.getCancelMultisafepay(getActivity());
			String notification_url = Constants.getNotificationMultisafepay(getActivity());

			bodyPayment.addProperty("redirect_url", redirect_url);
			bodyPayment.addProperty("cancel_url", cancel_url);
			bodyPayment.addProperty("notification_url", notification_url);

			if (bodyPayment != null) {
				body.add("payment_options", bodyPayment);
			}

			JsonObject bodyCustomer = new JsonObject();

			// Customer locale and country are fixed to es and ES.
			bodyCustomer.addProperty("locale", "es");
			bodyCustomer.addProperty("country", "ES");

			// Names and address lines are added only when an address object is selected. A
			// delivery id taken from step 1's single-address fallback alone does not fill these
			// fields.
			if (addressSelected != null) {
				String first_name = valueNameEditText.getText().toString();
				bodyCustomer.addProperty("first_name", first_name);
				String last_name = valueLastnameEditText.getText().toString();
				bodyCustomer.addProperty("last_name", last_name);
				bodyCustomer.addProperty("address1", addressSelected.address1);
				bodyCustomer.addProperty("address2", addressSelected.address2);
				bodyCustomer.addProperty("zip_code", addressSelected.postcode);
				bodyCustomer.addProperty("city", addressSelected.city);
				bodyCustomer.addProperty("phone", addressSelected.phone);
			}

			if (bodyCustomer != null) {
				body.add("customer", bodyCustomer);
			}

			MainApplication.showCustomLoadingView(activity);
			// getActivity() supplies the context, while the activity passed in serves as the
			// listener.
			MultisafepayServiceHelper.postCreateOrder(getActivity(), body,
					(RequestCallback.RequestListener) activity);

		} else {
			ScreenNavigator.switchToFragment(activity, Common.FRAGMENT_TAG_NUMBER_LOGIN_REGISTER, Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL);
		}
	}

	/**
	 * Creates the order from the fields stored by step 1, plus total from the prepare response,
	 * with payment_method fixed to "app_android". The response under WS_POST_ORDER_CREATE carries
	 * the cart id that starts step 2. Only non-null values are checked here, since this runs from
	 * the confirmation dialog after step 1 has passed its non-blank checks.
	 */
	public void buyProductCreateOrder_Step3(Activity activity) {

		if (itemSelected != null) {

			if ((product != null) && (quantity != null) && (delivery != null)
					&& (carrier != null)) {
				String payment_method = "app_android";

				JsonObject bodyOrderPrepare = new JsonObject();
				bodyOrderPrepare.addProperty("product", product);
				bodyOrderPrepare.addProperty("quantity", quantity);
				bodyOrderPrepare.addProperty("delivery", delivery);
				bodyOrderPrepare.addProperty("carrier", carrier);
				// paid is sent as a JSON number, unlike the string fields above, and is 0 if no
				// prepare response has set total.
				bodyOrderPrepare.addProperty("paid", total);
				if (combination != null) {
					bodyOrderPrepare.addProperty("combination", combination);
				}
				if (invoice != null) {
					bodyOrderPrepare.addProperty("invoice", invoice);
				}
				if (payment_method != null) {
					bodyOrderPrepare
							.addProperty("payment_method", payment_method);
				}

				MainApplication.showCustomLoadingView(activity);
				ServiceHelper.orderCreate(getActivity(), bodyOrderPrepare,
						(RequestCallback.RequestListener) getActivity());

			} else {
				String title = getString(R.string.buy_product);
				String msg = getString(R.string.common_empty_fields_msg);
				String buttonOK = getString(R.string.common_ok);

				MainApplication.showCustomAlertDialog(getActivity(), title,
						msg, buttonOK, null);
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The two-argument callback handles only order create. It reads the cart id from response and
	 * passes it to step 2; when the response or its data is null, nothing happens.
	 */
	@Override
	public void onSuccess(Object response, int idWS) {

		if (idWS == Common.WS_POST_ORDER_CREATE) {
			CreateOrderResponse createOrderResponse = (CreateOrderResponse) response;
			if (createOrderResponse != null
					&& createOrderResponse.data != null) {

				String cart_id = createOrderResponse.data.cart;

				buyProductOrderCreateMultisafepay_Step2(getActivity(), cart_id);
			}

		}

	}

	/**
	 * The three-argument callback handles all three steps. The WS_POST_ORDER_CREATE check comes
	 * first and reads the cart from response; the prepare and payment branches read the parsed
	 * body from result.
	 */
	@Override
	public void onSuccess(Object response, int idWS, Object result) {

		if (idWS == Common.WS_POST_ORDER_CREATE) {
			CreateOrderResponse createOrderResponse = (CreateOrderResponse) response;
			if (createOrderResponse != null
					&& createOrderResponse.data != null) {

				String cart_id = createOrderResponse.data.cart;

				buyProductOrderCreateMultisafepay_Step2(getActivity(), cart_id);
			}

		} else if (idWS == Common.WS_POST_ORDER_PREPARE) {
			if (result != null) {

				PrepareOrderResponse prepareOrderResponse = (PrepareOrderResponse) result;
				double priceValue = prepareOrderResponse.data.price;
				double shippingValue = prepareOrderResponse.data.shipping;
				// total is kept in a field because step 2 sends it as the payment amount and step
				// 3 and the payment screen send it as "paid"; it is only set here.
				total = prepareOrderResponse.data.total;

				MainApplication.closeLoadingView(getActivity(), false);

				String title = getString(R.string.buy_confirm_product);
				String msg = itemSelected.name;
				String subtitle = null;
				// quantity is the string step 1 sent. A count of 1 picks the singular text and any
				// other count the plural; for example, 3 fills the plural format with 3.
				int quantityValue = Integer.parseInt(quantity);
				if (quantityValue == 1) {
					subtitle = String.format(
							getString(R.string.buy_confirm_product_quantity_singular),
							quantityValue);
				}else{
					subtitle = String.format(
							getString(R.string.buy_confirm_product_quantity),
							quantityValue);
				}
				String buttonOK = getString(R.string.common_ok);
				String buttonCancel = getString(R.string.common_cancel);

				// The current image goes to the dialog as a bitmap, so the ImageView must hold a
				// BitmapDrawable at this point.
				Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable())
						.getBitmap();

				// Prices are formatted from their double text; for example, 12.5 is passed to
				// Utils.getPriceFormat as "12.5".
				final CustomCheckoutAlertDialog customAlertDialog = new CustomCheckoutAlertDialog(
						getActivity(), getActivity(), title, msg, subtitle,
						Utils.getPriceFormat(String.valueOf(priceValue)),
						Utils.getPriceFormat(String.valueOf(shippingValue)),
						Utils.getPriceFormat(String.valueOf(total)),
						itemSelected.cover, bitmap, buttonOK, buttonCancel);

				View.OnClickListener okListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customAlertDialog.dismiss();

						// Confirming creates the order, which in turn starts the
						// payment-provider request; cancelling only closes the
						// dialog and leaves the stored fields for another try.
						buyProductCreateOrder_Step3(getActivity());
					}
				};

				if (customAlertDialog != null) {
					customAlertDialog.setOnClickOk(okListener);
					customAlertDialog.setOnClickCancel(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customAlertDialog.dismiss();
						}
					});
					customAlertDialog.show();
				}

			} else {
				// A null result counts as a failed prepare: the loading view is closed and the
				// generic error alert is shown.
				MainApplication.closeLoadingView(getActivity(), true);

				String title = getString(R.string.buy_product);
				String msg = getString(R.string.buy_product_error);
				String buttonOK = getString(R.string.common_ok);

				View.OnClickListener okListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainApplication.closeCustomAlertDialog();
					}
				};

				MainApplication.showCustomAlertDialog(getActivity(), title,
						msg, buttonOK, null, okListener);
			}
		} else if (idWS == Common.WS_POST_MULTISAFEPAY) {

			// The payment URL and every order field go into the shared args bundle, and the
			// buy-product screen opens with it. PAID carries total as text; for example, 24.9
			// becomes "24.9".
			MainApplication.closeLoadingView(getActivity(), false);

			MultisafepayResponse.MultisafepayDataResponse data = (MultisafepayResponse.MultisafepayDataResponse) result;
			args.putString(BuyProductContentFragment.ITEM_SELECTED_URL,
					data.payment_url);
			args.putString(BuyProductContentFragment.ITEM_SELECTED_TITLE,
					itemSelected.name);
			args.putSerializable(BuyProductContentFragment.ITEM_SELECTED,
					itemSelected);
			args.putString(BuyProductContentFragment.PRODUCT, product);
			args.putString(BuyProductContentFragment.QUANTITY, quantity);
			args.putString(BuyProductContentFragment.DELIVERY, delivery);
			args.putString(BuyProductContentFragment.CARRIER, carrier);
			args.putString(BuyProductContentFragment.COMBINATION, combination);
			args.putString(BuyProductContentFragment.INVOICE, invoice);
			args.putString(BuyProductContentFragment.PAID, String.valueOf(total));
			ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_BUY_PRODUCT, Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL, args);
		} else if (idWS == Common.WS_POST_ORDER_CREATE) {
			CreateOrderResponse createOrderResponse = (CreateOrderResponse) result;
			if (createOrderResponse != null
					&& createOrderResponse.data != null) {

				String cart_id = createOrderResponse.data.cart;

				buyProductOrderCreateMultisafepay_Step2(getActivity(), cart_id);
			}

		}
	}

	/**
	 * Each of the three order requests handles failure the same way: it closes the loading view
	 * and shows the generic buy error alert. The stored order fields are left as they are.
	 */
	@Override
	public void onFailure(RetrofitError error, int idWS) {

		if (idWS == Common.WS_POST_MULTISAFEPAY) {
			MainApplication.closeLoadingView(getActivity(), true);

			String title = getString(R.string.buy_product);
			String msg = getString(R.string.buy_product_error);
			String buttonOK = getString(R.string.common_ok);

			View.OnClickListener okListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainApplication.closeCustomAlertDialog();
				}
			};

			MainApplication.showCustomAlertDialog(getActivity(), title, msg,
					buttonOK, null, okListener);

		} else if (idWS == Common.WS_POST_ORDER_PREPARE) {
			MainApplication.closeLoadingView(getActivity(), true);

			String title = getString(R.string.buy_product);
			String msg = getString(R.string.buy_product_error);
			String buttonOK = getString(R.string.common_ok);

			View.OnClickListener okListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainApplication.closeCustomAlertDialog();
				}
			};

			MainApplication.showCustomAlertDialog(getActivity(), title, msg,
					buttonOK, null, okListener);

		} else if (idWS == Common.WS_POST_ORDER_CREATE) {
			MainApplication.closeLoadingView(getActivity(), true);

			String title = getString(R.string.buy_product);
			String msg = getString(R.string.buy_product_error);
			String buttonOK = getString(R.string.common_ok);

			View.OnClickListener okListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainApplication.closeCustomAlertDialog();
				}
			};

			MainApplication.showCustomAlertDialog(getActivity(), title, msg,
					buttonOK, null, okListener);

		}
	}
}

/*
 * Builds the product search form: a text field, four sort radio buttons and one checkbox per
 * parent category. Each search runs as two parallel requests, one in shop mode and one in online
 * mode. The selections and the last query live in static fields, so the static searchProducts
 * needs only an Activity, and the reply handlers read the same values to build the results
 * screen's arguments. The three-argument onSuccess drives the flags below: it opens the results on
 * the first non-empty reply, and when both modes come back empty it searches once more without the
 * text before showing a no-results alert. The hosting activity must implement
 * RequestCallback.RequestListener.
 */
package obnoro.com.embargos.ui.screens.sectionSearch;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.model.Categories;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

public class SearchFragment extends Fragment implements MainActivity.OnServerResponseListener
{

	/**
	 * Receives one inflated checkbox row per category in initDataAsyncTask.onPostExecute.
	 */
	LinearLayout categoriesContainer;
		
	/**
	 * The form's views are static so the static helpers can read them; each onCreateView rebinds
	 * them to the newest view.
	 */
	static EditText searchEditText;

	static RadioButton radioOrderOption1;
	static RadioButton radioOrderOption2;
	static RadioButton radioOrderOption3;
	static RadioButton radioOrderOption4;
	
	/**
	 * Lists kept in step by the checkbox listeners. listCheckBoxData holds the checked category
	 * ids, which are sent as cat, and listCheckBoxDataString holds the matching names, which are
	 * shown in searchSelected.
	 */
	static ArrayList<String> listCheckBoxDataString = new ArrayList<String>();
	static ArrayList<String> listCheckBoxData = new ArrayList<String>();
	
	/**
	 * Parent categories copied from storage. Once non-null, onResume skips loading, so the
	 * checkboxes are not added twice; clearing the list before leaving keeps it non-null on this
	 * instance.
	 */
	ArrayList<Categories> listData;
	
	boolean loadData = false;

	/**
	 * Set when each mode's reply arrives; they are reset only when the text-free retry starts.
	 */
	boolean onlineResultsLoaded;
	boolean shopsResultsLoaded;
	/**
	 * True once the text-free retry has been started.
	 */
	boolean researchLoaded;
	// Set once a mode has returned products in this search: the results open once, and the
	// other mode's empty reply neither retries nor reports no results.
	boolean productsFound;
	
	/**
	 * Readable summary passed to the results screen: the text, a category suffix, both, or null
	 * when neither was given.
	 */
	static String searchSelected = "";
	
	/**
	 * Parameters of the last request, reused for the results screen's arguments: cat is a
	 * comma-joined id list, q the text or null, sort one of the sort codes.
	 */
	static String cat;
	static String q;	
	static String sort;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		View view = inflater.inflate(R.layout.search_layout, null);
		
		categoriesContainer = (LinearLayout)view.findViewById(R.id.categoriesContainer);

		searchEditText = (EditText)view.findViewById(R.id.search_text_edit);
		
	
		radioOrderOption1 = (RadioButton)view.findViewById(R.id.radioOrderOption1);
		radioOrderOption2 = (RadioButton)view.findViewById(R.id.radioOrderOption2);
		radioOrderOption3 = (RadioButton)view.findViewById(R.id.radioOrderOption3);
		radioOrderOption4 = (RadioButton)view.findViewById(R.id.radioOrderOption4);
		
		// The new checkboxes start unchecked, so no earlier search's categories are kept
		listCheckBoxData.clear();
		listCheckBoxDataString.clear();
		
		return view;
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		if(listData == null)
		{
			initDataAsyncTask asyncTask = new initDataAsyncTask();		
			asyncTask.execute();
		}
	}
	
	
	/**
	 * Reads the form into the static parameters, opens the loading view that the reply handlers
	 * close, then sends the same query in shop mode and then in online mode. forceNoText drops the
	 * text from both the request and searchSelected. A blank text is still sent as an empty q but
	 * adds nothing to the label. Example: the text boots with categories named A and B gives
	 * searchSelected "boots [Categoría: A,B]".
	 */
	public static void searchProducts(Activity activity, boolean forceNoText)
	{
		cat =  getCategoriesSelected();
		q = searchEditText.getText().toString();
		
		if(forceNoText)
		{
			q = null;
		}
		
		sort = getOrderSelected();
		
		searchSelected = null;
		
		String categoriesString = getCategoriesStringSelected();
		
		if(q != null && q.trim().length() > 0)
		{
			searchSelected = q;
		}
		
		if(categoriesString != null && categoriesString.trim().length() > 0)
		{			
			if(searchSelected != null)
			{
				searchSelected += " [Categor\u00eda: "+categoriesString+"]";					
			}
			else
			{
				searchSelected = " [Categor\u00eda: "+categoriesString+"]";
			}
		}
		
		MainApplication.showCustomLoadingView(activity);
		ServiceHelper.getSearchProductsList(activity, String.valueOf(Common.LIMIT), Common.OFFSET , q, sort , cat, Common.MODE_SHOP, (RequestCallback.RequestListener) activity);
		ServiceHelper.getSearchProductsList(activity, String.valueOf(Common.LIMIT), Common.OFFSET , q, sort , cat, Common.MODE_ONLINE, (RequestCallback.RequestListener) activity);
	}

	/**
	 * Checks the buttons in order and returns "+price", "-price", "-updated" or "+updated" for the
	 * first one checked, or an empty string when none is checked.
	 */
	public static String getOrderSelected()
	{
		String orderSelected = "";
		
		boolean radioOrderOptionChecked1 = radioOrderOption1.isChecked();
		boolean radioOrderOptionChecked2 = radioOrderOption2.isChecked();
		boolean radioOrderOptionChecked3 = radioOrderOption3.isChecked();
		boolean radioOrderOptionChecked4 = radioOrderOption4.isChecked();
		
		if(radioOrderOptionChecked1)
		{
			orderSelected = "+price";
		}
		else if(radioOrderOptionChecked2)
		{
			orderSelected = "-price";
		}
		else if(radioOrderOptionChecked3)
		{
			orderSelected = "-updated";
		}
		else if(radioOrderOptionChecked4)
		{
			orderSelected = "+updated";
		}
		
		return orderSelected;
	}

	/**
	 * Joins the checked ids with commas in the order they were checked, so ids 3 and then 7 give
	 * "3,7". Returns an empty string, never null, when nothing is checked, so cat is never null.
	 */
	public static String getCategoriesSelected()
	{
		String listCategoriesSelected = null;
		
		for(String catSelected : listCheckBoxData)
		{
			if(listCategoriesSelected == null)
			{
				listCategoriesSelected = catSelected;
			}
			else
			{
				listCategoriesSelected += ","+catSelected;
			}
		}
		
		if(listCategoriesSelected == null)
		{
			listCategoriesSelected = "";
		}
		
		return listCategoriesSelected;
	}
	
	/**
	 * Same join over the category names; its only use is building the searchSelected label.
	 */
	public static String getCategoriesStringSelected()
	{
		String listCategoriesSelected = null;
		
		for(String catSelected : listCheckBoxDataString)
		{
			if(listCategoriesSelected == null)
			{
				listCategoriesSelected = catSelected;
			}
			else
			{
				listCategoriesSelected += ","+catSelected;
			}
		}
		
		if(listCategoriesSelected == null)
		{
			listCategoriesSelected = "";
		}
		
		return listCategoriesSelected;
	}
	
		
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * For either mode, closes the loading view and opens the results screen with the stored
	 * parameters, without looking at the response.
	 */
	@Override
	public void onSuccess(Object response, int idWS) 
	{
		if(idWS == Common.WS_GET_PRODUCTS_SEARCH_ONLINE || idWS == Common.WS_GET_PRODUCTS_SEARCH_SHOP)
		{
			MainApplication.closeLoadingView(getActivity(), false);
			
			Bundle args = new Bundle();
			args.putString(SearchResultsFragment.SEARCH_SELECTED_CAT, cat);
			args.putString(SearchResultsFragment.SEARCH_SELECTED_SORT, sort);
			args.putString(SearchResultsFragment.SEARCH_SELECTED_Q, q);
			
			args.putString(SearchResultsFragment.SEARCH_SELECTED, searchSelected);
			
			ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_SEARCH_RESULTS, args);
		}
	}
	
	/**
	 * Handles each mode's parsed product list. Example, first pass: shop replies empty, which only
	 * sets shopsResultsLoaded; online then replies with products, so the results open and
	 * productsFound is set. Had online also been empty, both flags would be set and the text-free
	 * retry would start.
	 */
	@Override
	public void onSuccess(Object response, int idWS, Object result) 
	{
		if(idWS == Common.WS_GET_PRODUCTS_SEARCH_ONLINE || idWS == Common.WS_GET_PRODUCTS_SEARCH_SHOP)
		{
			if(idWS == Common.WS_GET_PRODUCTS_SEARCH_ONLINE)
			{
				onlineResultsLoaded = true;
			}
			else
			{
				shopsResultsLoaded = true;
			}

			// Unchecked cast; result is expected to be this mode's product list.
			List<Product> dataResult = (List<Product>)result;	
			
			// Once productsFound is set, even an empty later reply enters this branch, which lets
			// it finish a retry that has already found products.
			if (dataResult != null && dataResult.size() > 0 || productsFound)
			{
				// The first search navigates on the first non-empty result, once. On a retry, it waits
				// until both modes have answered before acting.
				if((!researchLoaded && !productsFound) || (researchLoaded  && onlineResultsLoaded && shopsResultsLoaded))
				{
					if(!researchLoaded)
					{
						Bundle args = new Bundle();
						args.putString(SearchResultsFragment.SEARCH_SELECTED_CAT, cat);
						args.putString(SearchResultsFragment.SEARCH_SELECTED_SORT, sort);
						args.putString(SearchResultsFragment.SEARCH_SELECTED_Q, q);

						// Ids, names and categories are cleared before leaving, so this instance
						// keeps no queued selections; the checkbox views themselves are not
						// changed here.
						listCheckBoxData.clear();
						listCheckBoxDataString.clear();
						listData.clear();
						MainApplication.closeLoadingView(getActivity(), false);
						
						args.putString(SearchResultsFragment.SEARCH_SELECTED, searchSelected);

						ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_SEARCH_RESULTS, args);
					}
					else
					{
						// A retry that finds products shows an alert first, and the results screen
						// opens only from its OK button.
						MainApplication.closeLoadingView(getActivity(), false);
						
						String title = getString(R.string.search_results_title);
						String msg = getString(R.string.search_results_msg);
						
						String buttonOK = getString(R.string.common_ok);
						
						View.OnClickListener okListener = new View.OnClickListener() {
							
							@Override
							public void onClick(View v) 
							{
								listCheckBoxData.clear();
								listCheckBoxDataString.clear();
								listData.clear();
								MainApplication.closeCustomAlertDialog();
								
								Bundle args = new Bundle();
								args.putString(SearchResultsFragment.SEARCH_SELECTED_CAT, cat);
								args.putString(SearchResultsFragment.SEARCH_SELECTED_SORT, sort);
								args.putString(SearchResultsFragment.SEARCH_SELECTED_Q, q);
								
								args.putString(SearchResultsFragment.SEARCH_SELECTED, searchSelected);

								ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_SEARCH_RESULTS, args);								
							}
						};

						MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null, okListener);
					}
			
				}
				// Set after the check above, so the reply that navigates still saw productsFound
				// as false.
				productsFound = true;
		
			}
			else
			{
				// Nothing found with text and categories: search again without the text
				if(shopsResultsLoaded && onlineResultsLoaded && q != null && cat != null)
				{
					// q is cleared here and again inside searchProducts(forceNoText). The mode
					// flags are reset so that the retry's two replies are counted afresh.
					q = null;
				
					shopsResultsLoaded = false;
					onlineResultsLoaded = false;
					
					researchLoaded = true;

					searchProducts(getActivity(), true);
				}
				else
				{				
					// Without a retry pending, an empty first-pass result is ignored. The "no
					// results" alert appears only after both modes of the text-free retry come back empty.
					if(researchLoaded && onlineResultsLoaded && shopsResultsLoaded)
					{
						MainApplication.closeLoadingView(getActivity(), false);
						
						String title = getString(R.string.search_results_title);
						String msg = getString(R.string.search_results_msg);
						
						String buttonOK = getString(R.string.common_ok);
						
						View.OnClickListener okListener = new View.OnClickListener() {
							
							@Override
							public void onClick(View v) 
							{
								MainApplication.closeCustomAlertDialog();
								
								ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_HOME);								
							}
						};

						MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null, okListener);
					}
				}
			}
		}
	}
	
	@Override
	public void onFailure(RetrofitError error, int idWS) 
	{
		// ServiceHelper reports a failed search, in either mode, with id 22; 27 and 28 are only
		// success ids.
		if(idWS == Common.WS_GET_PRODUCTS_SEARCH)
		{
			MainApplication.closeLoadingView(getActivity(), false);

			String title = getString(R.string.search_results_title);
			String msg = getString(R.string.search_results_msg);
			
			String buttonOK = getString(R.string.common_ok);
			
			View.OnClickListener okListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					MainApplication.closeCustomAlertDialog();
					
					ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_HOME);	
				}
			};
			
			// The OK button returns to the home screen; any other request id is ignored.
			MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null, okListener);
		}
	}
	
	/**
	 * Loads the parent categories off the main thread, then, on the main thread, inflates one
	 * checkbox row for each non-null category into categoriesContainer.
	 */
	public class initDataAsyncTask extends AsyncTask<Object, Void, Boolean>
	{		
		@Override
		protected Boolean doInBackground(Object... params) 
		{					
			List<Categories> categoriesList = Categories.getCategoriesParentList();
			
			if(categoriesList != null)
			{
				// Wrapped in a new ArrayList, so the later clear calls empty the fragment's own
				// list and not the one Categories returned.
				listData = new ArrayList<Categories>(categoriesList);
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			loadData = true;
			
			if(listData != null)
			{
				for(final Categories item : listData)
				{
					if(item != null)
					{
						View childItem = getActivity().getLayoutInflater().inflate(R.layout.search_categories_list_item, null);
						
						CheckBox checkbox = (CheckBox)childItem.findViewById(R.id.checkbox);
						checkbox.setText(item.name);
						// Each checkbox adds or removes its id and its name together, keeping both
						// lists in step. A value already present is not added again, and
						// remove(Object) drops only the first match.
						checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
							{
								if(isChecked)
								{	
									if(!listCheckBoxData.contains(item.id))
									{
										listCheckBoxData.add(item.id);
									}
									
									if(!listCheckBoxDataString.contains(item.name))
									{
										listCheckBoxDataString.add(item.name);
									}
								}
								else
								{
									if(listCheckBoxData.contains(item.id))
									{
										listCheckBoxData.remove(item.id);										
									}

									if(listCheckBoxDataString.contains(item.name))
									{
										listCheckBoxDataString.remove(item.name);										
									}
								}
							}
						});
						
						categoriesContainer.addView(childItem);
					}
				}
			}
		}
	}
}

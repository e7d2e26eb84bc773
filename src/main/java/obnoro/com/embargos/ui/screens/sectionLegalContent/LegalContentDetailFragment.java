/*
 * Shows one legal document passed in the fragment arguments under ITEM_SELECTED. On each resume it
 * reads the Legal item, publishes its title through the static title field, refreshes the action
 * bar and renders the content as HTML.
 */
package obnoro.com.embargos.ui.screens.sectionLegalContent;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Legal;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

public class LegalContentDetailFragment extends Fragment implements MainActivity.OnServerResponseListener
{
    /**
     * Argument key that onResume reads to get the Serializable Legal item.
     */
    public static String ITEM_SELECTED = "item_selected";
    boolean dataLoaded;
    /**
     * Static, so the value is shared by all instances and keeps the title of the last item shown.
     */
    public static String title;

    TextView contentTextView;
    Legal itemSelected;
    Bundle argsReceived;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.legal_content_detail_layout, null);

        contentTextView = (TextView) v.findViewById(R.id.contentTextView);

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Arguments are read on every resume, so the text is set again each time the fragment
        // returns. Without arguments or an item, the view stays empty.
        argsReceived = getArguments();

        if(argsReceived!=null)
        {
            itemSelected = (Legal) argsReceived.getSerializable(ITEM_SELECTED);

            if(itemSelected!=null)
            {
                title = itemSelected.title;
                // The action bar is refreshed only after title is set, so it can pick up
                // the new title.
                MainActivity.refreshActionBarCustomize(Common.FRAGMENT_TAG_NUMBER_LEGAL_DETAIL, getActivity());

                // Html.fromHtml turns the HTML markup into styled text for the TextView.
                contentTextView.setText(Html.fromHtml(itemSelected.content));
            }
        }
    }

    @Override
    public void onSuccess(Object response, int idWS)
    {

    }

    @Override
    public void onSuccess(Object response, int idWS, Object result)
    {

    }

    @Override
    public void onFailure(RetrofitError error, int idWS)
    {

    }
}
